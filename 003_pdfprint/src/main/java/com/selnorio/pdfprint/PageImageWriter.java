package com.selnorio.pdfprint;

import com.selnorio.pdfprint.exception.AtPdfException;
import com.selnorio.utils.AtDebug;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.TIFFEncodeParam;

import java.awt.Graphics;
import java.awt.SystemColor;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.print.PageFormat;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.media.jai.Histogram;
import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;

/**
 * Renders pages to images and encodes them as JPEG or TIFF. Every method closes the output it is
 * given.
 */
public class PageImageWriter implements Serializable {

  
  /**
   * Generates JPEG page from AtPdfAbstractPage.
   * 
   * @param alp
   *          AtPdfAbstractPage object.
   */
  void writeJPEG(final AtPdfAbstractPage alp, final ImageOutputStream ios, final float quality) throws AtPdfException {
    // initialize
    final AtPdfAbstractPage[] alpArray = new AtPdfAbstractPage[] { alp };
    // Only the first page image is encoded.
    BufferedImage[] bis = null;
    if (alpArray == null) {
      throw new NullPointerException("null pages can not convert.");
    }
    final BufferedImage[] biArray = new BufferedImage[alpArray.length];
    // loop to generate image
    for (int i=0; i<alpArray.length; i++){
      // The page must be an AtStreamPdfPage, or the cast throws ClassCastException.
      final AtStreamPdfPage asp = (AtStreamPdfPage)alpArray[i];
      preparePage(asp);
      final PageFormat pageFormat = asp.getPageFormat();
      // Page size in points becomes pixels one-to-one, truncated. A width of 612.5 gives 612.
      final int pageW = (int)pageFormat.getWidth();
      final int pageH = (int)pageFormat.getHeight();
      AtDebug.debug("saveAsJPEG()...pageW="+pageW+", pageH="+pageH);
      final BufferedImage bi = new BufferedImage(pageW, pageH, BufferedImage.TYPE_INT_RGB);
      final Graphics g = bi.getGraphics();
      
      // default white background
      g.setColor(SystemColor.white);
      // A new TYPE_INT_RGB image starts black, so the page is filled white before drawing.
      g.fillRect(0, 0, bi.getWidth(), bi.getHeight());
      
      // draw page on image
      try {
        asp.draw(g);
      } catch (final Throwable t) {
        throw new AtPdfException(t);
      }
      
      biArray[i] = bi;
      bis = biArray;
    }
    try {
      // generate JPEG
      final Iterator iterator = ImageIO.getImageWritersByFormatName("JPEG");
      // With no JPEG writer available, nothing is written but the stream is still flushed and
      // closed.
      if (iterator.hasNext()) {
        final ImageWriter writer = (ImageWriter) (iterator.next()); // uses first available jpeg writer
        final IIOImage iioi = new IIOImage(bis[0], null, null);
        final ImageWriteParam param = writer.getDefaultWriteParam();
        // Set the compression quality
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(quality);
        // Write the image 
        writer.setOutput(ios);
        writer.write(null, iioi, param);
      }
      ios.flush();
      // Closes the caller's stream.
      ios.close();
    } catch (final Throwable t) {
      throw new AtPdfException(t);
    }

  }
  
