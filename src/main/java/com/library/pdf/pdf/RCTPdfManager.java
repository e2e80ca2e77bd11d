/*
 * Registers a plain React view group under the name RCTPdf, keeping every ReactViewManager prop
 * and behaviour; snapshots capture such a view with its children.
 */
package com.library.pdf.pdf;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.views.view.ReactViewManager;

/**
 * Exposes to JavaScript as RCTPdf the page view that holds the boxes.
 */
public class RCTPdfManager extends ReactViewManager {
  private static final String REACT_CLASS = "RCTPdf";

  /**
   * The context is not used.
   */
  public RCTPdfManager(ReactApplicationContext reactContext) {
  }

  @Override
  public String getName() {
    return REACT_CLASS;
  }
}
