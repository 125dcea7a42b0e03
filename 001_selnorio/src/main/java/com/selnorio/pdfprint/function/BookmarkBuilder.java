/*
 * Exposes the outline builder's parse step as build, passing the outline root, object reader and
 * page-reference index straight through.
 */
package com.selnorio.pdfprint.function;

import com.selnorio.pdfprint.objects.OutlineDocumentBuilder;
import com.selnorio.pdfprint.objects.PdfDictionary;
import com.selnorio.pdfprint.objects.StringIntMap;

import javax.xml.parsers.ParserConfigurationException;

/**
 * The outline builder under this version's name.
 */
public class BookmarkBuilder extends OutlineDocumentBuilder {

    public BookmarkBuilder(int pageCount) {
        super(pageCount);
    }

    /**
     * Any ParserConfigurationException from parse propagates to the caller.
     */
    public void build(Object outlines, PdfDictionary reader, StringIntMap pageIndex) throws ParserConfigurationException {
        parse(outlines, reader, pageIndex);
    }
}
