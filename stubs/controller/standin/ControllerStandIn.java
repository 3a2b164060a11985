/*
 * Stand-in for an older solar-lamp controller (a device, which cannot be had here). It listens on
 * 127.0.0.1 only: UDP at LegacyUtilNativeModule.UDP_CONTROLLER_PORT, TCP at BaseDevice's port
 * 3333, and answers as the app's code reads it. Every command string and key comes from the
 * project's own classes at run time (CmdCode after init, AESInfo, UdpClientHandler.C_search,
 * LeSocket.decode of GatewayUpgradeTCP's encoded constants), so SocketApp and CmdCode must be set up
 * before the first message arrives. A version ending in 21 or more takes AES commands and answers
 * encrypted; below that, commands and answers go plain. See README.
 */
package standin;

import cn.calvito.socketmodule.tcp.BaseDevice;
import cn.calvito.socketmodule.tcp.LeSocket;
import cn.calvito.socketmodule.udp.UdpClientHandler;
import cn.calvito.socketmodule.xxdata.AESInfo;
import cn.calvito.socketmodule.xxdata.AESUtil;

import de.ralteto.mobile.solarcontrol.legacy_integration.LegacyUtilNativeModule;
import de.ralteto.rgbled.newmodule.CmdCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ControllerStandIn {
    public static final String ADDRESS = "127.0.0.1";
    /** Frame header, 2-byte block number, 1024 bytes, 2-byte checksum. */
    private static final int FRAME_LENGTH = 1034;

    private final String mac;
    private final String version;
    private final String ssid;
    private final boolean aes;
    private volatile String name;
    /** White, yellow, red, green and blue, as the last lamp status set them. */
    private volatile String[] colours = {"0", "0", "0", "0", "0"};
    private volatile int blocks;
    private volatile int badChecksums;
    private volatile boolean finished;

    /** When the link served on this thread was last written to. */
    private static final ThreadLocal<Long> lastWrite = ThreadLocal.withInitial(() -> 0L);

    private DatagramSocket udp;
    private ServerSocket tcp;
    private final List<Socket> links = new CopyOnWriteArrayList<>();

    public ControllerStandIn(String mac, String version, String ssid) {
        this.mac = mac;
        this.version = version;
        this.ssid = ssid;
        this.name = ssid;
        aes = Integer.parseInt(version.substring(version.length() - 2)) >= 21;
    }

    public void start() throws IOException {
        udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(ADDRESS, LegacyUtilNativeModule.UDP_CONTROLLER_PORT));
        tcp = new ServerSocket();
        tcp.setReuseAddress(true);
        tcp.bind(new InetSocketAddress(ADDRESS, new BaseDevice().getPort()));
        daemon(this::answerSearches);
        daemon(this::acceptLinks);
    }

    public void stop() throws IOException {
        udp.close();
        tcp.close();
        for (Socket link : links) {
            link.close();
        }
    }

    public String name() {
        return name;
    }

    /** Blocks received in order with a good checksum since the last upgrade start. */
    public int blocksReceived() {
        return blocks;
    }

    public int badChecksums() {
        return badChecksums;
    }

    public boolean upgradeFinished() {
        return finished;
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
    }

    private void answerSearches() {
        byte[] buffer = new byte[2048];
        while (!udp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                byte[] search = decrypt(Arrays.copyOf(packet.getData(), packet.getLength()));
                if (new String(search).startsWith(UdpClientHandler.C_search)) {
                    byte[] reply = answer(macAndVersion());
                    udp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                }
            } catch (Exception e) {
                // a closed socket ends the loop; a datagram that is no search gets no answer
            }
        }
    }

    private void acceptLinks() {
        while (!tcp.isClosed()) {
            try {
                Socket link = tcp.accept();
                links.add(link);
                daemon(() -> serve(link));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** Messages come back to back with no separator, and a block frame may come over several reads. */
    private void serve(Socket link) {
        try (InputStream in = link.getInputStream(); OutputStream out = link.getOutputStream()) {
            byte[] chunk = new byte[4096];
            byte[] pending = new byte[0];
            int size;
            while ((size = in.read(chunk)) != -1) {
                byte[] data = Arrays.copyOf(pending, pending.length + size);
                System.arraycopy(chunk, 0, data, pending.length, size);
                pending = handle(data, out);
            }
        } catch (Exception e) {
            // the link ended
        }
    }

    /** Answers every whole message in data and returns what is left of an unfinished frame. */
    private byte[] handle(byte[] data, OutputStream out) throws Exception {
        byte[] frameHeader = LeSocket.decode("TClZSlJW").getBytes();
        int at = 0;
        while (at < data.length) {
            byte[] rest = Arrays.copyOfRange(data, at, data.length);
            int length;
            if (startsWith(rest, frameHeader)) {
                if (rest.length < FRAME_LENGTH) {
                    break;
                }
                write(out, block(rest, frameHeader));
                at += FRAME_LENGTH;
            } else if ((length = aesLength(rest)) > 0) {
                command(new String(decrypt(Arrays.copyOf(rest, length))), true, out);
                at += length;
            } else if (startsWith(rest, head())) {
                length = 1;
                while (length < rest.length && !startsWith(Arrays.copyOfRange(rest, length, rest.length), head())
                        && aesLength(Arrays.copyOfRange(rest, length, rest.length)) == 0) {
                    length++;
                }
                command(new String(rest, 0, length), false, out);
                at += length;
            } else {
                at = data.length;// nothing a controller reads
            }
        }
        return Arrays.copyOfRange(data, at, data.length);
    }

    /**
     * The length of the AES message that data starts with, or 0. A shorter cut ends inside the
     * message's text, which never reads as padding, so the first length that decrypts is it.
     */
    private static int aesLength(byte[] data) {
        for (int length = 16; length <= data.length; length += 16) {
            try {
                if (startsWith(decrypt(Arrays.copyOf(data, length)), head())) {
                    return length;
                }
            } catch (Exception e) {
                // not a whole message yet
            }
        }
        return 0;
    }

    /** What the app sends encrypted, it encrypts with AESInfo's send pair. */
    private static byte[] decrypt(byte[] data) throws Exception {
        return AESUtil.decodeByte(AESInfo.getInstance().sendKey, AESInfo.getInstance().sendIv, data);
    }

    private static byte[] head() {
        return LeSocket.decode("TCk=").getBytes();
    }

    private static boolean startsWith(byte[] data, byte[] prefix) {
        return data.length >= prefix.length && Arrays.equals(Arrays.copyOf(data, prefix.length), prefix);
    }

    private byte[] block(byte[] frame, byte[] frameHeader) {
        int number = (frame[6] & 0xFF) | (frame[7] & 0xFF) << 8;
        int sum = 0;
        for (int i = 8; i < 8 + 1024; i++) {
            sum += frame[i] & 0xFF;
        }
        boolean checksumHolds = ((frame[1032] & 0xFF) | (frame[1033] & 0xFF) << 8) == (sum & 0xFFFF);
        if (!checksumHolds) {
            badChecksums++;
        } else if (number == blocks) {
            blocks++;
        }
        ByteArrayOutputStream ack = new ByteArrayOutputStream();
        ack.write(frameHeader, 0, frameHeader.length);
        ack.write(frame[6]);
        ack.write(frame[7]);
        ack.write(checksumHolds && number < blocks ? 0 : 1);
        return ack.toByteArray();
    }

    private void command(String message, boolean encrypted, OutputStream out) throws Exception {
        if (message.startsWith(LeSocket.decode("TClaSlFWUw=="))) {
            blocks = 0;
            badChecksums = 0;
            finished = false;
            write(out, answer(LeSocket.decode("TClaSlFW")));
            return;
        }
        if (message.startsWith(LeSocket.decode("TClZSlNWUw=="))) {
            finished = true;
            return;
        }
        Field command = null;
        for (Field field : CmdCode.class.getFields()) {
            String value = (String) field.get(null);
            if (!field.getName().endsWith("_Ack") && message.startsWith(value)
                    && (command == null || value.length() > ((String) command.get(null)).length())) {
                command = field;
            }
        }
        // This controller takes commands only in its own form: AES from firmware 21 on.
        if (command == null || encrypted != aes) {
            return;
        }
        String args = message.substring(((String) command.get(null)).length());
        switch (command.getName()) {
            case "GetMacAndVersion":
                write(out, answer(macAndVersion()));
                return;
            case "GetDeviceInfo":
                write(out, answer(deviceInfo()));
                return;
            case "ReName":
                name = args;
                break;
            case "SetLampStatus":
                colours = Arrays.copyOfRange(args.split("-"), 1, 6);
                break;
            default:
        }
        try {
            write(out, answer((String) CmdCode.class.getField(command.getName() + "_Ack").get(null)));
        } catch (NoSuchFieldException e) {
            // a command with no answer
        }
    }

    /** Index 2 MAC, 3 version, 4 SSID, 5 bind flag, 6 network-IP flag of its '/' split. */
    private String macAndVersion() {
        return CmdCode.GetMacAndVersion_Ack + String.join("/", mac, version, ssid, "0", "0");
    }

    /** The fields that ParseUtil.setInfo reads, in its order, with the Wi-Fi fields in STA mode. */
    private String deviceInfo() {
        return CmdCode.GetDeviceInfo_Ack + String.join("-", name, "1", colours[0], colours[1], colours[2],
                colours[3], colours[4], "0", "0", "0", "1", "0", "720", "780", "0", "0", "0", "0", "1", "1",
                "5", String.valueOf(ssid.length()), ssid, "0", "6", "3", "0");
    }

    private byte[] answer(String text) throws Exception {
        if (aes) {
            return AESUtil.encode(AESInfo.getInstance().receiveKey, AESInfo.getInstance().receiveIv, text.getBytes());
        }
        return text.getBytes();
    }

    /**
     * The app takes each read as one message, so answers on a link go out at least 50 ms apart, as
     * a controller's over Wi-Fi would, and two never arrive in one read.
     */
    private static void write(OutputStream out, byte[] data) throws IOException, InterruptedException {
        long wait = lastWrite.get() + 50 - System.currentTimeMillis();
        if (wait > 0) {
            Thread.sleep(wait);
        }
        out.write(data);
        out.flush();
        lastWrite.set(System.currentTimeMillis());
    }
}
