package com.selnorio.swing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AtIntegerTypeDocumentTest {

    /** The page field takes digits and refuses a text holding anything else. */
    @Test
    public void refusesTextWithNonDigits() throws Exception {
        AtIntegerTypeDocument document = new AtIntegerTypeDocument();
        document.insertString(0, "12", null);
        // A mixed insert is refused whole, so the 3 is not kept either; a minus sign is refused
        // too.
        document.insertString(2, "3a", null);
        document.insertString(2, "-", null);
        assertEquals("12", document.getText(0, document.getLength()));
    }
}
