package com.selnorio.common.web;

/** The context of a print job. */
public interface WebPrintContext extends WebContext {
}
