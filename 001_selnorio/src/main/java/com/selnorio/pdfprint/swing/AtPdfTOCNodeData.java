package com.selnorio.pdfprint.swing;

import java.awt.Point;

/**
 * The outline node under this version's package name: the same class as
 * com.selnorio.pdfprint.AtPdfTOCNodeData.
 */
public class AtPdfTOCNodeData extends com.selnorio.pdfprint.AtPdfTOCNodeData {

    public AtPdfTOCNodeData(String title, String pageNo, String dest, String objectRef, Point point) {
        super(title, pageNo, dest, objectRef, point);
    }
}
