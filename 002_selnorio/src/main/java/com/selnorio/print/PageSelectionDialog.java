/*
 * Shows a dialog listing the given entries so the user can choose the pages a watermark applies
 * to. The apply-to-all checkbox starts checked, with the list disabled. Clicking the checkbox
 * enables the list for picking. getSelectedIndexes returns either every index or the list's
 * selection, depending on the checkbox. Done hides the dialog with okPressed true, and Cancel
 * hides and disposes it with okPressed false; the caller then reads isOkPressed and
 * getSelectedIndexes.
 */
package com.selnorio.print;

import com.selnorio.swing.AtInsetsPanel;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PageSelectionDialog extends JDialog implements ActionListener {

  /**
   * These commands tell the two buttons apart in actionPerformed; the checkbox gets no command set
   * here, so it falls through to the source test.
   */
  static final String OK_CMD = "OK_CMD";
  static final String CANCEL_CMD = "CANCEL_CMD";

  protected boolean okPressed = false;

  protected JScrollPane listScroll;
  protected JList list;
  protected JButton okButton;
  protected JButton cancelButton;
  protected Vector listData;
  protected JCheckBox allPages;

  public PageSelectionDialog(Frame parent,String title,boolean modal,
                              Vector data)
  {
    super(parent,title,modal);
    listData = data;
    setupContentPane();
  }

  public PageSelectionDialog(Dialog parent,String title,boolean modal,
                              Vector data)
  {
    super(parent,title,modal);
    listData = data;
    setupContentPane();
  }

  protected void setupContentPane()
  {
    // The list shows each entry of the Vector in order, so list index i matches entry i; eight
    // rows are visible before scrolling.
    list = new JList(listData);
    list.setVisibleRowCount(8);
    list.setEnabled(false);
    listScroll = new JScrollPane(list);
    allPages = new JCheckBox(c.a.getText("APPLY_TO_ALL_PAGES"),true);
    allPages.setMnemonic(c.a.getMnemonic("APPLY_TO_ALL_PAGES"));
    allPages.addActionListener(this);
    okButton = new JButton(c.a.getText("DONE"));
    okButton.setMnemonic(c.a.getMnemonic("DONE"));
    okButton.setActionCommand(OK_CMD);
    okButton.addActionListener(this);
    cancelButton = new JButton(c.a.getText("Cancel"));
    cancelButton.setMnemonic(c.a.getMnemonic("Cancel"));
    cancelButton.setActionCommand(CANCEL_CMD);
    cancelButton.addActionListener(this);

    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING,5,0));
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);

    AtInsetsPanel panel = new AtInsetsPanel(new GridBagLayout());
    panel.setInsets(new Insets(5,5,5,5));
    panel.add(new JLabel(c.a.getText("APPLY_WATERMARK_TO_SELECTED_PAGES")),
              new GridBagConstraints(0,0,1,1,1.0,0.0,
              GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH,
              new Insets(0,0,0,0),0,0));
    panel.add(listScroll,new GridBagConstraints(0,1,1,1,1.0,1.0,
              GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH,
              new Insets(5,0,0,0),0,0));
    panel.add(allPages,new GridBagConstraints(0,2,1,1,1.0,0.0,
              GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH,
              new Insets(5,0,0,0),0,0));
    panel.add(buttonPanel,new GridBagConstraints(0,3,1,1,1.0,0.0,
              GridBagConstraints.NORTH,GridBagConstraints.BOTH,
              new Insets(5,0,0,0),0,0));

    setContentPane(panel);
  }

  public int[] getSelectedIndexes()
  {
    // While the checkbox is checked, every position is returned, so three entries give {0, 1, 2}.
    // A null list of data, or an unchecked box, falls back to the list selection, which is an
    // empty array when nothing is selected.
    if(allPages.isSelected() && (listData != null)){
      int[] all = new int[listData.size()];
      for(int i=0;i<listData.size();i++){
        all[i] = i;
      }
      return all;
    }
    else
      return list.getSelectedIndices();
  }

  public boolean isOkPressed()
  {
    return okPressed;
  }

  public void actionPerformed(ActionEvent evt)
  {
    String cmd = evt.getActionCommand();
    if(cmd.equals(OK_CMD)){
      okPressed = true;
      setVisible(false);
    }
    else if(cmd.equals(CANCEL_CMD)){
      okPressed = false;
      setVisible(false);
      // Cancel also releases the window's resources, while Done only hides the dialog.
      dispose();
    }
    else if(evt.getSource() == allPages){
      // The list stays disabled until the checkbox is first clicked; after that, this branch keeps
      // it enabled whether the box is checked or not.
      list.setEnabled(true);
    }
  }

}
