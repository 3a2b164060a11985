package cn.calvito.socketmodule;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** A TCP peer at 127.0.0.1:3333 that keeps each read it gets and never answers. */
public final class Peer implements Closeable {
    public final BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
    private final ServerSocket server = new ServerSocket();

    public Peer() throws IOException {
        // Lets a new Peer bind the port right after an earlier test's peer closed it.
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.1", 3333));
        Thread thread = new Thread(this::serve);
        thread.setDaemon(true);
        thread.start();
    }

    private void serve() {
        // Only the first connection is accepted and read.
        try (Socket link = server.accept(); InputStream in = link.getInputStream()) {
            byte[] chunk = new byte[4096];
            int size;
            while ((size = in.read(chunk)) != -1) {
                // Each entry holds whatever one read returned, so bytes sent together come back as
                // one array.
                received.add(Arrays.copyOf(chunk, size));
            }
        } catch (IOException e) {
            // closed
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
