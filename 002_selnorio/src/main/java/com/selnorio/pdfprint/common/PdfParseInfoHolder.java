package com.selnorio.pdfprint.common;

import com.selnorio.common.utils.AtDebug;
import com.selnorio.common.utils.GraphicsUtil;
import com.selnorio.pdfprint.AtPdfException;
import com.selnorio.pdfprint.PdfSetupParams;
import com.selnorio.pdfprint.colorspace.CalGrayColorSpace;
import com.selnorio.pdfprint.colorspace.CalRgbColorSpace;
import com.selnorio.pdfprint.colorspace.DeviceCmykColorSpace;
import com.selnorio.pdfprint.colorspace.DeviceGrayColorSpace;
import com.selnorio.pdfprint.colorspace.DeviceNColorSpace;
import com.selnorio.pdfprint.colorspace.DeviceRgbColorSpace;
import com.selnorio.pdfprint.colorspace.IccColorSpace;
import com.selnorio.pdfprint.colorspace.LabColorSpace;
import com.selnorio.pdfprint.colorspace.PatternColorSpace;
import com.selnorio.pdfprint.colorspace.PdfColorSpace;
import com.selnorio.pdfprint.colorspace.SeparationColorSpace;
import com.selnorio.pdfprint.parser.PdfObjectReader;
import com.selnorio.pdfprint.parser.PdfStringUtil;
import com.selnorio.pdfprint.fonts.StandardFonts;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JPanel;

/**
 * The <code>PdfParseInfoHolder</code> holds parsing info
 */
public class PdfParseInfoHolder implements Serializable {
  public static final int UNKNOWN = -1;
  public static final int DDEVICE_GRAY = 1;
  public static final int DEVICE_RGB = 2;
  public static final int DEVICE_CMYK = 3;
  public static final int CAL_GRAY = 4;
  public static final int CAL_RGB = 5;
  public static final int LAB = 6;
  public static final int ICC = 7;
  public static final int INDEXED = 8;
  public static final int PATTERN = 9;
  public static final int SEPERATION = 10;
  public static final int DEVICE_N = 11;

  // page number currently being parsed
  private int currentPageNumber = 1;

  // marker value for character data
  private String dataMarker = "\uffff";

  // CMYK to RGB conversion, created on first use and then reused
  private ColorConvertOp cmykToRgbOp = null;

  // RGB color model, created on first use and then reused
  private ColorModel rgbColorModel = null;

  /**
   * Default colorspace go here.
   */
  private java.awt.color.ColorSpace indexedColorSpace;
  private java.awt.color.ColorSpace rgbColorSpace;

  private PdfSetupParams pdfSetupParams;

  public PdfSetupParams getPdfSetupParams() {
    return this.pdfSetupParams;
  }

  public void setPdfSetupParams(PdfSetupParams pdfSetupParams) {
    this.pdfSetupParams = pdfSetupParams;
  }

  public PdfParseInfoHolder() {
  }

  public void setCurentParsingPageNumber(int pageNumber) {
    currentPageNumber = pageNumber;
  }

  public int getCurentParsingPageNumber() {
    return currentPageNumber;
  }

  static JPanel swingPane = new JPanel();

  public FontMetrics getFontMetrics(Font font) {
    return swingPane.getFontMetrics(font);
  }

  public RenderingHints getRenderingHints() {
    return GraphicsUtil.getRenderingHints();
  }

