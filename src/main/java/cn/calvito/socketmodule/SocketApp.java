/*
 * Holds process-wide state filled by onCreate: the XOR key read by LeSocket.decode and the AES
 * keys used for TCP traffic, so onCreate must run before TcpUtil is first created.
 */
package cn.calvito.socketmodule;

import cn.calvito.socketmodule.xxdata.AESInfo;

public class SocketApp {
    public static String password;
    public static SocketApp instance;
    public AESInfo aesInfo;

    public  void onCreate() {
        instance = this;
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append('c');
        stringBuffer.append('j');
        stringBuffer.append('k');
        stringBuffer.append('z');
        stringBuffer.append('b');
        stringBuffer.append('y');
        password = stringBuffer.toString();
        aesInfo = AESInfo.getInstance();
    }
}
