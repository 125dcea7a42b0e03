package com.selnorio.pdfprint.fonts.reader;

/**
 * Common type of the classes that read one table of a TrueType font through a TableDataReader.
 */
public class FontReaderBase {
}
