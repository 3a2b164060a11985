/*
 * Runs AES/CBC/PKCS5Padding encryption and decryption with a key and IV supplied by the caller. It
 * also converts between bytes and hex text, and its main decodes the static default key strings of
 * AESInfo. encode and decodeByte are the byte-array pair used for UDP search traffic. decode runs
 * the same decryption but returns UTF-8 text and returns "" for null or empty input instead of
 * throwing.
 */
package cn.calvito.socketmodule.xxdata;

import cn.calvito.socketmodule.tcp.LeSocket;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
    /**
     * 加密实现
     *
     * @param keyIv_byte
     * @param iv_byte
     * @param data_byte
     * @return
     * @throws Exception
     */
    public static byte[] encode(byte[] keyIv_byte, byte[] iv_byte, byte[] data_byte) throws Exception {
        // Cipher.init throws if the key is not 16, 24 or 32 bytes long or the IV is not 16 bytes.
        Key key = new SecretKeySpec(keyIv_byte, "AES");
        AlgorithmParameterSpec iv = new IvParameterSpec(iv_byte);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        // Padding rounds the output up to the next multiple of 16: 7 input bytes give 16, and 16
        // give 32.
        byte[] encryptedData = cipher.doFinal(data_byte);

        return encryptedData;
    }

    /**
     * 解密实现
     *
     * @param keyIv_byte
     * @param iv_byte
     * @param data_byte
     * @return
     * @throws Exception
     */
    public static String decode(byte[] keyIv_byte, byte[] iv_byte, byte[] data_byte) throws Exception {
        if (null == data_byte || data_byte.length == 0) {
            return "";
        }
        Key key = new SecretKeySpec(keyIv_byte, "AES");
        AlgorithmParameterSpec iv = new IvParameterSpec(iv_byte);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        byte[] decryptedData = cipher.doFinal(data_byte);

        return new String(decryptedData, "UTF-8");
    }


    /**
     * 解密实现
     *
     * @param keyIv_byte
     * @param iv_byte
     * @param data_byte
     * @return
     * @throws Exception
     */
    public static byte[] decodeByte(byte[] keyIv_byte, byte[] iv_byte, byte[] data_byte) throws Exception {

        Key key = new SecretKeySpec(keyIv_byte, "AES");
        AlgorithmParameterSpec iv = new IvParameterSpec(iv_byte);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        // Throws BadPaddingException for a wrong key or corrupt data, and
        // IllegalBlockSizeException when the input length is not a multiple of 16.
        byte[] decryptedData = cipher.doFinal(data_byte);

        return decryptedData;
    }

    /**
     * 字节数组转化为16进制字符串
     *
     * @param
     * @return
     */
    public static final String bytesToHexString(byte[] bArray) {
        // The capacity is only a starting size; the output has two characters per byte.
        StringBuffer sb = new StringBuffer(bArray.length);
        String sTemp;
        for (int i = 0; i < bArray.length; i++) {
            // Masking with 0xFF maps the signed byte to 0..255. Byte -1 becomes "ff", then "FF";
            // byte 10 becomes "a", padded to "0A".
            sTemp = Integer.toHexString(0xFF & bArray[i]);
            if (sTemp.length() < 2)
                sb.append(0);
            sb.append(sTemp.toUpperCase());
        }
        return sb.toString();
    }

    /**
     * 16进数制的字符串转换为字节数组 Get byte Array from hex String
     *
     * @return byte[]
     */
    public static byte[] str16toBytes(String hexStr) {
        if (hexStr == null || hexStr.trim().equals("")) {
            return new byte[0];
        }
        // An odd length drops the last character, so "ABC" gives the single byte 0xAB; a non-hex
        // pair makes parseInt throw NumberFormatException.
        byte[] bytes = new byte[hexStr.length() / 2];
        for (int i = 0; i < hexStr.length() / 2; i++) {
            String subStr = hexStr.substring(i * 2, i * 2 + 2);
            bytes[i] = (byte) Integer.parseInt(subStr, 16);
        }
        return bytes;
    }

    /**
     * Overwrites the four static default strings with their LeSocket.decode results; the AESInfo
     * constructor calls this before reading them.
     */
    public static void main(String[] args) {
        // 初始化 密钥和向量
        AESInfo.sendDefaultKey = LeSocket.decode(AESInfo.sendDefaultKey);
        AESInfo.sendDefaultIv = LeSocket.decode(AESInfo.sendDefaultIv);
        AESInfo.receiveDefaultKey = LeSocket.decode(AESInfo.receiveDefaultKey);
        AESInfo.receiveDefaultIv = LeSocket.decode(AESInfo.receiveDefaultIv);
    }
}
