package com.selnorio.pdfprint.function;

import java.util.Hashtable;

/**
 * Objects kept while pages are read; flush drops them.
 */
public class PdfObjectCache extends Hashtable {

    public void flush() {
        clear();
    }
}
