/*
 * View for one rectangular crop of an image file shown as part of a page. React props set its
 * path, crop rectangle, page size, index and visibility. GraphManager then reads the path and
 * rectangle to cut the crop from a cached decode of the file, both when it shows the view and when
 * a snapshot asks for its bitmap.
 */
package com.library.pdf.graph;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.react.bridge.ReadableMap;
import com.library.pdf.Box;

public class GraphBox extends Box {

  private String path;
  private double pageWidth;
  private double pageHeight;
  private double top;
  private double left;
  private double boxWidth;
  private double boxHeight;
  private int index;
  private boolean visible;

  public GraphBox(Context context) {
    super(context);
  }

  public void setPageSize(ReadableMap pageSize) {
    pageWidth = pageSize.getDouble("width");
    pageHeight = pageSize.getDouble("height");
  }

  /**
   * origin and size give the crop in the source image's pixels; GraphManager truncates them to
   * ints, and a rectangle outside the image makes the crop come back null.
   */
  public void setCoordinates(ReadableMap coordinates) {
    ReadableMap origin = coordinates.getMap("origin");
    top = origin.getDouble("y");
    left = origin.getDouble("x");
    ReadableMap size = coordinates.getMap("size");
    boxWidth = size.getDouble("width");
    boxHeight = size.getDouble("height");
  }

  public void setPath(String path) {
    this.path = path;
  }

  public String getPath() {
    return this.path;
  }

  public double getPageWidth() {
    return this.pageWidth;
  }

  public double getPageHeight() {
    return this.pageHeight;
  }

  public double getOriginTop() {
    return this.top;
  }

  public double getOriginLeft() {
    return this.left;
  }

  public double getBoxWidth() {
    return this.boxWidth;
  }

  public double getBoxHeight() {
    return this.boxHeight;
  }

  public int getIndex() {
    return index;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  @Override
  public Bitmap getBitmap(int quality) {
    return GraphManager.getInstance().getBitmap(this);
  }

  @Override
  public String toString() {
    return "PdfBox{" +
      "path='" + path + '\'' +
      ", pageWidth=" + pageWidth +
      ", pageHeight=" + pageHeight +
      ", top=" + top +
      ", left=" + left +
      ", boxWidth=" + boxWidth +
      ", boxHeight=" + boxHeight +
      ", skipEmpty='" + this.isSkipEmpty() + '\'' +
      '}';
  }
}
