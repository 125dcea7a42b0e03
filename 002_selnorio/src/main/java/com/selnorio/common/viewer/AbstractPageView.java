package com.selnorio.common.viewer;

import javax.swing.JComponent;

/** The view of one page of a multi-page view. */
public abstract class AbstractPageView extends JComponent {

    protected MultiPageView multiPageView;

    protected int pageNum;

    protected boolean buffered;

    /**
     * Stores the owner, the page number and the buffered flag without checks.
     */
    public AbstractPageView(MultiPageView multiPageView, int pageNum, boolean buffered) {
        this.multiPageView = multiPageView;
        this.pageNum = pageNum;
        this.buffered = buffered;
    }
}
