/*
 * Helper routines that prepare PDF pages for Java printing and handle the light tag markup used in
 * PDF text. createPageFormat, buildBook and replicateBook form a chain: a page format sized from a
 * box, then a Book of new page instances picked by 1-based page number, then a Book repeated for
 * copies with or without collation. The sort methods are insertion sorts that reorder a payload
 * array by parallel key arrays. The string methods strip, collapse or rebuild FONT and other
 * angle-bracket tags, and two of them consult PdfDocument.isMarkupEnabled. buildTocTree turns a
 * DOM outline into a Swing tree, and computeVisibleBox derives the visible page rectangle from the
 * media and crop boxes.
 */
package com.selnorio.pdfprint.objects;

import com.selnorio.pdfprint.AtPdfMediaBox;
import com.selnorio.pdfprint.AtPdfTOCNodeData;
import com.selnorio.pdfprint.AtStreamPdfPage;
import com.selnorio.pdfprint.PdfDocument;
import com.selnorio.utils.AtComponentUtil;
import com.selnorio.utils.AtDebug;

import java.awt.Point;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Declares no fields, so every method works only on its arguments and on the static PdfDocument
 * markup switch.
 */
public class PdfPrintHelper implements Serializable {

    /**
     * The paper is scale times the box size in each dimension, and the imageable area covers the
     * whole sheet with zero margins; a 612x792 box at scale 0.5 gives a 306x396 paper.
     */
    public PageFormat createPageFormat(Rectangle2D.Float r, double scale) {
        PageFormat pf = new PageFormat();
        Paper p = new Paper();
        p.setSize(r.width * scale, r.height * scale);
        // Must follow setSize, since the imageable area is taken from the paper's current width
        // and height.
        p.setImageableArea(0.0, 0.0, p.getWidth(), p.getHeight());
        pf.setPaper(p);
        return pf;
    }

    /**
     * page holds 1-based page numbers into psaPages, so {1,3} picks psaPages[0] and psaPages[2]; a
     * 0 or out-of-range number throws ArrayIndexOutOfBoundsException. Numbers may repeat and
     * appear in any order.
     */
    public Book buildBook(int[] page, AtStreamPdfPage[] psaPages, PageFormat pf,boolean fit) {
        Book b = new Book();
        for (int i = 0; i < page.length; i++) {
            // Each entry is a new page instance from newInstance, with its zoom reset to 1.0
            // whatever value the source page held.
            AtStreamPdfPage atpspPg = psaPages[page[i] - 1].newInstance();
            atpspPg.getMediaBoxInfo().setZoom(1.0D);
            // The format from getClonedPageFormat is stored on the page and also handed to the
            // Book, and replicateBook later reads it back through getPrinterPageFormat.
            PageFormat clone = AtComponentUtil.getClonedPageFormat(pf);
            atpspPg.setPrinterPageFormat(clone);
            atpspPg.setFitToPrintableArea(fit);
            b.append(atpspPg, clone);
        }

        return b;
    }

    /**
     * With collate true the whole run repeats Qty times (pages 1,2,3,1,2,3 for Qty 2); with
     * collate false each page repeats in place (1,1,2,2,3,3). A null book, or a Qty of zero or
     * less, yields an empty Book.
     */
    public Book replicateBook(Book b, boolean collate, int Qty) {
        Book b2 = new Book();
        if (collate) {
            for (int i = 0; i < Qty; i++) {
                for (int j = 0; b != null && j < b.getNumberOfPages(); j++) {
                    // Every printable must be an AtStreamPdfPage, as buildBook creates, and the
                    // page's own printer format is reused for each copy.
                    AtStreamPdfPage atpspPg = ((AtStreamPdfPage) b.getPrintable(j)).newInstance();
                    b2.append(atpspPg, atpspPg.getPrinterPageFormat());
                }

            }

        } else {
            for (int j = 0; b != null && j < b.getNumberOfPages(); j++) {
                AtStreamPdfPage pg = (AtStreamPdfPage) b.getPrintable(j);
                for (int i = 0; i < Qty; i++) {
                    AtStreamPdfPage atpspPg = pg.newInstance();
                    b2.append(atpspPg, atpspPg.getPrinterPageFormat());
                }

            }

        }
        return b2;
    }

