/*
 * Exposes one JavaScript-callable method: takeSnapshot reserves an output file on the calling
 * thread, then hands the capture and the promise to a ViewShot block queued on the UI manager.
 */
package com.library.pdf.pdf;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.library.pdf.capture.ViewShot;

import java.io.File;
import java.io.IOException;

/**
 * Native module RCTPdfUtility: captures a page view to a JPEG.
 */
public class RCTPdfUtilityModule extends ReactContextBaseJavaModule {
  private static final String REACT_CLASS = "RCTPdfUtility";

  public RCTPdfUtilityModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  /**
   * Captures the page view with this tag to a new JPEG file in the cache folder; the promise
   * resolves with the file's URI.
   */
  @ReactMethod
  public void takeSnapshot(int tag, double realScale, ReadableMap pageSize, double quality, Promise promise) {
    try {
      // createTempFile adds a unique part between prefix and suffix, so repeated snapshots never
      // overwrite one another; the file already exists, empty, before any capture.
      File file = File.createTempFile("snapshot", ".jpg", getReactApplicationContext().getCacheDir());
      // The block runs later with the native view hierarchy, where the tag is resolved to a view;
      // this method returns before that, so only the promise reports the outcome.
      getReactApplicationContext().getNativeModule(UIManagerModule.class).addUIBlock(new ViewShot(tag, realScale, pageSize, quality, file, promise));
    } catch (IOException e) {
      // Only file creation throws IOException here; the promise is rejected with it and no block
      // is queued.
      promise.reject(e);
    }
  }
}
