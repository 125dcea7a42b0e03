/*
 * Caches images as files in a shared temp folder and reads them back by name. storeImage and
 * writeImage choose a writer by searching the format text: TIFF and PNG are written through JAI's
 * filestore, and JPEG through the JPEGCodec encoder. writeImage always passes showImage true, so
 * its name is used as the output path as given. When showImage is false, the file goes under
 * tempDir plus tempPrefix and its format is recorded in formats; loadImage later uses that record
 * to choose the reader. clearCache removes files whose names contain tempPrefix and empties the
 * cmyk subfolder, which saveCmykJpeg fills and relocateCmykFiles moves.
 */
package com.selnorio.pdfprint.objects;

import com.selnorio.utils.AtDebug;
import com.sun.image.codec.jpeg.JPEGCodec;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.Map;

import javax.media.jai.JAI;

public class ImageCache
{
  /**
   * Lower-cased source file name with folders and extension removed; empty until setSourceFile
   * runs.
   */
  private static String baseName = "";
  private static String tempDir;
  private static String cmykDir;
  private static String fileSeparator = System.getProperty("file.separator");
  /**
   * Every cached file name is prefixed with this, and clearCache uses it to pick which files in
   * the shared folder to delete; the random part differs each time the class is loaded unless
   * setTempPrefix replaces it.
   */
  private static String tempPrefix = "pdfimagecache" + Math.random();
  /**
   * Maps an image name to "tif", "jpg" or "png". Entries are added only for images stored with
   * showImage false, plus the matching R-prefixed print names, and loadImage reads them to choose
   * a reader.
   */
  private static Map formats = new Hashtable();
  public static String originalPath;

  public static String getBaseName()
  {
    return baseName;
  }

  /**
   * Keeps the text after the last slash or backslash and cuts it at the last dot. For example,
   * "C:\docs\Report.v2.pdf" becomes "Report.v2", which is then passed through
   * AtPdfReadUtil.stripAllSpaces and lower-cased.
   */
  public static final void setSourceFile(String path)
  {
    originalPath = path;

    // find the filename from the path
    int slash = path.indexOf("\\");
    if (slash == -1)
    {
      slash = path.indexOf("/");
    }

    // Each pass drops the text up to the first separator, checking for a backslash before a slash,
    // so the loop ends on the part after the last separator of either kind.
    while (slash != -1)
    {
      path = path.substring(slash + 1);
      slash = path.indexOf("\\");
      if (slash == -1)
      {
        slash = path.indexOf("/");
      }
    }

    int dot = path.lastIndexOf(".");
    if (dot != -1)
    {
      path = path.substring(0, dot);
    }

    baseName = AtPdfReadUtil.stripAllSpaces(path).toLowerCase();
  }

  /**
   * Points tempDir at a pdfimagecache folder under the JVM temp dir, ending in a separator so
   * names can be appended directly. A setup failure is only logged, and cmykDir is derived from
   * tempDir either way.
   */
  static
  {
    tempDir = "";

    try
    {
      String sep = System.getProperty("file.separator");
      tempDir = System.getProperty("java.io.tmpdir") + sep + "pdfimagecache" + sep;

      File dir = new File(tempDir);
      if (!dir.exists())
      {
        dir.mkdirs();
      }
    }
    catch (Exception e)
    {
      AtDebug.debug("Could not create temp dir at " + tempDir);
    }
    cmykDir = tempDir + "cmyk" + fileSeparator;
  }

  /**
   * Writes the bytes unchanged to cmykDir as name plus .jpg. The folder is created first because
   * clearCache deletes it. Errors are logged, not thrown.
   */
  public static void saveCmykJpeg(byte[] bytes, String name)
  {
    File dir = new File(cmykDir);
    if (!dir.exists())
    {
      dir.mkdirs();
    }

    try
    {
      FileOutputStream fos = new FileOutputStream(cmykDir + name + ".jpg");
      fos.write(bytes);
      fos.flush();
      fos.close();
    }
    catch (Exception e)
    {
      AtDebug.debug("Problem is saving CMYK jpeg: " + name);
    }
  }

