package com.selnorio.common.web;

import com.selnorio.common.attr.reader.CommonAttributeReader;
import com.selnorio.common.attr.reader.DefaultCommonAttributeReader;

/** A job context made of the host's context, the job's attributes and the job's printer. */
public class WebPrintContextImpl implements WebPrintContext {

    private Object context;

    private DefaultCommonAttributeReader webDoc;

    private Object printer;

    public WebPrintContextImpl(Object context, DefaultCommonAttributeReader webDoc, Object printer) {
        this.context = context;
        this.webDoc = webDoc;
        this.printer = printer;
    }

    public CommonAttributeReader getWebDoc() {
        return webDoc;
    }
}
