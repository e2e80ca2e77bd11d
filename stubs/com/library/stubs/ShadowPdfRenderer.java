/*
 * Robolectric shadows that render PdfRenderer pages with Apache PDFBox from a document read fully
 * into memory.
 */
package com.library.stubs;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stand-in for Android's PdfRenderer, whose drawing is native and has no implementation under
 * Robolectric: a shadow of PdfRenderer and PdfRenderer.Page that hands the work on to Apache
 * PDFBox. Only the members that PdfBox calls.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
  @RealObject private PdfRenderer realRenderer;
  private PDDocument document;

  @Implementation
  protected void __constructor__(ParcelFileDescriptor input) throws IOException {
    // Closes the descriptor once read; Android keeps it open until close().
    try (input) {
      document = Loader.loadPDF(new FileInputStream(input.getFileDescriptor()).readAllBytes());
    }
  }

  @Implementation
  protected PdfRenderer.Page openPage(int index) {
    if (index < 0 || index >= document.getNumberOfPages()) {
      throw new IllegalArgumentException("Invalid page index");
    }
    return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
      ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
  }

  @Implementation
  protected void close() throws IOException {
    document.close();
  }

  @Implements(PdfRenderer.Page.class)
  public static class ShadowPage {
    private PDDocument document;
    private int index;

    @Implementation
    protected void __constructor__(PdfRenderer renderer, int index) {
      this.document = ((ShadowPdfRenderer) Shadow.extract(renderer)).document;
      this.index = index;
    }

    /**
     * Draws the whole page scaled to the bitmap, as Android does with no clip and no transform.
     */
    @Implementation
    protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) throws IOException {
      // Clip, transform and render mode are ignored here, where Android applies the first two and
      // checks the mode.
      int width = destination.getWidth();
      int height = destination.getHeight();
      PDRectangle page = document.getPage(index).getCropBox();
      BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
      Graphics2D graphics = image.createGraphics();
      // PDFBox clears the page with this colour; Android leaves the bitmap's pixels where nothing is drawn.
      graphics.setBackground(new Color(0, 0, 0, 0));
      new PDFRenderer(document).renderPageToGraphics(index, graphics, width / page.getWidth(), height / page.getHeight());
      graphics.dispose();
      destination.setPixels(image.getRGB(0, 0, width, height, null, 0, width), 0, width, 0, 0, width, height);
    }

    @Implementation
    protected void close() {
    }
  }
}
