/* Stand-in for React Native (not served here): only the members this project calls. See README. */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class WritableNativeArray implements WritableArray {
  private final List<ReadableMap> mValues = new ArrayList<>();

  @Override
  public void pushMap(ReadableMap map) {
    mValues.add(map);
  }

  @Override
  public int size() {
    return mValues.size();
  }

  @Override
  public ReadableMap getMap(int index) {
    return mValues.get(index);
  }

  @Override
  public String toString() {
    return mValues.toString();
  }
}
