/*
 * Plain data holder for one device as reported by a device command, with the IP and port that
 * TcpUtil uses as both the connection key and the target. Flag values arrive as strings. setBind
 * and setHidden turn "1" into true and anything else, including null, into false. wifiFlag and
 * defaultPasswordFlag keep the raw string and are interpreted only when read.
 */
package cn.calvito.socketmodule.tcp;

/**
 * 由指令返回的设备数据（单个设备）
 */
public class BaseDevice {


    private String version = "";// 版本号
    private String mac;// MAC地址
    private String name;// 设备名称
    private String ip = "192.168.111.1";
    private int port = 3333;
    /**
     * The default "0" keeps getWifiName returning an empty string until the flag "5" is set;
     * setting null makes getWifiName throw NullPointerException, because it calls equals on this
     * field.
     */
    private String wifiFlag = "0";
    private String wifiName = "";// wifi 名称
    private String defaultPasswordFlag = "0";//是否使用默认密码
    private boolean isBind;// 是否已经绑定
    private boolean isHidden;// 是否隐藏wifi
    private String networdIP;// 设备的IP 0:默认IP 1：网关IP
    private String channel;// wifi 的通道
    private String encryption;// wifi 的加密方式

    public BaseDevice() {

    }

    public BaseDevice(String mac, String name) {
        this.mac = mac;
        this.name = name;
    }

    public boolean isBind() {
        return isBind;
    }

    public void setBind(String bind) {
        // Comparing with "1".equals avoids a NullPointerException, so setBind(null) leaves the
        // device unbound; values such as "true" or " 1" also count as unbound.
        if ("1".equals(bind)) {
            isBind = true;
        } else {
            isBind = false;
        }
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setHidden(String hidden) {
        // Same rule as setBind: only the exact string "1" sets hidden, and null or any other value
        // clears it.
        if ("1".equals(hidden)) {
            isHidden = true;
        } else {
            isHidden = false;
        }
    }

    public String getNetwordIP() {
        return networdIP;
    }

    public void setNetwordIP(String networdIP) {
        this.networdIP = networdIP;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getEncryption() {
        return encryption;
    }

    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * wifi 模式<br>
     * 0softAP模式(热点模式)<br>
     * 1bgn基带芯片,兼容11b,11g,11n WIFI模式<br>
     * 2bg基带芯片, 兼容11b,11g WIFI模式<br>
     * 3b基带芯片, 兼容11n WIFI模式<br>
     * 4g基带芯片, 兼容11n WIFI模式<br>
     * 5STA模式(路由模式)
     */
    public String getWifiFlag() {
        return wifiFlag;
    }

    /**
     * wifi 模式<br>
     * 0softAP模式(热点模式)<br>
     * 1bgn基带芯片,兼容11b,11g,11n WIFI模式<br>
     * 2bg基带芯片, 兼容11b,11g WIFI模式<br>
     * 3b基带芯片, 兼容11n WIFI模式<br>
     * 4g基带芯片, 兼容11n WIFI模式<br>
     * 5STA模式(路由模式)
     */
    public void setWifiFlag(String wifiFlag) {
        this.wifiFlag = wifiFlag;
    }

    /**
     * 是否使用默认密码
     */
    public boolean isDefaultPasswordFlag() {

        // Only the exact string "1" means true; the default "0", null and any other value give
        // false.
        return "1".equals(defaultPasswordFlag);
    }

    /**
     * 设置是否使用默认密码
     */
    public void setDefaultPasswordFlag(String defaultPasswordFlag) {
        this.defaultPasswordFlag = defaultPasswordFlag;
    }

    public String getWifiName() {
        // The stored name is returned only in mode "5"; for example, with wifiFlag "0" and a
        // wifiName set, this still returns an empty string.
        if (wifiFlag.equals("5")) {
            return wifiName;
        }
        return "";
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    @Override
    public String toString() {
        // Leaves out isBind, isHidden and networdIP, so two devices that differ only in those
        // print the same.
        return "BaseDevice{" +
                "version='" + version + '\'' +
                ", mac='" + mac + '\'' +
                ", name='" + name + '\'' +
                ", ip='" + ip + '\'' +
                ", port=" + port +
                ", wifiFlag='" + wifiFlag + '\'' +
                ", wifiName='" + wifiName + '\'' +
                ", defaultPasswordFlag='" + defaultPasswordFlag + '\'' +
                ", channel='" + channel + '\'' +
                ", encryption='" + encryption + '\'' +
                '}';
    }
}