    /**
     * Insertion sort that reorders D in place by three parallel keys and returns it: A ascending,
     * then B descending, then C descending, and entries equal on all three keep their order. A, B
     * and C are cloned so the caller's keys stay as they were, and they must be at least as long
     * as D. Example: A={2,1,1}, B={0,5,7}, D={10,11,12} gives D={12,11,10}, because both A=1
     * entries move ahead and B=7 goes before B=5.
     */
    public int[] sortIntsByFourArrays(int A[], int B[], int C[], int D[])
            throws CloneNotSupportedException {
        int a[] = (int[]) A.clone();
        int b[] = (int[]) B.clone();
        int c[] = (int[]) C.clone();
        int low = 0;
        // j marks the end of the sorted prefix; the element at j+1 is lifted out and earlier
        // entries shift right until its slot is found.
        for (int j = 0; j < D.length - 1; j++) {
            int firstA = a[j + 1];
            int firstB = b[j + 1];
            int firstC = c[j + 1];
            int firstD = D[j + 1];
            int index = low;
            for (int k = j; k >= low; k--) {
                // & binds tighter than |, so this reads: keep moving left while the new entry has
                // a smaller A, or an equal A and a larger B, or equal A and B and a larger C;
                // otherwise it lands right after k.
                if (!(firstA < a[k] | firstA == a[k]
                        & (firstB > b[k]
                                | firstA == a[k] & firstB == b[k]
                                & firstC > c[k]))) {
                    index = k + 1;
                    break;
                }
                a[k + 1] = a[k];
                b[k + 1] = b[k];
                c[k + 1] = c[k];
                D[k + 1] = D[k];
            }

            a[index] = firstA;
            b[index] = firstB;
            c[index] = firstC;
            D[index] = firstD;
        }

        return D;
    }

    /**
     * Same insertion sort, limited to indices start..end inclusive and with all three keys
     * ascending; S is reordered in place and returned, and entries outside the range are
     * untouched. Example: start=0, end=2, A={1,1,0}, B={2,1,5}, S={"x","y","z"} gives
     * {"z","y","x"}.
     */
    public String[] sortStringsByKeys(int start, int end, int A[], int B[], int C[], String S[])
            throws CloneNotSupportedException {
        int a[] = (int[]) A.clone();
        int b[] = (int[]) B.clone();
        int c[] = (int[]) C.clone();
        String s;
        for (int j = start + 1; j <= end; j++) {
            int firstA = a[j];
            int firstB = b[j];
            int firstC = c[j];
            String firstS = S[j];
            int index = start;
            for (int k = j - 1; k >= start; k--) {
                // Unlike sortIntsByFourArrays, B and C compare with < here, so ties on A resolve
                // by smaller B first, then by smaller C.
                if (!(firstA < a[k] | firstA == a[k]
                        & (firstB < b[k]
                                | firstA == a[k] & firstB == b[k]
                                & firstC < c[k]))) {
                    index = k + 1;
                    break;
                }
                a[k + 1] = a[k];
                b[k + 1] = b[k];
                c[k + 1] = c[k];
                S[k + 1] = S[k];
            }

            a[index] = firstA;
            b[index] = firstB;
            c[index] = firstC;
            S[index] = firstS;
        }

        return S;
    }

    /**
     * Sorts b in place by key1 and then key2, both ascending, and returns it; the keys are copied
     * into local arrays, so only b changes. The count comes from b.length, so the keys must be at
     * least that long.
     */
    public int[] sortIntsByTwoKeys(int key1[], int key2[], int b[]) {
        int a = b.length;
        int A[] = new int[a];
        int B[] = new int[a];
        for (int i = 0; i < a; i++) {
            A[i] = key1[i];
            B[i] = key2[i];
        }

        int end = a;
        int low = 0;
        for (int j = low + 1; j < end; j++) {
            int firstA = A[j];
            int firstB = B[j];
            int firstC = b[j];
            int index = low;
            for (int k = j - 1; k >= low; k--) {
                // Shifting stops at the first earlier entry whose key pair is not greater, so
                // equal pairs keep their input order.
                if (!(firstA < A[k] | firstA == A[k] & firstB < B[k])) {
                    index = k + 1;
                    break;
                }
                A[k + 1] = A[k];
                B[k + 1] = B[k];
                b[k + 1] = b[k];
            }

            A[index] = firstA;
            B[index] = firstB;
            b[index] = firstC;
        }

        return b;
    }

    /**
     * Stable ascending sort of b in place by Key, which is copied first; Key={3,1,2} with
     * b={7,8,9} gives b={8,9,7}.
     */
    public int[] sortIntsByKey(int Key[], int b[]) {
        int a = b.length;
        int A[] = new int[a];
        for (int i = 0; i < a; i++) {
            A[i] = Key[i];
        }

        int end = a;
        int start = 0;
        for (int j = start + 1; j < end; j++) {
            int firstA = A[j];
            int firstB = b[j];
            int index = start;
            for (int k = j - 1; k >= start; k--) {
                // Using >= rather than > stops at an equal key, so equal keys keep their input
                // order.
                if (firstA >= A[k]) {
                    index = k + 1;
                    break;
                }
                A[k + 1] = A[k];
                b[k + 1] = b[k];
            }

            A[index] = firstA;
            b[index] = firstB;
        }

        return b;
    }

