/*
 * Lets the user edit a list of strings. The given items fill a list model; the text field's Enter
 * key and the Add button append the trimmed text when it is new; Remove deletes the selected row;
 * and selecting a row copies it into the field. OK clears the cancelled flag and hides the dialog,
 * while Cancel or the window's close box leave it set. The caller shows the dialog, then checks
 * isCancelled before reading the entries through getItemCount and getItemAt.
 */
package com.selnorio.swing;

import com.selnorio.utils.AtCommonResource;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Edits a list of addresses: an address typed in the field is added, the selected one removed.
 * After the dialog closes the caller reads the list, unless it was cancelled.
 */
public class AtURLEditDialog extends JDialog {

    private final DefaultListModel listModel = new DefaultListModel();
    private final JList list = new JList(listModel);
    private final JTextField urlField = new JTextField();
    /**
     * Starts true, so a dialog closed any way but OK counts as cancelled.
     */
    private boolean cancelled = true;

    public AtURLEditDialog(String[] items, Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        // Both constructors run the same init after super. The items array must not be null, since
        // init reads its length.
        init(items);
    }

    public AtURLEditDialog(String[] items, Dialog owner, String title, boolean modal) {
        super(owner, title, modal);
        init(items);
    }

    /**
     * Given items are added in order with no checks, so duplicates or blank strings among them
     * stay; only typed entries go through addItem's checks.
     */
    private void init(String[] items) {
        for (int i = 0; i < items.length; i++) {
            listModel.addElement(items[i]);
        }
        // Single selection, so the index Remove reads names exactly one row.
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // When the selection becomes empty, for example after Remove deletes the selected
                // row, the value is null and the field keeps its text.
                if (list.getSelectedValue() != null) {
                    urlField.setText((String) list.getSelectedValue());
                }
            }
        });
        JButton addButton = new JButton(AtCommonResource.MESSAGE_RESOURCE.getText("ADD"));
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addItem(urlField.getText());
            }
        });
        // Pressing Enter in the field adds the entry just as the Add button does.
        urlField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addItem(urlField.getText());
            }
        });
        JButton removeButton = new JButton(AtCommonResource.MESSAGE_RESOURCE.getText("REMOVE"));
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int index = list.getSelectedIndex();
                // An index of -1 means no row is selected, so nothing is removed.
                if (index >= 0) {
                    listModel.remove(index);
                }
            }
        });
        JButton okButton = new JButton(AtCommonResource.MESSAGE_RESOURCE.getText("Ok"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Set before hiding, because hiding a modal dialog resumes the caller, which then
                // reads this flag.
                cancelled = false;
                setVisible(false);
            }
        });
        JButton cancelButton = new JButton(AtCommonResource.MESSAGE_RESOURCE.getText("Cancel"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelled = true;
                setVisible(false);
            }
        });
        // The close box counts as a cancel; JDialog's default close operation then hides the
        // window.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancelled = true;
            }
        });

        JPanel editPane = new JPanel(new BorderLayout(5, 0));
        editPane.add(urlField, BorderLayout.CENTER);
        // A GridLayout with one row and any number of columns gives Add and Remove equal widths.
        JPanel editButtons = new JPanel(new GridLayout(1, 0, 5, 0));
        editButtons.add(addButton);
        editButtons.add(removeButton);
        editPane.add(editButtons, BorderLayout.EAST);
        JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.TRAILING, 5, 0));
        buttonPane.add(okButton);
        buttonPane.add(cancelButton);
        // The field with Add and Remove sits above the scrolling list, with OK and Cancel at the
        // bottom right.
        JPanel contentPane = new JPanel(new BorderLayout(5, 5));
        contentPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        contentPane.add(new JScrollPane(list), BorderLayout.CENTER);
        contentPane.add(editPane, BorderLayout.NORTH);
        contentPane.add(buttonPane, BorderLayout.SOUTH);
        setContentPane(contentPane);
    }

    /** Adds the address at the end of the list unless it is empty or listed already. */
    private void addItem(String url) {
        // Surrounding spaces are dropped, so "  abc " becomes "abc". It is then skipped if "abc"
        // is already listed; contains compares with equals, so case matters.
        String item = url.trim();
        if (item.length() == 0 || listModel.contains(item)) {
            return;
        }
        listModel.addElement(item);
    }

    /** Whether the dialog was closed other than by OK. */
    public boolean isCancelled() {
        return cancelled;
    }

    public int getItemCount() {
        return listModel.getSize();
    }

    /**
     * The index must lie between 0 and getItemCount() - 1. Entries are the given items and trimmed
     * typed strings.
     */
    public Object getItemAt(int index) {
        return listModel.getElementAt(index);
    }
}
