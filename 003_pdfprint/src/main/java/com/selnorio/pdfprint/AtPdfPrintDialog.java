/*
 * Adapts the general print dialog for pdf pages by locking orientation and all four margins,
 * setting the margins to zero and forcing fit-to-page and collated output.
 */
package com.selnorio.pdfprint;

import com.selnorio.swing.AtPrintDialog;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * This class provides a print dialog for pdf printing.
 * Orientation and margins are fixed; pages are fit to the page and collated.
 */
public class AtPdfPrintDialog extends AtPrintDialog {
    public AtPdfPrintDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        customize();
    }

    public AtPdfPrintDialog(Dialog owner, String title, boolean modal) {
        super(owner, title, modal);
        customize();
    }

    /**
     * Runs after the parent constructor, so the inherited controls already exist; each margin is
     * disabled in both its field and its entry control, then set to zero.
     */
    protected void customize(){
        super.portraitRadio.setEnabled(false);
        super.landscapeRadio.setEnabled(false);
        super.leftMargin.setEnabled(false);
        super.setLeftMargin(0.0);
        super.rightMargin.setEnabled(false);
        super.setRightMargin(0.0);
        super.topMargin.setEnabled(false);
        super.setTopMargin(0.0);
        super.bottomMargin.setEnabled(false);
        super.setBottomMargin(0.0);
        super.leftMarginEntry.setEnabled(false);
        super.rightMarginEntry.setEnabled(false);
        super.topMarginEntry.setEnabled(false);
        super.bottomMarginEntry.setEnabled(false);
        super.fitToPageCheck.setSelected(true);
        super.setCollate(true);
    }
}
