/*
 * Holds request codes and their matching _Ack reply codes as mutable static strings, kept in
 * encoded form until init has CmdCodeSrc replace them with their usable text. ParseUtil.work
 * searches received text for the _Ack codes and Heart_Msg, and also uses the _Ack codes as keys
 * into DataManager's message cache. GatewayUpgradeTCP keeps and decodes its own separate set of
 * codes.
 */
package de.ralteto.rgbled.newmodule;

public class CmdCode {
    //===========无返回或者主动推送//
    public static String Heart_Msg = "TClaSlBWUg==";
//即时命令
//    设备基本信息
    public static String GetMacAndVersion = "TClaSlJW";
    /**
     * ParseUtil splits replies carrying this code on "/", while the other replies it parses are
     * split on "-".
     */
    public static String GetMacAndVersion_Ack = "TClaSlNW";
    //改名字
    public static String ReName = "TClbSldWU0c=";
    public static String ReName_Ack = "TClbSldWUkc=";
    //GW用 设置类型
    public static String SetType = "TClbSFNWU0c=";
    public static String SetType_Ack = "TClbSFNWUkc=";

    //设置时间
    public static String SetTime = "TClbSFBWU0c=";
    public static String SetTime_Ack = "TClbSFBWUkc=";

//自动模式
    //设置运行模式
    public static String SetRunMode = "TClbSFFWU0c=";
    public static String SetRunMode_Ack = "TClbSFFWUkc=";

//    设置参数
    public static String SetAutoModePara = "TClbSFFWUkc=";
    public static String SetAutoModePara_Ack = "TClbSFFWVw==";

//    自定义模式
    public static String SetDiyMode = "TClbSFZWU0c=";
    public static String SetDiyMode_Ack = "TClbSFZWUg==";

//    适生模式
    public static String SetAcclimatizesMode = "TClbSFdWU0c=";
    public static String SetAcclimatizesMode_Ack = "TClbSFdWUg==";

//    设置灯开关
    public static String SetLampStatus = "TClbSFdWUUc=";
    public static String SetLampStatus_Ack = "TClbSFdWUA==";
//配网
//    设置网关ssid
    public static String SetWifi = "TClbSVNWU0c=";
    public static String SetWifi_Ack = "TClbSVNWUg==";

    //    连接其他ssid
    public static String ConnectOtherWifi = "TClbSVNWU0c=";
    public static String ConnectOtherWifi_Ack = "TClbSVNWUg==";

    //雷雨模式
    public static String SetLightning = "TClbSFRWUkc=";
    public static String SetLightning_Ack = "TClbSFRWUUc=";

    //网关类
    public static String GetDeviceInfo = "TClaT1JWUw==";
    /**
     * Replies carrying this code are parsed from the reply text itself, whereas the setter acks
     * are parsed from the request cached under their key.
     */
    public static String GetDeviceInfo_Ack = "TClaT1JWUkc=";

    public static String SaveDataToDevice = "TClaTFJWU0c=";
    public static String SaveDataToDevice_Ack = "TClaTFJWUkc=";

    public static String GetDataFromDevice = "TClaTFNWU0c=";
    public static String GetDataFromDevice_Ack = "TClaTFNWUkc=";

//路由器类
    public static String AddLuyou = "TClbSVBWU0c=";
    public static String AddLuyou_Ack = "TClbSVBWUg==";

    //解码所有命令
    public static void init() {
        // Replaces each field with its decoded form in place. Before it runs, every field holds
        // the encoded text, and a second call passes the already decoded values through decode
        // again.
        CmdCodeSrc.main(null);
    }
}
