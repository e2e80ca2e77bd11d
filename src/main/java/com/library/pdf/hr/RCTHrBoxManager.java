/*
 * Registers HrBox with React Native: createViewInstance builds one view for each RCTHrBox element,
 * and the string getName returns is the name JavaScript must use.
 */
package com.library.pdf.hr;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * Exposes HrBox to JavaScript as RCTHrBox.
 */
public class RCTHrBoxManager extends SimpleViewManager<HrBox> {
  private static final String REACT_CLASS = "RCTHrBox";

  /**
   * The context is not used.
   */
  public RCTHrBoxManager(ReactApplicationContext reactContext) {
  }

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  @Override
  public HrBox createViewInstance(ThemedReactContext context) {
    return new HrBox(context);
  }
}
