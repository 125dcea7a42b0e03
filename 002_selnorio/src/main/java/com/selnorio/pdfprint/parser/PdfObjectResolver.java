package com.selnorio.pdfprint.parser;

import java.util.Map;

/**
 * The object reader as this version's code names it; objects.PdfDictionary implements it.
 */
public interface PdfObjectResolver {

    Map resolveReference(String ref, boolean noDecryption, Map textFields);

    /**
     * Unlike PdfObjectReader.resolveValue, takes a key and any value object.
     */
    Object resolveValue(String key, Object value);
}
