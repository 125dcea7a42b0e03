package com.selnorio.pdfprint.parser;

import java.util.Map;

/**
 * The object reader as this version's colour code names it; objects.PdfDictionary implements it.
 */
public interface PdfObjectReader {

    /**
     * Raw Map types: keys and values carry no generic type.
     */
    Map readObject(String ref, boolean noDecryption, Map textFields);

    byte[] readReferencedData(String ref);

    String resolveValue(String value);
}
