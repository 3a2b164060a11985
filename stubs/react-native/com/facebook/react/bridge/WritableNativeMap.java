/* Stand-in for React Native (not served here): only the members this project calls. See README. */
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

public class WritableNativeMap implements WritableMap {
  private final Map<String, Object> mValues = new LinkedHashMap<>();

  @Override
  public void putString(String key, String value) {
    mValues.put(key, value);
  }

  @Override
  public void putInt(String key, int value) {
    mValues.put(key, value);
  }

  @Override
  public String getString(String name) {
    return (String) mValues.get(name);
  }

  @Override
  public int getInt(String name) {
    return (Integer) mValues.get(name);
  }

  @Override
  public String toString() {
    return mValues.toString();
  }
}
