/*
 * Named constant values for device settings: on/off flags, run and RGB modes, remote-control
 * method, scene presets, lamp state and default IP strings. Each value stands on its own, and none
 * is derived from another.
 */
package de.ralteto.rgbled.newmodule;

public class InfoCode {
    public static final String WY = "1";
    public static final String WYRGB = "8";
    /*开关*/
    //开
    public static final String Enable = "1";
    //关
    public static final String Disable = "0";
    /*运行模式*/
    //立即
    public static final int RunModeByAtOnce = 0;
    //变化
    public static final int RunModeByChange = 1;
    //日出
    public static final String RunModeBySunrise = "128";
    //日落
    public static final String RunModeBySunset = "129";
    /*rgb控制方式*/
    //关
    public static final String RgbModeClose = "0";
    //开
    public static final String RgbModeOpen = "1";
    //调变
    public static final String RgbModeByTiaobian = "91";
    //渐变
    public static final String RgbModeByJinbian = "92";
    //wifi遥控
    public static final String TelecontrolStateByWifi = "0";
    //2.4G遥控
    public static final String TelecontrolStateBy2_4G = "1";
    /*自定义模式控制*/
    //社区
    public static final String controlByCommunityTank = "0";
    //湿地
    public static final String controlByPantanalRiver = "1";
    //岩石湖泊
    public static final String controlByMalawiRock = "2";
    //金鱼缸
    public static final String controlByGoldfishParadise = "3";
    //珊瑚
    public static final String controlByScapersDream = "4";

    /*自定义模式控制*/
    //diy
    public static final String controlByDiy = "0";

    /*==============LED=============*/
    public static final String LampOpen = "1";
    /**
     * Several groups reuse "0" and "1" (Enable, RgbModeOpen, LampOpen and TelecontrolStateBy2_4G
     * are all "1"), so a value only has meaning against the field it belongs to.
     */
    public static final String LampClose = "0";


    public static final String DefaultIP = "192.168.111.1";
    public static final String DefaultIP_0000 = "0.0.0.0";
    /**
     * DefaultIP_Gateway equals DefaultIP with its final dotted part removed.
     */
    public static final String DefaultIP_Gateway = "192.168.111";

}
