package com.selnorio.common.web;

import java.awt.Component;
import java.net.URL;

/**
 * The host of a job: an applet in a web page, or an object (such as PdfSdk) that a program
 * fills with attributes. It hands out the job's parameters and runs its life cycle.
 */
public interface WebInterface {

    String getParameter(String name);

    /**
     * May return a value that is not text, such as a List for DOC_LIST.
     */
    Object getObjectParameter(String name);

    void setAttribute(String name, Object value);

    Object getAttribute(String name);

    URL getCodeBase();

    /**
     * May be null; document names are then read as URLs or file paths.
     */
    URL getDocumentBase();

    Component getComponent();

    Object getContext();

    void init();

    void start();

    void stop();

    void destroy();
}
