/* Stand-in for React Native (not served here): only the members this project calls. See README. */
package com.facebook.react.bridge;

/** Handed in by the caller of a module method, which plays the JavaScript side. */
public interface Promise {
  void resolve(Object value);
}
