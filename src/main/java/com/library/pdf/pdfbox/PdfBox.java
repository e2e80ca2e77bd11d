/*
 * Renders a whole PDF page into a bitmap of pageSize times quality, then cuts out the coordinates
 * rectangle, also times quality. With a 200×100 page, crop (90, 40, 20, 20) and quality 2, the
 * page is drawn at 400×200 and a 40×40 piece is cut from (180, 80).
 */
package com.library.pdf.pdfbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import com.library.pdf.graph.GraphBox;

import java.io.File;

/**
 * Shows a crop of one page of a PDF file: page index of path, drawn at pageSize, cropped to the
 * coordinates, both scaled by quality.
 */
public class PdfBox extends GraphBox {

  public PdfBox(Context context) {
    super(context);
  }

  /**
   * Any failure, such as a page index the file lacks or a crop out of bounds, returns null.
   */
  @Override
  public Bitmap getBitmap(int quality) {
    // Resources close in reverse order, the page before its renderer; a path that cannot be opened
    // throws here and ends in the null below.
    try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(new File(getPath()), ParcelFileDescriptor.MODE_READ_ONLY));
         PdfRenderer.Page page = renderer.openPage(getIndex())) {
      // The casts truncate, so a page width of 200.5 at quality 1 gives 200 pixels.
      Bitmap bitmap = Bitmap.createBitmap((int) (getPageWidth() * quality), (int) (getPageHeight() * quality), Bitmap.Config.ARGB_8888);
      page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
      // The region variant of createBitmap returns a new bitmap holding only the crop; the
      // full-page bitmap is not returned.
      return Bitmap.createBitmap(bitmap, (int) (getOriginLeft() * quality), (int) (getOriginTop() * quality), (int) (getBoxWidth() * quality), (int) (getBoxHeight() * quality));
    } catch (Exception e) {
      return null;
    }
  }
}
