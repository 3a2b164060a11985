/*
 * Keys and values for the event maps sent to observers: the map keys "event", "code" and "msg",
 * event names, and numeric failure codes 1 to 9. UdpClient uses EVEVT_UDP_ERROR together with
 * codes 1 to 4.
 */
package cn.calvito.socketmodule.utils;

/**
 * 错误码
 */
public class ErrorCode {
    public static final String EVEVT = "event";
    public static final String EVEVT_MSG = "msg";
    public static final String EVEVT_NUM = "code";
    public static final String EVEVT_UDP_ERROR = "udp_error";
    public static final String EVEVT_SUCCESS = "success";
    public static final String EVEVT_ERROR = "error";
    public static final String EVEVT_RECEIVE = "receive";
    public static final String END = "end";

    /**
     * udp 端口绑定失败
     */
    public static final int UDP_PORT_BIND_FAILED = 1;

    /**
     * udp 端口绑定失败（其他错误）
     */
    public static final int UDP_PORT_BIND_FAILED_BY_NET = 2;


    /**
     * udp 发送消息失败
     */
    public static final int UDP_SEND_FAILED = 3;

    /**
     * udp 发送时通道为空
     */
    public static final int UDP_SEND_NULL = 4;

    /**
     * The TCP codes continue the UDP numbering, so a code on its own tells which transport and
     * step failed.
     */
    public static final int TCP_CONNECT_ERROR = 5;
    public static final int TCP_SEND_ERROR = 6;
    public static final int TCP_RECEIVE_ERROR = 7;
    public static final int TCP_SEND_NULL = 8;
    public static final int TCP_CONNECT_ERROR_BY_TIMEOUT = 9;
}
