package com.selnorio.swing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class AtPrintDialogTest {

    /** The page list gives its pages in order, leaving out those the document does not have. */
    @Test
    public void pageListKeepsTheDocumentsPagesInOrder() {
        assertArrayEquals(new int[] {1, 2, 3, 5}, AtPrintDialog.parseRange("1-3, 5", 10));
        // Page 0 and pages past 10 are dropped, and 9-12 is cut to 9 and 10.
        assertArrayEquals(new int[] {3, 9, 10}, AtPrintDialog.parseRange("0,3,9-12", 10));
    }

    /** A list with other characters, or naming no page of the document, prints nothing. */
    @Test
    public void pageListWithoutPagesGivesNone() {
        assertNull(AtPrintDialog.parseRange("1-a", 10));
        // A range lying wholly past the last page gives null, not an empty array.
        assertNull(AtPrintDialog.parseRange("11-12", 10));
    }
}