  /**
   * Convert the PDF colorspace num into a constant for indexing
   *
   * @param colorString  String representing the PDF colorspace num eg /DeviceRGB
   * @return int used to reference type of colorspace
   */
  public final int convertNameToID(String colorString) {

    int colorID = PdfParseInfoHolder.UNKNOWN;

    // Order matters: names are tested by substring, so "Separation" and "Indexed" must win before
    // the base space they embed (e.g. "/Indexed /DeviceRGB" gives INDEXED, not DEVICE_RGB).
    if (colorString.indexOf("Separation") != -1)
      colorID = PdfParseInfoHolder.SEPERATION;
    else if (colorString.indexOf("Indexed") != -1)
      colorID = PdfParseInfoHolder.INDEXED;
    else if (colorString.indexOf("DeviceN") != -1)
      colorID = PdfParseInfoHolder.DEVICE_N;
    else if (colorString.indexOf("Pattern") != -1)
      colorID = PdfParseInfoHolder.PATTERN;
    else if (colorString.indexOf("DeviceCMYK") != -1 | colorString.indexOf("CMYK") != -1)
      colorID = PdfParseInfoHolder.DEVICE_CMYK;
    else if (colorString.indexOf("CalGray") != -1)
      colorID = PdfParseInfoHolder.CAL_GRAY;
    else if (colorString.indexOf("CalRGB") != -1)
      colorID = PdfParseInfoHolder.CAL_RGB;
    else if (colorString.indexOf("Lab") != -1)
      colorID = PdfParseInfoHolder.LAB;
    else if (colorString.indexOf("ICCBased") != -1)
      colorID = PdfParseInfoHolder.ICC;
    else if (colorString.indexOf("DeviceRGB") != -1 | colorString.indexOf("RGB") != -1)
      colorID = PdfParseInfoHolder.DEVICE_RGB;
    else if (colorString.indexOf("DeviceGray") != -1 | colorString.indexOf("G") != -1)
      colorID = PdfParseInfoHolder.DDEVICE_GRAY;

    return colorID;
  }

  /**
   * Turn colorspace object into an internal object to represent the colorspace
   *
   * @param cs   String representing the PDF colorspace eg /DeviceRGB
   * @return the colorspace object
   */
  public final PdfColorSpace getColorSpaceInstance(String cs, Map entries, PdfObjectReader objectStore, PdfParseInfoHolder pdfInfoParse) {
    int colorType;

    //cs is normal case - a name or a dictionary that we presume wraps a name
    String name = null;

    // A non-empty dictionary takes precedence over cs; its "pdfBytes" entry must be present, or
    // normalize gets null.
    if (entries != null && entries.size() > 0) {
      name = PdfStringUtil.normalize((String) entries.get("pdfBytes"));

      // With no "/" in the raw bytes, the concatenated non-"pdfBytes" keys stand in as the name,
      // so convertNameToID can still find e.g. "CalRGB".
      if (name.indexOf("/") == -1) //no name - build one from the dictionary keys
      {
        Iterator i = entries.keySet().iterator();
        name = "";

        while (i.hasNext()) {
          String key = (String) i.next();

          if (!key.equals("pdfBytes"))
            name += key;
        }
      }
    } else {
      name = PdfStringUtil.normalize(cs);
    }

    //determines what type it is
    colorType = convertNameToID(name);

    // handle separation
    if (colorType == PdfParseInfoHolder.SEPERATION) {
      //normal case -separation
      return new SeparationColorSpace(objectStore, name, entries, pdfInfoParse);
    } else  //normal case - NON separation
    {
      return getColorSpaceInstance(name, colorType, entries, objectStore, pdfInfoParse);
    }
  }