    /**
     * Same ordering as sortIntsByFourArrays with float secondary keys: A ascending, B descending,
     * C descending, with D reordered in place and returned. A NaN in B fails both > and ==, so an
     * entry holding one never crosses another entry with the same A, in either direction.
     */
    public int[] sortByFloatKeys(int A[], float B[], float C[],int D[])
            throws CloneNotSupportedException {

        int a[] = (int[]) A.clone();
        float b[] = (float[]) B.clone();
        float c[] = (float[]) C.clone();
        int low = 0;
        for (int j = 0; j < D.length - 1; j++) {
            int firstA = a[j + 1];
            float firstB = b[j + 1];
            float firstC = c[j + 1];
            int firstD = D[j + 1];
            int index = low;
            for (int k = j; k >= low; k--) {
                if (!(firstA < a[k] | firstA == a[k]
                        & (firstB > b[k]
                                | firstA == a[k] & firstB == b[k]
                                & firstC > c[k]))) {
                    index = k + 1;
                    break;
                }
                a[k + 1] = a[k];
                b[k + 1] = b[k];
                c[k + 1] = c[k];
                D[k+1] = D[k];
            }

            a[index] = firstA;
            b[index] = firstB;
            c[index] = firstC;
            D[index] = firstD;
        }

        return D;
    }

    /**
     * Compares only the top-left 3x3 entries with !=, so 0.0 and -0.0 count as equal and any NaN
     * makes the result false. All nine entries are checked even after a mismatch, and both arrays
     * need at least 3x3.
     */
    public boolean matricesEqual(float matrix[][], float newMatrix[][]) {
        boolean sameValues = true;
        for (int j = 0; j < 3; j++) {
            for (int i = 0; i < 3; i++) {
                if (matrix[j][i] != newMatrix[j][i]) {
                    sameValues = false;
                }
            }

        }

        return sameValues;
    }

    /**
     * Returns a new 3x3 product A·B, where result[j][k] is row j of A dotted with column k of B.
     * Order matters, so multiplyMatrices(B, A) generally differs; the inputs are left unchanged.
     */
    public float[][] multiplyMatrices(float A[][], float B[][]) {
        float resultMatrix[][] = new float[3][3];
        for (int k = 0; k < 3; k++) {
            for (int j = 0; j < 3; j++) {
                resultMatrix[j][k] = A[j][0] * B[0][k] + A[j][1] * B[1][k] + A[j][2] * B[2][k];
            }
        }

        return resultMatrix;
    }

    /**
     * Cuts at the first "**". From position 1 on, it keeps the text before the marker minus the
     * one character just before it, then trims, so "Title **x" becomes "Title"; a marker at
     * position 0 yields an empty string. Without a marker the value comes back unchanged and
     * untrimmed, and null stays null.
     */
    public String removeMarkerSuffix(String value) {
        if (value != null) {
            int a = value.indexOf("**");
            if (a > 0) {
                value = value.substring(0, a - 1).trim();
            }
            if (a == 0) {
                value = "";
            }
        }
        return value;
    }

    /**
     * With markup enabled, each <Space> tag becomes a tab and every other tag is dropped, so
     * "a<Space>b<B>c" gives "a\tbc"; with markup off the text is returned as is.
     */
    public String convertSpaceTags(String pstrF) {
        StringBuffer zSb = new StringBuffer();
        if (PdfDocument.isMarkupEnabled()) {
            String zSbzSb = "";
            // Tokens include the < and > delimiters themselves, so a tag arrives as "<", its body
            // and ">", which is why two more tokens are read after each "<".
            for (StringTokenizer zZst = new StringTokenizer(pstrF, "<>", true); zZst.hasMoreTokens();) {
                String zStrK = zZst.nextToken();
                // A "<" that is the last token fails this test and is kept as plain text.
                if (zStrK.equals("<") & zZst.hasMoreTokens()) {
                    if ((new StringBuffer()).append(zStrK).append(zZst.nextToken()).append(zZst.nextToken()).toString().equals("<Space>")) {
                        zSb.append('\t');
                    }
                } else {
                    zSb.append(zStrK);
                }
            }

        } else {
            zSb = new StringBuffer(pstrF);
        }
        return zSb.toString();
    }

