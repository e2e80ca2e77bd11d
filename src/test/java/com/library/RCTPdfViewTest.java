/*
 * Exercises each job of the package through the HostExample host: registration names, graph-box
 * crops and visibility, the blank-image rule, PDF page crops at a quality factor, rule drawing,
 * PNG loading, and snapshots both resolved and rejected. Helpers write bitmaps built pixel by
 * pixel to PNG files in the cache folder, push prop updates the way React sends diffs, and wait
 * for GraphManager's work and the UI thread before reading what a box shows.
 */
package com.library;

import static com.library.HostExample.crop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ViewManager;
import com.library.pdf.Box;
import com.library.pdf.Utils;
import com.library.pdf.graph.GraphManager;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.function.IntUnaryOperator;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Each job through RCTPdfView's modules and view managers, as HostExample joins them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RCTPdfViewTest {
  /**
   * JUnit builds a new instance per test, so each test gets its own context and hierarchy and may
   * reuse tags; GraphManager.getInstance stays shared between tests.
   */
  private final HostExample host = new HostExample();

  @Test
  public void registersModulesAndViewManagersByName() {
    assertEquals(Set.of("RCTPdfUtility", "RCTHr"), host.modules.keySet());
    // The list follows the order in which the package creates its managers.
    assertEquals(List.of("RCTPdf", "RCTPdfBox", "RCTGraphBox", "RCTPngView", "RCTHrBox"),
      host.managers.stream().map(ViewManager::getName).collect(Collectors.toList()));
  }

  @Test
  public void graphBoxShowsItsCropOnlyWhenVisible() throws Exception {
    // In the 40×20 image i % 40 is the column, so columns 0–19 are red and 20–39 white; crop (5,
    // 5, 10, 8) covers columns 5–14, all red, and shown pixel (9, 7) is source pixel (14, 12).
    ImageView box = (ImageView) host.create(2, "RCTGraphBox", "path", png(bitmap(40, 20, i -> i % 40 < 20 ? Color.RED : Color.WHITE)),
      "coordinates", crop(5, 5, 10, 8), "visible", true);
    Bitmap shown = shown(box);
    assertEquals(10, shown.getWidth());
    assertEquals(8, shown.getHeight());
    assertEquals(Color.RED, shown.getPixel(9, 7));

    // Hiding sets GONE and also drops the image.
    update(2, "visible", false);
    assertEquals(View.GONE, box.getVisibility());
    assertNull(box.getDrawable());
  }

  @Test
  public void graphBoxWithSkipEmptyKeepsItsImageForABlankCrop() throws Exception {
    ImageView box = (ImageView) host.create(2, "RCTGraphBox", "path", png(bitmap(40, 20, i -> i % 40 < 20 ? Color.RED : Color.WHITE)),
      "coordinates", crop(0, 0, 10, 10), "visible", true, "skipEmpty", true);
    // Columns 0–9 are red, so the first crop is not blank.
    Bitmap red = shown(box);
    update(2, "coordinates", crop(25, 0, 10, 10));
    // Columns 25–34 are all white, so the new crop is blank and with skipEmpty the same bitmap
    // object stays shown.
    assertSame(red, shown(box));

    String white = png(bitmap(10, 10, i -> Color.WHITE));
    // Box 3's first crop is blank with skipEmpty; box 4, on the same file without skipEmpty, still
    // shows its 5×5 white crop.
    host.create(3, "RCTGraphBox", "path", white, "coordinates", crop(0, 0, 10, 10), "visible", true, "skipEmpty", true);
    ImageView other = (ImageView) host.create(4, "RCTGraphBox", "path", white, "coordinates", crop(0, 0, 5, 5), "visible", true);
    assertEquals(5, shown(other).getWidth());
  }

  @Test
  public void isEmptyWhenAtLeast98PercentOfPixelsAreWhiteOrTransparent() {
    assertTrue(Utils.isEmpty(bitmap(10, 10, i -> Color.WHITE)));
    assertTrue(Utils.isEmpty(bitmap(10, 10, i -> Color.TRANSPARENT)));
    assertFalse(Utils.isEmpty(bitmap(10, 10, i -> Color.BLUE)));
    // Of 100 pixels, 2 blue leave 98 white, exactly 98 percent, which counts as empty; 3 blue
    // leave 97 percent, which does not.
    assertTrue(Utils.isEmpty(bitmap(10, 10, i -> i < 2 ? Color.BLUE : Color.WHITE)));
    assertFalse(Utils.isEmpty(bitmap(10, 10, i -> i < 3 ? Color.BLUE : Color.WHITE)));
  }

  @Test
  public void pdfBoxDrawsTheCropOfItsPageScaledByQuality() throws Exception {
    File pdf = new File(host.context.getCacheDir(), "page.pdf");
    try (PDDocument document = new PDDocument()) {
      // Page of 200×100 points; the blue rectangle is in PDF space, whose origin is the
      // bottom-left, so it fills the top-right quarter of the rendered page.
      PDPage page = new PDPage(new PDRectangle(200, 100));
      document.addPage(page);
      try (PDPageContentStream content = new PDPageContentStream(document, page)) {
        content.setNonStrokingColor(java.awt.Color.BLUE);
        content.addRect(100, 50, 100, 50);
        content.fill();
      }
      document.save(pdf);
    }
    Box box = (Box) host.create(2, "RCTPdfBox", "path", pdf.getPath(), "index", 0.0,
      "pageSize", JavaOnlyMap.of("width", 200.0, "height", 100.0), "coordinates", crop(90, 40, 20, 20), "visible", true);
    // The crop is shown at its own size, 20 pixels wide.
    assertEquals(20, shown(box).getWidth());
    Bitmap bitmap = box.getBitmap(2);
    assertEquals(40, bitmap.getWidth());
    assertEquals(40, bitmap.getHeight());
    // At quality 2 the crop starts at page pixel (180, 80); (30, 10) maps to page point (105, 45),
    // inside the blue quarter.
    assertEquals(Color.BLUE, bitmap.getPixel(30, 10));
    // (10, 10) maps to (95, 45), left of the rectangle; nothing is drawn there, so the new
    // bitmap's pixel stays transparent.
    assertEquals(Color.TRANSPARENT, bitmap.getPixel(10, 10));
    // (30, 30) maps to (105, 55), below the rectangle.
    assertEquals(Color.TRANSPARENT, bitmap.getPixel(30, 30));

    update(2, "index", 1.0);
    // The page has no index 1, so openPage throws and getBitmap returns null.
    assertNull(box.getBitmap(2));
  }

  @Test
  public void hrBoxDrawsItselfAtItsSizeTimesQuality() {
    Box rule = (Box) host.create(2, "RCTHrBox", "backgroundColor", (double) Color.BLUE);
    // The rule is laid out at 40×3, so quality 2 gives 80×6 and (79, 5) is its last pixel.
    host.views.updateLayout(1, 2, 0, 0, 40, 3);
    Bitmap bitmap = rule.getBitmap(2);
    assertEquals(80, bitmap.getWidth());
    assertEquals(6, bitmap.getHeight());
    assertEquals(Color.BLUE, bitmap.getPixel(79, 5));
  }

  @Test
  public void pngViewShowsThePngAtPath() throws Exception {
    ImageView view = (ImageView) host.create(2, "RCTPngView", "path", png(bitmap(6, 4, i -> Color.GREEN)));
    Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
    assertEquals(6, shown.getWidth());
    assertEquals(4, shown.getHeight());
    assertEquals(Color.GREEN, shown.getPixel(5, 3));
  }

  @Test
  public void takeSnapshotDrawsTheBoxesWhereTheyAreOnAWhitePage() throws Exception {
    host.create(2, "RCTPdf");
    host.create(3, "RCTGraphBox", "path", png(bitmap(10, 10, i -> Color.RED)), "coordinates", crop(0, 0, 10, 10), "visible", true);
    host.views.setChildren(2, JavaOnlyArray.of(3));
    host.views.updateLayout(1, 2, 0, 0, 100, 80);
    host.views.updateLayout(2, 3, 20, 30, 10, 10);
    // Page 100×80 with a 10×10 red box at (20, 30): (25, 35) lies inside it, (15, 35) to its left,
    // (25, 45) below it on the white page.
    String result = host.snapshot(2, 100, 80);
    assertTrue(result, result.startsWith("resolve file:"));
    Bitmap jpeg = BitmapFactory.decodeFile(Uri.parse(result.substring("resolve ".length())).getPath());
    assertEquals(100, jpeg.getWidth());
    assertEquals(80, jpeg.getHeight());
    assertNear(Color.RED, jpeg.getPixel(25, 35));
    assertNear(Color.WHITE, jpeg.getPixel(15, 35));
    assertNear(Color.WHITE, jpeg.getPixel(25, 45));
  }

  @Test
  public void takeSnapshotRejectsAnUnknownTagAnEmptyPageAndABoxWithNoBitmap() throws Exception {
    // Tag 9 was never created, so no view is found.
    assertEquals("reject E_UNABLE_TO_SNAPSHOT", host.snapshot(9, 100, 80));
    host.create(2, "RCTPdf");
    // A page with no boxes is rejected with a reason that says the view is invalid.
    assertTrue(host.snapshot(2, 100, 80).contains("view is invalid"));
    host.create(3, "RCTPdfBox", "path", "missing.pdf");
    host.views.setChildren(2, JavaOnlyArray.of(3));
    host.views.updateLayout(1, 2, 0, 0, 100, 80);
    // A PdfBox whose file is missing yields a null bitmap, and the capture is rejected with a
    // reason naming a NullPointerException.
    assertTrue(host.snapshot(2, 100, 80).contains("NullPointerException"));
  }

  private void update(int tag, Object... props) {
    // Sends only the given props, as React does when they change.
    host.views.updateProperties(tag, new ReactStylesDiffMap(JavaOnlyMap.of(props)));
  }

  /** The image a graph box shows once GraphManager's queue and the UI thread have run. */
  private static Bitmap shown(ImageView box) throws Exception {
    ((ExecutorService) ReflectionHelpers.getField(GraphManager.getInstance(), "executors")).submit(() -> { }).get();
    // Then runs the main-looper posts that set the box's image.
    shadowOf(Looper.getMainLooper()).idle();
    return ((BitmapDrawable) box.getDrawable()).getBitmap();
  }

  private static Bitmap bitmap(int width, int height, IntUnaryOperator colorAt) {
    // colorAt receives the row-major index y × width + x, so with width 40, i % 40 is the column.
    return Bitmap.createBitmap(IntStream.range(0, width * height).map(colorAt).toArray(), width, height, Bitmap.Config.ARGB_8888);
  }

  private String png(Bitmap bitmap) throws Exception {
    File file = File.createTempFile("image", ".png", host.context.getCacheDir());
    try (FileOutputStream out = new FileOutputStream(file)) {
      // PNG is lossless, so the exact colours reach the file the box reads.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file.getPath();
  }

  private static void assertNear(int expected, int actual) {
    // JPEG shifts colours slightly, so the summed channel difference, alpha ignored, only has to
    // stay under 60; the failure message shows the actual colour in hex.
    assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual))
      + Math.abs(Color.green(expected) - Color.green(actual)) + Math.abs(Color.blue(expected) - Color.blue(actual)) < 60);
  }
}
