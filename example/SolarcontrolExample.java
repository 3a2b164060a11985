/*
 * The example (not a test; it asserts nothing): starts the controller stand-in, launches the app
 * under Robolectric as Android would, and plays the JavaScript side of the "LegacyUtil" module,
 * printing every event, list and promise result. Module methods are called on the main thread,
 * and the main looper is idled in small steps while the example waits, as the host's loop would.
 * Run it with: mvn -q test-compile exec:exec
 */
import cn.calvito.socketmodule.EchoManager;
import cn.calvito.socketmodule.udp.UdpClient;
import cn.calvito.socketmodule.udp.UdpUtil;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import de.ralteto.mobile.solarcontrol.App;
import de.ralteto.mobile.solarcontrol.MainActivity;
import de.ralteto.mobile.solarcontrol.legacy_integration.LegacyUtilNativeModule;
import de.ralteto.rgbled.newmodule.DataManager;
import de.ralteto.rgbled.newmodule.ParseUtil;
import de.ralteto.rgbled.newmodule.SendManager;
import de.ralteto.rgbled.newmodule.bean.Info;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import standin.ControllerStandIn;

@RunWith(RobolectricTestRunner.class)
public class SolarcontrolExample {
    private final List<String> events = new CopyOnWriteArrayList<>();

    public static void main(String[] args) {
        // Robolectric runs code only through a JUnit runner.
        Result result = new JUnitCore().run(SolarcontrolExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        UdpUtil.searchAddress = "127.0.0.1";
        ControllerStandIn controller = new ControllerStandIn("AA:BB:CC:00:00:01", "SCA25", "Garden");
        controller.start();

        // Made lazily with no locking: its first call comes here, on one thread, rather than from
        // the UDP start that launching begins and the wait below at the same time.
        UdpClient.getInstance();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactContext context = ((ReactApplication) activity.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext();
        context.setJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class, (name, data) -> {
            System.out.println("event " + name + " " + data);
            events.add(name);
        });
        LegacyUtilNativeModule legacyUtil = context.getNativeModule(LegacyUtilNativeModule.class);
        System.out.println("module: " + legacyUtil.getName());
        App.await(() -> UdpClient.getInstance().channel != null);

        call("startDiscovery", legacyUtil::startDiscovery);
        App.await(() -> events.contains("LegacyControllerDiscovered"));
        call("getDiscoveredDevices", legacyUtil::getDiscoveredDevices);
        call("refreshDiscovery", legacyUtil::refreshDiscovery);
        App.await(() -> events.size() >= 4);
        call("stopDiscovery", legacyUtil::stopDiscovery);

        ReadableMap found = ((ReadableArray) call("getDiscoveredDevices", legacyUtil::getDiscoveredDevices)).getMap(0);
        String ip = found.getString("ipAddress");
        call("upgradeDevice " + ip, promise -> legacyUtil.upgradeDevice(ip, found.getString("ssid"), promise));
        System.out.println("stand-in: " + controller.blocksReceived() + " blocks received, "
                + controller.badChecksums() + " bad checksums, finished " + controller.upgradeFinished());
        call("upgradeDevice 127.0.0.2", promise -> legacyUtil.upgradeDevice("127.0.0.2", "Nobody", promise));

        // The libraries, as their own callers use them: a link whose replies fold into Info.
        // The upgrade's link ends first, so that checkConnect answers only for the new one.
        EchoManager.getInstance().disconnectTcp(ip);
        Info info = new Info();
        info.setIp(ip);
        DataManager.getInstance().setInfo(info);
        EchoManager.getInstance().connectTcp(info, (observable, data) -> {
            if ("receive".equals(((Map<?, ?>) data).get("event"))) {
                ParseUtil.work((byte[]) ((Map<?, ?>) data).get("msg"));
            }
        });
        App.await(() -> EchoManager.getInstance().checkConnect(ip));
        System.out.println("checkConnect " + ip + " -> " + EchoManager.getInstance().checkConnect(ip));
        SendManager.getMacAndVersion(info);
        App.await(() -> info.getMac() != null);
        System.out.println("Info mac " + info.getMac() + ", version " + info.getVersion());
        SendManager.reName("Patio", info);
        App.await(() -> "Patio".equals(info.getName()));
        System.out.println("Info name " + info.getName());
        SendManager.setLampStatus("1-200-100-0-0-0", info);
        App.await(info::getLampPower);
        System.out.println("Info lamp on " + info.getLampPower() + ", white " + info.getWhite() + ", yellow "
                + info.getYellow());
        SendManager.getDeviceInfo(info);
        App.await(() -> !info.getWifiName().isEmpty());
        System.out.println("Info from device info: name " + info.getName() + ", white " + info.getWhite()
                + ", wifi " + info.getWifiName() + ", run mode " + info.getRunMode());
        EchoManager.getInstance().disconnectTcp(ip);
        System.out.println("checkConnect " + ip + " -> " + EchoManager.getInstance().checkConnect(ip));

        controller.stop();
    }

    /** Calls a module method as JavaScript would, waits for its promise and prints its result. */
    private static Object call(String method, Consumer<Promise> call) {
        Object result = App.call(call);
        System.out.println(method + " -> " + result);
        return result;
    }
}
