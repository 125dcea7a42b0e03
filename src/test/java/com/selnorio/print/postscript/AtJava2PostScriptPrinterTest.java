package com.selnorio.print.postscript;

import static org.junit.Assert.assertEquals;

import com.selnorio.print.AtAbstractPage;
import com.selnorio.print.AtBook;
import com.selnorio.print.AtGenericPrinter;
import com.selnorio.print.AtPageBreak;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;

public class AtJava2PostScriptPrinterTest {

    @Test
    public void writesOnePostScriptPagePerPage() throws Exception {
        AtBook book = new AtBook();
        book.append("one\n");
        book.append(new AtPageBreak());
        book.append("two\n");
        book.append(new AtPageBreak());
        book.append("three");
        AtGenericPrinter printer = new AtGenericPrinter();
        printer.getPageable(book, 0);
        AtAbstractPage[] pages = printer.toArray();
        assertEquals(3, pages.length);

        InputStream in = new AtJava2PostScriptPrinter().getPostScriptOutput(pages);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        String ps = bytes.toString("ISO-8859-1");
        assertEquals(0, ps.indexOf("%!PS"));
        assertEquals(3, ps.split("\n%%Page:").length - 1);
    }
}
