/*
 * Passes the text through MessageBundle.translate and returns the result.
 */
package com.selnorio.pdfprint.lzw;

class Messages {
    public static String lookup(String resourceText) {
        return MessageBundle.translate(resourceText);
    }
}