    /**
     * Deletes every space from index 1 to the end, in place, and returns the same buffer; a space
     * at index 0 survives, so " a b " becomes " ab". Walking backwards means a deletion never
     * shifts a character that has not yet been checked.
     */
    public StringBuffer removeSpaces(StringBuffer zSb) {
        int j;
        for (int i = j = zSb.length() - 1; j > 0;) {
            if (zSb.charAt(j) == ' ') {
                zSb.deleteCharAt(j);
            }
            j--;
            if (j < 0) {
                break;
            }
        }

        return zSb;
    }

    /**
     * Same backward pass as removeSpaces, run on a copy of the string, so the argument is
     * untouched.
     */
    public String removeSpacesFromString(String zStr) {
        StringBuffer zSb = new StringBuffer(zStr);
        int j;
        for (int i = j = zSb.length() - 1; j > 0;) {
            if (zSb.charAt(j) == ' ') {
                zSb.deleteCharAt(j);
            }
            j--;
            if (j < 0) {
                break;
            }
        }

        return zSb.toString();
    }

    /**
     * Remove leading spaces from a string; trailing spaces are removed too
     * when the string starts with a space.
     * @param zStr String
     * @return String string with spaces removed
     */
    public String trimSpaces(String zStr) {
        // Each pass drops one leading space and then strips trailing spaces down to index 1,
        // repeating until the first character is not a space or the buffer is empty. Inner spaces
        // stay, so "  a b  " becomes "a b" and a lone " " becomes "".
        StringBuffer zSb = new StringBuffer(zStr);
        int i = 0;
        do {
            if (zSb.length() <= 0) {
                break;
            }
            if (zSb.charAt(0) != ' ') {
                break;
            }
            zSb.deleteCharAt(0);
            int j;
            for (i = j = zSb.length() - 1; j > 0;) {
                if (zSb.charAt(j) == ' ') {
                    zSb.deleteCharAt(j);
                    j--;
                    if (j < 0) {
                        break;
                    }
                } else {
                    // Setting j to -1 ends the trailing scan at the first non-space found from the
                    // end.
                    j = -1;
                }
            }

        } while (true);
        return zSb.toString();
    }

    /**
     * Removes the second of any two adjacent spaces or two adjacent carriage returns; i stays put
     * after a deletion, so a whole run shrinks to one, as "a   b\r\r\r" becomes "a b\r". Other
     * whitespace and mixed pairs such as "\r\n" are left alone.
     */
    public String collapseRepeatedSpaces(String zStr) {
        StringBuffer zSb = new StringBuffer(zStr);
        int i = 1;
        while (i < zSb.length()) {
            if (zSb.charAt(i) == ' ' & zSb.charAt(i - 1) == ' '
                    | zSb.charAt(i) == '\r' & zSb.charAt(i - 1) == '\r') {
                zSb.deleteCharAt(i);
            } else {
                i++;
            }
        }
        return zSb.toString();
    }

    /**
     *  Remove the first '[' and the last ']' of a string.
     * @param zStr String
     * @return String trimmed string without those brackets
     */
    public String stripBrackets(String zStr) {
        char SPACE = ' ';
        StringBuffer zSb = new StringBuffer(zStr);
        int n = zSb.length();
        // Setting i to n ends the scan after the first '[' is removed, and the second loop
        // likewise removes only the last ']', found from the end. The two need not pair up: " [x]
        // " gives "x", but "a]b[c" also gives "abc".
        for (int i = 0; i < n; i++) {
            if (zSb.charAt(i) == '[') {
                zSb.deleteCharAt(i);
                i = n;
            }
        }

        for (int j = zSb.length() - 1; j > -1; j--) {
            if (zSb.charAt(j) == ']') {
                zSb.deleteCharAt(j);
                j = -1;
            }
        }

        return zSb.toString().trim();
    }

    /**
     * Edits the buffer in place and returns it. The first loop deletes from the front and stops at
     * the first non-space it checks, lowering n on each deletion so n keeps matching the buffer
     * length; the trailing pass then starts at the last character and deletes spaces until it
     * meets a non-space. Any exception in that pass goes to AtDebug.debug, and the buffer is still
     * returned.
     */
    public StringBuffer trimSpacesInBuffer(StringBuffer zSb) {
        char SPACE = ' ';
        int n = zSb.length();
        for (int i = 0; i < n; i++) {
            if (zSb.charAt(i) == ' ') {
                zSb.deleteCharAt(i);
                // Stopping at zero leaves n at 0 for an emptied buffer, so the trailing loop then
                // does nothing.
                if (--n == 0) {
                    break;
                }
            } else {
                i = n;
            }
        }

        String zStr = zSb.toString();
        int m = 0;
        try {
            for (int imStr = m = n - 1; imStr > -1; imStr--) {
                if (zSb.charAt(imStr) == ' ') {
                    zSb.deleteCharAt(imStr);
                } else {
                    imStr = -1;
                }
            }

        } catch (Exception ex) {
            AtDebug.debug(ex);
        }
        return zSb;
    }

