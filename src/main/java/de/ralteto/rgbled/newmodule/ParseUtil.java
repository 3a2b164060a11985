/*
 * Parses text received from the device and writes the values into the shared Info held by
 * DataManager. work converts the bytes to a String and runs the first branch whose CmdCode code
 * the text contains, checking the codes in a fixed order. Info replies are split on "-" and
 * MAC/version replies on "/". The other acks instead parse the outgoing message cached in
 * DataManager under the same ack key. A heartbeat that lacks the current time string makes it send
 * the time through SendManager, with SendHeartTime throttling the sends. All state here is static.
 */
package de.ralteto.rgbled.newmodule;

public class ParseUtil {

    /**
     * work never touches this buffer. resetLightningStr swaps in a new empty buffer rather than
     * clearing this one, so code still holding the old reference keeps its contents.
     */
    public static StringBuffer lightningStr= new StringBuffer();

    /**
     * 重置闪电模式StringBuffer
     */
    public static void resetLightningStr(){
        lightningStr = null;
        lightningStr = new StringBuffer();
    }

    public static void work(byte[] msg){

        if(null==msg || 0 == msg.length)
            return;
        // Null or empty input is ignored before this point. The bytes are decoded with the
        // platform default charset.
        String data = new String(msg);

        //开关，信息等
        if(data.contains(CmdCode.GetDeviceInfo_Ack)){
            // The checks form one else-if chain, so order decides the result. Text containing two
            // codes is handled only by the earlier branch, and text matching none, or only
            // SetLightning_Ack, changes nothing.
            String[] split = data.split("-");
            // The raw text goes along with the parts, so that a Wi-Fi name containing "-" can
            // later be cut out by position.
            setInfo(data,split);
        }else if(data.contains(CmdCode.GetMacAndVersion_Ack)){
            String[] split = data.split("/");
            setMacAndVersion(split);
        }else if(data.contains(CmdCode.ReName_Ack)){
            // The request cached under this ack key is parsed, not the ack text. A matching
            // setCacheMsg call must come first; otherwise getCacheMsg returns null and the split
            // throws.
            String cachedMsg = DataManager.getInstance().getCacheMsg(CmdCode.ReName_Ack);
            String[] split = cachedMsg.split("-");
            setName(split);
        } else if(data.contains(CmdCode.SetType_Ack)){
            String cachedMsg = DataManager.getInstance().getCacheMsg(CmdCode.SetType_Ack);
            String[] split = cachedMsg.split("-");
            setDeviceType(split);
        } else if(data.contains(CmdCode.SetRunMode_Ack)){
            String cachedMsg = DataManager.getInstance().getCacheMsg(CmdCode.SetRunMode_Ack);
            String[] split = cachedMsg.split("-");
            setAutoMode(split);
        } else if(data.contains(CmdCode.SetLampStatus_Ack)){
            String cachedMsg = DataManager.getInstance().getCacheMsg(CmdCode.SetLampStatus_Ack);
            String[] split = cachedMsg.split("-");
            setLampStatus(split);
        }else if(data.contains(CmdCode.SetAutoModePara_Ack)){
            String cachedMsg = DataManager.getInstance().getCacheMsg(CmdCode.SetAutoModePara_Ack);
            String[] split = cachedMsg.split("-");
            setAutoModePara(split);
        }else if(data.contains(CmdCode.SetAcclimatizesMode_Ack)){
            String cachedMsg = DataManager.getInstance().getCacheMsg(CmdCode.SetAcclimatizesMode_Ack);
            String[] split = cachedMsg.split("-");
            setAcclimatizesModePower(split);
        }else if(data.contains(CmdCode.Heart_Msg)){
            // When the heartbeat does not contain the string TimeUtil.getNowTimeStr() returns, the
            // time is sent back through SendManager.setTime together with the shared Info.
            if(!data.contains(TimeUtil.getNowTimeStr())){
                long sendHeartMsgtime = System.currentTimeMillis();
                // SendHeartTime is updated on every mismatching heartbeat, whether or not a send
                // happened, so a send needs more than 50 ms since the previous one. Heartbeats at
                // t, t+30 and t+100 ms send only at t and t+100. The first one always sends,
                // because SendHeartTime starts at 0.
                if((sendHeartMsgtime - SendHeartTime)>50){
                    SendManager.setTime(TimeUtil.getNowTimeStr(), DataManager.getInstance().getInfo());
                }
                SendHeartTime=sendHeartMsgtime;
            }
        }else if(data.contains(CmdCode.SetLightning_Ack)){
            //雷雨命令应答不做处理
        }
    }

