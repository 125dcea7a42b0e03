package com.selnorio.pdfsdk;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfAction;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfDestination;
import com.lowagie.text.pdf.PdfOutline;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.SimpleBookmark;
import com.lowagie.text.pdf.TextField;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Makes the PDFs the SDK tests run on, and reads back what the SDK wrote. */
class TestPdfs {

    /** A started web server on this machine that gives pdf at /doc.pdf to the login reader/pass only. */
    static HttpServer serveBehindLogin(byte[] pdf) throws Exception {
        // Port 0 takes any free port, and the server listens on the loopback address only.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/doc.pdf", exchange -> {
            // The length is known beforehand, so the body goes out with a fixed Content-Length.
            exchange.sendResponseHeaders(200, pdf.length);
            exchange.getResponseBody().write(pdf);
            exchange.close();
        }).setAuthenticator(new BasicAuthenticator("docs") {
            public boolean checkCredentials(String user, String password) {
                return user.equals("reader") && password.equals("pass");
            }
        });
        server.start();
        return server;
    }

    /**
     * A PDF whose page n shows "label n" and has a bookmark of that title to the named
     * destination "pn"; each page holds about 450 bytes of content. A password opens it as user
     * and as owner: iText 2.1.7 copies pages only from a PDF opened with its owner password.
     */
    static byte[] pdf(String label, int pages, String userPassword, String fieldName) throws Exception {
        Document document = new Document();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PdfWriter writer = PdfWriter.getInstance(document, out);
        if (userPassword != null) {
            writer.setEncryption(userPassword.getBytes(), userPassword.getBytes(), PdfWriter.ALLOW_PRINTING,
                    PdfWriter.STANDARD_ENCRYPTION_128);
        }
        document.open();
        PdfContentByte cb = writer.getDirectContent();
        BaseFont font = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, false);
        for (int n = 1; n <= pages; n++) {
            // document.open already starts page 1, so a new page is needed only from page 2 on.
            if (n > 1) {
                document.newPage();
            }
            cb.beginText();
            cb.setFontAndSize(font, 12);
            cb.showTextAligned(Element.ALIGN_LEFT, label + " " + n, 72, 700, 0);
            cb.endText();
            // The spaces pad each page's content so the data-length split sees a known size per
            // page.
            cb.setLiteral(" ".repeat(400));
            // The destination is bound to the current page, so the bookmark made next opens page
            // n.
            cb.localDestination("p" + n, new PdfDestination(PdfDestination.FIT));
            new PdfOutline(cb.getRootOutline(), PdfAction.gotoLocalPage("p" + n, false), label + " " + n);
            // The form field sits on page 1 only.
            if (n == 1 && fieldName != null) {
                writer.addAnnotation(new TextField(writer, new Rectangle(72, 600, 272, 630), fieldName).getTextField());
            }
        }
        document.close();
        return out.toByteArray();
    }

    /** The text of each page, trimmed. */
    static List<String> texts(PdfReader reader) throws Exception {
        List<String> texts = new ArrayList<>();
        for (int n = 1; n <= reader.getNumberOfPages(); n++) {
            texts.add(new PdfTextExtractor(reader).getTextFromPage(n).trim());
        }
        return texts;
    }

    /** The top bookmarks as "title@page". */
    static List<String> bookmarks(PdfReader reader) {
        List<String> result = new ArrayList<>();
        List marks = SimpleBookmark.getBookmark(reader);
        // getBookmark returns null for a file without outlines, which gives an empty list.
        for (int i = 0; marks != null && i < marks.size(); i++) {
            Map mark = (Map) marks.get(i);
            // The "Page" value begins with the page number and a space, and only that first token
            // is kept.
            result.add(mark.get("Title") + "@" + ((String) mark.get("Page")).split(" ")[0]);
        }
        return result;
    }

    /** "label from" .. "label to", each with the given suffix. */
    static List<String> labels(String label, int from, int to, String suffix) {
        List<String> result = new ArrayList<>();
        for (int n = from; n <= to; n++) {
            // "#" becomes the 1-based position in the run: labels("Page", 4, 6, "@#") gives "Page
            // 4@1", "Page 5@2" and "Page 6@3".
            result.add(label + " " + n + suffix.replace("#", String.valueOf(n - from + 1)));
        }
        return result;
    }
}
