package com.selnorio.common.viewer;

import java.net.URL;

import javax.swing.JPanel;

/** The viewer pane that the browser viewer shows in its host. */
public abstract class AbstractDocumentViewer extends JPanel {

    /** Shows the document at the URL. */
    public abstract void showPdf(URL pdfUrl);

    /** Stops loading; called when the host closes. */
    public abstract void destroy();
}
