/* Stand-in for React Native (not served here): only the members this project calls. See README. */
package com.facebook.react;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.List;

public class ReactInstanceManager {
  private final ReactApplicationContext mCurrentReactContext;

  /** Builds the context and every package's native modules at once, on the calling thread. */
  ReactInstanceManager(Context applicationContext, List<ReactPackage> packages) {
    mCurrentReactContext = new ReactApplicationContext(applicationContext);
    for (ReactPackage reactPackage : packages) {
      mCurrentReactContext.addNativeModules(reactPackage.createNativeModules(mCurrentReactContext));
    }
  }

  public ReactContext getCurrentReactContext() {
    return mCurrentReactContext;
  }
}
