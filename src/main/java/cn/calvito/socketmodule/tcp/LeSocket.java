/*
 * Keeps one TCP link to a fixed ip and port and reports to observers as maps whose "event" key is
 * success, error, receive or end. The constructor starts a TcpConnect thread. That thread connects
 * with a 3 s timeout, then stays in the receive loop while holding this object's monitor, so
 * setSocket waits until the link ends. A HandlerThread created by setHeartMsg drives the
 * heartbeat. Each send schedules a heartbeat 3 s later and a reply check 2.5 s later, any received
 * data cancels the check, and two checks in a row with no reply stop the socket.
 */
package cn.calvito.socketmodule.tcp;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Base64;

import cn.calvito.socketmodule.SocketApp;
import cn.calvito.socketmodule.utils.BaseNotifyManager;
import cn.calvito.socketmodule.utils.ErrorCode;
import cn.calvito.socketmodule.utils.Trace;
import cn.calvito.socketmodule.xxdata.AESUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.Observer;

public class LeSocket extends BaseNotifyManager {
    private DataInputStream in;
    private DataOutputStream out;
    private Socket socket;
    private TcpConnect tcpConnect;
    private boolean isStop;
    private int heatTime;
    private static final int RECEIVE_SIZE = 4096;
    private boolean sendHeartFlag;// 是否需要发送心跳
    private String TAG = "----- socket -----";

    public boolean isConnect;
    public boolean isConnecting;
    private int connectFailedNum;

    private byte[] heartData;

    private String ip;
    private int port;
    private int synFlag;

    /**
     * Counts reply checks that fired with no data received in between; reset on connect and on
     * every received chunk.
     */
    private int failNum;

    /**
     * Last bytes passed to send; a reply check resends them. Heartbeats go through send, so they
     * overwrite it too.
     */
    private byte[] CacheMessage = null;

    private final int WHAT_SEND_HEART = 1;

    private final int WHAT_CHECK_HEART = 2;

    private int HEART_TIME = 3 * 1000;

    /**
     * 2500 ms is less than HEART_TIME, so after a send the reply check fires before the next
     * heartbeat.
     */
    private int CHECK_TIME = 5 * 500;

    private int FAIL_MAX_NUM = 2;

    public LeSocket(String ip, int port, Observer observer) {
        addObserver(observer);
        TAG = System.currentTimeMillis() + ":";
        isStop = false;
        connectFailedNum = 0;
        this.ip = ip;
        this.port = port;
        failNum = 0;
        // Connecting starts at once, before setHeartMsg can run, so the first connect may finish
        // before the heartbeat handler exists.
        inConnect();
    }

    private HandlerThread heartThread;
    private Handler heartHandler;

