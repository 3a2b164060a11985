/*
 * Keeps one LeSocket per device IP in socketMap and is reached through a lazily created shared
 * instance. connectDevice replaces any socket already mapped to the IP. It gives the new socket a
 * heartbeat made by encrypting heartMsg with the AES send key and IV. send looks the socket up and
 * writes on a cached thread pool, and the other methods pass observer changes or stop calls to the
 * socket for an IP.
 */
package cn.calvito.socketmodule.tcp;

import cn.calvito.socketmodule.SocketApp;
import cn.calvito.socketmodule.xxdata.AESUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TcpUtil {
    public Map<String, LeSocket> socketMap;
    private ExecutorService threadPool;
    public static TcpUtil mInstance;

    public TcpUtil() {
        // Field initializers run before the constructor body, so this decoded value replaces the
        // literal assigned at the field; decoding needs SocketApp.password to be set.
        heartMsg = LeSocket.decode("TClaT1JWUw==");
        threadPool = Executors.newCachedThreadPool();
        socketMap = new HashMap<>();
    }

    public static TcpUtil getInstance() {
        if (mInstance == null) {
            mInstance = new TcpUtil();
        }
        return mInstance;
    }

    public LeSocket getClient(BaseDevice mDevice) {
        if (socketMap.get(mDevice.getIp()) == null) {
            // Created with a null observer; the LeSocket constructor already starts connecting.
            LeSocket tempTcpClient = new LeSocket(mDevice.getIp(), mDevice.getPort(), null);
            socketMap.put(mDevice.getIp(), tempTcpClient);
            return tempTcpClient;
        } else {
            return socketMap.get(mDevice.getIp());
        }
    }


    private String heartMsg = "TClaT1JWUw==";

    public synchronized void connectDevice(BaseDevice mDevice, Observer observer) {
        LeSocket tempSocket = socketMap.get(mDevice.getIp());
        if (tempSocket != null) {
            // Observers added to the old socket do not carry over; the replacement starts with
            // only the given observer.
            tempSocket.stop();
            tempSocket = new LeSocket(mDevice.getIp(), mDevice.getPort(), observer);

        } else {
            tempSocket = new LeSocket(mDevice.getIp(), mDevice.getPort(), observer);
        }
        // Set right after construction, while the connect thread may already be running.
        tempSocket.setHeartMsg(getHeartMsg(mDevice));
        socketMap.put(mDevice.getIp(), tempSocket);
    }

    private byte[] getHeartMsg(BaseDevice device) {
        try {
            return AESUtil.encode(SocketApp.instance.aesInfo.sendKey, SocketApp.instance.aesInfo.sendIv, heartMsg.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            // If encryption throws, the plain heartMsg bytes become the heartbeat.
            return heartMsg.getBytes();
        }
    }

    /**
     * 断开特定连接
     */
    public synchronized void disconnect(String ip) {
        LeSocket socket = socketMap.get(ip);
        if (socket != null) {
            // Removed from the map before stopping, so a send task already queued for this IP
            // finds no entry and drops its message.
            socketMap.remove(ip);
            socket.stop();
        }
    }

    //断开所有的连接
    public void disconnectAll() {
        for (LeSocket mSocket : socketMap.values()) {
            mSocket.stop();
        }
    }

    public void addObserver(String ip, Observer observer) {
        if (socketMap.get(ip) != null) {
            socketMap.get(ip).addObserver(observer);
        }
    }

    public void deleteObserver(String ip, Observer observer) {
        if (socketMap.get(ip) != null) {
            socketMap.get(ip).removeObserver(observer);
        }
    }

    public void deleteAllObserver(String ip, Observer observer) {
        if (socketMap.get(ip) != null) {
            socketMap.get(ip).removeAllObserver();
        }
    }

    // 发送
    public synchronized int send(final byte[] msg, final String ip) {
        if (msg == null) {
            return -1;
        }
        if (socketMap.get(ip) != null) {
            if (threadPool != null) {
                threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The map is read again when the task runs, which may be after the entry
                        // was replaced or removed; a removed entry drops the message.
                        LeSocket socket = socketMap.get(ip);
                        if (socket != null) {
                            socket.send(msg);
                        }
                    }
                });
            }
        } else {
            return -1;
        }
        // The task was queued before this check, so a -1 here does not cancel the write; if out is
        // still null when the task runs, LeSocket.send reports TCP_SEND_NULL.
        if (!socketMap.get(ip).isConnect) {
            return -1;
        }
        return 0;
    }
}
