package com.selnorio.print;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;

/** The print preview window of an AtAbstractPrinter's pages. */
public class AtPreviewFrame extends JDialog {

    public AtPreviewFrame(Dialog owner, AtAbstractPage[] pages, String title, AtAbstractPrinter printer) {
        super(owner, title);
    }

    public AtPreviewFrame(Frame owner, AtAbstractPage[] pages, String title, AtAbstractPrinter printer) {
        super(owner, title);
    }
}
