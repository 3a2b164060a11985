/*
 * Builds text commands for the lamp by appending a dash-separated argument string to a CmdCode
 * prefix, then sends them to the device's IP through EchoManager. Several requests first give
 * DataManager the acknowledgement code paired with the exact command being sent, then call send(),
 * which chooses plaintext or AES from the stored firmware version. saveDataToDevice always sends
 * plaintext through sendByNoAes, and getMacAndVersion sends the same command both ways. The
 * int-returning helpers pass send()'s result through, which is -1 when no usable version was
 * stored or an exception was caught.
 */
package de.ralteto.rgbled.newmodule;

import android.os.SystemClock;

import cn.calvito.socketmodule.EchoManager;
import cn.calvito.socketmodule.tcp.BaseDevice;
import cn.calvito.socketmodule.xxdata.AESInfo;
import cn.calvito.socketmodule.xxdata.AESUtil;

public class SendManager {


    public static void sendHeart(BaseDevice baseDevice) {
        SendManager.send(CmdCode.Heart_Msg, baseDevice);
    }

    /**
     * 获取设备信息
     */
    public static void getDeviceInfo(BaseDevice baseDevice) {
        String cmd = CmdCode.GetDeviceInfo;
        // The ack code is paired with the bare command code, because this request carries no
        // arguments.
        DataManager.getInstance().setCacheMsg(CmdCode.GetDeviceInfo_Ack, CmdCode.GetDeviceInfo);
        send(cmd, baseDevice);
    }

