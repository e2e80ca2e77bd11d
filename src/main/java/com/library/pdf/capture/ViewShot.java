/*
 * Snapshots a React view into one JPEG page. As a UI block it looks up the view by its React tag,
 * then moves to a background thread. There it sizes a white page from the requested dp dimensions,
 * scales and centres the content to fit, and draws the bitmap of each graph, PDF or HR box child
 * at its laid-out position. The promise resolves with the output file's URI, or rejects when the
 * view is missing or has no size, or when drawing or writing fails.
 */
package com.library.pdf.capture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.UIBlock;
import com.library.pdf.Box;
import com.library.pdf.graph.GraphBox;
import com.library.pdf.hr.HrBox;
import com.library.pdf.pdfbox.PdfBox;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class ViewShot implements UIBlock {
  private static final String TAG = ViewShot.class.getSimpleName();
  public static final String ERROR_UNABLE_TO_SNAPSHOT = "E_UNABLE_TO_SNAPSHOT";

  private final int tag;
  private final double pdfQuality;
  private final File output;
  private final Promise promise;
  private double margin = 0;
  /**
   * Multiplies the view's own pixel size; for example, 0.5 turns a 1000 px wide view into 500 px
   * of content before any fitting.
   */
  private double realScale;
  private double pageWidth = 0;
  private double pageHeight = 0;

  public ViewShot(int tag, double realScale, ReadableMap pageSize, double quality, File output, Promise promise) {
    this.pageWidth = pageSize.getDouble("width");
    this.pageHeight = pageSize.getDouble("height");

    // Margin is optional and defaults to 0, while width and height must be present in the map.
    this.margin = pageSize.hasKey("margin") ? pageSize.getDouble("margin") : 0;

    this.tag = tag;
    this.realScale = realScale;
    this.pdfQuality = quality;
    this.output = output;
    this.promise = promise;
  }

  @Override
  public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
    View view;
    try {
      // resolveView throws for an unknown tag; that case and a null result both end in the
      // rejection below.
      view = nativeViewHierarchyManager.resolveView(tag);
    } catch (IllegalViewOperationException e) {
      view = null;
    }
    if (view == null) {
      Log.e(TAG, "No view found with reactTag: " + tag, new AssertionError());
      promise.reject(ERROR_UNABLE_TO_SNAPSHOT, "No view found with reactTag: " + tag);
      return;
    }
    captureViewImpl(view);
  }

  private PaintFlagsDrawFilter antialiasFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

  /**
   * Render a view into a Bitmap.
   *
   * @param view  Source view draws to Bitmap.
   */
  private void captureViewImpl(@NonNull final View view) {
    // Drawing and the file write run on a new thread so execute returns at once; the promise is
    // settled from that thread.
    new Thread(new Runnable() {
      @Override
      public void run() {
        int width = (int) (view.getWidth() * realScale);
        int height = (int) (view.getHeight() * realScale);

        if (width > 0 && height > 0) {
          DisplayMetrics displayMetrics = view.getContext().getResources().getDisplayMetrics();
          int pdfWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) pageWidth, displayMetrics);
          int pdfHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) pageHeight, displayMetrics);
          // The margin is subtracted in raw pixels while the page size is converted from dp.
          // scaleRatio only shrinks: a 600 px wide page with 1200 px of content gives 0.5.
          float heightFit = (float) (pdfHeight - (margin * 2)) / height, widthFit = (float) (pdfWidth - (margin * 2)) / width;
          float scaleRatio = 1;
          if (heightFit < 1 || widthFit < 1) {
            scaleRatio = Math.min(heightFit, widthFit);
          }

          try {

            // RGB_565 has no alpha channel, so the page is painted white before any box is drawn
            // onto it.
            Bitmap resultBitmap = Bitmap.createBitmap(pdfWidth, pdfHeight, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(resultBitmap);
            canvas.drawColor(Color.WHITE);
            canvas.setDrawFilter(antialiasFilter);

            Paint paint = new Paint();

            // Centres the scaled content on the page: a 600 px page holding 400 px of content at
            // scale 1 gets offsetX 100, and the max keeps the offset from going below 0.
            double offsetX = Math.max(0, (pdfWidth - width * scaleRatio) / 2f);
            double offsetY = Math.max(0, (pdfHeight - height * scaleRatio) / 2f);

            // Only direct children are visited, and a view that is not a ViewGroup makes this cast
            // throw, which rejects the promise.
            ViewGroup root = (ViewGroup) view;
            for (int i = 0; i < root.getChildCount(); i++) {
              View child = root.getChildAt(i);
              if (child instanceof PdfBox || child instanceof HrBox || child instanceof GraphBox) {
                Box box = (Box) child;

                // If a box returns a null bitmap, the next line throws, so one failing box rejects
                // the whole snapshot.
                Bitmap bitmap = box.getBitmap((int) pdfQuality);
                Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

                // Each child keeps its layout position, scaled by realScale and then by
                // scaleRatio, and shifted by the centring offset.
                float scaledRectLeft = (float) (offsetX + box.getLeft() * realScale * scaleRatio);
                float scaledRectTop = (float) (offsetY + box.getTop() * realScale * scaleRatio);
                float scaledRectRight = (float) (scaledRectLeft + box.getWidth() * realScale * scaleRatio);
                float scaledRectBottom = (float) (scaledRectTop + box.getHeight() * realScale * scaleRatio);

                RectF dst = new RectF(scaledRectLeft, scaledRectTop, scaledRectRight, scaledRectBottom);
                canvas.drawBitmap(bitmap, src, dst, paint);

                recycleBitmap(bitmap);
              }
            }

            // Writes JPEG at quality 100; try-with-resources closes the stream even when compress
            // fails.
            try (FileOutputStream out = new FileOutputStream(output)) {
              resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }

            promise.resolve(Uri.fromFile(output).toString());
          } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e);
          }
        } else {
          promise.reject(new RuntimeException(
            "Impossible to snapshot the view: view is invalid"));
        }
      }
    }).start();
  }

  private static final Object guardBitmaps = new Object();
  private static final Set<Bitmap> weakBitmaps = Collections
    .newSetFromMap(new WeakHashMap<Bitmap, Boolean>());

  private static void recycleBitmap(@NonNull final Bitmap bitmap) {
    synchronized (guardBitmaps) {
      weakBitmaps.add(bitmap);
    }
  }
}
