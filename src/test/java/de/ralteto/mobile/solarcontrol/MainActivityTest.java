/*
 * Launches the app and checks that LegacyUtil comes through the application's package list and
 * that launching binds the UDP channel to the module's local port.
 */
package de.ralteto.mobile.solarcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.calvito.socketmodule.EchoManager;
import cn.calvito.socketmodule.udp.UdpClient;

import de.ralteto.mobile.solarcontrol.legacy_integration.LegacyUtilNativeModule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() {
        // UdpClient is one shared instance, so the channel is closed after the test to free the
        // port for the next launch.
        EchoManager.getInstance().disconnectUdp();
    }

    @Test
    public void launchCreatesLegacyUtilThroughTheApplicationsPackagesAndStartsUdp() {
        App app = App.launch();

        assertEquals("LegacyUtil", app.module.getName());
        assertTrue(App.await(() -> UdpClient.getInstance().channel != null));
        assertEquals(LegacyUtilNativeModule.UDP_LOCAL_PORT,
                ((InetSocketAddress) UdpClient.getInstance().channel.localAddress()).getPort());
    }
}