  /**
   * Turn colorspace object into an internal object to represent the colorspace
   *
   * @param name      String representing the PDF colorspace eg /DeviceRGB
   * @param colorType the colorspace id
   * @return the colorspace object
   */
  public final PdfColorSpace getColorSpaceInstance(String name, int colorType, Map entries, PdfObjectReader objectStore, PdfParseInfoHolder pdfInfoParse) {

    boolean shallowObject = false;
    String objRef = "", colorBaseName = "";

    // A dictionary passed inline in the name is parsed here so the Cal and Lab branches have
    // entries to read.
    if (entries == null && name.indexOf("<<") != -1) {
      //shallow
      entries = PdfStringUtil.parseDictionary(name);
    }

    PdfColorSpace cs = new DeviceRgbColorSpace(pdfInfoParse);

    //take an Indexed colorspace object that is a shallow indirect object
    //reference as well as a Deep Indexed object,  parse it and convert it
    //to a normal colorspace
    if (colorType == PdfParseInfoHolder.INDEXED) {
      // 8 is the length of "/Indexed"; the remainder is tokenized on "]" and space, e.g. "/Indexed
      // /DeviceRGB 255 <...>]" yields "/DeviceRGB", "255", "<...>".
      String indexedEntry = name.substring(name.indexOf("/Indexed") + 8, name.length()).trim();
      StringTokenizer ST = new StringTokenizer(indexedEntry, "] ");

      name = ST.nextToken();  //hopefully the colorspace already

      // A "[" token means the base space is itself an array, so its name is rebuilt from the
      // dictionary keys; entries must be non-null here.
      if (name.equals("[")) {
        name = "";

        Iterator i = entries.keySet().iterator();

        while (i.hasNext()) {
          String key = i.next().toString();

          if (!key.equals("pdfBytes"))
            name += key;
        }

      }

      // The tokenizer needs at least three tokens after "/Indexed"; fewer throws
      // NoSuchElementException.
      objRef = ST.nextToken();  //hival, or generation number of a reference
      colorBaseName = ST.nextToken();

      //is it reference?
      if (colorBaseName.equals("R")) {
        //rebuild shallow reference: object number, generation, R
        String reference = name + " " + objRef + " R";

        //resolve the rebuilt reference
        Map ref = objectStore.readObject(reference, true, null);

        name = PdfStringUtil.normalize((String) ref.get("pdfBytes")).trim();

        //no name - try for a deep colorspace again
        if (name.length() == 0) {
          //reset
          entries = ref;
          name = "";

          Iterator i = entries.keySet().iterator();

          while (i.hasNext()) {
            String key = i.next().toString();

            if (!key.equals("pdfBytes"))
              name += key;
          }
        }
        // Two more tokens are required after an indirect base space.
        objRef = ST.nextToken();  //hival
        colorBaseName = ST.nextToken();
      }

      //this should be a name now
      while (ST.hasMoreTokens()) {
        String id = ST.nextToken();
        colorBaseName = colorBaseName + " " + id;
      }

      // Marks that the indexed lookup must be attached after the base colorspace is built.
      shallowObject = true;

      //backstop - redefined - update what type of colorspace it is
      colorType = convertNameToID(name);
    }

    if (colorType == PdfParseInfoHolder.ICC) {
      // 9 is the length of "/ICCBased".
      String iccString = name.substring(name.indexOf("/ICCBased") + 9);

      int endPos = iccString.indexOf("]");

      if (endPos != -1) {
        // Everything before "]" is kept; surrounding spaces are trimmed below.
        iccString = iccString.substring(0, endPos);
      }

      String alternate = "";

      //alternate requested
      if (iccString.indexOf(" R") != -1) {
        String iccReference = iccString.trim();

        Map iccRef = objectStore.readObject(iccReference, false, null);
        alternate = (String) iccRef.get("Alternate");

      } else  //direct alternate
      {
        alternate = iccString.trim();
      }

      //a useful alternate was resolved
      if (alternate != null && alternate.length() > 1) {
        name = alternate;
        //set colorspace type to that of the alternate
        colorType = convertNameToID(name);
      }
    }

    // both shallow and deep references fall into this section.
    //what type of colorspace did we find declared?

    if (colorType == PdfParseInfoHolder.DDEVICE_GRAY) {
      cs = new DeviceGrayColorSpace(pdfInfoParse);
    } else if (colorType == PdfParseInfoHolder.DEVICE_RGB) {
      cs = new DeviceRgbColorSpace(pdfInfoParse);
    } else if (colorType == PdfParseInfoHolder.DEVICE_CMYK)  //native cmyk
    {
      cs = new DeviceCmykColorSpace(pdfInfoParse);
    } else if (colorType == PdfParseInfoHolder.CAL_GRAY) {
      // Parameters may be nested under the space name or be the entries themselves; entries must
      // be non-null in this branch.
      Map calTab = (Map) entries.get("CalGray");

      if (calTab == null) {
        calTab = entries;
      }

      String whitepoint = (String) calTab.get("WhitePoint");

      String blackpoint = (String) calTab.get("BlackPoint");

      String gamma = (String) calTab.get("Gamma");

      //resolve this input reference to make an input obj.
      whitepoint = objectStore.resolveValue(whitepoint);

      //resolve this input reference to make an input obj.
      blackpoint = objectStore.resolveValue(blackpoint);

      //resolve this input reference to make an input obj.
      gamma = objectStore.resolveValue(gamma);

      cs = new CalGrayColorSpace(whitepoint, blackpoint, gamma, pdfInfoParse);

    } else if (colorType == PdfParseInfoHolder.CAL_RGB) {
      Map calTab = (Map) entries.get("CalRGB");

      if (calTab == null) {
        calTab = entries;
      }

      String whitepoint = (String) calTab.get("WhitePoint");

      String blackpoint = (String) calTab.get("BlackPoint");

      String matrix = (String) calTab.get("Matrix");

      String gamma = (String) calTab.get("Gamma");

      //resolve this input reference to make an input obj.
      whitepoint = objectStore.resolveValue(whitepoint);

      //resolve this input reference to make an input obj.
      blackpoint = objectStore.resolveValue(blackpoint);

      //resolve this input reference to make an input obj.
      matrix = objectStore.resolveValue(matrix);

      //resolve this input reference to make an input obj.
      gamma = objectStore.resolveValue(gamma);

      cs = new CalRgbColorSpace(whitepoint, blackpoint, matrix, gamma, pdfInfoParse);
    } else if (colorType == PdfParseInfoHolder.LAB) {
      // As in the Cal branches, parameters may be nested under "Lab" or be the entries themselves.
      Map labTab = (Map) entries.get("Lab");

      if (labTab == null) {
        labTab = entries;
      }

      String whitepoint = (String) labTab.get("WhitePoint");

      String blackpoint = (String) labTab.get("BlackPoint");

      String range = (String) labTab.get("Range");

      //resolve this input reference to make an input obj.
      whitepoint = objectStore.resolveValue(whitepoint);

      //resolve this input reference to make an input obj.
      blackpoint = objectStore.resolveValue(blackpoint);

      //resolve this input reference to make an input obj.
      range = objectStore.resolveValue(range);

      cs = new LabColorSpace(whitepoint, blackpoint, range, pdfInfoParse);

    } else if (colorType == PdfParseInfoHolder.ICC) {
      cs = new IccColorSpace(objectStore, name, pdfInfoParse);
    } else if (colorType == PdfParseInfoHolder.PATTERN) {
      cs = new PatternColorSpace(pdfInfoParse);
    } else if (colorType == PdfParseInfoHolder.DEVICE_N) {
      cs = new DeviceNColorSpace(pdfInfoParse);
    }

    // both shallow and deep references fall into this section.
    //Indexed colorspaces get their lookup data, either from an indirect
    //reference or from the inline string.
    if (shallowObject == true) {
      // objRef is the hival; it must parse as an integer or NumberFormatException escapes.
      int colorTypeRef = Integer.parseInt(objRef);

      //is a reference on the end
      if (colorBaseName.endsWith(" R")) {
        ((PdfColorSpace) cs).setIndexedLookup(
            objectStore.readReferencedData(colorBaseName),
            colorTypeRef);
      } else  // inline lookup data
      {
        ((PdfColorSpace) cs).setIndexedLookupString(colorBaseName, name, colorTypeRef);
      }
    }

    return (PdfColorSpace) cs;
  }

