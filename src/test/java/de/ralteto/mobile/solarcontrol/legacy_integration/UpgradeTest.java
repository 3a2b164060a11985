package de.ralteto.mobile.solarcontrol.legacy_integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.calvito.socketmodule.EchoManager;

import com.facebook.react.bridge.ReadableMap;

import de.ralteto.mobile.solarcontrol.App;
import de.ralteto.mobile.solarcontrol.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.ControllerStandIn;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    private ControllerStandIn controller;
    private App app;

    @Before
    public void setUp() {
        app = App.launch();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.stop();
        }
        EchoManager.getInstance().disconnectTcp(ControllerStandIn.ADDRESS);
        EchoManager.getInstance().disconnectUdp();
    }

    private Object upgrade(String ip) {
        return App.call(promise -> app.module.upgradeDevice(ip, "Garden", promise));
    }

    /**
     * Keeps only the "Upgrade" events' maps, in arrival order.
     */
    private List<ReadableMap> upgradeEvents() {
        List<ReadableMap> upgrades = new ArrayList<>();
        for (Object[] event : app.events) {
            if ("Upgrade".equals(event[0])) {
                upgrades.add((ReadableMap) event[1]);
            }
        }
        return upgrades;
    }

    /** The blocks that GatewayUpgradeTCP makes of a firmware image. */
    private static int blocksOf(int image) throws Exception {
        // The first 64 bytes are left out of the count and the rest is split into 1024-byte
        // blocks, rounding up: an image of 64 + 2050 bytes gives (2050 + 1023) / 1024 = 3 blocks.
        int length = RuntimeEnvironment.getApplication().getResources().openRawResource(image).available();
        return (length - 64 + 1023) / 1024;
    }

    /** Runs a whole upgrade and checks what every upgrade shows, whichever image it sends. */
    private void upgradeSucceeds(String version, String start, int image) throws Exception {
        controller = new ControllerStandIn("AA:BB:CC:00:00:01", version, "Garden");
        controller.start();

        // upgrade resolves the promise true only once the whole transfer succeeds.
        assertEquals(true, upgrade(ControllerStandIn.ADDRESS));

        List<ReadableMap> upgrades = upgradeEvents();
        assertEquals("Connecting", upgrades.get(0).getString("message"));
        assertEquals("Request Info", upgrades.get(1).getString("message"));
        assertEquals(start, upgrades.get(2).getString("message"));
        assertEquals("Transfering data", upgrades.get(3).getString("message"));
        for (int i = 1; i < upgrades.size(); i++) {
            assertTrue(upgrades.get(i).getInt("step") >= upgrades.get(i - 1).getInt("step"));
        }
        ReadableMap last = upgrades.get(upgrades.size() - 1);
        assertEquals("Upgrade success", last.getString("message"));
        assertEquals(last.getInt("max"), last.getInt("step"));
        assertEquals(blocksOf(image), controller.blocksReceived());
        assertEquals(0, controller.badChecksums());
        assertTrue(controller.upgradeFinished());
    }

    @Test
    public void controllerRunningSlotAGetsBinBOverAes() throws Exception {
        upgradeSucceeds("SCA25", "Starting upgrade process, Bin B", R.raw.solarcontrol_v2_25_0x81000_2m1m_160);
    }

    @Test
    public void controllerRunningSlotBGetsBinAPlain() throws Exception {
        upgradeSucceeds("SCB20", "Starting upgrade process, Bin A", R.raw.solarcontrol_v2_25_0x1000_2m1m_160);
    }

    @Test
    public void refusedConnectionEndsInStepMinusOneAndFalse() {
        assertEquals(false, upgrade("127.0.0.2"));

        List<ReadableMap> upgrades = upgradeEvents();
        assertEquals("Connecting", upgrades.get(0).getString("message"));
        ReadableMap last = upgrades.get(upgrades.size() - 1);
        assertTrue(last.getString("message").toLowerCase().contains("connection refused"));
        assertEquals(-1, last.getInt("step"));
    }
}
