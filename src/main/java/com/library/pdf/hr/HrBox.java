/*
 * Renders the laid-out rule into a bitmap quality times its size by drawing through a scaled
 * canvas: a 40×3 view at quality 2 gives 80×6 pixels.
 */
package com.library.pdf.hr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.library.pdf.Box;

/**
 * A rule: React Native's style props (size, backgroundColor) give it its look.
 */
public class HrBox extends Box {

  public HrBox(Context context) {
    super(context);
  }

  @Override
  public Bitmap getBitmap(int quality) {
    Bitmap bitmap = Bitmap.createBitmap(getWidth() * quality, getHeight() * quality, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    canvas.scale(quality, quality);
    draw(canvas);
    return bitmap;
  }
}
