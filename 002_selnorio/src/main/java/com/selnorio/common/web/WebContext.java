package com.selnorio.common.web;

import com.selnorio.common.attr.reader.CommonAttributeReader;

/** The context of one job: the attributes it runs on. */
public interface WebContext {

    /**
     * The same attributes object that initDocParams fills and the job reads.
     */
    CommonAttributeReader getWebDoc();
}
