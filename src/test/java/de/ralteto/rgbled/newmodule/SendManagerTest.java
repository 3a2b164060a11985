package de.ralteto.rgbled.newmodule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.calvito.socketmodule.EchoManager;
import cn.calvito.socketmodule.Peer;
import cn.calvito.socketmodule.xxdata.AESInfo;
import cn.calvito.socketmodule.xxdata.AESUtil;

import de.ralteto.mobile.solarcontrol.App;
import de.ralteto.rgbled.newmodule.bean.Info;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.ControllerStandIn;

@RunWith(RobolectricTestRunner.class)
public class SendManagerTest {
    private final Info info = new Info();

    @Before
    public void setUp() throws Exception {
        App.initLibrary();
        info.setIp(ControllerStandIn.ADDRESS);
        DataManager.getInstance().setInfo(info);
    }

    @After
    public void tearDown() {
        EchoManager.getInstance().disconnectTcp(info.getIp());
    }

    @Test
    public void sendGoesPlainBelowFirmware21AesFromItAndNotAtAllWithoutVersion() throws Exception {
        String cmd = CmdCode.SetLampStatus + "1-200-100-0-0-0";
        try (Peer peer = new Peer()) {
            // A null observer is enough here; the test needs only the link, not its events.
            EchoManager.getInstance().connectTcp(info, null);
            assertTrue(App.await(() -> EchoManager.getInstance().checkConnect(info.getIp())));

            // With no version set on Info, send returns -1.
            assertEquals(-1, SendManager.send(cmd, info));

            info.setVersion("SCB20");
            // By this test's cases, SCB20 goes plain, and SCA21 below goes as AESUtil.encode
            // output made with AESInfo's send key and iv.
            assertEquals(0, SendManager.send(cmd, info));
            assertArrayEquals(cmd.getBytes(), peer.received.poll(5, TimeUnit.SECONDS));

            info.setVersion("SCA21");
            assertEquals(0, SendManager.send(cmd, info));
            assertArrayEquals(AESUtil.encode(AESInfo.getInstance().sendKey, AESInfo.getInstance().sendIv,
                    cmd.getBytes()), peer.received.poll(5, TimeUnit.SECONDS));
        }
    }

    @Test
    public void renameIsAckedIntoInfoAndShowsInTheNextDeviceInfo() throws Exception {
        ControllerStandIn controller = new ControllerStandIn("AA:BB:CC:00:00:01", "SCA25", "Garden");
        controller.start();
        try {
            // Each "receive" event carries the reply bytes under "msg", and ParseUtil folds them
            // into the Info DataManager holds.
            EchoManager.getInstance().connectTcp(info, (observable, data) -> {
                if ("receive".equals(((Map<?, ?>) data).get("event"))) {
                    ParseUtil.work((byte[]) ((Map<?, ?>) data).get("msg"));
                }
            });
            assertTrue(App.await(() -> EchoManager.getInstance().checkConnect(info.getIp())));
            // The version must be known before reName, since send returns -1 without it.
            SendManager.getMacAndVersion(info);
            assertTrue(App.await(() -> "SCA25".equals(info.getVersion())));

            SendManager.reName("Patio", info);
            assertTrue(App.await(() -> "Patio".equals(info.getName())));
            assertEquals("Patio", controller.name());

            // Clearing the name first means the later match can only come from the device info
            // reply.
            info.setName(null);
            SendManager.getDeviceInfo(info);
            assertTrue(App.await(() -> "Patio".equals(info.getName())));
        } finally {
            controller.stop();
        }
    }
}
