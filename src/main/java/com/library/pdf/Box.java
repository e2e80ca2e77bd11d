package com.library.pdf;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Base image view for the capturable boxes: it holds the skipEmpty and invalidate flags, and its
 * getBitmap methods return null unless a subclass overrides them to supply the box's pixels for
 * display or snapshots.
 */
public class Box extends AppCompatImageView {
  private boolean skipEmpty = false;
  private boolean invalidate = false;

  public Box(Context context) { super(context); }

  public boolean isSkipEmpty() { return skipEmpty; }
  public void setSkipEmpty(boolean skipEmpty) { this.skipEmpty = skipEmpty; }

  public Bitmap getBitmap() { return null; }
  public Bitmap getBitmap(int quality) { return null; }

  public void setInvalidate(boolean invalidate) { this.invalidate = invalidate; }
  public boolean isInvalidate() { return this.invalidate; }
}