    /**
     * Null input gives an empty buffer. With markup enabled, characters inside <...> tags and
     * &...; entities are dropped, so "a<B>b&amp;c" gives "abc"; with markup off the text is copied
     * as is. Either way the result then goes through trimSpacesInBuffer.
     */
    public StringBuffer stripMarkup(String pstrPdf) {
        StringBuffer zSb = new StringBuffer();
        if (pstrPdf != null) {
            StringBuffer zSbTemp = new StringBuffer(pstrPdf);
            if (PdfDocument.isMarkupEnabled()) {
                char SPACE = 120;
                char CHAR = ' ';
                // bolSkip turns on at '<' or '&', and CHAR records which one opened the run;
                // skipping ends only at the matching closer, '>' for '<' and ';' for '&'. The
                // closer itself is skipped too, because the append test runs before the skip is
                // cleared, and a '<' inside an entity switches the expected closer to '>'.
                boolean bolSkip = false;
                int imZSbTemp = zSbTemp.length();
                for (int i = 0; i < imZSbTemp; i++) {
                    char colzSbTemp = zSbTemp.charAt(i);
                    if ("<&".indexOf(colzSbTemp) != -1) {
                        bolSkip = true;
                        CHAR = colzSbTemp;
                    }
                    if (!bolSkip) {
                        zSb.append(colzSbTemp);
                    }
                    int zInt = ">;".indexOf(colzSbTemp);
                    if (zInt == 1 & CHAR == '&') {
                        bolSkip = false;
                    } else if (zInt == 0 & CHAR == '<') {
                        bolSkip = false;
                    }
                }

            } else {
                zSb = zSbTemp;
            }
            zSb = trimSpacesInBuffer(zSb);
        }
        return zSb;
    }

    /**
     * Returns the distinct <FONT...> tag with the smallest size reported by
     * AtPdfReadUtil.extractFontSize, with the earliest tag winning a tie; the Hashtable ensures
     * identical tag strings are sized only once. A size not below the starting value is never
     * chosen, and text with no FONT tag gives an empty string.
     */
    public String findSmallestFontTag(String pstrPdf) {
        String zStrK = "";
        String K = "";
        String zStrSmallest = "";
        int imSmallest = 0x186a0;
        Hashtable zRehTmpFontTags = new Hashtable();
        for (StringTokenizer zZst = new StringTokenizer(pstrPdf, "<>", true); zZst.hasMoreTokens();) {
            zStrK = zZst.nextToken();
            if (zStrK.equals("<") & zZst.hasMoreTokens()) {
                // Tags are rebuilt from the "<", body and ">" tokens that the tokenizer returns,
                // as in convertSpaceTags.
                zStrK = (new StringBuffer()).append(zStrK).append(zZst.nextToken()).append(zZst.nextToken()).toString();
                if (zStrK.startsWith("<FONT") && zRehTmpFontTags.get(zStrK) == null) {
                    zRehTmpFontTags.put(zStrK, "x");
                    int zFs = AtPdfReadUtil.extractFontSize(zStrK);
                    if (imSmallest > zFs) {
                        zStrSmallest = zStrK;
                        imSmallest = zFs;
                    }
                }
            }
        }

        return zStrSmallest;
    }

    /**
     * Concatenates each distinct <FONT...> tag in first-seen order and drops all other text:
     * "<FONT a>x<FONT b>y<FONT a>" gives "<FONT a><FONT b>".
     */
    public String collectFontTags(String pstrPdf) {
        StringBuffer zSb = new StringBuffer();
        String zStrK = "";
        String K = "";
        Hashtable zRehTmpFontTags = new Hashtable();
        for (StringTokenizer zZst = new StringTokenizer(pstrPdf, "<>", true); zZst.hasMoreTokens();) {
            zStrK = zZst.nextToken();
            if (zStrK.equals("<") & zZst.hasMoreTokens()) {
                zStrK = (new StringBuffer()).append(zStrK).append(zZst.nextToken()).append(zZst.nextToken()).toString();
                if (zStrK.startsWith("<FONT") && zRehTmpFontTags.get(zStrK) == null) {
                    zRehTmpFontTags.put(zStrK, "x");
                    zSb.append(zStrK);
                }
            }
        }

        return zSb.toString();
    }

