/*
 * Streams an image file to one device over TCP in numbered 1024-byte blocks, with each step
 * triggered by the device's replies. The constructor decodes the protocol codes, arms a 5-second
 * timeout and registers tcpObserver for the device's IP. start then opens the source and sends the
 * encrypted start code. A reply containing C_ing sends a block, and each 9-byte block ack re-arms
 * the timeout and goes to analyzeData, which sends the next block, repeats the current one or
 * finishes. Progress reaches the caller's handler as what 5, and failure as what -1 through
 * doClose.
 */
package de.ralteto.rgbled.newmodule;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.calvito.socketmodule.EchoManager;
import cn.calvito.socketmodule.SocketApp;
import cn.calvito.socketmodule.tcp.BaseDevice;
import cn.calvito.socketmodule.tcp.LeSocket;
import cn.calvito.socketmodule.xxdata.AESUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class GatewayUpgradeTCP {
    private boolean faildFlag = false;
    private InputStream fis;
    private Context context;
    private int rawResId;
    private int total;
    private BaseDevice baseDevice;
    private boolean isBySDCard;
    private String fileName;
    private final Handler handler;
    private File file;

    /**
     * These start in encoded form, and the constructor replaces them with LeSocket.decode output.
     * C_start and C_finish are sent AES-encrypted, while block frames go out as plain bytes.
     */
    private String C_200 = "TClZSlJW";
    private String C_200_ack = "TClZSlI=";
    private String C_ing = "TClaSlFW";
    private String C_finish = "TClZSlNWUw==";
    private String C_start = "TClaSlFWUw==";


    public GatewayUpgradeTCP(Context context, BaseDevice device, Handler handler, int rawResId, boolean isBySDCard, String fileName, File file) {
        C_200 = LeSocket.decode(C_200);
        C_200_ack = LeSocket.decode(C_200_ack);
        C_ing = LeSocket.decode(C_ing);
        C_finish = LeSocket.decode(C_finish);
        C_start = LeSocket.decode(C_start);
        this.context = context;
        this.baseDevice = device;
        this.rawResId = rawResId;
        this.isBySDCard = isBySDCard;
        this.fileName = fileName;
        this.handler = handler;
        this.file = file;

        // The first timeout is armed here with count 0. Unless a block ack arrives within 5000 ms
        // of construction, including any time before start is called, the transfer is closed.
        Message message = timeHandler.obtainMessage();
        message.arg1 = count;
        message.what = 0;
        timeHandler.sendMessageDelayed(message, 5000);
        // The observer stays registered until doClose or the final-block branch of analyzeData
        // removes it.
        EchoManager.getInstance().addTcpObserver(device.getIp(), tcpObserver);
    }

    /**
     * Index of the next block to read. After upgrade it is one past the block held in ioBuffer,
     * which analyzeData compares against currentNum - 1.
     */
    private short currentNum;

    /**
     * Holds the last frame so it can be resent unchanged: the C_200 prefix, a 2-byte index, 1024
     * data bytes and a 2-byte checksum. With 1034 bytes, 6 remain for the prefix, and send always
     * passes the whole backing array.
     */
    ByteBuffer ioBuffer = ByteBuffer.allocate(1034);
    private byte[] myFileByte = new byte[1024];
    private byte[] ID = new byte[4];
    private byte[] defaultByte = new byte[]{(byte) 0xFF, (byte) 0xFF, 0, 0};


    /**
     * Resets faildFlag, then opens the source: a given File takes precedence over the other two
     * sources. It counts the blocks and sends C_start. Any exception, such as a missing file, ends
     * in doClose.
     */
    public void start() {
        faildFlag = false;
        try {
            if (null != file)
                fis = new FileInputStream(file);
            else {
                if (isBySDCard) {
                    // The directory name is the last three characters of the device version. For
                    // example, a version ending in "205" opens the app-private directory that
                    // Context.getDir returns for "205".
                    String dir_name = baseDevice.getVersion().substring(baseDevice.getVersion().length() - 3);
                    File doDir = context.getDir(dir_name, Context.MODE_PRIVATE);
                    File fileLocal = new File(doDir.getPath() + "/" + fileName);
                    fis = new FileInputStream(fileLocal);
                } else {
                    fis = context.getResources().openRawResource(rawResId);
                }
            }
            // available() is taken as the full size of the source.
            int length = fis.available();
            // The first 64 bytes are left out of the block count, and the count is rounded up.
            // Example: a 5184-byte file gives (5184 - 64) / 1024 = 5 exactly, so total = 5, and a
            // 5185-byte file gives total = 6.
            int l = (length - 32 - 32) / 1024;
            if ((length - 32 - 32) % 1024 == 0) {
                total = l;
            } else {
                total = l + 1;
            }
            sendByAes(C_start);
        } catch (Exception e) {
            doClose();
        }
    }

    private int count = 0;
    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * constructs this object, and that thread needs a Looper.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                //判断是否还是发的这条消息，如果不是，就不处理
                // Closes only if no ack has raised count since this message was armed. Each ack
                // raises count and re-arms with the new value.
                if (count <= msg.arg1) {
                    doClose();
                }

            }
        }
    };

    /**
     * Zero-fills the buffer before reading, so a short final read is padded with zeros, and the
     * checksum covers that padding. The checksum is the sum of the unsigned bytes cut to 16 bits:
     * 1024 bytes of 0xFF sum to 261120 (0x3FC00), which is sent as 0x00, 0xFC. A read failure
     * closes the transfer.
     */
    private void upgrade() {
        try {
            Arrays.fill(myFileByte, (byte) 0);
            fis.read(myFileByte);
            int check = 0;//计算check sum
            for (int i = 0; i < 1024; i++) {
                check = check + (myFileByte[i] & 0xFF);
            }
            ioBuffer.clear();
            ioBuffer.put(C_200.getBytes());
            ioBuffer.put(toLH(currentNum));
            ioBuffer.put(myFileByte);//1024
            ioBuffer.put(toLH((short) check));
            send(ioBuffer.array());//1034
            // Reports the index just sent, before the increment: with total 6, the first block
            // reports "0,6".
            notifyUI(currentNum + "," + total);
            currentNum++;
        } catch (IOException e) {
            e.printStackTrace();
            doClose();
        }
    }


    private void analyzeData(Object obj) {
        byte[] vals = (byte[]) obj;
        // Byte 8 is the status, where zero means the block was accepted. Bytes 6 and 7 hold the
        // block index low byte first, and masking with 0xFFFF reads it as 0 to 65535, so bytes
        // 0x05 and 0x00 give 5.
        byte resp = vals[8];
        short index = (short) ((vals[7] << 8) | ((vals[6] & 0xFF)));
        int i = index & 0xFFFF;
        if (i <= total - 1 && i >= 0) {
            // Only an accepted last block finishes. A rejected one falls through to the resend
            // below.
            if (i == total - 1) {
                if (resp == 0) {
                    sendByAes(C_finish);
                    notifyUI("finish");
                    // Ending here without doClose leaves faildFlag false and posts no -1 to the
                    // caller.
                    timeHandler.removeCallbacksAndMessages(null);
                    EchoManager.getInstance().deleteTcpObserver(baseDevice.getIp(), tcpObserver);
                    closeFile();
                    return;
                }
            }
            // currentNum - 1 is the block now in ioBuffer: acceptance moves on to the next block,
            // and rejection resends this one.
            if (i == currentNum - 1) {
                if (resp == 0) {
                    ioBuffer.clear();
                    upgrade();
                } else {
                    send(ioBuffer.array());
                }

            } else if (i < currentNum - 1) {
                send(ioBuffer.array());
            } else {//发过来的大了
                // A higher index skips ahead by reading and sending the next block from the
                // stream.
                if (i > currentNum - 1) {
                    ioBuffer.clear();
                    upgrade();
                }
            }
        } else {
            // An index outside 0 to total - 1 also resends the current frame.
            send(ioBuffer.array());
        }

    }

    private void notifyUI(String progress) {
        Message message = new Message();
        message.obj = progress;
        message.what = 5;
        handler.sendMessage(message);
    }


    /**
     * Marks failure, unregisters the observer, closes the source and posts -1 to the caller's
     * handler.
     */
    public void doClose() {
        faildFlag = true;
        //解除tcp监听
        EchoManager.getInstance().deleteTcpObserver(baseDevice.getIp(), tcpObserver);
        closeFile();
        handler.sendEmptyMessage(-1);
    }

    private void closeFile() {
        try {
            if (fis != null) {
                fis.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean getFaildFlag() {
        return faildFlag;
    }


    /**
     * Splits n into two bytes, low byte first: 258 (0x0102) gives {0x02, 0x01}.
     */
    public static byte[] toLH(short n) {
        byte b[] = new byte[2];
        b[0] = (byte) (n & 0xff);
        b[1] = (byte) (n >> 8 & 0xff);
        return b;
    }

    private void sendByAes(String str) {
        try {
            // Uses the send key and IV from SocketApp's shared aesInfo. A failure here is only
            // printed, so the pending timeout is what ends the transfer.
            byte[] enBytes = AESUtil.encode(SocketApp.instance.aesInfo.sendKey, SocketApp.instance.aesInfo.sendIv, str.getBytes());
            EchoManager.getInstance().sendCMD(enBytes, baseDevice.getIp());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void send(byte[] cmd) {
        EchoManager.getInstance().sendCMD(cmd, baseDevice.getIp());
    }

    /**
     * Handles only Map events whose "event" is "receive" and whose "msg" is non-null. C_ing is
     * tested first, so a reply containing both codes sends a block without counting as an ack.
     * Only 9-byte replies with C_200_ack raise count, replace the pending timeout with one
     * carrying the new count, and reach analyzeData.
     */
    private Observer tcpObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            if (!(o instanceof Map)) {
                return;
            }
            Map map = (Map) o;
            String event = (String) map.get("event");
            if (event.equals("receive")) {
                byte[] data = (byte[]) map.get("msg");

                if (data == null) {
                    return;
                }
                String dataStr = new String(data);
                //升级中
                if (dataStr.contains(C_ing)) {
                    upgrade();
                } else if (dataStr.contains(C_200_ack) && data.length == 9) {
                    count++;
                    timeHandler.removeMessages(0);
                    Message message = timeHandler.obtainMessage();
                    message.arg1 = count;
                    message.what = 0;
                    timeHandler.sendMessageDelayed(message, 5000);
                    analyzeData(data);
                }
            }
        }
    };

}
