/*
 * Shows HTML help in a read-only editor pane, with a Close button that disposes the window. The
 * text comes from getHelpText, which subclasses override. Because init runs inside this
 * constructor, before a subclass's own fields are set, addNotify loads the text again once the
 * window gets its native peer.
 */
package com.selnorio.swing;

import com.selnorio.utils.AtCommonResource;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** A window showing an HTML help text; a subclass gives the text through {@link #getHelpText()}. */
public class HelpDialog extends JDialog {

    /**
     * Empty by default; a subclass may assign it instead of overriding getHelpText.
     */
    protected String helpText = "";

    private JEditorPane textPane;

    public HelpDialog(Frame owner, String title) {
        super(owner, title);
        init();
    }

    public HelpDialog(Dialog owner, String title) {
        super(owner, title);
        init();
    }

    /** The HTML text shown. */
    public String getHelpText() {
        return helpText;
    }

    @Override
    public void addNotify() {
        super.addNotify();
        textPane.setText(getHelpText());
        // Moves the caret to the start so the view opens at the top of the text.
        textPane.setCaretPosition(0);
    }

    private void init() {
        textPane = new JEditorPane("text/html", getHelpText());
        textPane.setEditable(false);
        textPane.setCaretPosition(0);
        JButton closeButton = new JButton(AtCommonResource.MESSAGE_RESOURCE.getText("CLOSE"));
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttonPane.add(closeButton);
        getContentPane().add(new JScrollPane(textPane), BorderLayout.CENTER);
        getContentPane().add(buttonPane, BorderLayout.SOUTH);
        // A fixed size of 500 by 400, rather than a size packed to the content.
        setSize(500, 400);
    }
}
