package com.selnorio.common.web;

import com.selnorio.common.attr.reader.CommonAttributeReader;
import com.selnorio.common.attr.reader.DefaultCommonAttributeReader;
import com.selnorio.common.utils.StringUtil;

import java.awt.Component;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Runs a document job for a host: init() reads the host's parameters into the job's attributes,
 * start() runs the job on them. Subclasses make the attributes and the context, read their own
 * parameters in initDocParams and do the job in start. As the target of an applet it is itself a
 * host, whose parameters, attributes and bases are those of the host it runs for.
 */
public abstract class WebDocAttributeParser implements WebInterface {

    /** The host: its parameters are read, and a job may write its results back to it. */
    protected WebInterface docParamContext;

    protected DefaultCommonAttributeReader webDoc;

    protected WebContext webContext;

    public WebDocAttributeParser(WebInterface webInterface) {
        docParamContext = webInterface;
    }

    /**
     * Order matters: the context wraps the attributes made first, and initDocParams writes into
     * them through it.
     */
    public void init() {
        webDoc = createWebDoc();
        webContext = createWebContext(webDoc);
        initDocParams(webContext);
    }

    public abstract void start();

    protected DefaultCommonAttributeReader createWebDoc() {
        return new WebDoc();
    }

    protected WebContext createWebContext(DefaultCommonAttributeReader webDoc) {
        // Always a print context, since subclasses cast webContext to WebPrintContext in start().
        return new WebPrintContextImpl(getContext(), webDoc, null);
    }

    /**
     * Reads the parameters every job shares: the document list (as DOC_LIST_OBJ), the document
     * password and the user, password and proxy of the web server.
     */
    protected boolean initDocParams(WebContext webContext) {
        CommonAttributeReader doc = webContext.getWebDoc();
        // DOC_LIST_OBJ holds text here; subclasses may replace it with URLs.
        doc.setAttribute("DOC_LIST_OBJ", createDocList(getObjectParameter("DOC_LIST")));
        doc.setAttribute("PASSWORD", getParameter("PASSWORD"));
        doc.setAttribute("URL_AUTH_ID", getParameter("URL_AUTH_ID"));
        doc.setAttribute("URL_AUTH_PASSWORD", getParameter("URL_AUTH_PASSWORD"));
        doc.setAttribute("PROXY_HOST", getParameter("PROXY_HOST"));
        doc.setAttribute("PROXY_PORT", getParameter("PROXY_PORT"));
        doc.setAttribute("PROXY_SET", getParameter("PROXY_SET"));
        return true;
    }

    /**
     * The documents of DOC_LIST: a List as it is; text (after a leading "DOC_LIST=") holds one
     * document, or one per bracket group, such as "[a.pdf][b.pdf]".
     */
    protected List createDocList(Object docList) {
        // The list itself is returned, not a copy, so changes to it show through.
        if (docList instanceof List) {
            return (List) docList;
        }
        List result = new ArrayList();
        // Null gives an empty list.
        String text = (docList != null) ? docList.toString() : "";
        if (text.startsWith("DOC_LIST=")) {
            text = text.substring("DOC_LIST=".length());
        }
        // Brackets only split: "[a.pdf] [b.pdf]" gives a.pdf and b.pdf, as the blank between the
        // groups is trimmed and dropped.
        for (StringTokenizer st = new StringTokenizer(text, "[]"); st.hasMoreTokens();) {
            String token = st.nextToken().trim();
            if (token.length() > 0) {
                result.add(token);
            }
        }
        return result;
    }

    /**
     * The documents of DOC_LIST_OBJ, each one given as text made a URL: relative to the host's
     * document base when it has one, else a URL or a file path. Text that makes no URL stays text.
     */
    protected List getDocumentSources(CommonAttributeReader doc) {
        List sources = new ArrayList();
        // DOC_LIST_OBJ must already hold a List; entries that are not text are kept as they are.
        for (Object document : (List) doc.getAttribute("DOC_LIST_OBJ")) {
            if (document instanceof String) {
                try {
                    // Names resolve against the page; e.g. a base of .../dir/page.html and "a.pdf"
                    // give .../dir/a.pdf.
                    URL base = getDocumentBase();
                    document = (base != null) ? new URL(base, (String) document) : StringUtil.getURL((String) document);
                } catch (MalformedURLException e) {
                }
            }
            sources.add(document);
        }
        return sources;
    }

    /**
     * Nothing to stop by default.
     */
    public void stop() {
    }

    public void destroy() {
    }

    /**
     * Writes go to the host, not to webDoc.
     */
    public void setAttribute(String name, Object value) {
        docParamContext.setAttribute(name, value);
    }

    public Object getAttribute(String name) {
        return docParamContext.getAttribute(name);
    }

    public URL getCodeBase() {
        return docParamContext.getCodeBase();
    }

    public URL getDocumentBase() {
        return docParamContext.getDocumentBase();
    }

    public Component getComponent() {
        return docParamContext.getComponent();
    }

    public Object getContext() {
        return docParamContext.getContext();
    }

    public String getParameter(String name) {
        return docParamContext.getParameter(name);
    }

    public Object getObjectParameter(String name) {
        return docParamContext.getObjectParameter(name);
    }
}
