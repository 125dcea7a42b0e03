package com.selnorio.swing;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** A text document that takes digits only: a text with any other character is not inserted. */
public class AtIntegerTypeDocument extends PlainDocument {

    public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
        if (text == null) {
            return;
        }
        // One bad character drops the whole text: "12a" inserts nothing rather than "12". An empty
        // text is passed on.
        for (int i = 0; i < text.length(); i++) {
            // Also accepts digits from other Unicode scripts.
            if (!Character.isDigit(text.charAt(i))) {
                return;
            }
        }
        super.insertString(offset, text, attributes);
    }
}