  public static final boolean writeImage(String name, BufferedImage img,
                                         String format)
  {
    boolean error = false;
    int type = img.getType();
    // The format is matched by substring, so "tiff" also selects TIFF. A format matching none of
    // the three writes nothing and returns false.
    if (format.indexOf("tif") != -1)
    {
      // 32-bit RGB images are passed through ImageConverter.convertToType with type 5, which is
      // BufferedImage.TYPE_3BYTE_BGR, before TIFF output.
      if (type == BufferedImage.TYPE_INT_RGB |
          type == BufferedImage.TYPE_INT_ARGB)
      {
        img = ImageConverter.convertToType(img, 5);
      }
      error = storeWithJai("TIFF", ".tif", ".tiff", name, img, true, false);
    }
    else if (format.indexOf("jpg") != -1)
    {
      error = writeJpeg(name, img, true, false);
    }
    else if (format.indexOf("png") != -1)
    {
      error = storeWithJai("PNG", ".png", ".png", name, img, true, false);
    }

    img = null;

    return error;
  }

  /**
   * Returns true on a write error. With showImage false, the image goes into the cache folder and
   * its format is recorded for loadImage. With showImage true, name itself is the output path.
   * When showImage is false, printImage also copies the file to the R-prefixed name.
   */
  public static final boolean storeImage(String name, BufferedImage img,
                                         boolean showImage, boolean printImage,
                                         String format)
  {
    boolean error = false;
    int type = img.getType();

    // Recreates the cache folder in case it was removed after class setup.
    File dir = new File(tempDir);
    if (!dir.exists())
    {
      dir.mkdirs();
    }

    if (format.indexOf("tif") != -1)
    {
      if (type == BufferedImage.TYPE_INT_RGB |
          type == BufferedImage.TYPE_INT_ARGB)
      {
        img = ImageConverter.convertToType(img, 5);
      }
      if (!showImage)
      {
        // The format must be recorded before the writer runs, because the writer copies this entry
        // to the R-prefixed print name.
        formats.put(name, "tif");
      }
      error = storeWithJai("TIFF", ".tif", ".tiff", name, img, showImage,
                           printImage);
    }
    else if (format.indexOf("jpg") != -1)
    {
      if (!showImage)
      {
        formats.put(name, "jpg");
      }
      error = writeJpeg(name, img, showImage, printImage);
    }
    else if (format.indexOf("png") != -1)
    {
      if (!showImage)
      {
        formats.put(name, "png");
      }
      error = storeWithJai("PNG", ".png", ".png", name, img, showImage,
                           printImage);
    }

    img = null;
    return error;
  }

  public static final String getImageFormat(String name)
  {
    return (String) formats.get(name);
  }

  /**
   * Changing the prefix changes which files later loads, exports and clearCache match, so images
   * stored under the old prefix are no longer found by name.
   */
  public static final void setTempPrefix(String prefix)
  {
    ImageCache.tempPrefix = prefix;

    File dir = new File(tempDir);
    if (!dir.exists())
    {
      dir.mkdirs();
    }
  }

  /**
   * Returns null for names never stored with showImage false. The file path is built from the
   * current tempPrefix, so the prefix must be the one in force when the image was stored.
   */
  public static final BufferedImage loadImage(String name)
  {
    BufferedImage bi = null;
    String format = (String) formats.get(name);

    if (format != null)
    {
      if (format.equals("tif"))
      {
        bi = loadJaiImage(name, ".tif");
      }
      else if (format.equals("jpg"))
      {
        bi = loadJpeg(name);
      }
      else if (format.equals("png"))
      {
        bi = loadJaiImage(name, ".png");
      }
    }

    return bi;
  }

