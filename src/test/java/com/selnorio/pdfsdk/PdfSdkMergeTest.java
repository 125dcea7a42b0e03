/*
 * Runs PdfSdk merge jobs set up through attributes and checks the PDF each one writes to an output
 * stream. The helper merge puts two of the inputs in a temporary folder and hands the SDK a list
 * that mixes a File, raw bytes and a path. It then sets the password list and any extra
 * attributes, calls start, and reads the result back with PdfReader. The tests compare page texts,
 * bookmarks, form fields and content operators with the nine pages Alpha 1 to Gamma 4, and check
 * the errors for a wrong password list or job target.
 */
package com.selnorio.pdfsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lowagie.text.exceptions.BadPasswordException;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 27: merge PDFs through PdfSdk. */
public class PdfSdkMergeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Merges Alpha (3 pages, a form field, from a File), Beta (2 pages, user password "secret"), Gamma (4 pages, from a path). */
    private PdfReader merge(String password, String... more) throws Exception {
        File alpha = folder.newFile();
        Files.write(alpha.toPath(), TestPdfs.pdf("Alpha", 3, null, "name"));
        File gamma = folder.newFile();
        Files.write(gamma.toPath(), TestPdfs.pdf("Gamma", 4, null, null));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PdfSdk sdk = new PdfSdk();
        sdk.setAttribute(PdfSdk.JOB_TARGET, "merge");
        sdk.setAttribute("DOC_LIST", Arrays.asList(alpha, TestPdfs.pdf("Beta", 2, "secret", null), gamma.getPath()));
        sdk.setAttribute("PASSWORD", password);
        sdk.setAttribute("OUTPUT_STREAM", out);
        // The extra arguments are name-value pairs read two at a time and set after the defaults;
        // an odd count makes more[i + 1] throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < more.length; i += 2) {
            sdk.setAttribute(more[i], more[i + 1]);
        }
        sdk.start();
        return new PdfReader(out.toByteArray());
    }

    /**
     * The nine expected page texts in merge order; the empty suffix leaves each label unchanged.
     */
    private static final List<String> PAGES = new ArrayList<>();
    static {
        PAGES.addAll(TestPdfs.labels("Alpha", 1, 3, ""));
        PAGES.addAll(TestPdfs.labels("Beta", 1, 2, ""));
        PAGES.addAll(TestPdfs.labels("Gamma", 1, 4, ""));
    }

    @Test
    public void mergesPagesBookmarksAndFormFields() throws Exception {
        // Each bracket group is one document's password, in list order: none for Alpha, secret for
        // Beta and none for Gamma.
        PdfReader merged = merge("[][secret][]");
        assertEquals(PAGES, TestPdfs.texts(merged));
        List<String> bookmarks = new ArrayList<>();
        // Each bookmark must point at its page's place in the merged file, so Beta 1, the fourth
        // page, is expected as Beta 1@4.
        for (int i = 0; i < PAGES.size(); i++) {
            bookmarks.add(PAGES.get(i) + "@" + (i + 1));
        }
        assertEquals(bookmarks, TestPdfs.bookmarks(merged));
        assertTrue(merged.getAcroFields().getFields().containsKey("name"));
    }

    @Test
    public void paginateWritesTheNumberOnEveryPage() throws Exception {
        // In the format, {0} is the page and {1} the total, so page 4 must read - 4 of 9 -; only
        // two bracket groups are given, and Gamma, which has no password, still merges.
        List<String> texts = TestPdfs.texts(merge("[][secret]", "PAGINATE", "true", "PAGINATION_FORMAT", "- {0} of {1} -"));
        for (int i = 0; i < 9; i++) {
            assertTrue(texts.get(i), texts.get(i).contains("- " + (i + 1) + " of 9 -"));
        }
        // The flag is given in capitals with no format set, and the fourth page is then expected
        // to carry 4/9.
        texts = TestPdfs.texts(merge("[][secret]", "PAGINATE", "TRUE"));
        assertTrue(texts.get(3), texts.get(3).contains("4/9"));
    }

    /** A page turned a quarter by /Rotate: its content is turned back onto the numbered page, not cut off. */
    @Test
    public void paginateKeepsATurnedPageWhole() throws Exception {
        PdfReader source = new PdfReader(TestPdfs.pdf("Turned", 1, null, null));
        // Setting /Rotate to 90 on the only page and stamping it to a file gives a source whose
        // page is turned a quarter.
        source.getPageN(1).put(PdfName.ROTATE, new PdfNumber(90));
        File turned = folder.newFile();
        new PdfStamper(source, Files.newOutputStream(turned.toPath())).close();
        PdfReader merged = merge(null, "DOC_LIST", turned.getPath(), "PAGINATE", "true");
        String content = new String(merged.getPageContent(1), StandardCharsets.ISO_8859_1);
        // The cm operator sets a matrix whose 0 -1 1 0 part is a quarter turn, so finding it shows
        // the content was placed rotated.
        assertTrue(content, content.contains("0 -1 1 0 0 595 cm"));
    }

    /** PDF y grows upwards: bottom locations print near y 0, top ones near the page height. */
    @Test
    public void pageNumbersPrintAtTheEdgeTheirLocationNames() throws Exception {
        String[] locations = { "3", "5" };
        for (int i = 0; i < locations.length; i++) {
            PdfReader merged = merge("[][secret]", "PAGINATE", "true", "PAGINATION_LOCATION", locations[i]);
            String content = new String(merged.getPageContent(1), StandardCharsets.ISO_8859_1);
            // The number just before Tm is the last operand of the text matrix, the y position, of
            // the string (1/9) on page 1.
            Matcher number = Pattern.compile("([-\\d.]+) Tm\\s*\\(1/9\\)").matcher(content);
            assertTrue(content, number.find());
            float y = Float.parseFloat(number.group(1));
            float height = merged.getPageSize(1).getHeight();
            // Location 3 must print within 20 of the bottom of the page and location 5 within 20
            // of the top.
            assertTrue(locations[i] + ": " + y, i == 0 ? y < 20 : y > height - 20);
        }
    }

    @Test
    public void readsTheDocumentsFromAWebServerAsTheUserGiven() throws Exception {
        HttpServer server = TestPdfs.serveBehindLogin(TestPdfs.pdf("Gamma", 4, null, null));
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/doc.pdf";
        try {
            // The same URL is given twice in brackets with the login reader/pass, so four Gamma
            // pages fetched twice make 8.
            PdfReader merged = merge(null, "DOC_LIST", "[" + url + "][" + url + "]", "URL_AUTH_ID", "reader", "URL_AUTH_PASSWORD", "pass");
            assertEquals(8, merged.getNumberOfPages());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void passwordListGivesEachDocumentItsBracketGroupInOrder() throws Exception {
        try {
            // Here secret goes to Alpha and the empty group to Beta, so opening Beta must fail
            // with a BadPasswordException as the cause.
            merge("[secret][][]");
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof BadPasswordException);
        }
    }

    @Test
    public void refusesAnUnknownOrMissingJobTarget() {
        PdfSdk sdk = new PdfSdk();
        try {
            sdk.start();
            fail();
        } catch (RuntimeException e) {
            assertEquals("Must set a job target", e.getMessage());
        }
        sdk.setAttribute(PdfSdk.JOB_TARGET, PdfSdk.EXTRACT);
        try {
            sdk.start();
            fail();
        } catch (RuntimeException e) {
            assertEquals("Unknown job target: EXTRACT", e.getMessage());
        }
    }
}
