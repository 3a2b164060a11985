package de.ralteto.mobile.solarcontrol.legacy_integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.calvito.socketmodule.EchoManager;
import cn.calvito.socketmodule.udp.UdpClient;
import cn.calvito.socketmodule.udp.UdpUtil;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import de.ralteto.mobile.solarcontrol.App;
import de.ralteto.rgbled.newmodule.CmdCode;

import io.netty.buffer.UnpooledByteBufAllocator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import standin.ControllerStandIn;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {
    private ControllerStandIn controller;
    private App app;

    @Before
    public void setUp() throws Exception {
        UdpUtil.searchAddress = "127.0.0.1";
        controller = new ControllerStandIn("AA:BB:CC:00:00:01", "SCA25", "Garden");
        controller.start();
        app = App.launch();
        // Launching starts UDP without waiting for it, so discovery begins only once the channel
        // is bound.
        assertTrue(App.await(() -> UdpClient.getInstance().channel != null));
        // The search goes out twice, so the stand-in answers twice.
        assertEquals(true, App.call(app.module::startDiscovery));
        assertTrue(App.await(() -> app.events.size() == 2));
    }

    @After
    public void tearDown() throws Exception {
        controller.stop();
        EchoManager.getInstance().disconnectUdp();
    }

    private ReadableArray devices() {
        return (ReadableArray) App.call(app.module::getDiscoveredDevices);
    }

    /** A reply as a second controller, at 127.0.0.3, sends it to the app's UDP port. */
    private static void reply(String fields) throws Exception {
        // A reply is the MAC-and-version ack code followed by slash-separated fields.
        byte[] data = (CmdCode.GetMacAndVersion_Ack + fields).getBytes();
        try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress("127.0.0.3", 0))) {
            socket.send(new DatagramPacket(data, data.length,
                    new InetSocketAddress("127.0.0.1", LegacyUtilNativeModule.UDP_LOCAL_PORT)));
        }
    }

    @Test
    public void answeringControllerIsListedOnceWithItsSsidMacAndAddress() {
        assertEquals("LegacyControllerDiscovered", app.events.get(0)[0]);
        ReadableArray devices = devices();
        assertEquals(1, devices.size());
        // The entry's ssid is the controller's name, bssid its MAC and ipAddress the address the
        // reply came from.
        assertEquals("Garden", devices.getMap(0).getString("ssid"));
        assertEquals("AA:BB:CC:00:00:01", devices.getMap(0).getString("bssid"));
        assertEquals("127.0.0.1", devices.getMap(0).getString("ipAddress"));
    }

    @Test
    public void secondControllerAddsAnEntryItsRepeatDoesNotAndRefreshStartsOver() throws Exception {
        reply("CC:DD:EE:00:00:02/SCB20/Patio/0/0");
        assertTrue(App.await(() -> app.events.size() == 3));
        // The repeat still raises an event, four in all, but adds no entry, so the list holds two.
        reply("CC:DD:EE:00:00:02/SCB20/Patio/0/0");
        assertTrue(App.await(() -> app.events.size() == 4));

        ReadableArray devices = devices();
        assertEquals(2, devices.size());
        ReadableMap second = devices.getMap(1);
        assertEquals("Patio", second.getString("ssid"));
        assertEquals("127.0.0.3", second.getString("ipAddress"));

        assertEquals(true, App.call(app.module::refreshDiscovery));
        assertTrue(App.await(() -> app.events.size() == 6));
        assertEquals(1, devices().size());
    }

    @Test
    public void replyWithTooFewPartsAddsNothing() throws Exception {
        // Only two fields: an event still comes, but no entry is added.
        reply("CC:DD:EE:00:00:02/SCB20");
        assertTrue(App.await(() -> app.events.size() == 3));

        assertEquals(1, devices().size());
    }

    @Test
    public void everyReplyGivesItsBufferBack() throws Exception {
        // A fresh unpooled allocator on the channel shows memory still in use; usage back at zero
        // after the reply means the handler released its buffer.
        UnpooledByteBufAllocator allocator = new UnpooledByteBufAllocator(true);
        UdpClient.getInstance().channel.config().setAllocator(allocator);
        reply("CC:DD:EE:00:00:02/SCB20/Patio/0/0");
        assertTrue(App.await(() -> app.events.size() == 3));

        assertTrue(App.await(() -> allocator.metric().usedDirectMemory() + allocator.metric().usedHeapMemory() == 0));
    }

    @Test
    public void noEventComesAfterStopDiscovery() throws Exception {
        // After stopDiscovery a reply is still listed, so the list reaches two, but no event is
        // raised; the 200 ms sleep gives a late event time to show.
        assertEquals(true, App.call(app.module::stopDiscovery));
        reply("CC:DD:EE:00:00:02/SCB20/Patio/0/0");
        assertTrue(App.await(() -> devices().size() == 2));
        Thread.sleep(200);

        assertEquals(2, app.events.size());
    }
}
