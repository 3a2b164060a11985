/* Stand-in for React Native (not served here): only the members this project calls. See README. */
package com.facebook.react.bridge;

import android.os.Handler;
import android.os.Looper;

public class UiThreadUtil {
  private static Handler sMainHandler;

  /** Always posted to the main looper, even from the main thread. */
  public static void runOnUiThread(Runnable runnable) {
    synchronized (UiThreadUtil.class) {
      if (sMainHandler == null) {
        sMainHandler = new Handler(Looper.getMainLooper());
      }
    }
    sMainHandler.post(runnable);
  }
}
