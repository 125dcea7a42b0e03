package com.selnorio.swing;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/** A file chooser showing the files of the given extensions, with its own approve button. */
public class AtFileChooser {

    protected JFileChooser fileChooser;

    /**
     * @param directory     the folder shown first
     * @param buttonToolTip tool tip of the approve button
     * @param buttonText    text of the approve button
     * @param mnemonic      mnemonic of the approve button
     * @param title         title of the dialog
     * @param extensions    extensions shown, without the dot
     * @param description   description of those files
     * @param multiSelection whether several files can be chosen
     */
    public AtFileChooser(File directory, String buttonToolTip, String buttonText, char mnemonic, String title,
                         String[] extensions, String description, boolean multiSelection) {
        fileChooser = new JFileChooser(directory);
        fileChooser.setApproveButtonToolTipText(buttonToolTip);
        fileChooser.setApproveButtonText(buttonText);
        fileChooser.setApproveButtonMnemonic(mnemonic);
        fileChooser.setDialogTitle(title);
        fileChooser.setFileFilter(new FileNameExtensionFilter(description, extensions));
        fileChooser.setMultiSelectionEnabled(multiSelection);
    }

    /**
     * Shows the dialog and returns the chosen file, or null when it is cancelled. Callers pass
     * mode 1, the one dialog there is.
     */
    public File showDialog(int mode, Component parent) {
        if (fileChooser.showDialog(parent, fileChooser.getApproveButtonText()) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        return fileChooser.getSelectedFile();
    }
}
