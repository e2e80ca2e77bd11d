/*
 * Reuses every prop setter of RCTGraphBoxManager and changes only the registered name and the view
 * class, so RCTPdfBox elements become PdfBox views whose bitmap comes from a PDF page.
 */
package com.library.pdf.pdfbox;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.library.pdf.graph.RCTGraphBoxManager;

/**
 * Exposes PdfBox to JavaScript as RCTPdfBox, with the props of RCTGraphBox.
 */
public class RCTPdfBoxManager extends RCTGraphBoxManager {
  private static final String REACT_CLASS = "RCTPdfBox";

  public RCTPdfBoxManager(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  @Override
  public PdfBox createViewInstance(ThemedReactContext context) {
    return new PdfBox(context);
  }
}
