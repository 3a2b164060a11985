package de.ralteto.mobile.solarcontrol;

import cn.calvito.socketmodule.SocketApp;
import cn.calvito.socketmodule.tcp.TcpUtil;
import cn.calvito.socketmodule.udp.UdpClient;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import de.ralteto.mobile.solarcontrol.legacy_integration.LegacyUtilNativeModule;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Launches the app as Android does and plays its JavaScript side: module calls on the main thread,
 * events recorded as they come.
 */
public final class App {
    public final LegacyUtilNativeModule module;
    /** Each event as {name, data}. */
    public final List<Object[]> events = new CopyOnWriteArrayList<>();

    private App(ReactContext context) {
        module = context.getNativeModule(LegacyUtilNativeModule.class);
        context.setJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class,
                (name, data) -> events.add(new Object[]{name, data}));
    }

    public static App launch() {
        // Made lazily with no locking: its first call comes here, on one thread, rather than from
        // the UDP start that launching begins and a caller's check at the same time.
        UdpClient.getInstance();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return new App(((ReactApplication) activity.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext());
    }

    /**
     * Sets up the library as the app does, without launching it: SocketApp first, then CmdCode
     * decoded once, when LegacyUtilNativeModule's class loads. TcpUtil is made lazily with no
     * locking, so its first call comes here, on one thread.
     */
    public static void initLibrary() throws ClassNotFoundException {
        new SocketApp().onCreate();
        Class.forName(LegacyUtilNativeModule.class.getName());
        TcpUtil.getInstance();
    }

    /** Calls a module method and waits for its promise. */
    public static Object call(Consumer<Promise> method) {
        Object[] result = new Object[1];
        method.accept(value -> result[0] = value);
        await(() -> result[0] != null);
        return result[0];
    }

    /** Idles the main looper in small steps, as the host's loop would, until done or 10 s passed. */
    public static boolean await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return true;
    }
}
