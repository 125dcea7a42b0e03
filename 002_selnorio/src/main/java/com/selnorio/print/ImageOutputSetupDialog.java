/*
 * Shows a dialog that asks which pages to output and a file path whose extension is forced to a
 * given one. The constructors build the components, and actionPerformed is the single listener for
 * every button and checkbox. The three page checkboxes set outputMode. The select button runs
 * chooseFileName and fills the text field. OK hides the dialog only once fileName is set, and
 * Cancel hides it with okPressed false. After the dialog is hidden, the caller reads isOkPressed,
 * getFileName and getOuputMode.
 */
package com.selnorio.print;

import com.selnorio.swing.AtFileChooser;
import com.selnorio.swing.AtInsetsPanel;
import com.selnorio.utils.AtCommonResource;
import com.selnorio.utils.AtDebug;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ImageOutputSetupDialog extends JDialog implements ActionListener {

  /**
   * Output-mode codes stored in outputMode and returned by getOuputMode; each one belongs to one
   * of the three page checkboxes.
   */
  public static final int CURRENT_PAGE  = 100;
  public static final int SELECTED_PAGES = 101;
  public static final int ALL_PAGES     = 102;

  protected ButtonGroup buttonGroup = new ButtonGroup();
  protected JCheckBox currPageCb;
  protected JCheckBox selectedPagesCb;
  protected JCheckBox allPagesCb;

  protected JTextField fileNameTf;
  protected JButton fileSelectionButton;

  protected JButton ok;
  protected JButton cancel;

  /**
   * The extension is given without a dot, and chooseFileName forces it onto the chosen path; the
   * description is passed to the file chooser as its label text.
   */
  protected String extension;
  protected String description;

  protected int outputMode = CURRENT_PAGE;

  /**
   * Set only by the file-selection button, and null until a file is chosen or after the chooser is
   * cancelled; OK will not close the dialog while it is null.
   */
  protected String     fileName;
  protected AtFileChooser chooser;

  protected boolean okPressed = false;

  /**
   * The components are built before extension and description are stored; this order is harmless
   * because those fields are read only when the file button opens the chooser. The window's close
   * control does nothing, so only OK or Cancel hide the dialog.
   */
  public ImageOutputSetupDialog(Dialog parent,String title,String extension,
                                String desc)
  {
    super(parent,title,true);
    setupContentPane();
    this.extension = extension;
    this.description = desc;
    this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
  }

  public ImageOutputSetupDialog(Frame parent,String title,String extension,
                                String desc)
  {
    super(parent,title,true);
    setupContentPane();
    this.extension = extension;
    this.description = desc;
    this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
  }

  /**
   * The same dialog, modal as given; the viewer calls it in this form.
   */
  public ImageOutputSetupDialog(Dialog parent,String title,String extension,
                                String desc,boolean modal)
  {
    // The delegated constructor makes the dialog modal, and setModal then replaces that with the
    // given flag.
    this(parent,title,extension,desc);
    setModal(modal);
  }

  public ImageOutputSetupDialog(Frame parent,String title,String extension,
                                String desc,boolean modal)
  {
    this(parent,title,extension,desc);
    setModal(modal);
  }

  protected void setupContentPane()
  {
    Container contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout(0,0));
    currPageCb = new JCheckBox(c.a.getText("CURRENT_PAGE"));
    currPageCb.setMnemonic(c.a.getMnemonic("CURRENT_PAGE"));
    currPageCb.addActionListener(this);
    selectedPagesCb = new JCheckBox(c.a.getText("SELECTED_PAGES"));
    selectedPagesCb.setMnemonic(c.a.getMnemonic("SELECTED_PAGES"));
    selectedPagesCb.addActionListener(this);
    allPagesCb = new JCheckBox(c.a.getText("ALL_PAGES"));
    allPagesCb.setMnemonic(c.a.getMnemonic("ALL_PAGES"));
    allPagesCb.addActionListener(this);
    // Grouping makes the three checkboxes mutually exclusive, like radio buttons, so only one page
    // mode is checked at a time.
    buttonGroup.add(currPageCb);
    buttonGroup.add(selectedPagesCb);
    buttonGroup.add(allPagesCb);
    JPanel pageModePanel = new JPanel(new GridBagLayout());
    pageModePanel.add(currPageCb,new GridBagConstraints(0,0,1,1,1.0,0.0,
                    GridBagConstraints.NORTH,GridBagConstraints.NONE,
                    new Insets(0,0,0,5),0,0));
    pageModePanel.add(selectedPagesCb,new GridBagConstraints(1,0,1,1,1.0,0.0,
                    GridBagConstraints.NORTH,GridBagConstraints.NONE,
                    new Insets(0,0,0,5),0,0));
    pageModePanel.add(allPagesCb,new GridBagConstraints(2,0,1,1,1.0,0.0,
                    GridBagConstraints.NORTH,GridBagConstraints.NONE,
                    new Insets(0,0,0,0),0,0));

    JLabel fileNameLabel = new JLabel(c.a.getText("SELECT_FILE_NAME"));
    fileNameTf = new JTextField();
    // Every change to the field, whether typed or set by the file button, re-evaluates whether OK
    // is enabled.
    fileNameTf.getDocument().addDocumentListener(new DocumentListener() {
        public void insertUpdate(DocumentEvent e)
        {
            updateOkButtonState();
        }
        public void removeUpdate(DocumentEvent e)
        {
            updateOkButtonState();
        }
        public void changedUpdate(DocumentEvent e)
        {
            updateOkButtonState();
        }
    });

    fileSelectionButton = new JButton(AtCommonResource.MESSAGE_RESOURCE.
                                      getText("SELECT"));

    fileSelectionButton.setMnemonic(AtCommonResource.MESSAGE_RESOURCE.
                                    getMnemonic("SELECT"));

    fileSelectionButton.addActionListener(this);

    JPanel fileNamePanel = new JPanel(new GridBagLayout());

    fileNamePanel.add(fileNameLabel,new GridBagConstraints(0,0,2,1,1.0,0.0,
              GridBagConstraints.NORTH,GridBagConstraints.HORIZONTAL,
              new Insets(0,0,0,0),0,0));
    fileNamePanel.add(fileNameTf,new GridBagConstraints(0,1,1,1,1.0,0.0,
              GridBagConstraints.NORTH,GridBagConstraints.BOTH,
              new Insets(5,0,0,0),0,0));
    // Weight 0 keeps the button at its preferred width while the text field takes the extra
    // horizontal space.
    fileNamePanel.add(fileSelectionButton,new GridBagConstraints(1,1,1,1,0.0,0.0,
              GridBagConstraints.NORTH,GridBagConstraints.BOTH,
              new Insets(5,5,0,0),0,0));

    ok = new JButton(AtCommonResource.MESSAGE_RESOURCE.getText("Ok"));
    ok.addActionListener(this);

    cancel = new JButton(AtCommonResource.MESSAGE_RESOURCE.getText("Cancel"));
    cancel.addActionListener(this);

    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING,0,0));
    buttonPanel.add(ok);
    buttonPanel.add(cancel);

    AtInsetsPanel panel = new AtInsetsPanel(new BorderLayout(0,0));
    panel.setInsets(new Insets(5,5,5,5));
    panel.setBorder(BorderFactory.createEtchedBorder());
    panel.add(pageModePanel,BorderLayout.NORTH);
    panel.add(fileNamePanel,BorderLayout.CENTER);

    AtInsetsPanel contentPanel = new AtInsetsPanel(new GridBagLayout());
    contentPanel.setInsets(new Insets(0,5,5,5));
    contentPanel.add(panel,new GridBagConstraints(0,0,1,1,1.0,1.0,
              GridBagConstraints.NORTH,GridBagConstraints.BOTH,
              new Insets(5,0,0,0),0,0));

    contentPanel.add(buttonPanel,new GridBagConstraints(0,1,1,1,1.0,0.0,
              GridBagConstraints.NORTH,GridBagConstraints.BOTH,
              new Insets(5,0,0,0),0,0));

    contentPane.add(contentPanel,BorderLayout.CENTER);
    // Starts with the current-page box checked, matching the initial outputMode of CURRENT_PAGE.
    buttonGroup.setSelected(currPageCb.getModel(),true);

  }

  /**
   * OK is enabled only while the field holds at least one character; an empty field disables it.
   */
  private void updateOkButtonState()
  {
    if((fileNameTf.getText() == null) || fileNameTf.getText().equals("")){
       ok.setEnabled(false);
    }
    else{
       ok.setEnabled(true);
    }

  }

  public boolean isOkPressed()
  {
    return okPressed;
  }

  public void actionPerformed(ActionEvent evt)
  {
    Object source = evt.getSource();

    if(source == currPageCb){
      outputMode = CURRENT_PAGE;
    }
    else if (source == selectedPagesCb){
      outputMode = SELECTED_PAGES;
    }
    else if(source == allPagesCb)
      outputMode = ALL_PAGES;
    else if(source == fileSelectionButton){
        // A cancelled chooser returns null, which clears the field and disables OK.
        fileName = chooseFileName();
        // setText fires the document listener, which sets OK from the new text; the check below
        // then settles OK from fileName.
        fileNameTf.setText(fileName);
        if(fileName == null)
           ok.setEnabled(false);
        else
           ok.setEnabled(true);

    }
    else if(source == ok){
         /* if they press ok w/o choosing a file */
         if(fileName == null){
             // The check is on fileName, which only the chooser sets, so text typed directly into
             // the field does not satisfy it and the prompt appears instead.
             JOptionPane.showMessageDialog(this,
                c.a.getText("SELECT_FILE_NAME"),
                c.a.getText("SELECT_A_FILE"),
                         JOptionPane.INFORMATION_MESSAGE);
             return;
         }
         this.setVisible(false);
         okPressed = true;
    }
    else if(source == cancel){
       setVisible(false);
       okPressed = false;
    }

  }

  /**
   * Returns the path from the last use of the chooser, with the extension already applied, or
   * null.
   */
  public String getFileName()
  {
      return fileName;
  }

  /**
   * Returns CURRENT_PAGE, SELECTED_PAGES or ALL_PAGES, whichever checkbox was clicked last.
   */
  public int getOuputMode()
  {
     return outputMode;
  }

  /**
   * Opens a new chooser rooted at the working directory with a filter for the single expected
   * extension. It returns the absolute path of the chosen file with its extension made to match,
   * or null if nothing was chosen.
   */
  private String chooseFileName()
  {
    String[] exts = {extension};
    chooser = new AtFileChooser(new File("."),description,
                                c.a.getText("SELECT"),
                                c.a.getMnemonic("SELECT"),
                                c.a.getText("SELECT_FILE_NAME"),
                                exts,
                                description,
                                false);
    File file = null;
    file = chooser.showDialog(1,this);
    if(file == null)
      return null;

    String name = file.getAbsolutePath();
    try{
      String ext = null;
      int len = name.lastIndexOf('.');
      // A dot before the last separator belongs to a directory name, so it is ignored. With
      // extension png, /tmp/a.b/report has its dot at index 6 and its separator at 8, which gives
      // /tmp/a.b/report.png.
      if(len < name.lastIndexOf(File.separatorChar))
        len = -1;
      if(len >= 0)
      {
        ext = name.substring(len + 1);
        // Examples with extension png: /tmp/report.jpg becomes /tmp/report.png, /tmp/report.
        // becomes /tmp/report.png, and /tmp/report.png is kept. The comparison is case-sensitive,
        // so report.PNG becomes report.png.
        String base = name.substring(0,len);
        // replace a missing or different extension with the expected one
        if((ext == null)||(ext.equals(""))||(!ext.equals(extension)))
          name = new StringBuffer().append(base).append(".").append(extension).toString();
      }
      else
        name = new StringBuffer().append(name).append(".").append(extension).toString();
    }
    catch(Throwable t){AtDebug.debug(t);}
    // If the rewrite throws, the error is logged and the path is returned as far as it was built.
    return name;
  }

}
