package com.selnorio.print.a;

import java.awt.Font;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.swing.ImageIcon;

/**
 * The state of one PDF document while it is made: the fonts and images the pages use, the
 * byte offset of every object written, and the Flate level its streams are compressed with.
 */
public class r {

    /** Flate compression level of the streams (0-9) */
    final int level;

    /** Page format of the document; a page without its own format takes this one */
    final PageFormat pageFormat;

    private final FontTable fonts = new FontTable();

    private final ObjectList objects = new ObjectList();

    private final CrossReferenceTable xref = new CrossReferenceTable();

    public r(int level, PageFormat pageFormat) {
        this.level = level;
        this.pageFormat = pageFormat;
    }

    /** Returns the fonts of the document. */
    public FontTable if_() {
        return fonts;
    }

    /** Returns the objects the pages share (the images). */
    public ObjectList do_() {
        return objects;
    }

    /** Returns the cross-reference table. */
    public CrossReferenceTable for_() {
        return xref;
    }

    /**
     * Writes a stream object under the given number: its dictionary entries, then the data,
     * Flate compressed when asked.
     */
    void writeStream(int number, String entries, byte[] data, h out, boolean compress) throws IOException {
        if (compress) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DeflaterOutputStream deflater = new DeflaterOutputStream(bytes, new Deflater(level));
            deflater.write(data);
            deflater.close();
            data = bytes.toByteArray();
        }
        xref.a(number, out.a());
        out.a(number + " 0 obj\n<<\n" + entries + "/Length " + data.length + "\n"
                + (compress ? "/Filter /FlateDecode\n" : "") + ">>\nstream\n");
        out.write(data);
        out.a("\nendstream\nendobj\n");
    }

    /** The fonts used, one for each base font name. */
    public static class FontTable {

        private final Vector fonts = new Vector();

        /** Returns the fonts, as l. */
        public Vector if_() {
            return fonts;
        }

        /** Returns the font resource for a Java font, adding it when it is new. */
        l font(Font font) {
            String name = l.baseFontName(font);
            for (int i = 0; i < fonts.size(); ++i) {
                l f = (l) fonts.elementAt(i);
                if (f.baseFont.equals(name)) {
                    return f;
                }
            }
            l f = new l(name);
            fonts.addElement(f);
            return f;
        }
    }

    /** The images drawn, each written once however many times it is drawn. */
    public static class ObjectList {

        private final Vector items = new Vector();

        /** Returns the number of objects. */
        public int a() {
            return items.size();
        }

        /** Returns an object. */
        public ImageObject a(int index) {
            return (ImageObject) items.elementAt(index);
        }

        /** Returns the image object for an image, adding it when it is new; null for an empty image. */
        ImageObject image(Image image) {
            for (int i = 0; i < items.size(); ++i) {
                ImageObject item = (ImageObject) items.elementAt(i);
                if (item.image == image) {
                    return item;
                }
            }
            ImageObject item = ImageObject.create(image, "Im" + (items.size() + 1));
            if (item != null) {
                items.addElement(item);
            }
            return item;
        }
    }

    /** An RGB image XObject, with a soft mask when the image has transparent pixels. */
    public static class ImageObject {

        final Image image;

        final String name;

        final int width;

        final int height;

        final byte[] rgb;

        final byte[] alpha;

        /** Object number, set when it is written */
        int number;

        private ImageObject(Image image, String name, int width, int height, byte[] rgb, byte[] alpha) {
            this.image = image;
            this.name = name;
            this.width = width;
            this.height = height;
            this.rgb = rgb;
            this.alpha = alpha;
        }

        /** Reads the pixels of an image, loading it first if it is not loaded yet. */
        static ImageObject create(Image image, String name) {
            BufferedImage buffered;
            if (image instanceof BufferedImage) {
                buffered = (BufferedImage) image;
            }
            else {
                Image loaded = new ImageIcon(image).getImage();
                int w = loaded.getWidth(null);
                int h = loaded.getHeight(null);
                if (w <= 0 || h <= 0) {
                    return null;
                }
                buffered = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
                buffered.getGraphics().drawImage(loaded, 0, 0, null);
            }
            int w = buffered.getWidth();
            int h = buffered.getHeight();
            int[] pixels = buffered.getRGB(0, 0, w, h, null, 0, w);
            byte[] rgb = new byte[pixels.length * 3];
            byte[] alpha = new byte[pixels.length];
            boolean transparent = false;
            for (int i = 0; i < pixels.length; ++i) {
                int pixel = pixels[i];
                rgb[3 * i] = (byte) (pixel >> 16);
                rgb[3 * i + 1] = (byte) (pixel >> 8);
                rgb[3 * i + 2] = (byte) pixel;
                alpha[i] = (byte) (pixel >>> 24);
                transparent |= (pixel >>> 24) != 255;
            }
            return new ImageObject(image, name, w, h, rgb, transparent ? alpha : null);
        }

        /**
         * Writes the image (and its mask) from the given object number on, and returns how many
         * object numbers it used.
         */
        public int a(int offset, r plevel, h out, boolean compress) throws IOException {
            number = offset;
            String entries = "/Type /XObject\n/Subtype /Image\n/Width " + width + "\n/Height " + height
                    + "\n/BitsPerComponent 8\n";
            plevel.writeStream(offset, entries + "/ColorSpace /DeviceRGB\n"
                    + (alpha != null ? "/SMask " + (offset + 1) + " 0 R\n" : ""), rgb, out, compress);
            if (alpha == null) {
                return 1;
            }
            plevel.writeStream(offset + 1, entries + "/ColorSpace /DeviceGray\n", alpha, out, compress);
            return 2;
        }
    }

    /** The byte offset of each object, by object number, written out as the xref section. */
    public static class CrossReferenceTable {

        private final Vector offsets = new Vector();

        /** Records the byte offset of an object. */
        public void a(int number, long offset) {
            if (offsets.size() <= number) {
                offsets.setSize(number + 1);
            }
            offsets.setElementAt(Long.valueOf(offset), number);
        }

        /** Returns the highest object number recorded. */
        public int a() {
            return Math.max(offsets.size() - 1, 0);
        }

        /** Writes the xref section and returns its byte offset. */
        public long a(h out) throws IOException {
            long start = out.a();
            StringBuffer sb = new StringBuffer();
            sb.append("xref\n0 " + (a() + 1) + "\n");
            sb.append("0000000000 65535 f \n");
            for (int i = 1; i <= a(); ++i) {
                Long offset = (Long) offsets.elementAt(i);
                if (offset == null) {
                    sb.append("0000000000 00000 f \n");
                }
                else {
                    String digits = String.valueOf(offset.longValue());
                    sb.append("0000000000".substring(digits.length()) + digits + " 00000 n \n");
                }
            }
            out.a(sb.toString());
            return start;
        }
    }
}
