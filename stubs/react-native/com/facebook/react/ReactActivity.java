/* Stand-in for React Native (not served here): only the members this project calls. See README. */
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public abstract class ReactActivity extends Activity {

  /** The JavaScript component to start; the stand-in has no JavaScript engine to start it in. */
  protected String getMainComponentName() {
    return null;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // As React Native does when the activity loads its app: the host's instance manager builds the
    // native modules of the application's packages.
    ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
  }
}
