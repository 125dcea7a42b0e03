package com.selnorio.common.viewer;

import javax.swing.JPanel;

/** The page thumbnails of a viewer. */
public abstract class AbstractThumbnailsView extends JPanel {

    protected AbstractDocumentViewer viewer;

    /**
     * Stores the viewer without checks for the subclass.
     */
    public AbstractThumbnailsView(AbstractDocumentViewer viewer) {
        this.viewer = viewer;
    }
}