  /**
   * Generates tiff page from AtStreamPdfPage.
   * 
   * @param pageList
   *          array of AtStreamPdfPage objects.
   */
  final void writeTIFF(final AtStreamPdfPage[] pageList, final OutputStream os, 
    final boolean compress, final int tiffCompressionMethod) throws AtPdfException {
    boolean compressAllImages = compress;
    try {
      // get each image from each page
      BufferedImage[] bis = renderPages(pageList);
      // compress image (change 32bit to 1bit)
      if (compressAllImages) {
        // Codes 2, 3 and 4 are the TIFF CCITT bilevel schemes, which accept only 1-bit images. Any
        // other code except 5 leaves the images unchanged.
        if (tiffCompressionMethod == 4) {
          bis = binarizeImages(bis, os);
        } else if (tiffCompressionMethod == 2) {
          bis = binarizeImages(bis, os);
        } else if(tiffCompressionMethod == 3) {
          bis = binarizeImages(bis, os);
         } else if(tiffCompressionMethod == 5) {
           throw new AtPdfException("LZW: unsupported compression. Use other compression algorithms.");
         }
      }
      // images after the first are passed as extra images
      final Vector v = new Vector();
      // The first image goes to encode and the rest are passed as extra pages of the same TIFF
      // file.
      for (int i=1; i<bis.length; i++) {
        v.add(bis[i]);
      }
      final TIFFEncodeParam param = new TIFFEncodeParam();
      if (compressAllImages) {
        param.setCompression(tiffCompressionMethod);
      }
      param.setExtraImages(v.iterator());
      final ImageEncoder encoder = ImageCodec.createImageEncoder("TIFF", os, param);
      if (bis!=null && bis.length>0) {
        encoder.encode(bis[0]);
      }
      os.close();
    } catch (final Throwable t) {
      throw new AtPdfException(t);
    }
  }
  
  /**
   * Compress images to be 1-bit bitmap
   * 
   * @param renderedImages
   *          array of RenderedImage
   * @return compressed images
   */
  final BufferedImage[] binarizeImages(final RenderedImage[] renderedImages, final OutputStream os) throws Throwable {
    // Null or empty input returns null, because the array is created only inside the loop.
    BufferedImage[] extImages = null;
    for (int i=0; renderedImages!=null && i<renderedImages.length; i++) {
      if (extImages == null) {
        extImages = new BufferedImage[renderedImages.length];
      }
      final RenderedImage ri = renderedImages[i];
      // Sums R, G and B scaled by 1/255 into a single band in 0..3. White gives 3.0 and black
      // gives 0.0.
      final double constants[][] = {{1/255d,1/255d,1/255d,0.0} };
      final ParameterBlock pb  = new ParameterBlock();
      pb.addSource(ri);
      pb.add(constants);
      final RenderedOp dst = JAI.create("bandCombine", pb);
      // compute the histogram with default parameters
      final Histogram hist = (Histogram)JAI.create("histogram", dst).getProperty("histogram");
     // Get the threshold value and give back an image BinaryByteData instead of float
      final double[] thresh = hist.getPTileThreshold(0.5);
      extImages[i] = JAI.create("binarize", dst, new Double(thresh[0])).getAsBufferedImage();
    }
    return extImages;
  }
  
  /**
   * Generate array of images
   * 
   * @param pages
   *          array of AtStreamPdfPage
   * @return images    rendered page images
   */
  final BufferedImage[] renderPages(final AtStreamPdfPage[] pages) throws AtPdfException {
    // An empty array returns an empty result. Each page gets its own white image at its truncated
    // page size.
    if (pages == null) {
      throw new AtPdfException("null pages can not convert.");
    }
    final BufferedImage[] extImages = new BufferedImage[pages.length];
    // loop to generate image
    for (int i=0; i<pages.length; i++){
      final AtStreamPdfPage asp = (AtStreamPdfPage)pages[i];
      preparePage(asp);
      final PageFormat pageFormat = asp.getPageFormat();
      final int pageW = (int)pageFormat.getWidth();
      final int pageH = (int)pageFormat.getHeight();
      AtDebug.debug("saveAsJPEG()...pageW="+pageW+", pageH="+pageH);
      final BufferedImage bi = new BufferedImage(pageW, pageH, BufferedImage.TYPE_INT_RGB);
      final Graphics g = bi.getGraphics();      
      // default white background
      g.setColor(SystemColor.white);
      g.fillRect(0, 0, bi.getWidth(), bi.getHeight());      
      // draw page on image
      try {
        // paint
        asp.draw(g);       
      } catch (final Throwable t) {
        throw new AtPdfException(t);
      }      
      extImages[i] = bi;
    }    
    return extImages;
  }
  
  // called before each page is drawn; nothing to prepare
  final void preparePage(final AtStreamPdfPage asp) {
  }
}
