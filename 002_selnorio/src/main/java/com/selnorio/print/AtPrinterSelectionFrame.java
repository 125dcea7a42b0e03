/*
 * Shows a modal dialog in which the user picks a print service by name and sets a copy count and a
 * print job name. The constructors seed the job name and copies, and `init` builds the widgets
 * from them. `showPrintServicesDialog` fills the list and preselects the default service by name.
 * It then blocks while the dialog is visible and returns whether OK closed it. OK copies the
 * spinner and text field back into `copies` and `jobName`; Cancel or closing the window only
 * clears the flag. Afterwards the caller reads `getSelectedService`, `getCopies` and `getJobName`.
 */
package com.selnorio.print;

import com.selnorio.swing.AtInsetsPanel;
import com.selnorio.utils.AtCommonResource;
import com.selnorio.utils.AtDebug;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.print.PrintService;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AtPrinterSelectionFrame extends JDialog {

    private JLabel titleLabel;
    private JList list;
    private JButton okButton, cancelButton;
    /**
     * Backing data for the list, holding the service names in the same order as `services`, so a
     * list index is also an index into `services`.
     */
    private Vector listModel;
    private PrintService[] services;
    private Dimension windowSize = new Dimension(400,220);
    /**
     * Outcome of the last showing: set true only by OK and false by Cancel or window close.
     */
    private boolean okPressed = false;
    private JSpinner copiesSpinner;
    private SpinnerNumberModel copiesModel;
    private JTextField jobNameField;
    private String jobName;
    private int copies;

    public AtPrinterSelectionFrame(Frame frame, String title, String jobName, int copies) {
        super(frame,title,true);
        init(jobName, copies);
    }

    public AtPrinterSelectionFrame(Dialog dialog, String title, String jobName, int copies) {
        super(dialog,title,true);
        init(jobName, copies);
    }

    /**
     * The job name and copies are stored before `createContentPane` runs, because the spinner and
     * text field take their starting values from `getCopies()` and `getJobName()`.
     */
    private void init(String jobName, int copies) {
        this.jobName = jobName;
        this.copies = copies;
        JComponent layerPane = createContentPane();
        JComponent containerPane = new AtInsetsPanel();
        containerPane.setLayout(new BorderLayout(5, 5));
        containerPane.add(layerPane,BorderLayout.CENTER);
        this.setSize(windowSize.width, windowSize.height);
        this.setContentPane(containerPane);
        // Closing the window goes through the cancel path, so `showPrintServicesDialog` returns
        // false for it, as it does for Cancel.
        super.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancelActionPerformed(new ActionEvent(this, 1, "x"));
            }
        });
    }

    public void setComponentBorder(JComponent component) {
        component.setBorder(new EtchedBorder());
    }

    public JComponent createContentPane() {
        // title
        titleLabel = new JLabel(AtCommonResource.MESSAGE_RESOURCE.getText("Select_a_print_service"));
        // list panel
        listModel = new Vector();
        list = new JList(listModel);
        list.setVisibleRowCount(3);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The listener only logs the selection; the chosen service is read from the list later by
        // `getSelectedService`.
        list.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                AtDebug.debug("selected value: " + list.getSelectedValue());
                AtDebug.debug("sel indexes: " + list.getSelectedIndices());
                AtDebug.debug("lead Sel Index:  " + list.getLeadSelectionIndex());
                AtDebug.debug("anchor sel index: " + list.getAnchorSelectionIndex());
            }
        });
        // configure panel
        JLabel copiesTitle = new JLabel(AtCommonResource.MESSAGE_RESOURCE.getText("COPIES"));
        // Starts at getCopies() with minimum 1 and step 1, so the spinner never gives zero or a
        // negative count.
        copiesModel = new SpinnerNumberModel(getCopies(), 1, Integer.MAX_VALUE, 1);
        copiesSpinner = new JSpinner(copiesModel);
        copiesSpinner.setPreferredSize(new Dimension(50,20));
        JLabel jobNameTitle = new JLabel(AtCommonResource.MESSAGE_RESOURCE.getText("PRINT_JOB_NAME"));
        jobNameField = new JTextField(getJobName());
        JPanel configurePanel = new JPanel(new GridBagLayout());
        // |-----------------------------------------------------------
        // |  copiesTitle | copiesSpinner | jobNameTitle | jobNameField
        // |-----------------------------------------------------------
        configurePanel.add(copiesTitle, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 18, GridBagConstraints.NONE, new Insets(10, 0, 0, 5), 0, 0));
        configurePanel.add(copiesSpinner, new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, 18, GridBagConstraints.NONE, new Insets(10, 0, 0, 5), 0, 0));
        configurePanel.add(jobNameTitle, new GridBagConstraints(2, 0, 1, 1, 0.0D, 0.0D, 18, GridBagConstraints.NONE, new Insets(10, 0, 0, 5), 0, 0));
        // Only the job name field has a horizontal weight and fill, so it takes all extra width as
        // the dialog widens.
        configurePanel.add(jobNameField, new GridBagConstraints(3, 0, 1, 1, 100.0D, 0.0D, 18, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));
        // add to panel
        JScrollPane pane = new JScrollPane(list);
        JPanel layerPane = new JPanel(new BorderLayout());
        layerPane.add(titleLabel, BorderLayout.NORTH);
        layerPane.add(pane, BorderLayout.CENTER);
        layerPane.add(configurePanel, BorderLayout.SOUTH);
        // build bottom button
        okButton = new JButton(AtCommonResource.MESSAGE_RESOURCE.getText("Ok"));
        okButton.setMnemonic(AtCommonResource.MESSAGE_RESOURCE.getMnemonic("Ok"));
        cancelButton = new JButton(AtCommonResource.MESSAGE_RESOURCE.getText("Cancel"));
        cancelButton.setMnemonic(AtCommonResource.MESSAGE_RESOURCE.getMnemonic("Cancel"));
        JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.TRAILING, 0, 0));
        buttonPane.add(okButton);
        buttonPane.add(cancelButton);
        // add to container
        JComponent containPane = new AtInsetsPanel();
        containPane.setLayout(new BorderLayout(0, 0));
        containPane.add(layerPane, BorderLayout.CENTER);
        containPane.add(buttonPane, BorderLayout.SOUTH);
        // add listener to button
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okActionPerformed(e);
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelActionPerformed(e);
            }
        });
        return containPane;
    }

    /**
     * Keeps the stored name and the visible field in step; OK later overwrites `jobName` with
     * whatever the field then holds.
     */
    public void setJobName(String jobName) {
        this.jobName = jobName;
        jobNameField.setText(jobName);
    }

    public String getJobName() {
        return jobName;
    }

    /**
     * The raw value is stored, and only the local copy is raised to 1 for the spinner. For
     * example, `setCopies(0)` leaves `copies` at 0 and shows 1, and `getCopies()` returns 1
     * through its own clamp.
     */
    public void setCopies(int copies) {
        this.copies = copies;
        if(copies<1) copies=1;
        copiesSpinner.setValue(new Integer(copies));
    }

    public int getCopies() {
        if(copies<1) return 1;
        return copies;
    }

    /**
     * `setVisible(true)` on this modal dialog blocks until OK, Cancel or a window close hides it,
     * so `okPressed` is read only after the user has decided.
     */
    public boolean showPrintServicesDialog(PrintService[] services, PrintService defaultService) {
        AtDebug.debug("showPrintSerivcesDialog() services.length="+services.length);
        setServices(services);
        selectService(defaultService);
        setVisible(true);
        return okPressed;
    }

    /**
     * Services are matched by name rather than by object identity. With services A, B, C and
     * default B, index 1 is selected. A null default or no match selects index 0.
     */
    private void selectService(PrintService defaultService) {
        int selIndex = 0;
        for(int i = 0; defaultService!=null && i < services.length; i++){
            if(services[i].getName().equals(defaultService.getName())){
                selIndex = i;
                break;
            }
        }
        setSelectedIndex(selIndex);
    }

    /**
     * Any failure reading the spinner falls back to one copy. A null text from the field is
     * replaced by a fixed job name, but an empty string is kept as it is.
     */
    public void okActionPerformed(ActionEvent e) {
        okPressed = true;
        try{
            Number n = copiesModel.getNumber();
            copies = n.intValue();
            AtDebug.debug("Settting copies..."+ copies);
        }catch(Throwable t){
            copies = 1;
        }
        jobName = jobNameField.getText();
        if(jobName==null) jobName = "Java SmartJPrint";
        setVisible(false);
    }

    /**
     * The copies and job name keep their previous values, so a cancelled dialog does not alter
     * what the getters return.
     */
    public void cancelActionPerformed(ActionEvent e) {
        okPressed = false;
        setVisible(false);
    }

    /**
     * The names go straight into the backing Vector, so `updateUI` is called to make the list
     * redraw. A null array leaves the list empty.
     */
    public void setServices(PrintService[] services) {
        this.services = services;
        listModel.clear();
        if(services==null) return;
        for(int i = 0; i < services.length; i++){
            listModel.add(services[i].getName());
        }
        list.updateUI();
    }

    public int getSelectedIndex() {
        return list.getSelectedIndex();
    }

    /**
     * A negative index is ignored, so the current selection is left in place.
     */
    public void setSelectedIndex(int index) {
        if(index<0) return;
        list.setSelectedIndex(index);
    }

    /**
     * The list index is used directly as a position in `services`, which `setServices` keeps
     * aligned with the list entries.
     */
    public PrintService getSelectedService() {
        int selIndex = getSelectedIndex();
        return services[selIndex];
    }

    /**
     * The selection is made by the service's name, and the list scrolls to make that entry
     * visible.
     */
    public void setSelectedService(PrintService service) {
        list.setSelectedValue(service.getName(), true);
    }

}
