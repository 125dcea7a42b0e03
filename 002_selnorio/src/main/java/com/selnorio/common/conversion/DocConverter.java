package com.selnorio.common.conversion;

import com.selnorio.common.swing.AbstractWebApplet;

/** The applet of a conversion job; its target converts. */
public abstract class DocConverter extends AbstractWebApplet {
}
