/* Stand-in for React Native (not served here): only the members this project calls. See README. */
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public class DeviceEventManagerModule {

  /** The JavaScript side's event emitter; whatever plays that side implements it. */
  public interface RCTDeviceEventEmitter extends JavaScriptModule {
    void emit(String eventName, Object data);
  }
}
