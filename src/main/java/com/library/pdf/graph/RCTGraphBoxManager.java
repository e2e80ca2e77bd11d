/*
 * Exposes the graph box to JavaScript as RCTGraphBox, passes each prop to a setter on the view,
 * and then hands the updated view to the shared GraphManager.
 */
package com.library.pdf.graph;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class RCTGraphBoxManager extends SimpleViewManager<GraphBox> {
  /**
   * Every call to getInstance returns this same process-wide GraphManager, so all graph boxes
   * share one decode cache and one worker thread.
   */
  private final GraphManager mgrInstance = GraphManager.getInstance();
  private static final String REACT_CLASS = "RCTGraphBox";

  public RCTGraphBoxManager(ReactApplicationContext reactContext) {
  }

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  @Override
  public GraphBox createViewInstance(ThemedReactContext context) {
    return new GraphBox(context);
  }

  @Override
  public void onDropViewInstance(GraphBox graphBox) {
    graphBox = null;
  }

  @ReactProp(name = "index")
  public void setIndex(GraphBox graphBox, int index) {
    graphBox.setIndex(index);
  }

  @ReactProp(name = "path")
  public void setPath(GraphBox graphBox, String path) {
    graphBox.setPath(path);
  }

  @ReactProp(name = "coordinates")
  public void setCoordinates(GraphBox graphBox, ReadableMap coordinates) {
    graphBox.setCoordinates(coordinates);
  }

  @ReactProp(name = "pageSize")
  public void setPageSize(GraphBox graphBox, ReadableMap pageSize) {
    graphBox.setPageSize(pageSize);
  }

  @ReactProp(name = "visible")
  public void setVisible(GraphBox graphBox, boolean visible) {
    graphBox.setVisible(visible);
  }

  @ReactProp(name = "skipEmpty")
  public void setSkipEmpty(GraphBox box, boolean skipEmpty) {
    box.setSkipEmpty(skipEmpty);
  }

  @Override
  public void onAfterUpdateTransaction(GraphBox graphBox) {
    super.onAfterUpdateTransaction(graphBox);
    mgrInstance.addToList(graphBox);
  }

}
