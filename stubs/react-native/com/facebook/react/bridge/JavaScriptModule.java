/* Stand-in for React Native (not served here): only the members this project calls. See README. */
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
