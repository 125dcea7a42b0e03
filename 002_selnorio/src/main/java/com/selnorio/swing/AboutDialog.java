package com.selnorio.swing;

import com.selnorio.utils.AtCommonResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** The modal About box: the product, its version and the licensee. */
public class AboutDialog extends JDialog {

    /**
     * @param owner     the window owning the dialog
     * @param component the component the dialog is centred on
     * @param version   the product version
     * @param licensee  who the product is licensed to
     * @param title     the dialog title
     */
    public AboutDialog(Frame owner, Component component, String version, String licensee, String title) {
        // True makes the dialog modal. Showing it blocks until OK disposes it.
        super(owner, title, true);
        init(component, version, licensee);
    }

    /**
     * The same dialog for an owner that is itself a dialog.
     */
    public AboutDialog(Dialog owner, Component component, String version, String licensee, String title) {
        super(owner, title, true);
        init(component, version, licensee);
    }

    private void init(Component component, String version, String licensee) {
        String product = MessageFormat.format(AtCommonResource.MESSAGE_RESOURCE.getText("ABOUT_MESSAGE_FORMAT"),
                AtCommonResource.MESSAGE_RESOURCE.getText("PDF_SMARTJPRINT_PDF_VIEWER"), version);
        // A single column, one label per row, with rows 5 pixels apart.
        JPanel textPane = new JPanel(new GridLayout(0, 1, 0, 5));
        textPane.setBorder(BorderFactory.createEmptyBorder(15, 15, 10, 15));
        textPane.add(new JLabel(product));
        textPane.add(new JLabel(AtCommonResource.MESSAGE_RESOURCE.getText("LICENSED_TO") + " " + licensee));
        JButton okButton = new JButton(AtCommonResource.MESSAGE_RESOURCE.getText("Ok"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // OK disposes the dialog rather than hiding it.
                dispose();
            }
        });
        JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPane.add(okButton);
        getContentPane().add(textPane, BorderLayout.CENTER);
        getContentPane().add(buttonPane, BorderLayout.SOUTH);
        // Enter presses OK.
        getRootPane().setDefaultButton(okButton);
        // The dialog is packed before it is centred, because centring uses its size.
        pack();
        setLocationRelativeTo(component);
    }
}
