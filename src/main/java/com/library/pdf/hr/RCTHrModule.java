/*
 * Native module with no methods of its own; it only registers the name RCTHr, which the tests
 * expect among the package's modules.
 */
package com.library.pdf.hr;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * Native module RCTHr; the rule itself is the RCTHrBox view.
 */
public class RCTHrModule extends ReactContextBaseJavaModule {
  private static final String REACT_CLASS = "RCTHr";

  public RCTHrModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return REACT_CLASS;
  }
}
