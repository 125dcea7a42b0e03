package com.selnorio.swing;

import java.awt.Component;
import java.io.File;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * A file chooser set up for one kind of file: its extensions, the approve button's text, mnemonic
 * and tool tip, and the dialog title.
 */
public class AtFileChooser {

    /**
     * Changes a subclass makes here last across dialogs, except the approve text, which showDialog
     * sets again each time.
     */
    protected JFileChooser fileChooser;

    private final String approveText;

    /**
     * @param directory      the folder shown first
     * @param approveToolTip the approve button's tool tip
     * @param approveText    the approve button's text
     * @param mnemonic       the approve button's mnemonic
     * @param title          the dialog title
     * @param extensions     the extensions of the files listed
     * @param description    the description of those files
     * @param multiSelection whether several files may be selected
     */
    public AtFileChooser(File directory, String approveToolTip, String approveText, char mnemonic, String title,
                         String[] extensions, String description, boolean multiSelection) {
        this.approveText = approveText;
        fileChooser = new JFileChooser(directory);
        fileChooser.setApproveButtonToolTipText(approveToolTip);
        fileChooser.setApproveButtonMnemonic(mnemonic);
        fileChooser.setDialogTitle(title);
        // This is the only filter set. FileNameExtensionFilter throws IllegalArgumentException
        // when extensions is null or empty.
        fileChooser.setFileFilter(new FileNameExtensionFilter(description, extensions));
        fileChooser.setMultiSelectionEnabled(multiSelection);
    }

    /**
     * Shows the chooser as a dialog of the given type ({@link JFileChooser#OPEN_DIALOG},
     * {@link JFileChooser#SAVE_DIALOG}) over the parent.
     *
     * @return the file chosen, or null when the dialog was cancelled
     */
    public File showDialog(int dialogType, Component parent) {
        // Setting the type resets the approve button's text, so the text is set after it.
        fileChooser.setDialogType(dialogType);
        fileChooser.setApproveButtonText(approveText);
        // A null text leaves the approve text set above. Any result but APPROVE_OPTION, whether
        // cancel, close or error, gives null.
        if (fileChooser.showDialog(parent, null) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        // With multiSelection on, this returns one file only; all of them are in
        // fileChooser.getSelectedFiles().
        return fileChooser.getSelectedFile();
    }
}