  /**
   * Files in tempDir are deleted only when tempDir is longer than two characters, and only if
   * their names contain tempPrefix, so files under other prefixes in the same folder are kept.
   */
  public static final void clearCache()
  {
    // delete all images in the cache
    if (tempDir.length() > 2)
    {
      File f = new File(tempDir);
      String[] files = f.list();
      if (files != null)
      {
        for (int i = 0; i < files.length; i++)
        {
          if (files[i].toLowerCase().indexOf(tempPrefix) != -1)
          {
            new File(tempDir + files[i]).delete();
          }
        }
      }
    }

    // delete the images in the CMYK image dir
    File dir = new File(cmykDir);
    // Set when a file survives delete. The cmyk folder then cannot be removed, and a debug message
    // is logged.
    boolean leftovers = false;
    if (dir.exists())
    {
      String[] files = dir.list();
      for (int i = 0; i < files.length; i++)
      {
        File file = new File(cmykDir + files[i]);
        file.delete();

        if (file.exists())
        {
          leftovers = true;
        }
      }

      dir.delete();
      dir = null;
      if (leftovers)
      {
        AtDebug.debug("CMYK files not deleted at the end");
      }
    }
  }

  /**
   * Moves each file from cmykDir into newDir by renaming it. A trailing separator is added to
   * newDir, and newDir is created only when there is something to move. A file that renameTo
   * cannot move stays in cmykDir until the next clearCache.
   */
  public static void relocateCmykFiles(String newDir)
  {
    File dir = new File(cmykDir);

    if (dir.exists())
    {
      // make sure the output dir exists
      String[] files = dir.list();
      if (files.length > 0)
      {
        if (!newDir.endsWith(fileSeparator))
        {
          newDir += fileSeparator;
        }
        File f = new File(newDir);
        if (!f.exists())
        {
          f.mkdirs();
        }
        f = null;
      }

      for (int i = 0; i < files.length; i++)
      {
        File file = new File(cmykDir + files[i]);
        file.renameTo(new File(newDir + files[i]));
      }
    }
    dir = null;
  }

  /**
   * Returns true only if both encode attempts fail. For cached images the path is tempDir plus
   * tempPrefix plus name, and .jpg is appended unless the path already ends in .jpg or .jpeg. The
   * print copy gets the same suffix, with R before the name.
   */
  private static final boolean writeJpeg(String name, BufferedImage img,
                                         boolean showImage, boolean printImage)
  {
    boolean error = false;
    boolean wasJpegWritten = false;

    String path = name;
    String printPath = "";

    if (!showImage)
    {
      path = tempDir + tempPrefix + name;
      printPath = tempDir + tempPrefix + "R" + name;
      // Copies the recorded format to the print name so that loadImage can also read the
      // R-prefixed file.
      formats.put("R" + name, formats.get(name));
    }

    if (!path.toLowerCase().endsWith(".jpg"))
    {
      if (!path.toLowerCase().endsWith(".jpeg"))
      {
        path += ".jpg";
        printPath += ".jpg";
      }
    }

    try
    {
      BufferedOutputStream sos = new BufferedOutputStream(new FileOutputStream(new
                                                                       File(path)));
      JPEGCodec.createJPEGEncoder(sos).encode(img);
      sos.close();
      wasJpegWritten = true;
    }
    catch (Exception e)
    {
      AtDebug.debug(e);
    }

    // retry once if the first attempt failed
    if (!wasJpegWritten)
    {
      try
      {
        BufferedOutputStream sos = new BufferedOutputStream(new FileOutputStream(new
            File(path)));
        JPEGCodec.createJPEGEncoder(sos).encode(img);
        sos.close();
      }
      catch (Exception e)
      {
        error = true;
        AtDebug.debug(e);
      }
    }

    // keep a copy under the print name
    if (printImage)
    {
      // The copy runs even when writing failed; any resulting error is only logged by copyFile.
      copyFile(path, printPath);
    }

    return error;
  }

