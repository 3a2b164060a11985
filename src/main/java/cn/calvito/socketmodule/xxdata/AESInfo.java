/*
 * Holds the AES key and IV byte arrays for sending and receiving. The constructor first runs
 * AESUtil.main, which replaces each of the four static default strings with its LeSocket.decode
 * result, then takes the bytes of each string.
 */
package cn.calvito.socketmodule.xxdata;

import java.io.Serializable;

public class AESInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public byte[] sendKey;
    public byte[] sendIv;

    public byte[] receiveKey;
    public byte[] receiveIv;

    //发送用的密钥和向量
    public static String sendDefaultIv = "Ul9fSFJAV1JaTy4qKzkxPg==";
    public static String sendDefaultKey = "UVpaQlNIUllaT1FAUFwnKQ==";

    //接收用的密钥和向量
    public static String receiveDefaultIv = "Ul9fSFJAV1NcTzE4JS44PA==";
    public static String receiveDefaultKey = "UVpaQlNIUllaT1ZLUFgnKQ==";

    public static AESInfo aesInfo;

    public static AESInfo getInstance() {
        if (aesInfo == null) {
            aesInfo = new AESInfo();
        }
        return aesInfo;
    }

    public AESInfo() {
        // 解码默认密钥和向量
        AESUtil.main(null);

        // getBytes uses the platform default charset. The key must come to 16, 24 or 32 bytes and
        // each IV to 16 bytes, or Cipher.init in AESUtil throws.
        sendKey = sendDefaultKey.getBytes();
        sendIv = sendDefaultIv.getBytes();

        receiveKey = receiveDefaultKey.getBytes();
        receiveIv = receiveDefaultIv.getBytes();
    }
}
