package com.selnorio.pdfprint.function;

import com.selnorio.pdfprint.objects.StringIntMap;

/**
 * Page object reference ("12 0 R") to page number, filled while the page tree is read.
 */
public class PageObjectIndex extends StringIntMap {

    public void addPage(String ref, int page) {
        put(ref, page);
    }

    /** The page number, or -1 for a reference that is not a page. */
    public int getPageNumber(String ref) {
        return get(ref);
    }

    public void clean() {
        // Once emptied, every reference reads as not a page.
        values.clear();
    }
}
