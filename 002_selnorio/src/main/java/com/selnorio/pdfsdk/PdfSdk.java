/*
 * Runs a PDF merge or split job by acting as the WebInterface host for PdfMerge or PdfSplit, with
 * no component or context. Callers first store parameters with setAttribute into a private WebDoc.
 * They then call start, which reads the parameters back through getParameter and
 * getObjectParameter. Host queries such as code base, document base, component and context return
 * null, and init, stop and destroy do nothing.
 */
package com.selnorio.pdfsdk;

import com.selnorio.common.attr.AbstractDocAttributes;
import com.selnorio.common.attr.GraphAttributes;
import com.selnorio.common.attr.GraphConstants;
import com.selnorio.common.attr.PrintAttributes;
import com.selnorio.common.attr.WebDocAttributes;
import com.selnorio.common.web.WebDoc;
import com.selnorio.common.web.WebDocAttributeParser;
import com.selnorio.common.web.WebInterface;
import com.selnorio.pdfsdk.merge.PdfMerge;
import com.selnorio.pdfsdk.split.PdfSplit;

import java.awt.Component;
import java.io.Serializable;
import java.net.URL;
import java.util.List;

public class PdfSdk implements
        PdfDocAttributes,
        WebInterface,
        WebDocAttributes,
        AbstractDocAttributes,
        PrintAttributes,
        GraphAttributes,
        GraphConstants,
        Serializable {

    /**
     * Job target attribute, MERGE or SPLIT
     */
    public static final String JOB_TARGET = "JOB_TARGET";

    /**
     * Merge job target
     */
    public static final String MERGE = "MERGE";

    /**
     * Split job target
     */
    public static final String SPLIT = "SPLIT";

    /**
     * Extract job target
     */
    public static final String EXTRACT = "EXTRACT";

    /**
     * document image extraction
     */
    public static final String EXTRACT_IMAGES = "EXTRACT_IMAGES";

    /**
     * document text extraction
     */
    public static final String EXTRACT_TEXT = "EXTRACT_TEXT";

    /**
     * document form-fields extraction
     */
    public static final String EXTRACT_FIELDS = "EXTRACT_FIELDS";

    /**
     * document annot extraction
     */
    public static final String EXTRACT_ANNOTS = "EXTRACT_ANNOTS";

    /**
     * Holds the document attributes.
     */
    private WebDoc document = new WebDoc();

    @Override
    public String getParameter(String name) {
        return (String) document.getStringAttribute(name);
    }

    @Override
    public Object getObjectParameter(String name) {
        return document.getAttribute(name);
    }

    @Override
    public void setAttribute(String name, Object value) {
        document.setAttribute(name, value);
    }

    /**
     * Returns null whatever was stored; stored values are read back through getObjectParameter
     * instead.
     */
    @Override
    public Object getAttribute(String name) {
        return null;
    }

    @Override
    public URL getCodeBase() {
        return null;
    }

    @Override
    public URL getDocumentBase() {
        return null;
    }

    @Override
    public Component getComponent() {
        return null;
    }

    @Override
    public Object getContext() {
        return null;
    }

    @Override
    public void init() {
    }

    @Override
    public void start() {
        // A DOC_LIST that is not a List is stored back as the string "DOC_LIST=" plus its value,
        // so an unset list becomes "DOC_LIST=null".
        Object docListObj = getObjectParameter("DOC_LIST");
        if (!(docListObj instanceof List)) {
            docListObj = "DOC_LIST=" + docListObj;
        }
        setAttribute("DOC_LIST", docListObj);
        // JOB_TARGET is matched against MERGE and SPLIT ignoring case. EXTRACT is not accepted
        // here, and a missing or unknown target throws RuntimeException.
        String jobTarget = getParameter(JOB_TARGET);
        if (jobTarget == null) {
            throw new RuntimeException("Must set a job target");
        }
        WebDocAttributeParser attrparser = null;
        if (jobTarget.equalsIgnoreCase(MERGE)) {
            attrparser = new PdfMerge(this);
        } else if (jobTarget.equalsIgnoreCase(SPLIT)) {
            attrparser = new PdfSplit(this);
        } else {
            throw new RuntimeException("Unknown job target: " + jobTarget);
        }
        if (attrparser != null) {
            // The chosen parser receives this object as its host, then init is called on it before
            // start.
            attrparser.init();
            attrparser.start();
        }
    }

    @Override
    public void stop() {
        return;
    }

    @Override
    public void destroy() {
        return;
    }
}
