/*
 * Supplies the React Native host the app launches through, with LegacyUtilPackage as its one
 * package, and sets up the socket library when the application is created.
 */
package de.ralteto.mobile.solarcontrol;

import android.app.Application;

import cn.calvito.socketmodule.SocketApp;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import de.ralteto.mobile.solarcontrol.legacy_integration.LegacyUtilPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

  /**
   * The host is made once per application object and getReactNativeHost hands back that same
   * instance, so every caller shares its instance manager.
   */
  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    protected List<ReactPackage> getPackages() {
      return Arrays.<ReactPackage>asList(new LegacyUtilPackage());
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // LegacyUtilNativeModule's class initializer decodes CmdCode, which reads SocketApp's password.
    new SocketApp().onCreate();
  }
}
