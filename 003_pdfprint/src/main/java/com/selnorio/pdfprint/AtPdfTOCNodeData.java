package com.selnorio.pdfprint;

import java.awt.Point;

/**
 * An outline (bookmark) item as a tree node holds it: title, page number, destination, the item's
 * reference and the destination point.
 */
public class AtPdfTOCNodeData {

    private String title;
    private String pageNo;
    private String dest;
    private String objectRef;
    private Point point;

    public AtPdfTOCNodeData(String title, String pageNo, String dest, String objectRef, Point point) {
        this.title = title;
        this.pageNo = pageNo;
        this.dest = dest;
        this.objectRef = objectRef;
        this.point = point;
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
