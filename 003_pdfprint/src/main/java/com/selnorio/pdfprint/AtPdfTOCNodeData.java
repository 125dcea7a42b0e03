package com.selnorio.pdfprint;

import java.awt.Point;

/**
 * An outline (bookmark) item as a tree node holds it: title and page number. The destination, the
 * item's reference and the destination point that callers pass are not read by anything.
 */
public class AtPdfTOCNodeData {

    private String title;
    /**
     * Kept as the text given, not parsed as a number.
     */
    private String pageNo;

    /**
     * Only title and pageNo are kept, and either may be null.
     */
    public AtPdfTOCNodeData(String title, String pageNo, String dest, String objectRef, Point point) {
        this.title = title;
        this.pageNo = pageNo;
    }

    public String getTitle() {
        return title;
    }

    public String getPageNo() {
        return pageNo;
    }

    /** The title, as a tree shows its nodes. */
    public String toString() {
        return title;
    }
}