    private static long SendHeartTime=0l;

    private static void setMacAndVersion(String[] split) {
        // Uses the "/" parts: index 2 is the MAC, 3 the version, 5 the bind value and 6 the
        // network IP, while index 4 is not read. With 4 to 6 parts, only the MAC and the version
        // are set.
        if(null==split || split.length<4)
            return;
        DataManager.getInstance().getInfo().setMac(split[2]);
        DataManager.getInstance().getInfo().setVersion(split[3]);
        if(split.length>=7){
            DataManager.getInstance().getInfo().setBind(split[5]);
            DataManager.getInstance().getInfo().setNetwordIP(split[6]);
        }
    }

    /**
     * 适生模式
     */
    private static void setAcclimatizesModePower(String[] split) {
        if(null==split || split.length<2)
            return;
        DataManager.getInstance().getInfo().setAcclimatizesPower(split[1]);
    }

    /**
     * 自动模式参数
     */
    private static void setAutoModePara(String[] split) {
        // Needs ten parts. Hours and minutes arrive as separate parts and are stored as minutes of
        // the day, so parts 12 and 30 give "750". A non-numeric time part throws
        // NumberFormatException out of work after the flash and lunch power values are already
        // set.
        if(null==split || split.length<10)
            return;
        DataManager.getInstance().getInfo().setFlashPower(split[1]);
        DataManager.getInstance().getInfo().setLunchPower(split[2]);
        DataManager.getInstance().getInfo().setLunchStartTime(String.valueOf(Integer.valueOf(split[3])*60+Integer.valueOf(split[4])));
        DataManager.getInstance().getInfo().setLunchEndTime(String.valueOf(Integer.valueOf(split[5])*60+Integer.valueOf(split[6])));
        DataManager.getInstance().getInfo().setShiftTimePower(split[7]);
        DataManager.getInstance().getInfo().setShiftTime(String.valueOf(Integer.valueOf(split[8])*60+Integer.valueOf(split[9])));
    }

    /**
     * 灯开关状态
     */
    private static void setLampStatus(String[] split) {
        if(null==split || split.length<7)
            return;
        // Parts 1 to 6 are the power, then white, yellow, red, green and blue, all stored as text.
        DataManager.getInstance().getInfo().setLampPower(split[1]);
        DataManager.getInstance().getInfo().setWhite(split[2]);
        DataManager.getInstance().getInfo().setYellow(split[3]);
        DataManager.getInstance().getInfo().setRed(split[4]);
        DataManager.getInstance().getInfo().setGreen(split[5]);
        DataManager.getInstance().getInfo().setBlue(split[6]);
    }

    /**
     * 自动模式状态
     */
    private static void setAutoMode(String[] split) {
        if(null==split || split.length<3)
            return;
        // Three parts are required even when switching off. A part 1 of "0" only switches auto
        // mode off and leaves the run mode and current power as they were. Any other value
        // switches auto mode on and is stored as the run mode, with part 2 as the current power.
        if("0".equals(split[1])){
            DataManager.getInstance().getInfo().setAutoModePower("0");
        }else {
            DataManager.getInstance().getInfo().setAutoModePower("1");
            DataManager.getInstance().getInfo().setRunMode(split[1]);
            DataManager.getInstance().getInfo().setCurrentAutoModePower(split[2]);
        }
    }

    /**
     * 设备名字
     */
    private static void setName(String[] split) {
        if(null==split || split.length<2)
            return;
        DataManager.getInstance().getInfo().setName(split[1]);
    }

    /**
     * 设备类型
     */
    private static void setDeviceType(String[] split) {
        if(null==split || split.length<2)
            return;
        DataManager.getInstance().getInfo().setDeviceType(split[1]);
    }