    /**
     * Merges runs where a </FONT> is followed by a reopening of the same font tag, dropping both,
     * so "<FONT a>x</FONT><FONT a>y</FONT>" becomes "<FONT a>xy</FONT>". Input that tokenizes to a
     * single token, such as text with no < or >, comes back unchanged. pold tracks the offset in
     * pstrPdf just past the last consumed token, so the code can look ahead in the raw text.
     */
    public String removeDuplicateFontTags(String pstrPdf) {
        StringBuffer zSb = new StringBuffer();
        String zStrK = "";
        String zLastFontTag = "";
        int pold = 0;
        boolean bolLastFontWasJustIgnored = false;
        StringTokenizer zZst = new StringTokenizer(pstrPdf, "<>", true);
        if (zZst.countTokens() == 1) {
            return pstrPdf;
        }
        // The loop advances at its bottom, and a token fetched there is appended at once when it
        // is the last one, because the loop condition then ends without visiting it.
        for (zStrK = zZst.nextToken(); zZst.hasMoreTokens();) {
            if (zStrK.equals("<") & zZst.hasMoreTokens()) {
                String zTag = (new StringBuffer()).append(zStrK).append(zZst.nextToken()).append(zZst.nextToken()).toString();
                pold += zTag.length();
                zStrK = "";
                if (zTag.startsWith("<FONT ")) {
                    zLastFontTag = zTag;
                }
                // A <~START> after more than five output characters, and any <~END> before the
                // final token, is dropped. zStrK was cleared above, so the next pass appends
                // nothing and then advances.
                if (zTag.equals("<~START>") && zSb.length() > 5 || zTag.equals("<~END>") && zZst.hasMoreTokens()) {
                    continue;
                }
                if (zTag.equals("</FONT>")) {
                    int indxBegIgnore = 0;
                    int indxEndIgnore = 0;
                    String zIgnoreThisTagStr = "";
                    // pold - 1 is the '>' of this </FONT>. When the next '<' begins a closing tag,
                    // or no tag follows, the close tag is kept. Otherwise the next "<FONT " tag is
                    // compared with the last opening tag seen, and a match drops this close tag
                    // and sets bolLastFontWasJustIgnored.
                    int FNT = pstrPdf.indexOf("</", pold - 1);
                    if (pstrPdf.indexOf("<", pold - 1) == FNT) {
                        zSb.append(zTag);
                    } else {
                        indxBegIgnore = pstrPdf.indexOf("<FONT ", pold - 1);
                        indxEndIgnore = pstrPdf.indexOf(">", indxBegIgnore); //special case where the opening font tag does not close
                        bolLastFontWasJustIgnored = false;
                        if (indxBegIgnore != -1 && indxEndIgnore != -1) {
                            zIgnoreThisTagStr = pstrPdf.substring(indxBegIgnore, indxEndIgnore + 1);
                            if (zIgnoreThisTagStr.equals(zLastFontTag)) {
                                bolLastFontWasJustIgnored = true;
                            }
                        }
                        if (!bolLastFontWasJustIgnored) {
                            zSb.append(zTag);
                        }
                    }
                } else if (zTag.startsWith("<FONT ") & bolLastFontWasJustIgnored) {
                    bolLastFontWasJustIgnored = false;
                } else {
                    zSb.append(zTag);
                }
            } else {
                zSb.append(zStrK);
                pold += zStrK.length();
                zStrK = "";
            }
            if (zZst.hasMoreTokens()) {
                zStrK = zZst.nextToken();
                if (!zZst.hasMoreTokens()) {
                    zSb.append(zStrK);
                    pold += zStrK.length();
                }
            }
        }

        return zSb.toString();
    }

    /**
     * Builds a tag such as <FONT face="Arial" style="font-size:12pt">. A name such as "Arial,Bold"
     * is split at its first comma, giving <FONT face="Arial"
     * style="font-size:12pt;font-style:Bold">. parseFontSize and extractFontFace read back this
     * layout.
     */
    public String buildFontTag(String pstrFontFaceName, int pimFontSize, int zRed, int zGreen, int zBlue, int zBuf) {
        String zStrK = "";
        int indxSeperatingComma = pstrFontFaceName.indexOf(",");
        if (indxSeperatingComma != -1) {
            String zFontStyle = pstrFontFaceName.substring(indxSeperatingComma + 1);
            pstrFontFaceName = pstrFontFaceName.substring(0, indxSeperatingComma);
            zStrK = (new StringBuffer()).append("<FONT face=\"").append(pstrFontFaceName).append("\" style=\"font-size:").append(pimFontSize).append("pt;font-style:").append(zFontStyle).append("\">").toString();
        } else {
            zStrK = (new StringBuffer()).append("<FONT face=\"").append(pstrFontFaceName).append("\" style=\"font-size:").append(pimFontSize).append("pt\">").toString();
        }
        return zStrK;
    }

