/*
 * Maps the RCTPngView element to a plain AppCompatImageView and its single path prop to a bitmap
 * decoded from that file; the manager keeps no state of its own.
 */
package com.library.pdf.png;

import android.graphics.BitmapFactory;

import androidx.appcompat.widget.AppCompatImageView;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

/**
 * Exposes to JavaScript as RCTPngView an image view that shows the PNG file at path.
 */
public class RCTPngViewManager extends SimpleViewManager<AppCompatImageView> {
  private static final String REACT_CLASS = "RCTPngView";

  /**
   * The context is not used.
   */
  public RCTPngViewManager(ReactApplicationContext reactContext) {
  }

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  @Override
  public AppCompatImageView createViewInstance(ThemedReactContext context) {
    return new AppCompatImageView(context);
  }

  @ReactProp(name = "path")
  public void setPath(AppCompatImageView view, String path) {
    // decodeFile yields null for a file it cannot read or decode, and the view then shows no
    // image; the file is decoded in full, on the thread that applies props, each time path
    // changes.
    view.setImageBitmap(BitmapFactory.decodeFile(path));
  }
}
