package com.selnorio.print;

import com.selnorio.utils.AtCommonResource;
import com.selnorio.utils.AtDebug;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The print preview window of an AtAbstractPrinter's pages. It shows one page at a time, pages
 * through them, magnifies the view and prints the pages through the printer's PrinterJob.
 */
public class AtPreviewFrame extends JDialog implements ActionListener {

    /**
     * Buttons and actionPerformed share these strings; they must match exactly.
     */
    static final String PREVIOUS_CMD = "PREVIOUS";
    static final String NEXT_CMD = "NEXT";
    static final String ZOOM_IN_CMD = "ZOOM_IN";
    static final String ZOOM_OUT_CMD = "ZOOM_OUT";
    static final String PRINT_CMD = "PRINT";
    /** Change of the view scale for each zoom step. */
    static final double ZOOM_STEP = 0.25d;
    /** Space around the page in the view, in pixels. */
    static final int PAGE_GAP = 10;

    /** The pages shown; null when the printer has none. */
    protected AtAbstractPage[] pages;
    /**
     * Supplies the print setup and the PrinterJob; print() needs it whenever there are pages.
     */
    protected AtAbstractPrinter printer;
    /** Index of the page shown. */
    protected int currentPage = 0;
    /** Scale of the page in the view: 1.0 shows one point as one pixel. */
    protected double scale = 1.0d;

    protected PageView pageView;
    protected JScrollPane scroll;
    protected JLabel pageLabel;
    protected JLabel zoomLabel;
    protected JButton previousButton;
    protected JButton nextButton;
    protected JButton zoomInButton;
    protected JButton zoomOutButton;
    protected JButton printButton;

    public AtPreviewFrame(Dialog owner, AtAbstractPage[] pages, String title, AtAbstractPrinter printer) {
        super(owner, title);
        init(pages, printer);
    }

    public AtPreviewFrame(Frame owner, AtAbstractPage[] pages, String title, AtAbstractPrinter printer) {
        super(owner, title);
        init(pages, printer);
    }

    private void init(AtAbstractPage[] pages, AtAbstractPrinter printer) {
        this.pages = pages;
        this.printer = printer;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        previousButton = createButton("Previous", "PREVIEW_PREVIOUS_BUTTON_TOOLTIP", PREVIOUS_CMD);
        nextButton = createButton("Next", "PREVIEW_NEXT_BUTTON_TOOLTIP", NEXT_CMD);
        zoomOutButton = createButton("Zoom_out", "ZOOM_OUT_TOOLTIP", ZOOM_OUT_CMD);
        zoomInButton = createButton("Zoom_in", "ZOOM_IN_TOOLTIP", ZOOM_IN_CMD);
        printButton = createButton("Print", "PREVIEW_PRINT_BUTTON_TOOLTIP", PRINT_CMD);
        pageLabel = new JLabel();
        zoomLabel = new JLabel();
        JPanel toolBar = new JPanel(new FlowLayout(FlowLayout.LEADING, 5, 5));
        toolBar.add(previousButton);
        toolBar.add(nextButton);
        toolBar.add(pageLabel);
        toolBar.add(zoomOutButton);
        toolBar.add(zoomInButton);
        toolBar.add(zoomLabel);
        toolBar.add(printButton);
        pageView = new PageView();
        scroll = new JScrollPane(pageView);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(toolBar, BorderLayout.NORTH);
        getContentPane().add(scroll, BorderLayout.CENTER);
        // Must run last, because it touches every label and button created above.
        updateView();
    }

    private JButton createButton(String textKey, String toolTipKey, String command) {
        JButton button = new JButton(AtCommonResource.MESSAGE_RESOURCE.getText(textKey));
        button.setToolTipText(AtCommonResource.MESSAGE_RESOURCE.getText(toolTipKey));
        button.setActionCommand(command);
        button.addActionListener(this);
        return button;
    }

    public int getPageCount() {
        return pages == null ? 0 : pages.length;
    }