    /**
     * Produces the same layout as buildFontTag from a face name and a size, with the same
     * first-comma split for a style.
     */
    public String buildFontTagWithSize(String pstrFontSizeTag, int pimFontSize) {
        String zStrK = "";
        int indxSeperatingComma = pstrFontSizeTag.indexOf(",");
        if (indxSeperatingComma != -1) {
            String zFontStyle = pstrFontSizeTag.substring(indxSeperatingComma + 1);
            pstrFontSizeTag = pstrFontSizeTag.substring(0, indxSeperatingComma);
            zStrK = (new StringBuffer()).append("<FONT face=\"").append(pstrFontSizeTag).append("\" style=\"font-size:").append(pimFontSize).append("pt;font-style:").append(zFontStyle).append("\">").toString();
        } else {
            zStrK = (new StringBuffer()).append("<FONT face=\"").append(pstrFontSizeTag).append("\" style=\"font-size:").append(pimFontSize).append("pt\">").toString();
        }
        return zStrK;
    }

    /**
     * Returns the text between face=" and the next quote, so <FONT face="Arial"
     * style="font-size:12pt"> gives "Arial". The check needs face=" to start after index 0, as it
     * does inside a tag; if it does not, or if no closing quote follows, the result is empty.
     */
    public String extractFontFace(String pstrFontFaceTag) {
        String zStrK = "";
        String zZs1 = "face=\"";
        String zZs2 = "\"";
        int indxBegFontSize = pstrFontFaceTag.indexOf(zZs1) + zZs1.length();
        if (indxBegFontSize > zZs1.length()) {
            int endFontSize = pstrFontFaceTag.indexOf(zZs2, indxBegFontSize);
            if (endFontSize > 0) {
                zStrK = pstrFontFaceTag.substring(indxBegFontSize, endFontSize);
            }
        }
        return zStrK;
    }

    /**
     * A null document gives null. The root node carries empty node data, and the child nodes of
     * the document's first child become its children, with their descendants added recursively by
     * addTocNodes.
     */
    public DefaultMutableTreeNode buildTocTree(Document zDoc) {
        DefaultMutableTreeNode zParentNode;
        if (zDoc == null) {
            return null;
        }
        AtPdfTOCNodeData zNodeData = new AtPdfTOCNodeData(null, null, null, null, null);
        zParentNode = new DefaultMutableTreeNode(zNodeData);
        Node zChild1 = zDoc.getFirstChild();
        if (zChild1 != null) {
            addTocNodes(zChild1, zParentNode);
        }
        return zParentNode;
    }

    /**
     * Each child becomes a tree node in document order, and its own children are added beneath it.
     * Every child must be an Element, because each is cast without a check; a missing attribute
     * comes back from the DOM as an empty string.
     */
    private static void addTocNodes(Node zNode, DefaultMutableTreeNode zParentNode) {
        NodeList zListofChildren = zNode.getChildNodes();
        int n = zListofChildren.getLength();
        for (int i = 0; i < n; i++) {
            Node zChild = zListofChildren.item(i);
            Element zElement = (Element) zChild;
            String zTitle = zElement.getAttribute("title");
            String zPageToReadFrom = zElement.getAttribute("page");
            String zDest = zElement.getAttribute("Dest");
            String zObjectStrXY = zElement.getAttribute("objectRef");
            Point zPoint = null;
            // For a Dest such as "[3 0 R /XYZ 72.5 700 null]", the text after /XYZ is split on
            // brackets and spaces, and its first two tokens give the point (72, 700): "null"
            // counts as 0 and fractions are truncated. The shortened Dest, not the original, is
            // stored in the node data, and fewer than two tokens after /XYZ throws
            // NoSuchElementException.
            if (zDest != null && zDest.indexOf("/XYZ") != -1) {
                zDest = zDest.substring(zDest.indexOf("/XYZ") + 4);
                StringTokenizer st = new StringTokenizer(zDest, "[] ");
                String zX_String = st.nextToken();
                if (zX_String.equals("null")) {
                    zX_String = "0";
                }
                String zY_String = st.nextToken();
                if (zY_String.equals("null")) {
                    zY_String = "0";
                }
                zPoint = new Point((int) Float.parseFloat(zX_String), (int) Float.parseFloat(zY_String));
            }
            AtPdfTOCNodeData zNodeData = new AtPdfTOCNodeData(zTitle, zPageToReadFrom, zDest, zObjectStrXY, zPoint);
            DefaultMutableTreeNode zChildNode = new DefaultMutableTreeNode(zNodeData);
            zParentNode.add(zChildNode);
            if (zChild.hasChildNodes()) {
                addTocNodes(zChild, zChildNode);
            }
        }

    }

