package com.selnorio.common.web;

import com.selnorio.common.attr.reader.CommonAttributeReader;
import com.selnorio.common.attr.reader.DefaultCommonAttributeReader;

/** A job context: the job's attributes. */
public class WebPrintContextImpl implements WebPrintContext {

    private DefaultCommonAttributeReader webDoc;

    /** The host's context and the printer are not kept: no job reads them back. */
    public WebPrintContextImpl(Object context, DefaultCommonAttributeReader webDoc, Object printer) {
        // The attributes object itself is kept, so writes through getWebDoc reach the parser's
        // webDoc.
        this.webDoc = webDoc;
    }

    public CommonAttributeReader getWebDoc() {
        return webDoc;
    }
}
