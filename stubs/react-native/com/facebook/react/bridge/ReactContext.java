/* Stand-in for React Native (not served here): only the members this project calls. See README. */
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReactContext extends ContextWrapper {
  private final List<NativeModule> mNativeModules = new ArrayList<>();
  private final Map<Class<?>, JavaScriptModule> mJSModules = new ConcurrentHashMap<>();

  public ReactContext(Context base) {
    super(base);
  }

  /** Stand-in only: React Native's bridge holds the modules that the instance manager built. */
  public void addNativeModules(List<NativeModule> modules) {
    mNativeModules.addAll(modules);
  }

  public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
    for (NativeModule module : mNativeModules) {
      if (nativeModuleInterface.isInstance(module)) {
        return nativeModuleInterface.cast(module);
      }
    }
    return null;
  }

  /**
   * Calls reach what plays the JavaScript side on the calling thread; with nothing registered
   * for the interface they are dropped, as JavaScript with no listener would drop them.
   */
  public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
    JavaScriptModule module = mJSModules.get(jsInterface);
    if (module == null) {
      module = (JavaScriptModule) Proxy.newProxyInstance(jsInterface.getClassLoader(),
          new Class<?>[] {jsInterface}, (proxy, method, args) -> null);
    }
    return jsInterface.cast(module);
  }

  /** Stand-in only: what plays the JavaScript side registers its implementation here. */
  public <T extends JavaScriptModule> void setJSModule(Class<T> jsInterface, T module) {
    mJSModules.put(jsInterface, module);
  }
}
