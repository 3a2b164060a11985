/*
 * Hosts the React Native JavaScript app registered as Solarcontrol.
 */
package de.ralteto.mobile.solarcontrol;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {

  @Override
  protected String getMainComponentName() {
    return "Solarcontrol";
  }

}
