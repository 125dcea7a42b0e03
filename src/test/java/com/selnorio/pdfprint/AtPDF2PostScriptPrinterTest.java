/*
 * Converts the two pages of AtPdfConverterTest's PDF to PostScript and counts the "%%Page: "
 * comments. Splitting on the marker gives one more piece than there are markers, so 2 means two
 * pages.
 */
package com.selnorio.pdfprint;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class AtPDF2PostScriptPrinterTest {

    @Test
    public void writesOnePostScriptPagePerPdfPage() throws Exception {
        AtStreamPdfPage[] pages = AtPdfConverterTest.pages(new AtPdfStreamPrinter().getPageable(AtPdfConverterTest.makePdf()));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new AtPDF2PostScriptPrinter().saveAsPostScriptOutput(pages, out);
        String postScript = out.toString("ISO-8859-1");
        assertEquals(2, postScript.split("%%Page: ").length - 1);
    }
}
