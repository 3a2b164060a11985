/*
 * The example (not a test; it asserts nothing): launches the app under Robolectric, as Android
 * would, and plays the JavaScript side of the "LegacyUtil" module, printing what it sees.
 * Run it with: mvn -q test-compile exec:exec
 */
import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReactContext;

import de.ralteto.mobile.solarcontrol.MainActivity;
import de.ralteto.mobile.solarcontrol.legacy_integration.LegacyUtilNativeModule;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SolarcontrolExample {

    public static void main(String[] args) {
        // Robolectric runs code only through a JUnit runner.
        Result result = new JUnitCore().run(SolarcontrolExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactContext context = ((ReactApplication) activity.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext();
        LegacyUtilNativeModule legacyUtil = context.getNativeModule(LegacyUtilNativeModule.class);
        System.out.println("module: " + legacyUtil.getName());
    }
}
