/* Stand-in for React Native (not served here): only the members this project calls. See README. */
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
  void putString(String key, String value);

  void putInt(String key, int value);
}
