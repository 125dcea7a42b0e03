package com.selnorio.common.web;

import com.selnorio.common.attr.reader.DefaultCommonAttributeReader;

/** The attributes of a document job, as the host gave them. */
public class WebDoc extends DefaultCommonAttributeReader {
}
