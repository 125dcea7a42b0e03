/*
 * Declares a subtype of FontReaderBase with no members of its own.
 */
package com.selnorio.pdfprint.fonts.reader;

public class ExtendedFontReader extends FontReaderBase {
}
