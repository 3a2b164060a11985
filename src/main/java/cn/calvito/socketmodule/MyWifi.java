package cn.calvito.socketmodule;

/**
 * 搜索到的控制器（UDP 应答）
 */
public class MyWifi {
    public long timestamp;
    public String SSID;// 控制器的 wifi 名称
    public String BSSID;// 控制器的 MAC
    public String capabilities;// 应答来源的 IP
}
