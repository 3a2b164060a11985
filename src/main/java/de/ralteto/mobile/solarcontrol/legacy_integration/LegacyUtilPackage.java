/*
 * Gives the host a new LegacyUtilNativeModule, bound to the context it is handed, each time the
 * host asks this package for its native modules.
 */
package de.ralteto.mobile.solarcontrol.legacy_integration;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the "LegacyUtil" module to the React Native host.
 */
public class LegacyUtilPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new LegacyUtilNativeModule(reactContext));
        return modules;
    }
}
