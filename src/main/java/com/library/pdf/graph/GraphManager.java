package com.library.pdf.graph;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;

import com.facebook.react.bridge.UiThreadUtil;
import com.library.pdf.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide singleton that caches decoded graph images by path and crops them for GraphBox
 * views.
 */
public class GraphManager {
  private static GraphManager instance = null;
  private HashMap<String, Bitmap> graphBitmaps;
  private ExecutorService executors;

  private GraphManager() {
    executors = Executors.newFixedThreadPool(1);
    graphBitmaps = new HashMap<>();
  }

  /**
   * Created on the first call; every later call returns the same manager.
   */
  public static GraphManager getInstance() {
    if (instance == null) {
      synchronized (GraphManager.class) {
        if (instance == null) {
          instance = new GraphManager();
        }
      }
    }
    return instance;
  }

  /**
   * Decoded images stay cached for the life of the process. A missing file or a failed decode
   * stores nothing, so the next call tries again. Synchronized, as the UI thread and a snapshot
   * thread both call it.
   */
  public synchronized Bitmap getGraphBitmap(String path) {
    if (graphBitmaps.get(path) == null) {
      File imgFile = new File(path);
      if (imgFile.exists()) {
        try {
          graphBitmaps.put(path, BitmapFactory.decodeFile(imgFile.getAbsolutePath()));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return graphBitmaps.get(path);
  }

  public Bitmap getBitmap(GraphBox view) {
    try {
      Bitmap graph = getGraphBitmap(view.getPath());
      // Any failure, such as a missing image or a crop out of bounds, returns null. Example: a 300
      // px wide image with x 250 and width 100 fails.
      return Bitmap.createBitmap(graph, (int)view.getOriginLeft(), (int)view.getOriginTop(), (int)view.getBoxWidth(), (int)view.getBoxHeight());
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Hidden views drop their image and take no layout space. Visible ones go to a single-thread
   * executor, which only posts the crop to the UI thread.
   */
  void addToList(final GraphBox view) {
    try {
      if (view.isVisible()) {
        view.setVisibility(View.VISIBLE);
        executors.submit(new Runnable() {
          @Override
          public void run() {
            renderBox(view);
          }
        });
      } else {
        view.setImageResource(0);
        view.setVisibility(View.GONE);
      }
    } catch (OutOfMemoryError ome) {
      ome.printStackTrace();
    }
  }

  /**
   * Runs on the UI thread because the result is set directly on the view.
   */
  private void cropBitmap(final GraphBox view) {
    UiThreadUtil.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Bitmap bitmap = view.getBitmap(1);
        // An empty crop is recycled and not shown, so the view keeps its previous image. A null
        // crop clears the image. A crop of the whole image is the cached image itself, which
        // stays for later crops.
        if (view.isSkipEmpty() && bitmap != null && Utils.isEmpty(bitmap)) {
          synchronized (GraphManager.this) {
            if (bitmap != graphBitmaps.get(view.getPath())) {
              bitmap.recycle();
            }
          }
          Log.d("GRAPH_MANAGER_BOX", "skip " + view);
        } else {
          view.setImageBitmap(bitmap);
        }
      }
    });
  }

  private void renderBox(GraphBox view) {
    try {
      Log.d("GRAPH_MANAGER_BOX", view.toString());
      cropBitmap(view);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
