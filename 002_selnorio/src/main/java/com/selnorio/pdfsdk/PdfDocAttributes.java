package com.selnorio.pdfsdk;

import com.selnorio.common.attr.DocWriterAttributes;

/**
 * Constants for PDF document writing
 */
public interface PdfDocAttributes extends DocWriterAttributes {

    /**
     * Split output document list
     */
    final String SPLIT_DOC_LIST = "SPLIT_DOC_LIST";

    /**
     * Split mode property
     */
    final String SPLIT_MODE = "SPLIT_MODE";

    /**
     * Split mode arguments
     */
    final String SPLIT_ARGS = "SPLIT_ARGS";

    /**
     * Split by data length
     */
    final String SPLIT_BY_DATA_LENGTH = "SPLIT_BY_DATA_LENGTH";

    /**
     * Split by page range
     */
    final String SPLIT_BY_PAGE_RANGE = "SPLIT_BY_PAGE_RANGE";

    /**
     * Split by bookmark
     */
    final String SPLIT_BY_BOOKMARK = "SPLIT_BY_BOOKMARK";

    //signifies PDF document standard fonts
    final String FONT_COURIER = "Courier";
    /**
     * These are the standard PDF base font names; a value must match one of them exactly,
     * including case and hyphen.
     */
    final String FONT_COURIER_BOLD = "Courier-Bold";
    final String FONT_COURIER_OBLIQUE = "Courier-Oblique";
    final String FONT_COURIER_BOLDOBLIQUE = "Courier-BoldOblique";
    final String FONT_HELVETICA = "Helvetica";
    final String FONT_HELVETICA_BOLD = "Helvetica-Bold";
    final String FONT_HELVETICA_OBLIQUE = "Helvetica-Oblique";
    final String FONT_HELVETICA_BOLDOBLIQUE = "Helvetica-BoldOblique";
    final String FONT_SYMBOL = "Symbol";
    final String FONT_TIMES_ROMAN = "Times-Roman";
    final String FONT_TIMES_BOLD = "Times-Bold";
    final String FONT_TIMES_ITALIC = "Times-Italic";
    final String FONT_TIMES_BOLDITALIC = "Times-BoldItalic";
    final String FONT_ZAPFDINGBATS = "ZapfDingbats";
}