  /**
   * Wrap CMYK bytes in an image using the given colorspace
   *
   * @param width
   * @param height
   * @param buffer
   * @param cs
   * @return BufferedImage
   */
  public BufferedImage convertFromICCCMYK(int width, int height, byte[] buffer, ColorSpace cs) {

    BufferedImage img = null;

    try {
      // Checked in long arithmetic before the int product below, which could otherwise overflow.
      if (!isValidImageSize(width, height, 4)) {
        throw new IllegalArgumentException("Invalid image size: " + width + "x" + height);
      }

      int imgByteLength = width * height * 4 * 1;

      // Short input is zero-padded to a full width*height*4 buffer so the raster does not reject
      // it; missing pixels read as zero in every channel.
      if (buffer.length < imgByteLength) {
        byte[] newBuffer = new byte[imgByteLength];
        System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);

        buffer = newBuffer;
      }

      DataBuffer dbuf = new DataBufferByte(buffer, buffer.length);

      WritableRaster np = Raster.createInterleavedRaster(dbuf, width,
          height, width * 4, 4, new int[]{0, 1, 2, 3}, null);

      ComponentColorModel assoc = new ComponentColorModel(cs, new int[]{8, 8, 8, 8}, false, false, ComponentColorModel.OPAQUE, DataBuffer.TYPE_BYTE);


      img = new BufferedImage(assoc, np, false, null);

    } catch (Exception e) {
      AtDebug.debug(e);
    }

