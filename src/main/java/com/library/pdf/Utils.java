package com.library.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

public class Utils {
  // A bitmap counts as empty when at least 98% of its pixels share one color and that color is white or transparent.
  static public boolean isEmpty(Bitmap bitmap) {
    // A zero-size bitmap keeps these defaults and so counts as empty, because 0 >= 0 and the
    // default color is white.
    int mainColor = Color.WHITE;
    int mainColorCounter = 0;
    try {
      Map<Integer, Integer> colorCounter = new HashMap<Integer, Integer>();
      for (int x = 0; x < bitmap.getWidth(); x++) {
        for (int y = 0; y < bitmap.getHeight(); y++) {
          int color = bitmap.getPixel(x, y);

          colorCounter.put(color, colorCounter.containsKey(color) ? colorCounter.get(color) + 1 : 1);
        }
      }
      for (int color : colorCounter.keySet()) {
        if (colorCounter.get(color) >= mainColorCounter) {
          mainColorCounter = colorCounter.get(color);
          mainColor = color;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Example: a 100x100 bitmap needs 9,800 pixels of the main color. If counting throws, the
    // counter stays 0, so only a zero-size bitmap can pass.
    return mainColorCounter >= bitmap.getWidth() * bitmap.getHeight() * 0.98 && (mainColor == Color.WHITE || mainColor == Color.TRANSPARENT);
  }
}
