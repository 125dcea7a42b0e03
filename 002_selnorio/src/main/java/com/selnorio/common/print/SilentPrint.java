package com.selnorio.common.print;

import com.selnorio.common.swing.AbstractWebApplet;

/** The applet of a print job that shows no dialog; its target prints. */
public abstract class SilentPrint extends AbstractWebApplet {
}
