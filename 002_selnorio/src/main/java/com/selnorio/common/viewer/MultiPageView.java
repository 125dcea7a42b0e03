package com.selnorio.common.viewer;

import javax.swing.JPanel;

/** The pages of a viewer, each shown by a page view that the subclass makes. */
public abstract class MultiPageView extends JPanel {

    protected AbstractDocumentViewer viewer;

    /**
     * Stores the viewer without checks for the page views the subclass makes.
     */
    public MultiPageView(AbstractDocumentViewer viewer) {
        this.viewer = viewer;
    }

    /** Makes the view of the page at pageNum. */
    public abstract AbstractPageView createPageView(MultiPageView multiPageView, int pageNum, boolean buffered);
}
