/*
 * A static facade for PDF printing, outline, font-token, text, matrix and sorting utilities.
 * Nearly every method builds a fresh PdfPrintHelper, hands its arguments over unchanged and
 * returns that helper's result. No state is kept in this class or shared between calls, so the
 * methods can be called in any order. Only getInteger and show do their work here: the first
 * parses a leading integer from text, the second writes a 3x3 matrix to the debug log.
 */
package com.selnorio.pdfprint.objects;

import com.selnorio.pdfprint.AtPdfMediaBox;
import com.selnorio.pdfprint.AtStreamPdfPage;
import com.selnorio.utils.AtDebug;

import java.awt.geom.Rectangle2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;

import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.Document;

/**
 * Static helpers for reading and printing PDF documents.
 */
public class AtPdfReadUtil {

    // ---------------------------------------------------------------
    //  Page format
    // ---------------------------------------------------------------

    /**
     * Convert Rectangle2D to PageFormat.
     */
    public static PageFormat createOutputPageFormat(Rectangle2D.Float visibleBox, double imageable) {
        // A new helper is created on each call and dropped afterwards, so nothing about the box or
        // the imageable value is remembered for later calls.
        return new PdfPrintHelper().createPageFormat(visibleBox, imageable);
    }

    // ---------------------------------------------------------------
    //  Book creation
    // ---------------------------------------------------------------

    /**
     * Build a printable Book from an array of stream pages.
     */
    public static final Book createPageableFromPdfPages(int[] pageSelection, AtStreamPdfPage[] pages,
                                                        PageFormat pageFormat, boolean averageDouble) {
        // Selection, page array, format and flag are passed straight through; no check is made
        // here that the selection indexes fit the page array.
        return new PdfPrintHelper().buildBook(pageSelection, pages, pageFormat, averageDouble);
    }

    /**
     * Expand a printable Book into the requested number of collated copies.
     */
    public static final Book createCollatedCopiesForPrint(Book basePageable, boolean isCollated, int copies) {
        // The copy count is not checked here, so zero or a negative count reaches the helper as
        // given.
        return new PdfPrintHelper().replicateBook(basePageable, isCollated, copies);
    }

    // ---------------------------------------------------------------
    //  Outline / bookmarks
    // ---------------------------------------------------------------

    public static final DefaultMutableTreeNode getBookmarkView(final Document document) {
        return new PdfPrintHelper().buildTocTree(document);
    }

    // ---------------------------------------------------------------
    //  Geometry
    // ---------------------------------------------------------------

    /**
     * Compute the printable area of the given media box.
     */
    public static final Rectangle2D.Float getPrintableArea(AtPdfMediaBox mediaBox) {
        return new PdfPrintHelper().computeVisibleBox(mediaBox);
    }

    // ---------------------------------------------------------------
    //  Numeric / string helpers
    // ---------------------------------------------------------------

    public static final int getInteger(String str) {
        // Everything from the first '.' onward is cut off, but only when the dot is not the first
        // character: "12.7" becomes "12" and yields 12, and "-3.9" becomes "-3" and yields -3. By
        // contrast, ".5" keeps its dot and fails to parse.
        int intVal = str.indexOf(".");
        if (intVal > 0) {
            str = str.substring(0, intVal);
        }
        int value = 0;
        // Empty input and any text Integer.parseInt rejects, such as ".5", "abc" or a value above
        // Integer.MAX_VALUE, return 0 after the exception is logged; a null argument already
        // throws at indexOf.
        if (str.length() > 0) {
            try {
                value = Integer.parseInt(str);
            } catch (Exception e) {
                AtDebug.debug(e);
            }
        }
        return value;
    }

    public static final String getActiveFontTag(final String fontRef, String startPos) {
        return new PdfPrintHelper().findLastFontTag(fontRef, startPos);
    }

    public static final int extractFontSize(String fontRef) {
        return new PdfPrintHelper().parseFontSize(fontRef);
    }

    public static final String extractFontName(String fontRef) {
        return new PdfPrintHelper().extractFontFace(fontRef);
    }

    /**
     * Two overloads build a font token: this one from name and size only, the next also from style
     * and three position values.
     */
    public static final String createFontToken(String fontName, int fontSize) {
        return new PdfPrintHelper().buildFontTagWithSize(fontName, fontSize);
    }

