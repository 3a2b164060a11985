package cn.calvito.socketmodule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.calvito.socketmodule.tcp.BaseDevice;
import cn.calvito.socketmodule.utils.ErrorCode;

import de.ralteto.mobile.solarcontrol.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class EchoManagerTest {
    /**
     * The library may add to this list from another thread while the test thread reads it.
     */
    private final List<Map<?, ?>> events = new CopyOnWriteArrayList<>();
    private final Observer observer = (observable, data) -> events.add((Map<?, ?>) data);
    private final BaseDevice device = new BaseDevice("AA:BB:CC:00:00:01", "Garden");
    private Peer peer;

    @Before
    public void setUp() throws Exception {
        App.initLibrary();
        device.setIp("127.0.0.1");
    }

    @After
    public void tearDown() throws Exception {
        EchoManager.getInstance().disconnectTcp(device.getIp());
        if (peer != null) {
            peer.close();
        }
    }

    /**
     * The Peer is bound before connectTcp so the connection finds a listener, and the first event
     * must be the success notice.
     */
    private void connect() throws Exception {
        peer = new Peer();
        EchoManager.getInstance().connectTcp(device, observer);
        assertTrue(App.await(() -> EchoManager.getInstance().checkConnect(device.getIp())));
        assertEquals(ErrorCode.EVEVT_SUCCESS, events.get(0).get(ErrorCode.EVEVT));
    }

    @Test
    public void heartbeatStopsALinkWhosePeerMissesTwoChecks() throws Exception {
        connect();

        byte[] command = "ping".getBytes();
        // sendCMD returns 0 once the bytes go out on a live link; the peer reading back the same
        // bytes shows they arrived unchanged.
        assertEquals(0, EchoManager.getInstance().sendCMD(command, device.getIp()));
        assertArrayEquals(command, peer.received.poll(5, TimeUnit.SECONDS));

        // The first check with nothing back resends the last message; the link stays up.
        assertTrue(passTime(() -> !peer.received.isEmpty()));
        // The resent copy holds the same bytes as the original command.
        assertArrayEquals(command, peer.received.poll());
        assertTrue(EchoManager.getInstance().checkConnect(device.getIp()));

        // A second check with still nothing back ends the link, so checkConnect turns false within
        // the moved clock time.
        assertTrue(passTime(() -> !EchoManager.getInstance().checkConnect(device.getIp())));
    }

    /** Moves the clock on in 50 ms steps, a little real time for each, until done or 10 s passed. */
    private static boolean passTime(BooleanSupplier done) throws InterruptedException {
        // 200 steps of 50 ms make 10 s of clock time, and the 5 ms sleep gives the library's
        // threads real time to act between steps.
        for (int step = 0; step < 200 && !done.getAsBoolean(); step++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        return done.getAsBoolean();
    }

    @Test
    public void refusedConnectionReachesTheObserverAsCodeSeven() {
        device.setIp("127.0.0.2");
        EchoManager.getInstance().connectTcp(device, observer);

        assertTrue(App.await(() -> !events.isEmpty()));
        assertEquals(ErrorCode.EVEVT_ERROR, events.get(0).get(ErrorCode.EVEVT));
        assertEquals(ErrorCode.TCP_RECEIVE_ERROR, events.get(0).get(ErrorCode.EVEVT_NUM));
    }

    @Test
    public void disconnectTcpEndsTheLinkForCheckConnect() throws Exception {
        connect();

        EchoManager.getInstance().disconnectTcp(device.getIp());

        // The link is gone as soon as disconnectTcp returns: checkConnect is false and sendCMD
        // returns -1, with no wait.
        assertFalse(EchoManager.getInstance().checkConnect(device.getIp()));
        assertEquals(-1, EchoManager.getInstance().sendCMD("x".getBytes(), device.getIp()));
    }

    @Test
    public void udpSendAfterShutdownFailsAndTellsTheObservers() {
        // With the UDP side shut down first, the send has no channel; it returns -1 and the
        // observer hears UDP_SEND_NULL.
        EchoManager.getInstance().disconnectUdp();
        EchoManager.getInstance().addUdpObserver(observer);

        assertEquals(-1, EchoManager.getInstance().sendByUdp("x".getBytes(), "127.0.0.1"));

        // EchoManager is shared, so the observer is removed before asserting and does not hear
        // later tests' UDP traffic.
        EchoManager.getInstance().deleteUdpObserver(observer);
        assertEquals(ErrorCode.UDP_SEND_NULL, events.get(0).get(ErrorCode.EVEVT_NUM));
    }
}
