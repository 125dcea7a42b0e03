/*
 * Renders three generic pages through AtJava2PostScriptPrinter and reads the whole stream as
 * ISO-8859-1, which maps each byte to one character. The output must start with the PostScript
 * header and hold one page comment per page.
 */
package com.selnorio.print.postscript;

import static org.junit.Assert.assertEquals;

import com.selnorio.print.AtAbstractPage;
import com.selnorio.print.AtGenericPrinterTest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;

public class AtJava2PostScriptPrinterTest {

    @Test
    public void writesOnePostScriptPagePerPage() throws Exception {
        AtAbstractPage[] pages = AtGenericPrinterTest.pages("one\n", "two\n", "three");
        assertEquals(3, pages.length);

        InputStream in = new AtJava2PostScriptPrinter().getPostScriptOutput(pages);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        String ps = bytes.toString("ISO-8859-1");
        assertEquals(0, ps.indexOf("%!PS"));
        // Splitting on the page comment gives one more piece than there are comments, hence the
        // minus 1.
        assertEquals(3, ps.split("\n%%Page:").length - 1);
    }
}
