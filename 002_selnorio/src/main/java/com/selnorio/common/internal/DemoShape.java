package com.selnorio.common.internal;

import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.io.Serializable;

/** A mark drawn over each page; the kind of document says how. */
public abstract class DemoShape implements Serializable {

    protected String text;

    public DemoShape(String text) {
        this.text = text;
    }

    public abstract void drawDemoShape(Graphics2D g2D, PageFormat pageFormat);
}
