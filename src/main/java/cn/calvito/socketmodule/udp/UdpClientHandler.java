/*
 * Receives datagrams on the UDP client channel and copies each non-empty payload out. Payloads
 * already holding a known marker are used as they are; all others are AES-decrypted with the
 * application's receive key and IV. If the resulting text contains a search-reply header, the
 * sender is recorded through UdpUtil.getSetWifiInfo and observers get the event "update_list".
 * Text that matches neither header is dropped without notice. The marker strings are decoded with
 * LeSocket.decode: the search command once per class, the two headers once per handler instance.
 */
package cn.calvito.socketmodule.udp;

import cn.calvito.socketmodule.SocketApp;
import cn.calvito.socketmodule.tcp.LeSocket;
import cn.calvito.socketmodule.utils.BaseObservable;
import cn.calvito.socketmodule.xxdata.AESUtil;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.DatagramPacket;

import java.util.HashMap;
import java.util.Map;

public class UdpClientHandler extends SimpleChannelInboundHandler<DatagramPacket> {
    /**
     * 搜索udp报文
     * Decoded once, when the class loads, since every handler shares it.
     */
    public static String C_search = LeSocket.decode("TClaSlJW");

    /**
     * 控制器返回报文的协议头
     */
    public String C_Head = "TCk=";

    /**
     * Marks a search reply; text containing it is split on "/" in receive.
     */
    public String C_UDP_head = "TClaSlM=";
    private BaseObservable observable;

    public UdpClientHandler(BaseObservable observable) {
        // The instance fields start in encoded form and are replaced here, so each new handler
        // decodes its own copy.
        C_Head = LeSocket.decode(C_Head);
        C_UDP_head = LeSocket.decode(C_UDP_head);
        this.observable = observable;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext channelHandlerContext, DatagramPacket datagramPacket) {
        String ip = datagramPacket.sender().getAddress().toString().substring(1);
        //接收到消息
        ByteBuf byteBuf = datagramPacket.content();
        if (byteBuf != null) {
            int len = byteBuf.readableBytes();
            if (len > 0) {
                byte[] req = new byte[len];
                byteBuf.readBytes(req);
                try {
                    // Decoded with the platform default charset, only to test for the markers.
                    String str = new String(req);
                    //不同版本适配
                    if (str.contains(C_Head)) {
                        receive(req, ip);
                    } else {
                        if (str.contains("JBL_")) {
                            receive(req, ip);
                        } else {
                            receive(AESUtil.decodeByte(SocketApp.instance.aesInfo.receiveKey, SocketApp.instance.aesInfo.receiveIv, req), ip);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * C_UDP_head is checked first. For "JBL_" text, the whole string fills all five slots, so the
     * length check in getSetWifiInfo passes and both SSID and BSSID become the full text.
     */
    private void receive(byte[] receiveBys, String ip) {
        String receiveData = new String(receiveBys);
        if (receiveData.contains(C_UDP_head)) {
            // getSetWifiInfo reads index 2 as BSSID and index 4 as SSID. For example, "H/a/b/c/d"
            // records BSSID "b" and SSID "d". With fewer than five fields nothing is recorded, but
            // "update_list" is still sent.
            String[] records = receiveData.split("/");
            UdpUtil.getSetWifiInfo(records, ip);
            Map<String, Object> map = new HashMap<>();
            map.put("event", "update_list");
            observable.notifyDataChange(map);
        } else if (receiveData.contains("JBL_")) {
            String[] records = new String[5];
            records[0] = receiveData;
            records[1] = receiveData;
            records[2] = receiveData;
            records[3] = receiveData;
            records[4] = receiveData;
            UdpUtil.getSetWifiInfo(records, ip);
            Map<String, Object> map = new HashMap<>();
            map.put("event", "update_list");
            observable.notifyDataChange(map);
        }

        return;
    }

}
