/*
 * Checks two reader behaviours on PDFs made by AtPdfStreamPrinterTest's helpers. Loading intact
 * bytes leaves the repaired flag clear, while the same bytes with shifted offsets set it without
 * marking any page damaged. With the user password set, the first page's content stream reads back
 * as plain text under both 128-bit RC4 and AES encryption. Every load uses a new reader.
 */
package com.selnorio.pdfprint.objects;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.pdf.PdfWriter;
import com.selnorio.pdfprint.AtPdfStreamPrinterTest;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;

/** The reader's rules under the pages and bookmarks that AtPdfStreamPrinterTest reads through it. */
public class PdfDictionaryTest {

    @Test
    public void flagsATableRebuiltFromWrongOffsets() throws Throwable {
        PdfDictionary reader = new PdfDictionary();
        reader.loadBytes(AtPdfStreamPrinterTest.makePdf(false, 0));
        assertFalse(reader.isRepaired());
        reader = new PdfDictionary();
        // The same bytes as above pass through shiftOffsets, so the offsets are the only
        // difference between the two loads.
        reader.loadBytes(AtPdfStreamPrinterTest.shiftOffsets(AtPdfStreamPrinterTest.makePdf(false, 0)));
        assertTrue(reader.isRepaired());
        assertFalse(reader.hasDamagedPages());
    }

    @Test
    public void decryptsStreamsWithTheUserPassword() throws Throwable {
        int[] encryptions = {PdfWriter.STANDARD_ENCRYPTION_128, PdfWriter.ENCRYPTION_AES_128};
        for (int i = 0; i < encryptions.length; i++) {
            PdfDictionary reader = new PdfDictionary();
            reader.loadBytes(AtPdfStreamPrinterTest.makePdf(false, encryptions[i]));
            // The password is set after loadBytes and before the first readObject, so every read
            // after it is decrypted.
            reader.setUserPassword("user");
            Map catalog = reader.readObject(reader.getCatalogId(), false, null);
            Map pages = reader.readObject((String) catalog.get("Pages"), false, null);
            // Kids is cut at the first " R" to get the reference of the first page.
            String firstPage = AtPdfReadUtil.removeArrayDeleminators((String) pages.get("Kids")).split(" R")[0] + " R";
            String content = (String) reader.readObject(firstPage, false, null).get("Contents");
            // The decoded, decrypted content must contain the show operator for the first page's
            // text.
            assertTrue(new String(reader.readStream(content), StandardCharsets.ISO_8859_1).contains("(first page)Tj"));
        }
    }
}