    /**
     * 获取设备Mac地址,和版本信息
     */
    public static void getMacAndVersion(BaseDevice baseDevice) {
        // The suffix is the current HHmmss plus a weekday digit, so Wednesday 09:38:30 gives
        // "0938303". The cache receives this full timestamped string, not just the code.
        String cmd = CmdCode.GetMacAndVersion + TimeUtil.getNowTimeNo_Str();
        DataManager.getInstance().setCacheMsg(CmdCode.GetMacAndVersion_Ack, cmd);
        // This request bypasses send(), which needs a stored version and returns -1 without one.
        // The plaintext copy goes out first, then after a 100 ms pause the AES copy of the same
        // bytes.
        sendByNoAes(cmd, baseDevice);
        SystemClock.sleep(100);
        try {
            byte[] cmdAES = AESUtil.encode(AESInfo.getInstance().sendKey, AESInfo.getInstance().sendIv, cmd.getBytes());
            EchoManager.getInstance().sendCMD(cmdAES, baseDevice.getIp());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重命名
     *
     * @param reName 名字
     */
    public static void reName(String reName, BaseDevice baseDevice) {
        String cmd = CmdCode.ReName + reName;
        DataManager.getInstance().setCacheMsg(CmdCode.ReName_Ack, cmd);
        SendManager.send(cmd, baseDevice);
    }

    /**
     * 设置设备的种类，告诉你的灯是什么类型 1、小喇叭；2、音乐律动；3、房间模式，
     */
    public static int setType(String str, BaseDevice baseDevice) {
        String cmd = CmdCode.SetType + str;
        DataManager.getInstance().setCacheMsg(CmdCode.SetType_Ack, cmd);
        return SendManager.send(cmd, baseDevice);
    }

    /**
     * 告诉设备时间，格式------1-2018-03-11-9-38-30
     */
    public static void setTime(String str, BaseDevice baseDevice) {
        String cmd = CmdCode.SetTime + str;
        DataManager.getInstance().setCacheMsg(CmdCode.SetTime_Ack, cmd);
        SendManager.send(cmd, baseDevice);
    }

    /**
     * 告诉设备运行模式 0、关闭模式；1、标准模式 2、定时模式 3、闪频模式 4、律动模式  5、服务器模式
     */
    public static void setRunMode(String str, BaseDevice baseDevice) {
        String cmd = CmdCode.SetRunMode + str;
        DataManager.getInstance().setCacheMsg(CmdCode.SetRunMode_Ack, cmd);
        SendManager.send(cmd, baseDevice);
    }

    /**
     * 告诉设备自动模式需要的参数，格式------1-0830-0830-1830-1835-2300-2300-0-FF-FF
     *
     * @param str 1(上电是否打开)    0830(上午开启时间，下午开启时间)     1830(上午关闭时间，下午关闭时间)
     *            2300(间隔一小时，点亮灯时间) 0（上午开启是否有效，下午开启是否有效) FF（上午开光强，下午开灯光强）
     */
    public static void setAutoModePara(String str, BaseDevice baseDevice) {
        String cmd = CmdCode.SetAutoModePara + str;
        DataManager.getInstance().setCacheMsg(CmdCode.SetAutoModePara_Ack, cmd);
        SendManager.send(cmd, baseDevice);
    }

    /**
     * 告诉设备自由模式下的参数，格式------25-40FF00-22FF00-02FF00-A0FF00-8600FF-FF00FF-000000
     *
     * @param str 模式ID-六路各占一路，前两位为占空比（00无效），后四位颜色模式分别为 10（白），00（黄），RRGGBb，00（flash）
     */
    public static void setDiyMode(String str, BaseDevice baseDevice) {
        // No ack code is cached for this command, unlike setRunMode or setLampStatus.
        send(CmdCode.SetDiyMode + str, baseDevice);
    }

    /**
     * 设置闪电模式
     */
    public static void setLightningMode(String str, BaseDevice baseDevice) {
        send(CmdCode.SetLightning + str, baseDevice);
    }

    /**
     * 设置调光模式
     */
    public static int setAcclimatizesModePower(String str, BaseDevice baseDevice) {
        String cmd = CmdCode.SetAcclimatizesMode + str;
        DataManager.getInstance().setCacheMsg(CmdCode.SetAcclimatizesMode_Ack, cmd);
        return send(cmd, baseDevice);
    }

    /**
     * 在上位机已经算出来最直接状态的情况下，直接告诉设备该状态可以直接设置
     */
    public static void setLampStatus(String str, BaseDevice baseDevice) {
        String cmd = CmdCode.SetLampStatus + str;
        DataManager.getInstance().setCacheMsg(CmdCode.SetLampStatus_Ack, cmd);
        send(cmd, baseDevice);
    }

    /**
     * 设置wifi
     * 例子1: 1-[SetWifi]
     * 例子1: 0-[CloseWifi]
     *
     * @param str 1 开启，各种开启的同时也把wifi打开
     *            0 关闭，把wifi关闭
     */
    public static int setWifi(String str, BaseDevice baseDevice) {
        return send(CmdCode.SetWifi + str, baseDevice);
    }

    /**
     * 让设备自己连接路由器
     * 例子1: 数字-wifi名称-密码
     */
    public static void connectOtherWifi(String str, BaseDevice baseDevice) {
        send(CmdCode.ConnectOtherWifi + str, baseDevice);
    }

    /**
     * 保存数据给设备
     *
     * @param str 从哪里开始  数据长度   数据
     */
    public static void saveDataToDevice(int startIndex, String str, BaseDevice baseDevice) {
        //直接明码发送过去
        sendByNoAes(CmdCode.SaveDataToDevice + startIndex + "-" + str.length() + "-" + str, baseDevice);
    }

    /**
     * 从设备获取数据
     *
     * @param index  第几页数据 从0开始
     * @param count 获取的数量 max36
     */
    public static void getDataFormDevice(int index, int count, BaseDevice baseDevice) {
        // For the first page of 36 entries this sends GetDataFromDevice + "0-36". No ack code is
        // cached.
        SendManager.send(CmdCode.GetDataFromDevice + index + "-" + count, baseDevice);
    }

    /**
     * Appends a caller-built argument string exactly as given.
     */
    public static void getDataFormDevice(String str, BaseDevice baseDevice) {
        SendManager.send(CmdCode.GetDataFromDevice + str, baseDevice);
    }

    /**
     * @param index 从哪一路开始复制，A,0000,B,0000,index,vel,mode,1 ; index 为路数，0开始,path 为空路时不计算
     * @param vel   速度
     * @param mode  模式
     */
    public static void addLuyou(int index, int vel, String mode, String path, BaseDevice baseDevice) {
        // The trailing "-1" is fixed, so index 2, vel 5, mode "A" and path "B" give the arguments
        // "2-5-A-B-1".
        SendManager.send(CmdCode.AddLuyou + index + "-" + vel + "-" + mode + "-" + path + "-" + "1", baseDevice);
    }

    public static void addLuyou(String mode, String path, boolean power, BaseDevice baseDevice) {
        // The lengths of mode and path come before them, so mode "AB", path "1234" and power true
        // give "2-4-AB-1234-1".
        SendManager.send(CmdCode.AddLuyou + mode.length() + "-" + path.length() + "-" + mode + "-" + path + "-" + (power ? "1" : "0"), baseDevice);
    }

    /**
     * Picks the wire form from the last two characters of the stored firmware version. A version
     * ending "20" gives 20, below 21, so the command goes as plaintext; one ending "21" goes
     * AES-encoded with AESInfo's send key and IV.
     */
    public static int send(String cmd, BaseDevice baseDevice) {
        try {
            String version = DataManager.getInstance().getInfo().getVersion();
            // If the version is null or has two characters or fewer, nothing is sent and -1 is
            // returned. A non-numeric suffix throws NumberFormatException, which is caught and
            // also ends in -1.
            if (version != null && version.length() > 2) {
                int tempVersion = Integer.valueOf(version.substring(version.length() - 2));
                if (tempVersion < 21) {
                    return EchoManager.getInstance().sendCMD(cmd.getBytes(), baseDevice.getIp());
                } else {
                    byte[] cmdAES = AESUtil.encode(AESInfo.getInstance().sendKey, AESInfo.getInstance().sendIv, cmd.getBytes());
                    return EchoManager.getInstance().sendCMD(cmdAES, baseDevice.getIp());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 默认都需要经过AES加密发送，此方法不加密直接发送
     */
    public static int sendByNoAes(String cmd, BaseDevice baseDevice) {
        // Bytes come from the platform default charset, the same as in send().
        return EchoManager.getInstance().sendCMD(cmd.getBytes(), baseDevice.getIp());
    }
}
