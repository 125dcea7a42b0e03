package com.selnorio.pdfprint.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfAction;
import com.lowagie.text.pdf.PdfDestination;
import com.lowagie.text.pdf.PdfOutline;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PdfDictionaryTest {

    private static final String[] BOXES = {"[0 0 595 842]", "[0 0 612 792]", "[0 0 300 400]"};

    /** Three pages of different sizes with bookmarks; encryption 0 for none. */
    private static byte[] makePdf(boolean fullCompression, int encryption) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document(PageSize.A4);
        PdfWriter writer = PdfWriter.getInstance(document, out);
        if (fullCompression) writer.setFullCompression();
        if (encryption != 0) writer.setEncryption("user".getBytes(), "owner".getBytes(), PdfWriter.ALLOW_PRINTING, encryption);
        document.addTitle("Report");
        document.open();
        document.add(new Paragraph("first page"));
        PdfOutline root = writer.getDirectContent().getRootOutline();
        PdfOutline chapter = new PdfOutline(root, new PdfDestination(PdfDestination.XYZ, 72, 700, 0), "Chapter 1");
        document.setPageSize(PageSize.LETTER);
        document.newPage();
        document.add(new Paragraph("second page"));
        new PdfOutline(chapter, new PdfDestination(PdfDestination.FIT), "Section \u03a9");
        document.setPageSize(new Rectangle(300, 400));
        document.newPage();
        document.add(new Paragraph("third page"));
        new PdfOutline(root, PdfAction.gotoLocalPage(3, new PdfDestination(PdfDestination.FIT), writer), "Chapter 2");
        document.close();
        return out.toByteArray();
    }

    /** Walks the page tree as PdfDocument does, collecting each page's MediaBox. */
    private static void readPages(PdfDictionary reader, String ref, List boxes, StringIntMap pageIndex) {
        Map node = reader.readObject(ref, false, null);
        if ("/Pages".equals(node.get("Type"))) {
            StringTokenizer kids = new StringTokenizer(AtPdfReadUtil.removeArrayDeleminators(reader.resolve((String) node.get("Kids"))), "R");
            while (kids.hasMoreTokens()) readPages(reader, kids.nextToken().trim() + " R", boxes, pageIndex);
        } else {
            boxes.add(reader.resolve((String) node.get("MediaBox")));
            pageIndex.put(ref, boxes.size());
        }
    }

    /** Checks the pages and the bookmarks of a PDF made by makePdf. */
    private static void assertDocument(PdfDictionary reader) throws Exception {
        List boxes = new ArrayList();
        StringIntMap pageIndex = new StringIntMap();
        Map catalog = reader.readObject(reader.getCatalogId(), false, null);
        readPages(reader, (String) catalog.get("Pages"), boxes, pageIndex);
        assertEquals(java.util.Arrays.asList(BOXES), boxes);

        OutlineDocumentBuilder builder = new OutlineDocumentBuilder(boxes.size());
        builder.parse(catalog.get("Outlines"), reader, pageIndex);
        Node outline = builder.getDocument().getFirstChild();
        Element first = (Element) outline.getFirstChild();
        assertEquals("Chapter 1", first.getAttribute("title"));
        assertEquals("1", first.getAttribute("page"));
        assertTrue(first.getAttribute("Dest").endsWith(" R /XYZ 72 700 0]"));
        Element section = (Element) first.getFirstChild();
        assertEquals("Section \u03a9", section.getAttribute("title"));
        assertEquals("2", section.getAttribute("page"));
        Element second = (Element) first.getNextSibling();
        assertEquals("Chapter 2", second.getAttribute("title"));
        assertEquals("3", second.getAttribute("page"));
    }

    @Test
    public void readsPagesAndBookmarksFromAFile() throws Throwable {
        File file = File.createTempFile("reader", ".pdf");
        file.deleteOnExit();
        Files.write(file.toPath(), makePdf(false, 0));
        PdfDictionary reader = new PdfDictionary();
        reader.loadFile(file);
        assertEquals("1.4", reader.getVersion());
        assertFalse(reader.isEncrypted());
        assertFalse(reader.isRepaired());
        assertDocument(reader);
        reader.close();
    }

    @Test
    public void readsCrossReferenceAndObjectStreams() throws Throwable {
        byte[] pdf = makePdf(true, 0);
        assertTrue(new String(pdf, StandardCharsets.ISO_8859_1).contains("/ObjStm"));
        PdfDictionary reader = new PdfDictionary();
        reader.loadBytes(pdf);
        assertEquals("1.5", reader.getVersion());
        assertFalse(reader.isRepaired());
        assertDocument(reader);
    }

    @Test
    public void rebuildsTheTableWhenOffsetsAreWrong() throws Throwable {
        Matcher entry = Pattern.compile("(\\d{10}) (\\d{5}) n").matcher(new String(makePdf(false, 0), StandardCharsets.ISO_8859_1));
        StringBuffer damaged = new StringBuffer();
        while (entry.find()) {
            entry.appendReplacement(damaged, String.format("%010d %s n", Long.parseLong(entry.group(1)) + 7, entry.group(2)));
        }
        entry.appendTail(damaged);
        PdfDictionary reader = new PdfDictionary();
        reader.loadBytes(damaged.toString().getBytes(StandardCharsets.ISO_8859_1));
        assertTrue(reader.isRepaired());
        assertDocument(reader);
        assertFalse(reader.hasDamagedPages());
    }

    @Test
    public void opensEncryptedDocumentsOnlyWithAPassword() throws Throwable {
        int[] encryptions = {PdfWriter.STANDARD_ENCRYPTION_128, PdfWriter.ENCRYPTION_AES_128};
        for (int i = 0; i < encryptions.length; i++) {
            byte[] pdf = makePdf(false, encryptions[i]);
            PdfDictionary reader = new PdfDictionary();
            reader.loadBytes(pdf);
            assertTrue(reader.isEncrypted());
            reader.setUserPassword("wrong");
            assertTrue(reader.isEncrypted());
            reader.setUserPassword("user");
            assertFalse(reader.isEncrypted());
            assertDocument(reader);
            Map catalog = reader.readObject(reader.getCatalogId(), false, null);
            Map pages = reader.readObject((String) catalog.get("Pages"), false, null);
            String firstPage = AtPdfReadUtil.removeArrayDeleminators((String) pages.get("Kids")).split(" R")[0] + " R";
            String content = (String) reader.readObject(firstPage, false, null).get("Contents");
            assertTrue(new String(reader.readStream(content), StandardCharsets.ISO_8859_1).contains("(first page)Tj"));

            PdfDictionary owner = new PdfDictionary();
            owner.loadBytes(pdf);
            owner.setUserPassword("owner");
            assertFalse(owner.isEncrypted());
        }
    }
}
