/*
 * Gives callers one entry point for device messaging by handing each call to the shared TcpUtil or
 * UdpClient instance. TCP links are keyed by the device IP string, so every TCP method takes the
 * same IP that connectTcp registered. Connection setup runs as tasks on a cached thread pool, so
 * connectTcp and connectUDP return before any socket work starts. Outcomes arrive later through
 * Observer objects, as maps carrying an "event" key, not through return values.
 */
package cn.calvito.socketmodule;

import cn.calvito.socketmodule.tcp.BaseDevice;
import cn.calvito.socketmodule.tcp.TcpUtil;
import cn.calvito.socketmodule.udp.UdpClient;

import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 管理类，接口类，对外通想的方法都在此实现
 */
public class EchoManager {

    /**
     * Cached pool: each connect call reuses an idle thread or gets a new one, so several devices
     * can connect at once without waiting on each other.
     */
    private ExecutorService threadPool = Executors.newCachedThreadPool();
    private static EchoManager instance;

    /**
     * Creates the shared instance on the first call and returns the same object afterwards; the
     * null check is not synchronized.
     */
    public static EchoManager getInstance() {
        if (instance == null) {
            instance = new EchoManager();
        }
        return instance;
    }

    /**
     * 使用UDP 发送消息
     *
     * @param data 发送的数据
     * @param ip   目标IP
     */
    public int sendByUdp(byte[] data, String ip) {
        return UdpClient.getInstance().send(data, ip);
    }

    public int sendByUdp(byte[] data, String ip, int port) {
        return UdpClient.getInstance().send(data, ip, port);
    }

    /**
     * 发送命令给设备ip
     *
     * @param msg 发送的指令
     * @param ip  需要发送的IP
     */
    public int sendCMD(byte[] msg, String ip) {
        // TcpUtil.send returns -1 when msg is null, when no socket is mapped to ip, or when that
        // socket is not connected yet, and 0 otherwise; the write itself happens later on
        // TcpUtil's own pool.
        return TcpUtil.getInstance().send(msg, ip);
    }

    /**
     * 开始连接TCP socket
     */
    public void connectTcp(final BaseDevice device, final Observer observer) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                // connectDevice stops and replaces any socket already mapped to this device's IP,
                // so calling connectTcp twice for one device drops the first link.
                TcpUtil.getInstance().connectDevice(device, observer);
            }
        });
    }

    /**
     * 开始接收 UDP
     *
     * @param localPort 本地端口
     */
    public void connectUDP(final int localPort, final int broadcastPort) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                UdpClient.getInstance().init(localPort, broadcastPort);
            }
        });
    }

    /**
     * 添加TCP 观察者
     */
    public void addTcpObserver(String ip, Observer observer) {
        TcpUtil.getInstance().addObserver(ip, observer);
    }

    /**
     * 删除TCP 观察者
     */
    public void deleteTcpObserver(String ip, Observer observer) {
        TcpUtil.getInstance().deleteObserver(ip, observer);
    }

    /**
     * 删除指定tcp ip 的所有观察者
     */
    public void deleteAllTcpObserver(String ip, Observer observer) {
        TcpUtil.getInstance().deleteAllObserver(ip, observer);
    }

    /**
     * 添加UDP 观察者
     */
    public void addUdpObserver(Observer observer) {
        UdpClient.getInstance().addObserver(observer);
    }

    /**
     * 删除UDP 观察者
     */
    public void deleteUdpObserver(Observer observer) {
        UdpClient.getInstance().removeObserver(observer);
    }

    /**
     * 清除所有的UDP 观察者
     */
    public void deleteAllUdpObserver(Observer observer) {
        UdpClient.getInstance().removeAllObserver();
    }

    /**
     * 断开TCP
     */
    public void disconnectTcp(String ip) {
        TcpUtil.getInstance().disconnect(ip);
    }

    /**
     * 断开UDP
     */
    public void disconnectUdp() {
        UdpClient.shutdown();
    }

    /**
     * 检查socket 是否已经连接上
     */
    public boolean checkConnect(String ip) {
        // No entry means connectTcp was never called for ip or the IP was disconnected; isConnect
        // stays false while a socket is still connecting, so that case also returns false.
        if (TcpUtil.getInstance().socketMap.get(ip) == null) {
            return false;
        }
        return TcpUtil.getInstance().socketMap.get(ip).isConnect;
    }
}
