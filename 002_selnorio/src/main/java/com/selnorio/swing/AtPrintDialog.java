/*
 * Builds a Swing dialog from titled panes for the printer, the page range, copies and job name,
 * orientation with fit to page, and four margin spinners, with OK and Cancel below. It is filled
 * from the system's print services when constructed. The caller presets choices through the
 * setters, shows the dialog, and after it hides checks isOkPressed before reading the getters.
 * getRange and parseRange turn the range choice into one-based page numbers. getSelectedPageFormat
 * turns the margin spinners (inches) into a PageFormat for the chosen printer.
 */
package com.selnorio.swing;

import com.selnorio.utils.AtCommonResource;
import com.selnorio.utils.AtDebug;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.StringTokenizer;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * The print dialog: printer, page range (all, current page, a list of pages), copies, collation,
 * job name, orientation, margins in inches and fit to page. The caller reads the choices after
 * the dialog closes, when {@link #isOkPressed()} tells that OK closed it.
 */
public class AtPrintDialog extends JDialog {

    /** Range selection types. */
    public static final int ALL_PAGES = 1;
    /**
     * The three range values are only read by setRangeSelectionType; getRange decides from the
     * radio buttons themselves.
     */
    public static final int CURRENT_PAGE = 2;
    public static final int RANGE_OF_PAGES = 3;

    /**
     * Margins are entered in inches and PageFormat works in points of 1/72 inch.
     */
    private static final double POINTS_PER_INCH = 72.0;

    /**
     * Entry i is the service shown at combo index i, because init adds the names in array order;
     * getSelectedPrintService relies on this.
     */
    protected PrintService[] services;
    protected JComboBox printerCombo;
    protected JRadioButton allPagesRadio;
    protected JRadioButton currentPageRadio;
    protected JRadioButton rangeOfPagesRadio;
    protected JTextField rangeField;
    protected JSpinner copiesSpinner;
    protected JCheckBox collateCheck;
    protected JTextField jobNameField;
    protected JRadioButton portraitRadio;
    protected JRadioButton landscapeRadio;
    protected JLabel leftMargin;
    protected JLabel rightMargin;
    protected JLabel topMargin;
    protected JLabel bottomMargin;
    protected JSpinner leftMarginEntry;
    protected JSpinner rightMarginEntry;
    protected JSpinner topMarginEntry;
    protected JSpinner bottomMarginEntry;
    protected JCheckBox fitToPageCheck;
    /**
     * Set by the OK and Cancel listeners and cleared each time the dialog is shown.
     */
    protected boolean okPressed = false;

    public AtPrintDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        init();
    }

    public AtPrintDialog(Dialog owner, String title, boolean modal) {
        super(owner, title, modal);
        init();
    }

    private void init() {
        // Null flavor and attributes ask for every service; an empty array leaves the combo empty,
        // and getSelectedPrintService then returns null.
        services = PrintServiceLookup.lookupPrintServices(null, null);
        printerCombo = new JComboBox();
        PrintService defaultService = PrintServiceLookup.lookupDefaultPrintService();
        for (int i = 0; i < services.length; i++) {
            printerCombo.addItem(services[i].getName());
            // Services are matched by name rather than by object identity. If none matches, the
            // combo keeps its first item selected.
            if (defaultService != null && services[i].getName().equals(defaultService.getName())) {
                printerCombo.setSelectedIndex(i);
            }
        }
        JPanel printerPane = createTitledPane(AtCommonResource.MESSAGE_RESOURCE.getText("Select_a_print_service"), new BorderLayout());
        printerPane.add(printerCombo, BorderLayout.CENTER);

        allPagesRadio = new JRadioButton(AtCommonResource.MESSAGE_RESOURCE.getText("ALL_PAGES"), true);
        currentPageRadio = new JRadioButton(AtCommonResource.MESSAGE_RESOURCE.getText("CURRENT_PAGE"));
        rangeOfPagesRadio = new JRadioButton(AtCommonResource.MESSAGE_RESOURCE.getText("PAGES_MSG"));
        rangeField = new JTextField(10);
        // Each group makes its buttons mutually exclusive; the ButtonGroup object itself is not
        // kept.
        group(allPagesRadio, currentPageRadio, rangeOfPagesRadio);
        JPanel rangeLine = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
        rangeLine.add(rangeOfPagesRadio);
        rangeLine.add(rangeField);
        JPanel rangePane = createTitledPane(AtCommonResource.MESSAGE_RESOURCE.getText("PRINT_RANGE"), new GridLayout(0, 1));
        rangePane.add(allPagesRadio);
        rangePane.add(currentPageRadio);
        rangePane.add(rangeLine);

        // Copies start at 1 and cannot go below 1.
        copiesSpinner = new JSpinner(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));
        collateCheck = new JCheckBox(AtCommonResource.MESSAGE_RESOURCE.getText("COLLATE"));
        jobNameField = new JTextField(10);
        JPanel copiesPane = createTitledPane(AtCommonResource.MESSAGE_RESOURCE.getText("COPIES"), new GridLayout(0, 2, 5, 2));
        copiesPane.add(copiesSpinner);
        copiesPane.add(collateCheck);
        copiesPane.add(new JLabel(AtCommonResource.MESSAGE_RESOURCE.getText("PRINT_JOB_NAME")));
        copiesPane.add(jobNameField);

        portraitRadio = new JRadioButton(AtCommonResource.MESSAGE_RESOURCE.getText("PORTRAIT"), true);
        landscapeRadio = new JRadioButton(AtCommonResource.MESSAGE_RESOURCE.getText("LANDSCAPE"));
        group(portraitRadio, landscapeRadio);
        fitToPageCheck = new JCheckBox(AtCommonResource.MESSAGE_RESOURCE.getText("FIT_TO_PAGE"));
        JPanel orientationPane = createTitledPane(AtCommonResource.MESSAGE_RESOURCE.getText("ORIENTATION"), new GridLayout(0, 1));
        orientationPane.add(portraitRadio);
        orientationPane.add(landscapeRadio);
        orientationPane.add(fitToPageCheck);

        leftMargin = new JLabel(AtCommonResource.MESSAGE_RESOURCE.getText("LEFT_MARGIN"));
        rightMargin = new JLabel(AtCommonResource.MESSAGE_RESOURCE.getText("RIGHT_MARGIN"));
        topMargin = new JLabel(AtCommonResource.MESSAGE_RESOURCE.getText("TOP_MARGIN"));
        bottomMargin = new JLabel(AtCommonResource.MESSAGE_RESOURCE.getText("BOTTOM_MARGIN"));
        leftMarginEntry = createMarginEntry();
        rightMarginEntry = createMarginEntry();
        topMarginEntry = createMarginEntry();
        bottomMarginEntry = createMarginEntry();
        JPanel marginsPane = createTitledPane(AtCommonResource.MESSAGE_RESOURCE.getText("MARGINS_INCHES"), new GridLayout(0, 4, 5, 2));
        marginsPane.add(leftMargin);
        marginsPane.add(leftMarginEntry);
        marginsPane.add(rightMargin);
        marginsPane.add(rightMarginEntry);
        marginsPane.add(topMargin);
        marginsPane.add(topMarginEntry);
        marginsPane.add(bottomMargin);
        marginsPane.add(bottomMarginEntry);

        JButton okButton = new JButton(AtCommonResource.MESSAGE_RESOURCE.getText("Ok"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okPressed = true;
                setVisible(false);
            }
        });
        JButton cancelButton = new JButton(AtCommonResource.MESSAGE_RESOURCE.getText("Cancel"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okPressed = false;
                setVisible(false);
            }
        });
        JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.TRAILING, 5, 0));
        buttonPane.add(okButton);
        buttonPane.add(cancelButton);

        JPanel pagePane = new JPanel(new GridLayout(1, 2, 5, 0));
        pagePane.add(rangePane);
        pagePane.add(orientationPane);
        // The sections stack vertically in this order: printer, range beside orientation, copies,
        // margins, buttons.
        AtInsetsPanel contentPane = new AtInsetsPanel();
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
        contentPane.add(printerPane);
        contentPane.add(pagePane);
        contentPane.add(copiesPane);
        contentPane.add(marginsPane);
        contentPane.add(buttonPane);
        setContentPane(contentPane);
        // Enter in any field triggers OK.
        getRootPane().setDefaultButton(okButton);
        pack();
    }

    private static JPanel createTitledPane(String title, LayoutManager layout) {
        JPanel pane = new JPanel(layout);
        pane.setBorder(BorderFactory.createTitledBorder(title));
        return pane;
    }

    private static void group(JRadioButton... buttons) {
        ButtonGroup group = new ButtonGroup();
        for (int i = 0; i < buttons.length; i++) {
            group.add(buttons[i]);
        }
    }

    private static JSpinner createMarginEntry() {
        // Each margin starts at 0.5 inch and steps by 0.1 between 0 and 3 inches.
        return new JSpinner(new SpinnerNumberModel(0.5, 0.0, 3.0, 0.1));
    }

    /** Each showing starts as not confirmed, so closing the window counts as cancel. */
    public void setVisible(boolean visible) {
        // Without this reset, a second showing closed from the window frame would still report the
        // previous OK.
        if (visible) {
            okPressed = false;
        }
        // For a modal dialog this call blocks until the dialog is hidden, so the caller can read
        // the choices right after it.
        super.setVisible(visible);
    }

    /** Whether OK closed the dialog. */
    public boolean isOkPressed() {
        return okPressed;
    }

    public PrintService getSelectedPrintService() {
        int index = printerCombo.getSelectedIndex();
        // A negative index (nothing selected, or no services) yields null rather than an
        // exception.
        return index < 0 ? null : services[index];
    }

    /**
     * The selected printer's default page with the chosen orientation, its imageable area set in
     * from the paper's edges by the margins.
     */
    public PageFormat getSelectedPageFormat() {
        // A new job is created on each call, so the format reflects the printer selected at that
        // moment.
        PrinterJob job = PrinterJob.getPrinterJob();
        PrintService service = getSelectedPrintService();
        if (service != null) {
            // If the job refuses the service, the failure is logged and the default page of the
            // job's own printer is used instead.
            try {
                job.setPrintService(service);
            } catch (Exception e) {
                AtDebug.debug(e);
            }
        }
        PageFormat format = job.defaultPage();
        Paper paper = format.getPaper();
        // For example, the default 0.5 inch gives 36 points on each side.
        double left = inches(leftMarginEntry) * POINTS_PER_INCH;
        double right = inches(rightMarginEntry) * POINTS_PER_INCH;
        double top = inches(topMarginEntry) * POINTS_PER_INCH;
        double bottom = inches(bottomMarginEntry) * POINTS_PER_INCH;
        // The imageable area is set on the unrotated paper, so left and right refer to the paper's
        // short edges even in landscape.
        paper.setImageableArea(left, top, paper.getWidth() - left - right, paper.getHeight() - top - bottom);
        format.setPaper(paper);
        // Orientation is set after the paper; PageFormat then rotates the paper and its imageable
        // area as a whole.
        format.setOrientation(landscapeRadio.isSelected() ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
        return format;
    }

    private static double inches(JSpinner entry) {
        // Going through Number covers both the Double values the model starts with and any other
        // Number set through the setters.
        return ((Number) entry.getValue()).doubleValue();
    }

    public void setLeftMargin(double inches) {
        // Double.valueOf keeps the value type the spinner model started with.
        leftMarginEntry.setValue(Double.valueOf(inches));
    }

    public void setRightMargin(double inches) {
        rightMarginEntry.setValue(Double.valueOf(inches));
    }

    public void setTopMargin(double inches) {
        topMarginEntry.setValue(Double.valueOf(inches));
    }

    public void setBottomMargin(double inches) {
        bottomMarginEntry.setValue(Double.valueOf(inches));
    }

    public int getCopies() {
        // The copies model holds Integers, so intValue returns the value unchanged.
        return ((Number) copiesSpinner.getValue()).intValue();
    }

    public void setCopies(int copies) {
        copiesSpinner.setValue(Integer.valueOf(copies));
    }

    public void setCopiesEnabled(boolean enabled) {
        copiesSpinner.setEnabled(enabled);
    }

    public boolean isCollate() {
        return collateCheck.isSelected();
    }

    public void setCollate(boolean collate) {
        collateCheck.setSelected(collate);
    }

    public boolean isFitToPage() {
        return fitToPageCheck.isSelected();
    }

    public void setFitToPage(boolean fitToPage) {
        fitToPageCheck.setSelected(fitToPage);
    }

    public String getPrintJobName() {
        return jobNameField.getText();
    }

    /** Selects {@link #ALL_PAGES}, {@link #CURRENT_PAGE} or {@link #RANGE_OF_PAGES}. */
    public void setRangeSelectionType(int type) {
        if (type == CURRENT_PAGE) {
            currentPageRadio.setSelected(true);
        } else if (type == RANGE_OF_PAGES) {
            rangeOfPagesRadio.setSelected(true);
        } else {
            // Any value other than the two named ones, including ALL_PAGES, selects all pages.
            allPagesRadio.setSelected(true);
        }
    }

    /** Fills the page list with all pages of a document of the given page count. */
    public void setRange(int pageCount) {
        // For example, 12 pages fills the field with "1-12", a text that parseRange reads back as
        // pages 1 to 12.
        rangeField.setText("1-" + pageCount);
    }

    public void setPrintAllPagesEnabled(boolean enabled) {
        allPagesRadio.setEnabled(enabled);
    }

    public void setPrintCurrentPageEnabled(boolean enabled) {
        currentPageRadio.setEnabled(enabled);
    }

    public void setPrintRangeOfPagesEnabled(boolean enabled) {
        rangeOfPagesRadio.setEnabled(enabled);
        // The text field follows its radio button, so the page list cannot be edited while that
        // choice is off.
        rangeField.setEnabled(enabled);
    }

    /**
     * The one-based numbers of the pages to print: all pages, the current page, or the pages of
     * the page list.
     *
     * @return the page numbers, or null when the page list names no page of the document
     */
    public int[] getRange(int pageCount, int currentPage) {
        // The current page wins over the page list; all pages is the fallback when neither is
        // selected. The current page is returned as given, without checking it against pageCount.
        if (currentPageRadio.isSelected()) {
            return new int[] {currentPage};
        }
        if (rangeOfPagesRadio.isSelected()) {
            return parseRange(rangeField.getText(), pageCount);
        }
        // With pageCount 0 this returns an empty array, not null.
        int[] pages = new int[pageCount];
        for (int i = 0; i < pageCount; i++) {
            pages[i] = i + 1;
        }
        return pages;
    }

    /**
     * The pages of a list such as "1-3, 5", in the order given, leaving out those outside
     * 1..pageCount.
     *
     * @return the page numbers, or null when the list holds anything but numbers, commas and
     *         dashes, or no page of the document
     */
    static int[] parseRange(String text, int pageCount) {
        // Pages are collected in the order written, and duplicates are kept: "2,2" gives [2, 2].
        ArrayList<Integer> pages = new ArrayList<Integer>();
        // StringTokenizer skips empty tokens between consecutive commas, so "1,,3" reads as "1,3".
        // An all-blank token such as "1, ,3" fails to parse and makes the whole result null.
        StringTokenizer tokens = new StringTokenizer(text, ",");
        while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken().trim();
            // Only the first dash splits a token, so "-3" has an empty first part and makes the
            // whole result null; negative numbers cannot be written.
            int dash = token.indexOf('-');
            int first;
            int last;
            try {
                if (dash < 0) {
                    first = Integer.parseInt(token);
                    last = first;
                } else {
                    first = Integer.parseInt(token.substring(0, dash).trim());
                    last = Integer.parseInt(token.substring(dash + 1).trim());
                }
            } catch (NumberFormatException e) {
                // One unreadable token discards all the pages read so far.
                return null;
            }
            // Each span is clipped to 1..pageCount. With 5 pages, "0-3, 4-9" gives 1, 2, 3, 4, 5,
            // and a reversed span such as "5-3" adds nothing.
            for (int page = Math.max(first, 1); page <= Math.min(last, pageCount); page++) {
                pages.add(Integer.valueOf(page));
            }
        }
        // Null covers an empty or blank text as well as a list whose every span lies outside the
        // document.
        if (pages.isEmpty()) {
            return null;
        }
        int[] result = new int[pages.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = pages.get(i).intValue();
        }
        return result;
    }
}
