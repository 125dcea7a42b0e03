/*
 * Runs PdfSdk's split job end to end, and also calls DefaultPdfSplitListener directly. Each
 * end-to-end test calls split once: it writes a ten-page source PDF, sets the job attributes,
 * applies any extra pairs and runs start. assertParts then opens the numbered part files and
 * checks their page text and bookmarks. The direct listener tests build a WebDoc by hand with a
 * page count and per-page content lengths, then read the parts from SPLIT_DOC_LIST, whose values
 * are PointData page spans. PagesFiveAndSix shows that a listener named in DOC_LISTENER can
 * replace that list before the parts are written.
 */
package com.selnorio.pdfsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lowagie.text.pdf.PdfReader;
import com.selnorio.common.data.PointData;
import com.selnorio.common.object.OrderedMap;
import com.selnorio.common.web.WebDoc;
import com.selnorio.pdfsdk.split.DefaultPdfSplitListener;
import com.selnorio.pdfsdk.split.SplitEvent;
import com.selnorio.pdfsdk.split.SplitListener;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 26: split a PDF through PdfSdk. */
public class PdfSdkSplitTest {

    /**
     * Each test gets a fresh folder, so the checks that a part file does not exist can only fail
     * because of the current test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PdfSdk split(String mode, String args, String listener, String... more) throws Exception {
        // newFile fails if the file already exists, so split can run only once per test.
        File source = folder.newFile("source.pdf");
        Files.write(source.toPath(), TestPdfs.pdf("Page", 10, null, null));
        PdfSdk sdk = new PdfSdk();
        sdk.setAttribute(PdfSdk.JOB_TARGET, PdfSdk.SPLIT);
        sdk.setAttribute("DOCUMENT", source);
        sdk.setAttribute(PdfSdk.SPLIT_MODE, mode);
        sdk.setAttribute(PdfSdk.SPLIT_ARGS, args);
        sdk.setAttribute("DOC_LISTENER", listener);
        sdk.setAttribute("OUTPUT_DIRECTORY", folder.getRoot().getPath());
        sdk.setAttribute("NAME_PREFIX", "part_");
        // Extra pairs are set after the defaults, so they override them, as the web test does with
        // DOCUMENT.
        for (int i = 0; i < more.length; i += 2) {
            sdk.setAttribute(more[i], more[i + 1]);
        }
        sdk.start();
        return sdk;
    }

    /** Each part_N.pdf holds the given 1-based pages, with their text and their bookmarks. */
    private void assertParts(int[]... pages) throws Exception {
        for (int i = 0; i < pages.length; i++) {
            // Parts are numbered from 1, in the order the spans are given.
            PdfReader part = new PdfReader(new File(folder.getRoot(), "part_" + (i + 1) + ".pdf").getPath());
            int first = pages[i][0], last = pages[i][1];
            assertEquals(TestPdfs.labels("Page", first, last, ""), TestPdfs.texts(part));
            assertEquals(TestPdfs.labels("Page", first, last, "@#"), TestPdfs.bookmarks(part));
        }
        // The file one past the last expected part must not exist, so any extra part fails the
        // check.
        assertFalse(new File(folder.getRoot(), "part_" + (pages.length + 1) + ".pdf").exists());
    }

    @Test
    public void splitsByPageRange() throws Exception {
        PdfSdk sdk = split(PdfSdk.SPLIT_BY_PAGE_RANGE, "3", null);
        // Ten pages in parts of 3 leave a final part of one page.
        assertParts(new int[] {1, 3}, new int[] {4, 6}, new int[] {7, 9}, new int[] {10, 10});
        assertEquals(4, ((OrderedMap) sdk.getObjectParameter(PdfSdk.SPLIT_DOC_LIST)).size());
    }

    @Test
    public void splitsByBookmark() throws Exception {
        // The bracketed titles differ from the Page labels in case and spacing, yet each is
        // expected to start a part at its page, so 4 and 8 give parts 1-3, 4-7 and 8-10.
        split(PdfSdk.SPLIT_BY_BOOKMARK, "[page 4][ PAGE 8 ]", null);
        assertParts(new int[] {1, 3}, new int[] {4, 7}, new int[] {8, 10});
    }

    @Test
    public void aMatchedBookmarkWithoutANamedDestinationStartsNoPart() {
        WebDoc doc = new WebDoc();
        doc.setAttribute("SPLIT_ARGS", "[Page 2]");
        doc.setAttribute("PAGE_COUNT", 3);
        doc.setAttribute("PAGE_CONTENT_LENGTH", Arrays.asList(1L, 1L, 1L));
        doc.setAttribute("BOOKMARK", Arrays.asList(Collections.singletonMap("Title", "Page 2")));
        OrderedMap parts = new DefaultPdfSplitListener().splitByBookmark(doc);
        // The bookmark has only a title, so it matches but starts no part, and the single part
        // ends at page 3.
        assertEquals(1, parts.size());
        assertEquals(3, ((PointData) parts.getValue(0)).getY());
    }

