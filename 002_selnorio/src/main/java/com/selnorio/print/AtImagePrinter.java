package com.selnorio.print;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.TIFFEncodeParam;

import java.awt.Graphics;
import java.awt.SystemColor;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * An instance of this class saves pages as images such as TIFF, PNG, JPEG etc.
 *
 */
public class AtImagePrinter implements Serializable {

   private boolean initialized = false;

   /**
    * Constructor.
    *
    */
   public AtImagePrinter() {
      try {
         if (!initialized) this.initialized = com.selnorio.pdfprint.InitCheck.checkLicense();
      } catch (Throwable th) {
         throw new RuntimeException(th.getMessage());
      }
   }
   /**
    * Opens the file and passes the stream on; the overload below closes it after the TIFF is
    * encoded. If encoding throws first, the stream is left open.
    */
   public void saveAsTIFF(AtAbstractPage[] pages, String outputFile, boolean useCompression) throws Throwable {
      OutputStream out = new FileOutputStream(outputFile);
      saveAsTIFF(pages, out, useCompression);
   }

   /**
    * Saves the representation of the passed content page item as TIFF using <code>BufferedImage</code>.
    *
    * @param pages       An array of pages containing the content as its components to print.
    * @param out         Output stream to write image data bytes.
    * @param compression A boolean flag to indicate whether to use compression to decrease output file size. However, in
    *                    that case printing will be slower.
    * @throws Throwable
    */
   public void saveAsTIFF(AtAbstractPage[] pages, OutputStream out, boolean compression) throws Throwable {
      // Renders every page up front, so memory grows with page count times page area in
      // TYPE_INT_RGB pixels.
      BufferedImage[] images = getImagesForPages(pages);

      /*
       * If we have more than one image then write it as an extra image. A TIFF file
       * can contain multiple pages
       */
      Vector v = new Vector();
      // Starts at 1 because the first image is the one passed to encode; only the following pages
      // go in as extra images.
      for (int i = 1; i < images.length; ++i)
         v.add(images[i]);

      TIFFEncodeParam param = new TIFFEncodeParam();
      if (compression) {
         param.setCompression(TIFFEncodeParam.COMPRESSION_PACKBITS);
      }

      // Extra images must be set on the parameter before the encoder is created, because the
      // encoder reads them from the parameter when it writes.
      param.setExtraImages(v.iterator());

      try {
         ImageEncoder enc = ImageCodec.createImageEncoder("TIFF", out, param);
         // Encodes only the first image; the pages after it reach the encoder as extra images.
         if ((images != null) && (images.length > 0)) {
            enc.encode(images[0]);
         }
      } catch (Throwable th) {
         throw th;
      }
      // Only reached on success; an exception from encoding skips the close.
      out.close();
   }

   public void saveAsPNG(AtAbstractPage page, String outputFile) throws Throwable {
      OutputStream out = new FileOutputStream(outputFile);
      saveAsPNG(page, out);
   }

   /**
    * Saves the representation of the passed content page item as PNG using <code>BufferedImage</code>.
    *
    * @param page AtAbstractPage The content as its components to print
    * @param out  Output stream to write image data bytes.
    * @throws Throwable
    */
   public void saveAsPNG(AtAbstractPage page, OutputStream out) throws Throwable {
      // An empty page array is impossible here, so images[0] always exists. A null page fails
      // while its page format is read.
      BufferedImage[] images = getImagesForPages(new AtAbstractPage[]{page});
      ImageIO.write(images[0], "PNG", out);
      out.close();
   }

   public void saveAsJPEG(AtAbstractPage page, String outputFile, float quality) throws Throwable {
      File file = new File(outputFile);
      ImageOutputStream imageOut = new FileImageOutputStream(file);

      saveAsJPEG(page, imageOut, quality);
   }

   /**
    * Saves the representation of the passed content page item as JPEG using <code>BufferedImage</code>.
    *
    * @param page    AtAbstractPage The content as its components to print
    * @param imageOut  Image output stream to write image data bytes.
    * @param quality Compression quality in range 0..1. Higher values keep more of the image quality and compress less.
    * @throws Throwable
    */
   public void saveAsJPEG(AtAbstractPage page, ImageOutputStream imageOut, float quality) throws Throwable {
      BufferedImage[] images = getImagesForPages(new AtAbstractPage[]{page});
      // If the platform has no JPEG writer, nothing is written, but the stream is still flushed
      // and closed below.
      Iterator iter = ImageIO.getImageWritersByFormatName("JPEG");
      if (iter.hasNext()) {
         ImageWriter writer = (ImageWriter) iter.next();
         IIOImage ioImage = new IIOImage(images[0], null, null);
         ImageWriteParam param = writer.getDefaultWriteParam();
         // Explicit mode is required; without it, setCompressionQuality throws
         // IllegalStateException.
         param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
         // Quality must be within 0..1, or the writer parameter throws IllegalArgumentException.
         param.setCompressionQuality(quality);
         writer.setOutput(imageOut);
         // Writes with no stream metadata and no image metadata, so the writer's defaults apply.
         writer.write(null, ioImage, param);
      }

      imageOut.flush();
      imageOut.close();
   }

   /**
    * Produces one white-backed RGB image per page, in the same order as the input; an empty array
    * gives an empty result.
    */
   public BufferedImage[] getImagesForPages(AtAbstractPage[] pages) throws Throwable {
      if (pages == null) {
         throw new NullPointerException(c.a.getText("NULL_INPUT_PAGES"));
      }
      final BufferedImage[] images = new BufferedImage[pages.length];
      for (int i = 0; i < pages.length; ++i) {
         final AtAbstractPage page = pages[i];
         final PageFormat pageFormat = page.getPageFormat();
         // Page size in points is truncated to whole pixels, one pixel per point, so a 612.0 x
         // 792.0 letter page gives a 612 x 792 image. A size below 1 makes the BufferedImage
         // constructor throw.
         int w = (int) pageFormat.getWidth();
         int h = (int) pageFormat.getHeight();

         final BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
         {
            final Graphics g = img.getGraphics();
            // The background is filled before drawing so that areas the page leaves untouched come
            // out white, not black.
            g.setColor(SystemColor.white);
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            page.draw(g);
         }
         images[i] = img;
      }

      return images;
   }
}
