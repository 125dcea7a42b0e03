/*
 * A print dialog adapted for PDF. After the base dialog is built, customize turns off orientation
 * and margin editing, sets all margins to zero, forces fit-to-page on and hides its control, turns
 * collation on, enables printer choice and repacks the window. The page handling pane is replaced
 * with one whose postInit removes the fit-to-page checkbox. It then moves the
 * paper-source-by-page-size checkbox into that checkbox's former container, at column 4, row 0.
 */
package com.selnorio.pdfprint;

import com.selnorio.common.print.dialog.AtPrintDialog;
import com.selnorio.common.print.dialog.PageHandlingPane;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JComponent;

/**
 * 一个用于PDF打印的打印对话框类.
 */
public class AtPdfPrintDialog extends AtPrintDialog {
    //~ Constructors ===========================================================

    /**
     * Create a new AtPdfPrintDialog object.
     *
     * @param frame 父frame
     * @param title 窗口的标题
     * @param modal 如果窗口是模式窗口
     */
    public AtPdfPrintDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        // Runs after the superclass constructor, so it changes the components the base dialog has
        // already set up.
        customize();
    }

    /**
     * Create a new AtPdfPrintDialog object.
     *
     * @param dialog 父dialog
     * @param title 窗口的标题
     * @param modal 如果窗口是模式窗口
     */
    public AtPdfPrintDialog(Dialog dialog, String title, boolean modal) {
        super(dialog, title, modal);
        customize();
    }

    //~ Methods ================================================================

    /**
     * Overrides createPageHandlingPane.
     *
     * @return a PageHandlingPane
     */
    @Override
    public PageHandlingPane createPageHandlingPane() {
        return new PageHandlingPane() {
                //~ Methods ========================================================

                /**
                 * Overrides postInit.
                 */
                @Override
                public void postInit() {
                    // The base layout must be built first, since the steps below rearrange its
                    // checkboxes.
                    super.postInit();

                    // The parent is saved before removal, because Swing clears a component's
                    // parent once it is removed.
                    JComponent parent = (JComponent) super.fitToPageCheck.getParent();

                    parent.remove(super.fitToPageCheck);
                    // Taken out of its current container so it can be re-added below into the
                    // fit-to-page checkbox's former container.
                    super.choosePaperSourceByPageSizeCheck.getParent().remove(super.choosePaperSourceByPageSizeCheck);

                    GridBagConstraints c = new GridBagConstraints();

                    // Column 4, row 0, filling horizontally with weight 1.0, so the checkbox
                    // stretches across the spare width.
                    c.gridx = 4;
                    c.gridy = 0;
                    c.fill = GridBagConstraints.HORIZONTAL;
                    c.insets = new Insets(0, 5, 5, 5);
                    c.anchor = GridBagConstraints.NORTHWEST;
                    c.weightx = 1.0;
                    parent.add(super.choosePaperSourceByPageSizeCheck, c);
                }
            };
    }

    /**
     * 定制所有的组件.
     */
    protected void customize() {
        super.paperPane.setOrientationRadioButtonsEnabled(false);
        super.paperPane.setMarginsEnabled(false);
        super.paperPane.setMargins(0.0, 0.0, 0.0, 0.0);
        // Fit-to-page is forced on here and its control is hidden below, so the user cannot turn
        // it off.
        super.pageHandlingPane.setFitToPage(true);
        super.setCollate(true);
        super.setPrinterSelectionEnabled(true);
        this.getPageHandlingPane().setFitToPageVisible(false);
        // Repacks so the window fits the changed controls.
        this.pack();
    }
}