    /**
     * Returns a copy of the visible rectangle: the media box alone, or, when a crop box exists,
     * its overlap with the media box. Both rectangles returned by getMediaBox and getCropBox are
     * first adjusted by subtracting x from width and y from height, so x=10, y=20, width=600,
     * height=800 becomes a 590 by 780 box at (10, 20). The media box must be present for the clone
     * or the overlap.
     */
    public Rectangle2D.Float computeVisibleBox(AtPdfMediaBox pBox) {
        Rectangle2D.Float zVisible;
        Rectangle2D.Float zMediaBox = pBox.getMediaBox();
        if (zMediaBox != null) {
            zMediaBox.width -= zMediaBox.x;
            zMediaBox.height -= zMediaBox.y;
        }
        Rectangle2D.Float zCropBox = pBox.getCropBox();
        if (zCropBox != null) {
            zCropBox.width -= zCropBox.x;
            zCropBox.height -= zCropBox.y;
        }
        if (zCropBox == null) {
            zVisible = zMediaBox;
        } else {
            Area zMediaArea = new Area(zMediaBox);
            Area zCropArea = new Area(zCropBox);
            zCropArea.intersect(zMediaArea);
            // The overlap replaces the crop box only when its integer bounds have positive width
            // and height; a crop box lying wholly outside the media box is returned as given.
            // Example: media 0,0 at 612x792 and crop 300,400 at 500x500 give 312x392 at (300,
            // 400).
            if (zCropArea.getBounds().width > 0 && zCropArea.getBounds().height > 0) {
                zCropBox = new Rectangle2D.Float((float) zCropArea.getBounds2D().getX(), (float) zCropArea.getBounds2D().getY(), (float) zCropArea.getBounds2D().getWidth(), (float) zCropArea.getBounds2D().getHeight());
            }
            zVisible = zCropBox;
        }
        return (Rectangle2D.Float) zVisible.clone();
    }

    /**
     * Takes the last "<FONT" in zIn through the next closing quote and '>', inclusive, so x<FONT
     * face="A">y gives <FONT face="A">. zBuf is searched the same way only when zIn has no "<FONT"
     * at all. A tag in zIn with no closing quote and '>' yields an empty string, with no fallback
     * to zBuf.
     */
    public String findLastFontTag(String zIn, String zBuf) {
        String pstrFontString = "<FONT";
        String zFactor1 = "\">";
        String zReturnStr = "";
        int indxBeg = zIn.lastIndexOf(pstrFontString);
        if (indxBeg > -1) {
            int indxEnd = zIn.indexOf(zFactor1, indxBeg);
            if (indxEnd > 0) {
                zReturnStr = zIn.substring(indxBeg, indxEnd + 2);
            }

        } else {
            indxBeg = zBuf.lastIndexOf(pstrFontString);
            if (indxBeg > -1) {
                int indxEnd = zBuf.indexOf(zFactor1, indxBeg);
                if (indxEnd > 0) {
                    zReturnStr = zBuf.substring(indxBeg, indxEnd + 2);
                }
            }
        }
        return zReturnStr;
    }

    /**
     * Reads the integer between style="font-size: and the next "pt", so the layout from
     * buildFontTag gives 12 for 12pt. It returns -1 when style=" is missing or sits at index 0, or
     * when no "pt" follows; a fractional size such as 10.5pt makes Integer.parseInt throw
     * NumberFormatException.
     */
    public int parseFontSize(String pstrFontSizeTag) {
        int zSize = -1;
        String zZs1 = "style=\"";
        String zZs2 = "pt";
        // 17 skips past: style="font-size:
        int indxBegFontSize = pstrFontSizeTag.indexOf(zZs1) + 17;
        if (indxBegFontSize > 17) {
            int indxEndFontSize = pstrFontSizeTag.indexOf(zZs2, indxBegFontSize);
            if (indxEndFontSize > 0) {
                zSize = Integer.parseInt(pstrFontSizeTag.substring(indxBegFontSize, indxEndFontSize));
            }
        }
        return zSize;
    }
}