  /**
   * Reads tempDir plus tempPrefix plus name plus the extension through JAI's fileload; returns
   * null if JAI throws.
   */
  private static final BufferedImage loadJaiImage(String name, String type)
  {
    String path = tempDir + tempPrefix + name + type;
    BufferedImage bi = null;

    try
    {
      bi = JAI.create("fileload", path).getAsBufferedImage();
    }
    catch (Exception e)
    {
      AtDebug.debug(e);
    }
    return bi;
  }

  /**
   * Streams the file in 65535-byte blocks. Failures while copying or closing are only logged.
   */
  private static final void copyFile(String path, String newPath)
  {
    BufferedInputStream sis = null;
    BufferedOutputStream sos = null;

    try
    {
      sis = new BufferedInputStream(new FileInputStream(path));
      sos = new BufferedOutputStream(new FileOutputStream(newPath));
      int read = 0;
      byte buffer[] = new byte[65535];
      while ( (read = sis.read(buffer)) != -1)
      {
        sos.write(buffer, 0, read);
      }
    }
    catch (Exception e)
    {
      AtDebug.debug(e);
    }

    try // if this fails, then nothing we can do.
    {
      sos.close();
      sis.close();
    }
    catch (Exception e)
    {
      AtDebug.debug(e);
    }

    sis = null;
    sos = null;
  }

  /**
   * Copies the cached file, tempDir plus tempPrefix plus name, byte for byte to path. name must
   * already include its extension, because none is added here.
   */
  public static final void exportImage(String name, String path)
  {
    BufferedInputStream sis = null;
    BufferedOutputStream sos = null;

    name = tempDir + tempPrefix + name;

    try
    {
      sis = new BufferedInputStream(new FileInputStream(name));
      sos = new BufferedOutputStream(new FileOutputStream(path));
      int read = 0;
      byte buffer[] = new byte[65535];
      while ( (read = sis.read(buffer)) != -1)
      {
        sos.write(buffer, 0, read);
      }
    }
    catch (Exception e)
    {
      AtDebug.debug(e);
    }

    try // if this fails, then nothing we can do.
    {
      sos.close();
      sis.close();
    }
    catch (Exception md)
    {
      AtDebug.debug(md);
    }
  }

  /**
   * When the cached file is missing, returns a blank 100 by 100 RGB image instead of null; a
   * decode failure still returns null.
   */
  private static final BufferedImage loadJpeg(String name)
  {
    BufferedImage bi = null;
    String path = tempDir + tempPrefix + name + ".jpg";

    if (new File(path).exists())
    {
      try
      {
        BufferedInputStream stream = new BufferedInputStream(new FileInputStream(path));
        bi = JPEGCodec.createJPEGDecoder(stream).decodeAsBufferedImage();
        stream.close();
      }
      catch (Exception e)
      {
        AtDebug.debug(e);
      }
    }
    else
    {
      bi = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
    }
    return bi;
  }

  /**
   * ext1 is appended when the path ends in neither ext1 nor ext2, so a name ending in .tiff keeps
   * that suffix. Error is caught as well as Exception, so failures that JAI raises as Errors also
   * set the error flag.
   */
  private static final boolean storeWithJai(String jaiType, String ext1,
                                            String ext2, String name,
                                            BufferedImage img,
                                            boolean showImage,
                                            boolean printImage)
  {
    String path = name;
    String printPath = "";
    boolean error = false;

    if (!showImage)
    {
      path = tempDir + tempPrefix + name;
      printPath = tempDir + tempPrefix + "R" + name;
      formats.put("R" + name, formats.get(name));
    }

    if (!path.toLowerCase().endsWith(ext1))
    {
      if (!path.toLowerCase().endsWith(ext2))
      {
        path += ext1;
        printPath += ext1;
      }
    }

    try
    {
      JAI.create("filestore", img, path, jaiType);
    }
    catch (Exception e)
    {
      AtDebug.debug(e);
      error = true;
    }
    catch (Error e)
    {
      AtDebug.debug(e.getMessage());
      error = true;
    }

    if (printImage)
    {
      copyFile(path, printPath);
    }

    return error;
  }
}