    /**
     * 解析设备信息
     */
    private static void setInfo(String data,String[] split) {
        // Parts 1 to 20 map in order to the setters below, and part 0 is not read.
        if(null==split || split.length<21)
            return;
        //name-lampPower-bai-huang-honng-lv-lan-rgbPower-modle-netName-lampPower-runmode
        // -starttime-endtime-shiftpower-shifttime-flashmode-acclimatizePower-isSetType-runMode
        DataManager.getInstance().getInfo().setName(split[1]);
        DataManager.getInstance().getInfo().setCurrentAutoModePower(split[2]);
        DataManager.getInstance().getInfo().setWhite(split[3]);
        DataManager.getInstance().getInfo().setYellow(split[4]);
        DataManager.getInstance().getInfo().setRed( split[5]);
        DataManager.getInstance().getInfo().setGreen( split[6]);
        DataManager.getInstance().getInfo().setBlue(split[7]);
        DataManager.getInstance().getInfo().setRgbPower(split[8]);
        DataManager.getInstance().getInfo().setRgbMode(split[9]);
        DataManager.getInstance().getInfo().setTelecontrolState(split[10]);//'0' is 'wifi模式', '1' is '2.4g模式.'
        DataManager.getInstance().getInfo().setAutoModePower(split[11]);//自动模式开关
        DataManager.getInstance().getInfo().setLunchPower(split[12]);    //午休开关
        // Unlike setAutoModePara, these times are stored as received, with no hour/minute
        // conversion.
        DataManager.getInstance().getInfo().setLunchStartTime(split[13]);//午休开始时间（分钟）
        DataManager.getInstance().getInfo().setLunchEndTime(split[14]);//午休结束时间（分钟）
        DataManager.getInstance().getInfo().setShiftTimePower( split[15]);
        DataManager.getInstance().getInfo().setShiftTime(split[16]);   //云转时间（分钟）
        DataManager.getInstance().getInfo().setFlashPower(split[17]);    //闪电模式开关
        DataManager.getInstance().getInfo().setAcclimatizesPower(split[18]);    //适生模式开关
        DataManager.getInstance().getInfo().setDeviceType(split[19]);   //设备类型
        DataManager.getInstance().getInfo().setRunMode(split[20]);//当前模式
        //兼容旧版本
        if(split.length>=24){
            try{
                // The length is parsed first, so a non-numeric part 22 throws before WifiFlag is
                // set, and the catch below skips every Wi-Fi field.
                int nameLen = Integer.valueOf(split[22]);
                DataManager.getInstance().getInfo().setWifiFlag(split[21]);//是否设置过wifi
                // Part 22 is the Wi-Fi name length. If part 23 has exactly that length, the name
                // held no "-", and the later fields sit at 24 to 27, each read only if present.
                if(split[23].length()==nameLen){
                    DataManager.getInstance().getInfo().setWifiName(split[23]);
                    if(split.length>=25)
                        DataManager.getInstance().getInfo().setDefaultPasswordFlag(split[24]);//是否使用默认的wifi密码

                    if(split.length>=27){
                        DataManager.getInstance().getInfo().setChannel(split[25]);//channel
                        DataManager.getInstance().getInfo().setEncryption(split[26]);//Encryption
                    }

                    if(split.length>=28){
                        DataManager.getInstance().getInfo().setHidden(split[27]);//hidden
                    }
                }else{
                    //wifi名字中含有"-"时，按长度截取名字
                    String nameStr = null;
                    // Otherwise the name was split at its own "-" characters, so its start is
                    // found by length: the lengths of parts 0 to 22, plus 22 separators, plus 1
                    // for the separator after part 22. If those parts total 60 characters, the
                    // name starts at 83 and spans nameLen characters.
                    int tempStrLen = 0;
                    for (int i = 0; i < 23; i++) {
                        if(i == 0){
                            tempStrLen += (split[i].length());
                        }else {
                            tempStrLen += (split[i].length() + 1);
                        }
                    }
                    tempStrLen += 1;
                    int totelLen = tempStrLen + nameLen;
                    // If the text is shorter than the computed end, the name and all later fields
                    // are left unset.
                    if (data.length() >=  totelLen) {
                        nameStr = data.substring(tempStrLen, tempStrLen + nameLen);
                        DataManager.getInstance().getInfo().setWifiName(nameStr);

                        // The name is cut out at its offset and the resulting "--" collapsed,
                        // which brings the later fields back to index 23 onward.
                        data = data.substring(0, tempStrLen) + data.substring(totelLen);

                        data = data.replaceAll("--", "-");

                        String[] split1 = data.split("-");

                        // With the name removed, the fields that sat at 24 to 27 in the direct
                        // case now sit at 23 to 26.
                        if(split1.length>=24){
                            DataManager.getInstance().getInfo().setDefaultPasswordFlag(split1[23]);//是否使用默认的wifi密码
                        }

                        if(split1.length>=26){
                            DataManager.getInstance().getInfo().setChannel(split1[24]);//channel
                            DataManager.getInstance().getInfo().setEncryption(split1[25]);//Encryption
                        }

                        if(split1.length>=27){
                            DataManager.getInstance().getInfo().setHidden(split1[26]);//hidden
                        }

                    }
                }
            }catch (Exception e){
                // Any exception here is printed and swallowed. Parts 1 to 20 stay applied, and so
                // do any Wi-Fi fields set before the failure.
                e.printStackTrace();
            }
        }
    }

}