    return img;
  }

  /**
   * Wrap a CMYK data buffer in an image using the given colorspace
   *
   * @param width
   * @param height
   * @param dataBuffer
   * @param cs
   * @return BufferedImage
   */
  public BufferedImage convertFromICCCMYK(int width, int height, DataBuffer dataBuffer, ColorSpace cs) {

    BufferedImage img = null;

    try {
      // The data buffer must hold at least width*height*4 byte samples; no size check is done
      // here.
      WritableRaster np = Raster.createInterleavedRaster(dataBuffer, width,
          height, width * 4, 4, new int[]{0, 1, 2, 3}, null);

      ComponentColorModel assoc = new ComponentColorModel(cs, new int[]{8, 8, 8, 8}, false, false, ComponentColorModel.OPAQUE, DataBuffer.TYPE_BYTE);


      img = new BufferedImage(assoc, np, false, null);

    } catch (Exception e) {
      AtDebug.debug(e);
    }

    return img;
  }

  /**
   * Convert CMYK bytes to RGB bytes
   *
   * @param cmykData
   * @param cs
   * @return the RGB bytes, or the input if conversion failed
   */
  public byte[] convertIndexToRGB(byte[] cmykData, ColorSpace cs) {

    // if not supplied, use the indexed colorspace
    if (cs == null) {
      // indexedColorSpace is never assigned in this class, so a null cs stays null and is not used
      // by the conversion below.
      cs = indexedColorSpace;
    }

    try {
      // One row of pixels, four bytes each; trailing bytes beyond a multiple of 4 are ignored.
      int sampleW = cmykData.length / 4;
      int sampleH = 1;

      WritableRaster np = Raster.createInterleavedRaster(new DataBufferByte(cmykData, cmykData.length), sampleW, sampleH, sampleW * 4, 4, new int[]{0, 1, 2, 3}, null);

      // The op and rgbColorModel are built together, so checking one suffices.
      if (cmykToRgbOp == null) {

        initCMYKColorspace();
      }

      WritableRaster cmykToRgb = rgbColorModel.createCompatibleWritableRaster(sampleW, sampleH);

      cmykToRgbOp.filter(np, cmykToRgb);

      //fill out our image
      DataBuffer dbuf = cmykToRgb.getDataBuffer();
      // Output is 3 bytes per pixel, e.g. 8 CMYK bytes give 6 RGB bytes.
      int size = sampleW * sampleH * 3;
      cmykData = new byte[size];

      for (int ii = 0; ii < cmykData.length; ii++) {
        cmykData[ii] = (byte) dbuf.getElem(ii);
      }

    } catch (Exception e) {
      AtDebug.debug(e);
    }

    return cmykData;

  }

  /**
   * Convert image to <code>RGB</code> Color Space
   *
   * @param image - image which need convert
   * @return converted image
   */
  public final BufferedImage convertToRGB(BufferedImage image) {
    if (image == null) {
      return null;
    }

    // 1 is BufferedImage.TYPE_INT_RGB; images already of that type are returned as they are.
    if (image.getType() != 1) {
      try {
        BufferedImage bi = image;

        image = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        ColorConvertOp ccop = new ColorConvertOp(getRenderingHints());
        image = ccop.filter(bi, image);
      } catch (Exception e) {
        AtDebug.debug(e);
      }
    }
    return image;
  }

  /**
   * Convert image to <code>ARGB</code> Color Space
   *
   * @param image - image which need convert
   * @return converted image
   */
  public final BufferedImage convertToARGB(BufferedImage image) {
    // 2 is BufferedImage.TYPE_INT_ARGB. A null image throws NullPointerException here.
    if (image.getType() != 2) {
      try {
        BufferedImage bi = image;
        image = new BufferedImage(bi.getWidth(), bi.getHeight(), BufferedImage.TYPE_INT_ARGB);

        ColorConvertOp ccop = new ColorConvertOp(null);

        ccop.filter(bi, image);
      } catch (Exception e) {
        AtDebug.debug(e);
      }
    }
    return image;
  }

  /**
   * Convert of the arbitrary raw <code>CMYK</code> image data to 24 bit
   *
   * @param DCTData
   * @param width
   * @param height
   * @return destImg converted image
   */
  public final BufferedImage algorithmicConvertCMYKImageToRGB(byte[] DCTData, int width, int height) {

    BufferedImage destImg = null;

    if (!isValidImageSize(width, height, 4)) {
      AtDebug.debug("Invalid image size: " + width + "x" + height);
      return destImg;
    }

    byte[] out3CompBuf = new byte[width * height * 3];
    // Only whole 4-byte pixels are read, and never more than the image needs; e.g. 10 bytes for a
    // 2x2 image gives sourceSize 8, so the last two pixels stay black.
    int sourceSize = Math.min(width * height * 4, DCTData.length & ~3);

    byte[] data = new byte[width * height * 3];
    double cyan, magenta, yellow, black, red, green, blue;
    double rB, rC, rM, rY, rCM, rCY, rMY;

    int dindx = 0;


    for (int p = 0; p < sourceSize; p += 4) {
      //get percents for each
      cyan = (DCTData[0 + p] & 0xFF) / 255.0;
      magenta = (DCTData[1 + p] & 0xFF) / 255.0;
      yellow = (DCTData[2 + p] & 0xFF) / 255.0;
      black = (DCTData[3 + p] & 0xFF) / 255.0;

      //calc additive percentages
      cyan = isSubOne(cyan + black);
      magenta = isSubOne(magenta + black);
      yellow = isSubOne(yellow + black);

      //What is each colourant percentage of the mixes?
      rB = (1 - cyan) * (1 - magenta) * (1 - yellow);
      rC = cyan * (1 - magenta) * (1 - yellow);
      rM = (1 - cyan) * magenta * (1 - yellow);
      rY = (1 - cyan) * (1 - magenta) * yellow;
      rCM = (1 - cyan) * magenta * yellow;
      rCY = cyan * (1 - magenta) * yellow;
      rMY = cyan * magenta * (1 - yellow);


      //Determine red, green and blue colours from colour percentages
      red = isSubOne(rB + (0.9137 * rM) + (0.9961 * rY) + (0.9882 * rCM));

      green = isSubOne(rB + (0.6196 * rC) + rY + (0.5176 * rCY));

      blue = isSubOne(rB + (0.7804 * rC) + (0.5412 * rM) + (0.0667 * rCM) +
          (0.2118 * rCY) + (0.4863 * rMY));

      // Values are in 0..1 after clamping, so the result is 0..255 and byteValue keeps the low
      // byte.
      data[dindx++] = new Long((long) (red * 255)).byteValue();
      data[dindx++] = new Long((long) (green * 255)).byteValue();
      data[dindx++] = new Long((long) (blue * 255)).byteValue();

    }

    try {
      DataBufferByte db2 = new DataBufferByte(data, data.length);

      int[] bandOffset = {0, 1, 2};
      WritableRaster np = Raster.createInterleavedRaster(db2, width, height, width * 3, 3, bandOffset, null);

      destImg = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
      destImg.setData(np);

    } catch (Exception e) {
      AtDebug.debug(e);
    }

    return destImg;

  }

  /**
   * Converts data buffer from <code>CMYK</code> to <code>RGB</code>
   *
   * @param dataBuffer - buffer which need convert
   * @param width
   * @param height
   * @param decodeArray - unused
   * @return destImg converted image
   */
  public final BufferedImage algorithmicConvertCMYKImageToRGB(DataBuffer dataBuffer, int width, int height, boolean decodeArray) {

    BufferedImage destImg = null;

    if (!isValidImageSize(width, height, 4)) {
      AtDebug.debug("Invalid image size: " + width + "x" + height);
      return destImg;
    }

    byte[] out3CompBuf = new byte[width * height * 3];
    // getSize counts elements, not bytes, and is rounded down to whole pixels.
    int sourceSize = Math.min(width * height * 4, dataBuffer.getSize() & ~3);

    byte[] data = new byte[width * height * 3];

    int dindx = 0;

    int r = 0, g = 0, b = 0;
    // Sentinels outside 0..255 force the first pixel to be computed.
    double lastCyan = -1.0, lastMagenta = -1.12, lastYellow = -1.12, lastBlack = -1.21;

    for (int p = 0; p < sourceSize; p += 4) {
      double cyan = dataBuffer.getElemDouble(0 + p);
      double magenta = dataBuffer.getElemDouble(1 + p);
      double yellow = dataBuffer.getElemDouble(2 + p);
      double black = dataBuffer.getElemDouble(3 + p);

      // only recompute when the pixel differs from the previous one
      if (lastCyan != cyan || lastMagenta != magenta || lastYellow != yellow || lastBlack != black) {
        // The YCC-to-RGB coefficients are applied with channel 0 minus channel 3 as luma, channel
        // 2 as Cr and channel 1 as Cb.
        double value = cyan - black + 1.402 * (yellow - 128);
        r = clampToByte(value);
        value = cyan - black - 0.34414 * (magenta - 128)
            - 0.71414 * (yellow - 128);
        g = clampToByte(value);
        value = cyan - black + 1.772 * (magenta - 128);
        b = clampToByte(value);

        // This special case forces white regardless of the computed values.
        if (cyan == 255.0 && yellow == magenta) {
          r = 255;
          g = 255;
          b = 255;
        }
        lastCyan = cyan;
        lastMagenta = magenta;
        lastYellow = yellow;
        lastBlack = black;
      }

      data[dindx++] = (byte) r;
      data[dindx++] = (byte) g;
      data[dindx++] = (byte) b;

    }

    try {
      DataBufferByte db2 = new DataBufferByte(data, data.length);

      int[] bandOffset = {0, 1, 2};
      WritableRaster np = Raster.createInterleavedRaster(db2, width, height, width * 3, 3, bandOffset, null);

      destImg = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
      destImg.setData(np);

    } catch (Exception e) {
      AtDebug.debug(e);
    }

    return destImg;

  }

  /**
   * Checks that the image dimensions are non-negative and that the sample
   * count fits into an array
   *
   * @param width
   * @param height
   * @param components samples per pixel
   * @return true if the dimensions can be allocated
   */
  private static boolean isValidImageSize(int width, int height, int components) {
    // Widening to long keeps the product from wrapping; zero sizes are accepted.
    return width >= 0 && height >= 0 && (long) width * height * components <= Integer.MAX_VALUE;
  }

  /**
   * Clamp value to the range 0..255
   *
   * @param value
   * @return int value
   */
  private final int clampToByte(double value) {
    // The cast truncates toward zero, so -0.5 becomes 0 and 255.9 becomes 255.
    int k = (int) (value);

    if (k < 0) {
      k = 0;
    }

    if (k > 255) {
      k = 255;
    }

    return k;
  }

  /**
   * Convert image to another image type
   *
   * @param inputImg
   * @param backColor the target image type
   * @return converted images
   */
  public final BufferedImage convertColorspace(BufferedImage inputImg, int backColor) {
    // On failure the input image itself is returned.
    BufferedImage destImg = inputImg;

    try {
      BufferedImage bi = inputImg;
      destImg = new BufferedImage(bi.getWidth(), bi.getHeight(), backColor);
      ColorConvertOp ccop = new ColorConvertOp(null);
      destImg = ccop.filter(bi, destImg);
    } catch (Exception e) {
      AtDebug.debug(e);
    }

    return destImg;
  }

  /**
   * Initialize data-space for CMYK  conversion
   */
  void initCMYKColorspace() throws AtPdfException {

    ICC_ColorSpace cs = null;

    try {
      ICC_Profile ip = null;

      // The CMYK profile is loaded from the class path; if missing, getInstance fails and
      // AtPdfException is thrown.
      InputStream profileInput = this.getClass().getResourceAsStream("/com/selnorio/pdfprint/resources/cmm/cmyk.icm");
      ip = ICC_Profile.getInstance(profileInput);

      cs = new ICC_ColorSpace(ip);

      ICC_Profile rgbP = ICC_Profile.getInstance(ColorSpace.CS_sRGB);
      rgbColorSpace = new ICC_ColorSpace(rgbP);

      rgbColorModel = new ComponentColorModel(rgbColorSpace, new int[]{8, 8, 8}, false, false, ComponentColorModel.OPAQUE, DataBuffer.TYPE_BYTE);

      // Fields are assigned only after all earlier steps succeed, so cmykToRgbOp stays null on
      // failure and the next call retries.
      cmykToRgbOp = new ColorConvertOp(cs, rgbColorSpace, getRenderingHints());
    } catch (Exception e) {
      AtDebug.debug(e);
      throw new AtPdfException(e.getMessage());
    }

  }

  /**
   * Clamp input to the range 0.0..1.0
   *
   * @param input
   * @return double
   */
  private double isSubOne(double input) {
    if (input < 0.0) {
      input = 0.0;
    }

    if (input > 1.0) {
      input = 1.0;
    }

    return input;
  }

  /**
   * Sets the <code>dataMarker</code> variable
   *
   * @param dataMarker
   */
  public void setDataMarker(String dataMarker) {
    this.dataMarker = dataMarker;
  }

  /**
   * Returns the <code>dataMarker</code> variable
   *
   * @return dataMarker
   */
  public String getDataMarker() {
    return dataMarker;
  }

  /**
   * Put substitution table values
   *
   * @param key
   * @param value
   */
  public void putSubstitutionTable(Object key, Object value) {
    StandardFonts.getInstance().putSubstitutionTable(key, value);
  }

  public Map getSubstitutionTable() {
    return StandardFonts.getInstance().getSubstitutionTable();
  }

  /**
   * Put substitution location value
   *
   * @param key
   * @param value
   */
  public void putSubstitutionLocation(Object key, Object value) {
    StandardFonts.getInstance().putSubstitutionLocation(key, value);
  }

  public Map getSubstitutionLocation() {
    return StandardFonts.getInstance().getSubstitutionLocation();
  }

  /**
   * Put substitution alias table value
   *
   * @param key
   * @param value
   */
  public void putSubstitutionAliasTable(Object key, Object value) {
    StandardFonts.getInstance().putSubstitutionAliasTable(key, value);
  }

  public Map getSubstitutionAliasTable() {
    return StandardFonts.getInstance().getSubstitutionAliasTable();
  }

  public void clean() {
  }

}