    public void actionPerformed(ActionEvent e) {
        // Commands other than these five are ignored.
        String cmd = e.getActionCommand();
        if (cmd.equals(PREVIOUS_CMD)) {
            showPage(currentPage - 1);
        }
        else if (cmd.equals(NEXT_CMD)) {
            showPage(currentPage + 1);
        }
        else if (cmd.equals(ZOOM_IN_CMD)) {
            // Zooming in has no upper limit.
            scale += ZOOM_STEP;
            updateView();
        }
        else if (cmd.equals(ZOOM_OUT_CMD)) {
            // The smallest view is one zoom step.
            if (scale > ZOOM_STEP) {
                // Starting at 1.0, the steps go 0.75, 0.5, 0.25 and then stop.
                scale -= ZOOM_STEP;
            }
            updateView();
        }
        else if (cmd.equals(PRINT_CMD)) {
            print();
        }
    }

    /** Shows the page at the index; an index outside the pages is ignored. */
    public void showPage(int index) {
        // With no pages, every index is rejected.
        if (index < 0 || index >= getPageCount()) {
            return;
        }
        currentPage = index;
        updateView();
    }

    /**
     * Shows the printer selection of the printer, then prints the pages as they are laid out
     * through its PrinterJob. Nothing is printed when the selection is cancelled.
     */
    public void print() {
        // Stops an empty Book from reaching the PrinterJob.
        if (getPageCount() == 0) {
            return;
        }
        if (!printer.showPrintSetup(new HashPrintRequestAttributeSet(), null, true, false)) {
            return;
        }
        Book book = new Book();
        for (int i = 0; i < pages.length; i++) {
            // Each page keeps its own PageFormat, so sizes and orientations can differ within one
            // job.
            book.append(pages[i], pages[i].getPageFormat());
        }
        PrinterJob job = printer.getPrinterJob();
        // The Book is set after the setup dialog, so the job prints every page in order.
        job.setPageable(book);
        try {
            job.print();
        }
        catch (Exception ex) {
            // A failed print is only logged; the dialog stays open.
            AtDebug.debug(ex);
        }
    }

    /** Brings the labels, the buttons and the page view up to the current page and scale. */
    protected void updateView() {
        int count = getPageCount();
        // With no pages the label reads page 0 of 0.
        pageLabel.setText(AtCommonResource.MESSAGE_RESOURCE.getText("Page") + " " + (count == 0 ? 0 : currentPage + 1)
                          + " " + AtCommonResource.MESSAGE_RESOURCE.getText("PAGE_OF") + " " + count);
        // A scale of 1.25 shows "125%".
        zoomLabel.setText(Math.round(scale * 100) + "%");
        previousButton.setEnabled(currentPage > 0);
        // With no pages, count - 1 is -1, so both paging buttons stay disabled.
        nextButton.setEnabled(currentPage < count - 1);
        printButton.setEnabled(count > 0);
        // revalidate lets the scroll pane pick up the new preferred size after a zoom or page
        // change.
        pageView.revalidate();
        pageView.repaint();
    }

    /** Paints the current page on a sheet of paper at the view scale. */
    class PageView extends JPanel {

        PageView() {
            setBackground(Color.gray);
        }

        public Dimension getPreferredSize() {
            if (getPageCount() == 0) {
                return new Dimension(0, 0);
            }
            PageFormat pf = pages[currentPage].getPageFormat();
            // A 595 x 842 point page at scale 1.5 gives 892 + 20 by 1263 + 20 pixels.
            return new Dimension((int) (pf.getWidth() * scale) + 2 * PAGE_GAP, (int) (pf.getHeight() * scale) + 2 * PAGE_GAP);
        }

        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (getPageCount() == 0) {
                return;
            }
            AtAbstractPage page = pages[currentPage];
            PageFormat pf = page.getPageFormat();
            int width = (int) (pf.getWidth() * scale);
            int height = (int) (pf.getHeight() * scale);
            // The page is centred when the view is wider than it.
            int x = Math.max(PAGE_GAP, (getWidth() - width) / 2);
            // Works on a copy so the translate, clip and scale do not carry over into Swing's
            // Graphics.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setColor(page.getBackground());
            // The sheet is filled in unscaled pixels before the scale is applied.
            g2.fillRect(x, PAGE_GAP, width, height);
            g2.translate(x, PAGE_GAP);
            // The clip is set before scaling, so page content cannot spill past the sheet.
            g2.clipRect(0, 0, width, height);
            g2.scale(scale, scale);
            g2.setColor(Color.black);
            // The current index is passed as the page number; the return value is not checked.
            page.print(g2, pf, currentPage);
            g2.dispose();
        }
    }
}