    /**
     * Only the first call creates the thread and handler; later calls just replace heartData.
     */
    public void setHeartMsg(byte[] msg) {
        sendHeartFlag = true;
        heartData = msg;
        if (heartHandler == null) {
            heartThread = new HandlerThread("heartThread");
            heartThread.start();
            heartHandler = new Handler(heartThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case -1:
                            Map<String, Object> data = new HashMap<>();
                            data.put("event", "test");
                            data.put("msg", "handle run");
                            observable.notifyDataChange(data);// 数据回传
                            // Reposts itself every second, so once a -1 message is delivered this
                            // test event keeps firing until stopHeart clears the queue.
                            sendEmptyMessageDelayed(-1, 1000);
                            break;
                        case WHAT_SEND_HEART:
                            // The heartbeat sent below schedules a fresh check through send, so
                            // the pending check is dropped first.
                            removeMessages(WHAT_CHECK_HEART);
                            if (isConnect) {
                                // 解码结果未被使用
                                try {
                                    AESUtil.decodeByte(SocketApp.instance.aesInfo.sendKey,
                                            SocketApp.instance.aesInfo.sendIv, heartData);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                send(heartData);
                            }
                            break;
                        case WHAT_CHECK_HEART:
                            // Trace with a silent peer: a send at 0 ms schedules the check at 2500
                            // ms and the heartbeat at 3000 ms. That check makes failNum 1 and
                            // resends, which moves the next check to 5000 ms and the heartbeat to
                            // 5500 ms. The second check makes failNum 2, reaching FAIL_MAX_NUM,
                            // and stop() closes the link.
                            failNum++;
                            if (failNum >= FAIL_MAX_NUM) {
                                stop();// 多次检测失败后关闭连接
                            } else {
                                if (isConnect) {
                                    send(CacheMessage);// 重新发送上一条消息
                                }
                            }
                            break;
                    }
                }
            };
        }
    }

    private void sendHeartDate() {
    }


    //解码字符串
    public static String decode(String str) {

        // The URL_SAFE alphabet uses '-' and '_' where standard Base64 uses '+' and '/'; the
        // decoded bytes are XORed with the SocketApp.password key and read back with the platform
        // default charset.
        byte[] decoded = Base64.decode(str, Base64.URL_SAFE);
        // SocketApp.onCreate must have run; otherwise password is null and this line throws
        // NullPointerException.
        byte[] keys = SocketApp.password.getBytes();
        byte[] decoded_xor = xorByteArray(decoded, keys);
        return new String(decoded_xor);
    }

    //异或运算
    public static byte[] xorByteArray(byte[] arr1, byte[] arr2) {
        // The key repeats across the input: with 5 input bytes and a 2-byte key the key indices
        // are 0,1,0,1,0. An empty key with non-empty input throws ArithmeticException from i % 0,
        // and the result always has arr1's length.
        int len2 = arr2.length;
        byte[] res = new byte[arr1.length];
        for (int i = 0; i < arr1.length; i++) {
            res[i] = (byte) (arr1[i] ^ arr2[i % len2]);
        }
        return res;
    }

    public void inConnect() {
        isConnecting = true;
        tcpConnect = null;
        tcpConnect = new TcpConnect(ip, port);
        tcpConnect.start();
    }

    public void connect() {
        // Skips only when already connected. A TcpConnect started while another still runs waits
        // on the monitor, then connects again unless isConnect is true by then.
        if (isConnect) {
            return;
        }
        isConnecting = true;
        tcpConnect = null;
        tcpConnect = new TcpConnect(ip, port);
        tcpConnect.start();
    }

    public synchronized void setSocket(Socket so) {
        synFlag++;
        // A socket is adopted only when the object is neither connecting nor connected. closeRes
        // first clears isConnect and closes the current streams and socket, and isConnecting stays
        // true afterwards.
        if (isConnecting || isConnect) {
            return;
        }
        isConnecting = true;
        closeRes();
        socket = so;
    }

    public class TcpConnect extends Thread {
        private String address = null;
        private int Port = 0;

        public TcpConnect(String address, int Port) {
            this.address = address;
            this.Port = Port;
        }

        @Override
        public void run() {
            threadConnectTimeOut();
        }

        private void threadConnectTimeOut() {
            // The lock is held through the receive loop, so only one connect attempt or live link
            // runs at a time for this object.
            synchronized (LeSocket.this) {
                if (isConnect) {
                    return;
                }
                try {
                    InetSocketAddress mInetSocketAddress = new InetSocketAddress(address, Port);
                    socket = new Socket();
                    socket.connect(mInetSocketAddress, 3000);
                    in = new DataInputStream(socket.getInputStream());
                    out = new DataOutputStream(socket.getOutputStream());
                    isConnecting = false;
                    isConnect = true;
                    // Streams and flags are set before observers are told, so a send made after
                    // the success event finds out non-null.
                    notifySuccess(address);
                    // Blocks here until the link ends; a failing read, including the one caused
                    // when closeRes closes the socket, lands in the IOException branch as
                    // TCP_RECEIVE_ERROR.
                    receiveThread();
                } catch (SocketTimeoutException tim) {
                    tim.printStackTrace();
                    isConnect = false;
                    isConnecting = false;
                    Map<String, Object> data = new HashMap<>();
                    data.put("event", "error");
                    data.put("code", ErrorCode.TCP_CONNECT_ERROR_BY_TIMEOUT);
                    data.put("msg", "timeout");
                    observable.notifyDataChange(data);// 数据回传
                } catch (IOException iOException) {
                    isConnect = false;
                    isConnecting = false;
                    Map<String, Object> data = new HashMap<>();
                    data.put("event", "error");
                    data.put("code", ErrorCode.TCP_RECEIVE_ERROR);
                    data.put("msg", iOException.getLocalizedMessage());
                    observable.notifyDataChange(data);// 数据回传
                } catch (Exception e) {
                    e.printStackTrace();
                    isConnect = false;
                    isConnecting = false;
                    Map<String, Object> data = new HashMap<>();
                    data.put("event", "error");
                    data.put("code", ErrorCode.TCP_CONNECT_ERROR);
                    data.put("msg", e.getMessage());
                    observable.notifyDataChange(data);// 数据回传
                }
            }
        }
    }

    private void notifySuccess(String ip) {
        failNum = 0;
        Map<String, Object> data = new HashMap<>();
        data.put("event", "success");
        data.put("ip", ip);
        observable.notifyDataChange(data);
        // Lets notifyHeartEvent schedule timers again after an earlier stopHeart cleared this
        // flag.
        sendHeartFlag = true;
    }

    private void receiveThread() throws IOException {
        // Schedules the first heartbeat 3 s after connecting; this has no effect if setHeartMsg
        // has not created the handler yet.
        restartHeart();
        byte[] receByte = new byte[RECEIVE_SIZE];
        while (isConnect) {
            // read blocks until at least one byte arrives, so size is -1 at end of stream or from
            // 1 to RECEIVE_SIZE.
            int size = in.read(receByte);
            Trace.e(TAG + "接收到数据:" + size);
            if (size == -1) {
                // Clearing isConnect ends the loop after this pass, and the method returns with an
                // end event but no error event.
                isConnect = false;
                disconnect();
                Map<String, Object> data = new HashMap<>();
                data.put("event", "end");
                data.put("msg", "socket disconnect");
                observable.notifyDataChange(data);// 数据回传
            } else {
                failNum = 0;
                removeHeartEvent(WHAT_CHECK_HEART);// 移除等待接收消息的事件
                byte[] bt = new byte[size];
                System.arraycopy(receByte, 0, bt, 0, size);
                Map<String, Object> data = new HashMap<>();
                data.put("event", "receive");
                // 接收后返回
                try {
                    String s = new String(bt);
                    // A chunk whose text contains "/C" is passed on raw; any other chunk is
                    // decrypted with the receive key and IV. If decryption fails the exception is
                    // only printed, so that chunk gives no event.
                    if (s.contains("/C")) {
                        data.put("msg", bt);
                        observable.notifyDataChange(data);
                        continue;
                    }
                    data.put("msg", AESUtil.decodeByte(SocketApp.instance.aesInfo.receiveKey,
                            SocketApp.instance.aesInfo.receiveIv, bt));
                    observable.notifyDataChange(data);// 数据回传
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void send(byte[] msg) {
        // Stored before writing, so a later reply check resends this message even if the write
        // below fails.
        setCacheMessage(msg);
        if (out != null) {
            try {
                out.write(msg);
                out.flush();
                // Both timers restart on every successful write, heartbeats and resends included,
                // so the heartbeat keeps cycling while connected.
                notifyHeartEvent(WHAT_SEND_HEART, HEART_TIME);// 通知发送心跳
                notifyHeartEvent(WHAT_CHECK_HEART, CHECK_TIME);// 通知检测心跳
            } catch (Exception e) {
                disconnect();
                Map<String, Object> data = new HashMap<>();
                data.put("event", "error");
                data.put("code", ErrorCode.TCP_SEND_ERROR);
                data.put("msg", e.getMessage());
                observable.notifyDataChange(data);// 数据回传
            }
        } else {
            // out is null before a connect succeeds and after closeRes, so a send in those states
            // reports TCP_SEND_NULL.
            disconnect();
            Map<String, Object> data = new HashMap<>();
            data.put("event", "error");
            data.put("code", ErrorCode.TCP_SEND_NULL);
            data.put("msg", " send = null ");
            observable.notifyDataChange(data);// 数据回传
        }
    }

    private void disconnect() {
        closeRes();
        stopHeart();
    }

    /**
     * Unlike disconnect, this also quits the heartbeat thread; setHeartMsg will not create a new
     * one, because heartHandler stays non-null.
     */
    public void stop() {
        closeRes();
        stopHeart();
        if (heartThread != null) {
            heartThread.quit();
        }
        isStop = true;
    }

    private void closeRes() {
        // Cleared first so the receive loop exits once the closed socket makes its read fail.
        isConnect = false;
        try {
            if (in != null) {
                in.close();
                in = null;
            }
            if (out != null) {
                out.close();
                out = null;
            }
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    private void setCacheMessage(byte[] send) {
        CacheMessage = null;
        CacheMessage = send;
    }

    private void removeHeartEvent(int what) {
        if (heartHandler != null) {
            heartHandler.removeMessages(what);
        }
    }

    private void notifyHeartEvent(int what, int delay) {
        // Does nothing until setHeartMsg creates the handler, or while stopHeart has cleared
        // sendHeartFlag; removing the same what first keeps at most one pending message of each
        // kind.
        if (heartHandler != null && sendHeartFlag) {
            heartHandler.removeMessages(what);
            Message message = Message.obtain();
            message.what = what;
            heartHandler.sendMessageDelayed(message, delay);
        }
    }

    public void stopHeart() {
        sendHeartFlag = false;
        if (heartHandler != null) {
            // A null token removes every pending message, the -1 test loop included.
            heartHandler.removeCallbacksAndMessages(null);
        }
    }

    public void restartHeart() {
        sendHeartFlag = true;
        notifyHeartEvent(WHAT_SEND_HEART, HEART_TIME);// 通知发送心跳
    }
}