    @Test
    public void splitsByDataLength() throws Exception {
        split(PdfSdk.SPLIT_BY_DATA_LENGTH, "1 KB", null);
        assertParts(new int[] {1, 2}, new int[] {3, 4}, new int[] {5, 6}, new int[] {7, 8}, new int[] {9, 10});
    }

    @Test
    public void readsTheDocumentFromAWebServerAsTheUserGiven() throws Exception {
        HttpServer server = TestPdfs.serveBehindLogin(TestPdfs.pdf("Page", 10, null, null));
        try {
            // DOCUMENT is overridden with the server URL, and the login goes in URL_AUTH_ID and
            // URL_AUTH_PASSWORD.
            split(PdfSdk.SPLIT_BY_PAGE_RANGE, "5", null, "DOCUMENT",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/doc.pdf",
                    "URL_AUTH_ID", "reader", "URL_AUTH_PASSWORD", "pass");
        } finally {
            // The server stops before the parts are checked, so start must already have read the
            // whole document.
            server.stop(0);
        }
        assertParts(new int[] {1, 5}, new int[] {6, 10});
    }

    /** A listener that asks for pages 5 and 6 only, and notes that the split is done. */
    public static class PagesFiveAndSix implements SplitListener {
        /**
         * Static because the test passes only the class name and holds no instance. It is never
         * cleared, so the order check assumes this listener runs once per JVM.
         */
        static List<String> calls = new ArrayList<>();

        public void beforeSplit(SplitEvent event) {
            WebDoc doc = event.getDocAttributes();
            OrderedMap parts = new OrderedMap();
            // PointData(4, 6) is expected to yield pages 5 and 6, which replaces the three-page
            // parts that the argument 3 would give.
            parts.put(doc.getStringAttribute("OUTPUT_DIRECTORY") + File.separator + "part_1.pdf", new PointData(4, 6));
            doc.setAttribute("SPLIT_DOC_LIST", parts);
            calls.add("before");
        }

        public void afterSplit(SplitEvent event) {
            calls.add("after");
        }
    }

    @Test
    public void usesTheListenerNamedInDocListener() throws Exception {
        split(PdfSdk.SPLIT_BY_PAGE_RANGE, "3", PagesFiveAndSix.class.getName());
        assertParts(new int[] {5, 6});
        assertEquals(Arrays.asList("before", "after"), PagesFiveAndSix.calls);
    }

    @Test
    public void refusesAPageRangeThatIsNoNumber() throws Exception {
        try {
            split(PdfSdk.SPLIT_BY_PAGE_RANGE, "three", null);
            fail();
        } catch (RuntimeException e) {
            assertEquals("Invalid split argument as page size \"three\"", e.getMessage());
        }
        // The bad argument is refused before any part file is written.
        assertFalse(new File(folder.getRoot(), "part_1.pdf").exists());
    }

    @Test
    public void readsTheSizeAndItsUnitFromTheDataLengthArgument() {
        WebDoc doc = new WebDoc();
        doc.setAttribute("SPLIT_MODE", "split_by_data_length");
        doc.setAttribute("PAGE_COUNT", 3);
        // With limit 1kb: page 1 alone is 600, but 600 plus 500 exceeds it, so part 1 ends at page
        // 1. Then 500 plus 300 fits, so part 2 ends at page 3.
        doc.setAttribute("PAGE_CONTENT_LENGTH", Arrays.asList(600L, 500L, 300L));
        doc.setAttribute("SPLIT_ARGS", "1kb");
        new DefaultPdfSplitListener().beforeSplit(new SplitEvent(doc));
        OrderedMap parts = (OrderedMap) doc.getAttribute("SPLIT_DOC_LIST");
        assertEquals(2, parts.size());
        assertEquals(1, ((PointData) parts.getValue(0)).getY());
        assertEquals(3, ((PointData) parts.getValue(1)).getY());
        // No NAME_PREFIX is set, and the part names end in split_N.pdf.
        assertTrue(((String) parts.getKey(1)).endsWith("split_2.pdf"));

        // An unknown unit is refused, with the argument quoted in the message.
        doc.setAttribute("SPLIT_ARGS", "1 XB");
        try {
            new DefaultPdfSplitListener().beforeSplit(new SplitEvent(doc));
            fail();
        } catch (RuntimeException e) {
            assertEquals("Invalid size parameter for doc split \"1 XB\"", e.getMessage());
        }
    }
}
