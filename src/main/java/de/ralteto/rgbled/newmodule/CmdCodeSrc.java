/*
 * Decodes the codes of CmdCode in place, passing each static field through LeSocket.decode and
 * writing the result back over it. CmdCode.init is the caller shown, and it hands null as args.
 * Replies that ParseUtil.work parses before this runs are matched against the still-encoded text.
 */
package de.ralteto.rgbled.newmodule;

import cn.calvito.socketmodule.tcp.LeSocket;

public class CmdCodeSrc {
    /**
     * args is never read. Each line depends only on its own field, so the lines can run in any
     * order, but every run of main feeds the current values to decode again.
     */
    public static void main(String[] args ) {
        CmdCode.Heart_Msg = LeSocket.decode(CmdCode.Heart_Msg);
        CmdCode.GetMacAndVersion = LeSocket.decode(CmdCode.GetMacAndVersion);
        CmdCode.GetMacAndVersion_Ack = LeSocket.decode(CmdCode.GetMacAndVersion_Ack);
        CmdCode.ReName = LeSocket.decode(CmdCode.ReName);
        CmdCode.ReName_Ack = LeSocket.decode(CmdCode.ReName_Ack);
        CmdCode.SetType = LeSocket.decode(CmdCode.SetType);
        CmdCode.SetType_Ack = LeSocket.decode(CmdCode.SetType_Ack);
        CmdCode.SetTime = LeSocket.decode(CmdCode.SetTime);
        CmdCode.SetTime_Ack = LeSocket.decode(CmdCode.SetTime_Ack);
        CmdCode.SetRunMode = LeSocket.decode(CmdCode.SetRunMode);
        CmdCode.SetRunMode_Ack = LeSocket.decode(CmdCode.SetRunMode_Ack);
        CmdCode.SetAutoModePara = LeSocket.decode(CmdCode.SetAutoModePara);
        CmdCode.SetAutoModePara_Ack = LeSocket.decode(CmdCode.SetAutoModePara_Ack);
        CmdCode.SetDiyMode = LeSocket.decode(CmdCode.SetDiyMode);
        CmdCode.SetDiyMode_Ack = LeSocket.decode(CmdCode.SetDiyMode_Ack);
        CmdCode.SetAcclimatizesMode = LeSocket.decode(CmdCode.SetAcclimatizesMode);
        CmdCode.SetAcclimatizesMode_Ack = LeSocket.decode(CmdCode.SetAcclimatizesMode_Ack);
        CmdCode.SetLampStatus = LeSocket.decode(CmdCode.SetLampStatus);
        CmdCode.SetLampStatus_Ack = LeSocket.decode(CmdCode.SetLampStatus_Ack);
        CmdCode.SetLightning = LeSocket.decode(CmdCode.SetLightning);
        CmdCode.SetLightning_Ack = LeSocket.decode(CmdCode.SetLightning_Ack);
        CmdCode.SetWifi = LeSocket.decode(CmdCode.SetWifi);
        CmdCode.SetWifi_Ack = LeSocket.decode(CmdCode.SetWifi_Ack);
        CmdCode.ConnectOtherWifi = LeSocket.decode(CmdCode.ConnectOtherWifi);
        CmdCode.ConnectOtherWifi_Ack = LeSocket.decode(CmdCode.ConnectOtherWifi_Ack);
        //网关
        CmdCode.GetDeviceInfo = LeSocket.decode(CmdCode.GetDeviceInfo);
        CmdCode.GetDeviceInfo_Ack = LeSocket.decode(CmdCode.GetDeviceInfo_Ack);
        CmdCode.SaveDataToDevice = LeSocket.decode(CmdCode.SaveDataToDevice);
        CmdCode.SaveDataToDevice_Ack = LeSocket.decode(CmdCode.SaveDataToDevice_Ack);
        CmdCode.GetDataFromDevice = LeSocket.decode(CmdCode.GetDataFromDevice);
        CmdCode.GetDataFromDevice_Ack = LeSocket.decode(CmdCode.GetDataFromDevice_Ack);
        //路由器
        CmdCode.AddLuyou = LeSocket.decode(CmdCode.AddLuyou);
        // A field added to CmdCode also needs a line here. Without one it keeps its encoded text,
        // and ParseUtil's contains check then searches received data for that encoded text.
        CmdCode.AddLuyou_Ack = LeSocket.decode(CmdCode.AddLuyou_Ack);
    }
}
