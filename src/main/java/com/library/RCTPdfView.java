/*
 * Registers this library's native pieces with React Native: two native modules and five view
 * managers, each built from the same application context. React Native calls these factory methods
 * when it loads the package, so a module or view left out of these lists cannot be reached from
 * JavaScript.
 */
package com.library;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.library.pdf.graph.RCTGraphBoxManager;
import com.library.pdf.hr.RCTHrBoxManager;
import com.library.pdf.hr.RCTHrModule;
import com.library.pdf.pdf.RCTPdfManager;
import com.library.pdf.pdf.RCTPdfUtilityModule;
import com.library.pdf.pdfbox.RCTPdfBoxManager;
import com.library.pdf.png.RCTPngViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RCTPdfView implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    List<NativeModule> modules = new ArrayList<>();

    modules.add(new RCTPdfUtilityModule(reactContext));
    modules.add(new RCTHrModule(reactContext));

    return modules;
  }

  /**
   * Returns an immutable empty list, so the package exposes no JavaScript modules.
   */
  public List<Class<? extends JavaScriptModule>> createJSModules() {
    return Collections.emptyList();
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    // JavaScript refers to each manager by the name its getName() returns; the graph manager, for
    // example, registers as RCTGraphBox.
    List<ViewManager> managers = new ArrayList<>();

    managers.add(new RCTPdfManager(reactContext));
    managers.add(new RCTPdfBoxManager(reactContext));
    managers.add(new RCTGraphBoxManager(reactContext));
    managers.add(new RCTPngViewManager(reactContext));
    managers.add(new RCTHrBoxManager(reactContext));

    return managers;
  }

}
