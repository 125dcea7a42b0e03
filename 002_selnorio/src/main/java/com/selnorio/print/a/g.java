package com.selnorio.print.a;

import java.awt.Color;
import java.awt.Shape;
import java.awt.print.PageFormat;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Vector;

/**
 * A PDF page: the content that p draws onto it, and the fonts and images that content uses.
 * The content is in Java2D page coordinates (origin at the top left, y down, in points); the
 * page turns them into PDF space when it is written.
 */
public class g {

    /**
     * When null, the page takes its format from plevel when it is written.
     */
    final PageFormat pageFormat;

    /** The content operators drawn so far */
    private final ByteArrayOutputStream content = new ByteArrayOutputStream();

    /** Fonts (l) and images (r.ImageObject) the content uses */
    private final Vector fonts = new Vector();

    private final Vector images = new Vector();

    /** The clip and fill colour that the content has set last; p compares against them */
    Shape clip;

    Color fill;

    /** Object number of the page, set when it is written */
    private int number;

    public g(PageFormat pageFormat) {
        this.pageFormat = pageFormat;
    }

    /** Returns the object number the page was written under last. */
    public int a() {
        return number;
    }

    /** Appends content operators. */
    void write(String operators) {
        // Uses the default charset, so operators must be plain ASCII; p escapes text strings
        // before they reach here.
        byte[] bytes = operators.getBytes();
        content.write(bytes, 0, bytes.length);
    }

    void use(l font) {
        // contains uses equals, so each font and image is listed once per page.
        if (!fonts.contains(font)) {
            fonts.addElement(font);
        }
    }

    void use(r.ImageObject image) {
        if (!images.contains(image)) {
            images.addElement(image);
        }
    }

    /**
     * Writes the page object and its content stream from the given object number on, and
     * returns how many object numbers it used (2). The fonts and images are written already.
     */
    public int a(r plevel, int offset, h out, boolean compress) throws IOException {
        // Set before writing, so a() returns it once this call has started.
        number = offset;
        PageFormat pf = pageFormat != null ? pageFormat : plevel.pageFormat;
        StringBuffer resources = new StringBuffer("/ProcSet 3 0 R");
        if (fonts.size() > 0) {
            resources.append("\n/Font <<");
            for (int i = 0; i < fonts.size(); ++i) {
                l font = (l) fonts.elementAt(i);
                // The resource name is the base font name, the same name p's Tf operator selects.
                resources.append(" /" + font.baseFont + " " + font.number + " 0 R");
            }
            resources.append(" >>");
        }
        if (images.size() > 0) {
            resources.append("\n/XObject <<");
            for (int i = 0; i < images.size(); ++i) {
                r.ImageObject image = (r.ImageObject) images.elementAt(i);
                resources.append(" /" + image.name + " " + image.number + " 0 R");
            }
            resources.append(" >>");
        }
        // out.a() is the byte position before the page object, which the cross-reference table
        // needs.
        plevel.for_().a(offset, out.a());
        out.a(offset + " 0 obj\n<<\n/Type /Page\n/Parent 2 0 R\n/MediaBox [0 0 " + number(pf.getWidth()) + " "
                + number(pf.getHeight()) + "]\n/Resources <<\n" + resources + "\n>>\n/Contents " + (offset + 1)
                + " 0 R\n>>\nendobj\n");

        // y is turned over once for the whole page; the content saves that state and may
        // restore it to change the clip
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // A height of 842 gives "1 0 0 -1 0 842 cm", putting y = 0 at the top of the PDF page.
        stream.write(("1 0 0 -1 0 " + number(pf.getHeight()) + " cm\nq\n").getBytes());
        content.writeTo(stream);
        stream.write("Q\n".getBytes());
        // The content stream takes the second object number, as /Contents above refers to.
        plevel.writeStream(offset + 1, "", stream.toByteArray(), out, compress);
        return 2;
    }

    /** Formats a number for PDF: plain decimal notation, at most 4 decimals. */
    static String number(double value) {
        // Locale.US keeps '.' as the separator, and %f never uses exponent notation. 1.5 gives
        // "1.5000", then "1.5"; 2.0 gives "2"; -0.00001 gives "-0".
        String s = String.format(Locale.US, "%.4f", value);
        s = s.replaceAll("0+$", "").replaceAll("\\.$", "");
        return s.equals("-0") ? "0" : s;
    }
}
