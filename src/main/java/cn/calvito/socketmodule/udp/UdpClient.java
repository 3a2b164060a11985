/*
 * Binds a Netty UDP channel on a local port, with address reuse and broadcast enabled, and sends
 * byte payloads to a host and port. Every bind or send failure is reported as an event map to the
 * observers inherited from BaseNotifyManager. init must run before send. It installs a
 * UdpClientHandler that shares the same observable, so decoded replies and errors reach the same
 * observers. init blocks its thread until the channel closes, so send calls must come from other
 * threads. The static shutdown releases the event loop group and clears the channel on the shared
 * instance.
 */
package cn.calvito.socketmodule.udp;

import cn.calvito.socketmodule.utils.BaseNotifyManager;
import cn.calvito.socketmodule.utils.ErrorCode;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.DatagramPacket;
import io.netty.channel.socket.nio.NioDatagramChannel;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public class UdpClient extends BaseNotifyManager {
    private static UdpClient instance = null;
    private NioEventLoopGroup group = null;
    /**
     * Null until init binds, and null again after shutdown; send checks it and reports
     * UDP_SEND_NULL when it is null.
     */
    public Channel channel;

    /**
     * Default destination port for the two-argument send; it stays 0 until init stores a value.
     */
    private int sendPort;

    /**
     * 若没有数据交互，应当是个单例类
     *
     * @return
     */
    public static UdpClient getInstance() {
        // Created lazily on first call. shutdown clears only the group and channel, not this
        // reference, so later calls return the same object and init can run on it again.
        if (instance == null) {
            instance = new UdpClient();
        }
        return instance;
    }


    /**
     * 初始化绑定端口，并设置收发端口
     *
     * @param bindPort
     * @param sendPort
     */
    public void init(int bindPort, int sendPort) {
        // Stored before binding, so the default port is set even when the bind below fails.
        this.sendPort = sendPort;
        Bootstrap b = new Bootstrap();
        // Each init call creates its own event loop group, and shutdown is what releases it.
        group = new NioEventLoopGroup();
        b.group(group)
                .channel(NioDatagramChannel.class)
                .option(ChannelOption.SO_REUSEADDR, true) // 地址复用
                .option(ChannelOption.SO_BROADCAST, true) // 支持广播
                .handler(new ChannelInitializer<NioDatagramChannel>() {
                    @Override
                    protected void initChannel(NioDatagramChannel ch) throws Exception {
                        // The handler gets this manager's observable, so search replies notify the
                        // same observers as the errors below.
                        ch.pipeline().addLast(new UdpClientHandler(observable));
                    }
                });

        try {
            // sync waits for the bind to finish and rethrows its failure, which the catch turns
            // into an event.
            channel = b.bind(bindPort).sync().channel();
            // Blocks here until the channel is closed, so init does not return while the client is
            // open.
            channel.closeFuture().await();
        } catch (Exception e) {
            e.printStackTrace();
            // A message containing "bind failed" or "already in use" is reported as
            // UDP_PORT_BIND_FAILED (1). Any other failure, including one with a null message, is
            // reported as UDP_PORT_BIND_FAILED_BY_NET (2).
            if (e.getMessage() != null
                    && (e.getMessage().contains("bind failed") || e.getMessage().contains("already in use"))) {
                Map<String, Object> map = new HashMap<>();
                map.put(ErrorCode.EVEVT, ErrorCode.EVEVT_UDP_ERROR);
                map.put(ErrorCode.EVEVT_NUM, ErrorCode.UDP_PORT_BIND_FAILED);
                map.put(ErrorCode.EVEVT_MSG, e.getMessage());
                observable.notifyDataChange(map);
            } else {
                Map<String, Object> map = new HashMap<>();
                map.put(ErrorCode.EVEVT, ErrorCode.EVEVT_UDP_ERROR);
                map.put(ErrorCode.EVEVT_NUM, ErrorCode.UDP_PORT_BIND_FAILED_BY_NET);
                map.put(ErrorCode.EVEVT_MSG, e.getMessage());
                observable.notifyDataChange(map);
            }
        }
    }

    /**
     * 发送数据
     *
     * @param data
     * @param host
     */
    public int send(byte[] data, String host) {
        // Uses the port stored by init, so a call made before init sends to port 0.
        return send(data, host, sendPort);
    }

    /**
     * @param data
     * @param host
     * @param port
     * @return 0: 成功,-1 失败，
     */
    public int send(byte[] data, String host, int port) {
        if (channel != null) {
            try {
                // copiedBuffer copies the array, so changes the caller makes afterwards don't
                // reach the packet. sync waits for the write and throws if it failed, which turns
                // into UDP_SEND_FAILED (3) and a return of -1.
                channel.writeAndFlush(new DatagramPacket(Unpooled.copiedBuffer(data), new InetSocketAddress(host, port))).sync();
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
                Map<String, Object> map = new HashMap<>();
                map.put(ErrorCode.EVEVT, ErrorCode.EVEVT_UDP_ERROR);
                map.put(ErrorCode.EVEVT_NUM, ErrorCode.UDP_SEND_FAILED);
                map.put(ErrorCode.EVEVT_MSG, e.getMessage());
                observable.notifyDataChange(map);
                return -1;
            }
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put(ErrorCode.EVEVT, ErrorCode.EVEVT_UDP_ERROR);
            map.put(ErrorCode.EVEVT_NUM, ErrorCode.UDP_SEND_NULL);
            map.put(ErrorCode.EVEVT_MSG, "channel = null");
            observable.notifyDataChange(map);
        }
        // Also the result when the channel is null, after UDP_SEND_NULL (4) has been reported with
        // the text "channel = null".
        return -1;
    }

    /**
     * 关闭通道及其监听，使端口能释放出来提供给其他应用。
     *
     */
    public static void shutdown() {
        if (instance != null) {
            if (instance.group != null) {
                // Shutting down the group closes the channels registered on it, which lets the
                // await in init return.
                instance.group.shutdownGracefully();
                instance.group = null;
            }
            if (instance.channel != null) {
                instance.channel.closeFuture();
                // Cleared so that later send calls report UDP_SEND_NULL instead of writing to a
                // closed channel.
                instance.channel = null;
            }
        }

    }
}
