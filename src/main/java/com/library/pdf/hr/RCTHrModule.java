package com.library.pdf.hr;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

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