    public static final String createFontToken(String fontName, int fontStyle, int fontSize,
                                               int x1, int y1, int ty) {
        return new PdfPrintHelper().buildFontTag(fontName, fontStyle, fontSize, x1, y1, ty);
    }

    public static final String cleanupTokens(String fontRef) {
        return new PdfPrintHelper().removeDuplicateFontTags(fontRef);
    }

    public static final String extractFontsList(String fontRef) {
        return new PdfPrintHelper().collectFontTags(fontRef);
    }

    public static final String extractSmallestFont(String fontRef) {
        return new PdfPrintHelper().findSmallestFontTag(fontRef);
    }

    public static StringBuffer stripXML(String text) {
        return new PdfPrintHelper().stripMarkup(text);
    }

    public static final String removeArrayDeleminators(final String str) {
        return new PdfPrintHelper().stripBrackets(str);
    }

    public static final StringBuffer trim(final StringBuffer patBuff) {
        return new PdfPrintHelper().trimSpacesInBuffer(patBuff);
    }

    public static final String removeMultipleSpacesAndReturns(String text) {
        return new PdfPrintHelper().collapseRepeatedSpaces(text);
    }

    public static final String stripSpaces(final String str) {
        return new PdfPrintHelper().trimSpaces(str);
    }

    public static final String stripAllSpaces(String text) {
        return new PdfPrintHelper().removeSpacesFromString(text);
    }

    public static final StringBuffer stripAllSpaces(StringBuffer text) {
        return new PdfPrintHelper().removeSpaces(text);
    }

    public static final String convertToText(final String text) {
        return new PdfPrintHelper().convertSpaceTags(text);
    }

    public static final String stripComment(String text) {
        return new PdfPrintHelper().removeMarkerSuffix(text);
    }

    // ---------------------------------------------------------------
    //  Matrix helpers
    // ---------------------------------------------------------------

    public static final float[][] multiply(float[][] mtx, float[][] mtx2) {
        return new PdfPrintHelper().multiplyMatrices(mtx, mtx2);
    }

    /**
     * Logs one line per row for the first three rows and columns, each prefixed by its row index;
     * a matrix smaller than 3x3 throws ArrayIndexOutOfBoundsException.
     */
    public static final void show(float[][] mtx) {
        for (int i = 0; i < 3; i++) {
            AtDebug.debug(i + "((" + mtx[i][0] + " , " + mtx[i][1] + " , " + mtx[i][2] + " ))");
        }
    }

    public static final boolean compare(float[][] mtx, float[][] mtx2) {
        return new PdfPrintHelper().matricesEqual(mtx, mtx2);
    }

    // ---------------------------------------------------------------
    //  Quick-sorts
    // ---------------------------------------------------------------

    public final static int[] quicksort(int values_real[], float values1[], float values2[], int indexes[]) throws CloneNotSupportedException {
        // This overload and two others declare CloneNotSupportedException, so callers must catch
        // or declare it; the two-array and three-array int overloads do not.
        return new PdfPrintHelper().sortByFloatKeys(values_real, values1, values2, indexes);
    }

    public final static int[] quicksort(int values1[], int indexes[]) {
        return new PdfPrintHelper().sortIntsByKey(values1, indexes);
    }

    public final static int[] quicksort(int values1[], int values2[], int indexes[]) {
        return new PdfPrintHelper().sortIntsByTwoKeys(values1, values2, indexes);
    }

    /**
     * Unlike the other overloads, this one takes explicit left and right bounds and returns a
     * String array rather than an int array.
     */
    public final static String[] quicksort(int left, int right, int values1[], int values2[], int cols[], String strArray[]) throws CloneNotSupportedException {
        return new PdfPrintHelper().sortStringsByKeys(left, right, values1, values2, cols, strArray);
    }

    /**
     * Differs from the three-array int overload only by one more key array, so the argument count
     * picks between them.
     */
    public final static int[] quicksort(int values1[], int values2[], int values3[], int indexes[]) throws CloneNotSupportedException {
        return new PdfPrintHelper().sortIntsByFourArrays(values1, values2, values3, indexes);
    }
}
