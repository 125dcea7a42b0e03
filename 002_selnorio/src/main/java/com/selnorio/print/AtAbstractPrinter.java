package com.selnorio.print;

import com.selnorio.utils.AtCommonResource;
import com.selnorio.utils.AtComponentUtil;
import com.selnorio.utils.AtDebug;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.Serializable;
import java.util.Vector;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JOptionPane;

/** AtAbstractPrinter is an extensible class that can generically be
 * used to print objects of any type.  AtAbstractPrinter defines the abstract functions for setup
 * and print, preview, headers and footers, etc.
 * <P>
 * It is up to the extending subclass to implement the
 * methods that handle rendering a set of various pages (proxied by the suclass of AtAbstractPage)
 * onto a Graphics2D object for either print or print preview.
 */
public abstract class AtAbstractPrinter implements Serializable {
   private boolean initialized = false;
   /** String displayed as title of AtPreviewFrame instance.*/
   protected String title;
   /** Constant used to cache a context of print mode*/
   public static final int PRINT = 1;
   /** Constant used to cache a context of preview mode*/
   public static final int PREVIEW = 2;
   /** Page number margin */
   public static final int MARGIN = 6;


   /** The JFrame to display the print preview */
   protected AtPreviewFrame previewWindow;
   /** Book of pages to print.*/
   private Book book;
   /** PageFormat of page to print */
   private PageFormat pageFormat;
   /** What we print to */
   private PrinterJob printerJob;

   /** Cache of pages to format for print preview.*/
   private Vector previewPages;
   /** The size of the print preview pane in pixels.*/
   private Dimension previewPaneSize;
   /** Location of the page number */
   private int pageNumberLocation;
   /** Setup holder */
   private PrintSetupHolder setupHolder;
   /** The printer instance handed to the preview window. */
   protected AtAbstractPrinter printerClass;
   /** The object to print. */
   protected Object objectToPrint;
   /**
   *A delegate that gets called during the routines to draw the header and footer.  See
   *PageHeaderFooterListener.
   */
   private PageHeaderFooterListener headerFooterListener;
   /** A number of copies to print. */
   private int copies;
   /** A job name for print. */
   private String jobName;
   /** Default print service */
   private PrintService defaultPrintService;
   /** Zoom value used for rendering.*/
   private double zoom;
   /** <code>true</code> to have the pages rendered anti-aliased, <code>false</code> otherwise.*/
   private boolean antialiased;
   /**
    * Constructs a new AtAbstractPrinter that uses the default printer and supports
    * copies and page setup.
    */
   public AtAbstractPrinter() {
      super();
      // Any Throwable from this call is rethrown as a RuntimeException carrying only its message,
      // so construction fails and the original stack trace is dropped.
      try {
         if (!initialized) {
            initialized = com.selnorio.pdfprint.InitCheck.checkLicense();
         }
      }
      catch (Throwable e) {
         throw new RuntimeException(e.getMessage());
      }

      // The fields below are the defaults a new printer starts with before any setup dialog.
      title = AtCommonResource.MESSAGE_RESOURCE.getText("PRINT_PREVIEW");
      book = null;
      pageFormat = null;
      printerJob = null;
      previewPages = new Vector();
      previewPaneSize = new Dimension(780, 500);
      pageNumberLocation = 0;
      setupHolder = new PrintSetupHolder();
      copies = 1;
      jobName = "Java SmartJPrint";
      // The library returns null here when the system has no default printer.
      defaultPrintService = PrintServiceLookup.lookupDefaultPrintService();
      zoom = 1.0d;
      antialiased = true;
      // The job is created eagerly, so getPrinterJob only has to create one again after
      // setPrinterJob(null).
      printerJob = PrinterJob.getPrinterJob();
      pageFormat = new PageFormat();
      // The preview window receives this instance as its printer.
      printerClass = this;
   }

   /**
    * Abstract function that should be overridden by a subclass.  Called to create
    * a Vector of printable instances of AtAbstractPages.  Each page is a new page
    * in a document that will contain the object rendered onto it once printed or
    * print previewed.
    * @param mode PRINT or PREVIEW
    */
   abstract Vector createPages(int mode);

   /**
    * Returns a Pageable object for printing of the subclass's objects
    */
   public abstract Pageable getPageable(Object object,int location);

   /**
    * Applies anti-aliasing to the rendering of the objects pages in preview/print
    * @param isAntialiased Boolean settings (true for anti aliasing, false otherwise)
    */
   public void applyAntialiasing(boolean isAntialiased) {
      this.antialiased = isAntialiased;
   }

   /**
    * Returns <code>true</code> if the subsequent rendering of objects pages is using anti-aliasing. Returns <code>false</code> if otherwise.
    */
   public boolean isAntialiased() {
      return antialiased;
   }

   /**
    * Sets zoom level of the objects pages for preview/print
    * @param zoomPercent Zoom in percent (100 is actual size)
    */
   public void setZoom(double zoomPercent) {
      // Stored as a factor, e.g. 150 percent gives 1.5.
      this.zoom = zoomPercent/100.0D;
      AtDebug.debug("setZoom()...new zoom="+zoom+", zoomPercent arg="+zoomPercent);
   }

   /**
    * Returns the zoom level of the objects pages for preview/print
    */
   public double getZoom() {
      return this.zoom;
   }

   /**
    * Returns the zoom percent of the objects pages for preview/print
    */
   public double getZoomPercent() {
      return this.zoom*100.0D;
   }

   /**
    * Increases the zoom level of the objects pages for preview/print
    */
   public void zoomIn() {
      // Each step is five percentage points, e.g. 1.0 becomes 1.05. No limit is checked here.
      this.zoom = this.zoom+0.05d;
      AtDebug.debug("zoomIn()...new zoom="+this.zoom);
   }

   /**
    * Decreases the zoom level of the objects pages for preview/print
    */
   public void zoomOut() {
      this.zoom = this.zoom-0.05d;
      AtDebug.debug("zoomOut()...new zoom="+this.zoom);
   }

  /**
   * Sets the default print service for this printer.  If <code>null</code>, a NullPointerExcepiton
   * is thrown.
   * @throws NullPointerException
   * @param printService The printer's new default print service.
   */
   public void setDefaultPrintService(PrintService printService) {
      // Null is rejected before any state changes.
      if(printService==null) {
         throw new NullPointerException(AtCommonResource.MESSAGE_RESOURCE.getText("SETTING_NULL_PRINT_SERVICE"));
      }
      this.defaultPrintService = printService;
      // The stored default is already replaced when the job rejects the service. The job's
      // PrinterException surfaces as a RuntimeException.
      if(this.printerJob!=null) {
         try {
            this.printerJob.setPrintService(printService);
         }
         catch (Throwable e) {
            throw new RuntimeException(e.getMessage());
         }
      }
   }

   /** Returns the default Print Service for this printer*/
   public PrintService getDefaultPrintService() {
      return this.defaultPrintService;
   }

   /** Returns number of copies to print*/
   public int getCopies() {
      return copies;
   }

   /** Sets new number of copies to print */
   public void setCopies(int nCopies) {
      this.copies = nCopies;
   }

   /** Sets the job name for rendering by the AtAbstractPrinter */
   public void setJobName(String jobName) {
      this.jobName = jobName;
   }

   /** Returns the Job Name we'll print using this AtAbstractPrinter */
   public String getJobName() {
      return jobName;
   }

   public void setPageHeaderFooterListener(PageHeaderFooterListener l) {
      this.headerFooterListener = l;
   }

   public PageHeaderFooterListener getHeaderFooterListener() {
      return this.headerFooterListener;
   }

  /**
   * Returns a reference to the object contained in this AtAbstractPrinter instance.
   */
   public Object getPrintObject() {
      return this.objectToPrint;
   }

   /** Creates the preview window */
   protected void createPreviewWindow(Component component) {
      // A Dialog or Frame owner is used as such. Any other component, including null, gives a
      // frame with no owner.
      if (component instanceof Dialog) {
         previewWindow = new AtPreviewFrame((Dialog)component, toArray(), getPreviewPaneTitle(),printerClass);
      }
      else if (component instanceof Frame) {
         previewWindow = new AtPreviewFrame((Frame)component,toArray(), getPreviewPaneTitle(),printerClass);
      }
      else {
         previewWindow = new AtPreviewFrame((Frame)null, toArray(), getPreviewPaneTitle(),printerClass);
      }
   }

   /** Returns a reference to the loaded preview window*/
   public AtPreviewFrame getPreviewWindow() {
      return previewWindow;
   }

   /**
    * Shows the printer selection dialog and the page setup dialog.
    * Returns <code>false</code> if the setup was cancelled or failed.
    */
   public boolean showPrintSetup() {
      // Uses a fresh attribute set and a null page format, so the page dialog starts from the
      // attribute set.
      return setupHolder.helper.show(true,true);
   }

   /**
    * Optionally shows the printer selection dialog and the page setup dialog.
    * The chosen printer, copies and job name are applied to the PrinterJob, and
    * a newly chosen page format replaces the current one.
    * Returns <code>false</code> if the setup was cancelled or failed.
    *@param attrSet PrintRequestAttributeSet used to look up print services and for
    * the page dialog
    *@param pageFormat if <code>null</code> the page dialog is shown with the attribute set,
    * otherwise with the current page format
    *@param showPrinterSetup Display Printing Service dialog
    *@param showPageSetup Display Page Setup dialog.
    */
   public boolean showPrintSetup(PrintRequestAttributeSet attrSet,PageFormat pageFormat,boolean showPrinterSetup,boolean showPageSetup) {
      return setupHolder.helper.show(attrSet,pageFormat,showPrinterSetup,showPageSetup);
   }


   /** Returns array of AtAbstractPage objects */
   public AtAbstractPage[] toArray() {
      return setupHolder.helper.getPages();
   }
   /**
    * Sets the size of the print preview with a
    * java.awt.Dimension object.
    *@see #setPreviewPages(java.util.Vector)
    *@see #createPages(int)
    */
   public void setPreviewPaneSize(Dimension size) {
      previewPaneSize = size;
   }

   public Dimension getPreviewPaneSize() {
      return previewPaneSize;
   }

   /**
    * Sets the title of the print preview
    *@see #AtAbstractPrinter()
    */
   public void setPreviewPaneTitle(String title) {
      this.title = title;
   }

   public String getPreviewPaneTitle() {
      return title;
   }

   public int getPageNumberLocation() {
      return pageNumberLocation;
   }

   public void setPageNumberLocation(int location) {
      pageNumberLocation = location;
   }

   /**
    * Sets the PageFormat of the page to be rendered upon
    * print or print preview of the subclass objects.
    * @param pageFormat New page format
    */
   public void setPageFormat(PageFormat pageFormat) {
      // Null is rejected, so this setter never clears the format.
      if(pageFormat==null) throw new NullPointerException("Null PageFormat passed as argument.");
      this.pageFormat = pageFormat;
   }

   /**
    * Returns the current PageFormat of the page being rendered upon print or preview.
    */
   public PageFormat getPageFormat() {
      return pageFormat;
   }

   public Book getBook() {
      return book;
   }

   public void setBook(Book book) {
      this.book = book;
   }

   public Vector getPreviewPages() {
      return previewPages;
   }

   public void setPreviewPages(Vector vector) {
      previewPages = vector;
   }

   /**
    * Returns a PrinterJob loaded with the default printer.
    */
   public PrinterJob getPrinterJob() {
      if (printerJob == null) {
         printerJob = PrinterJob.getPrinterJob();
      }
      return printerJob;
   }

  /**
  * Sets the PrinterJob used for printing.
  */
   public void setPrinterJob(PrinterJob printerJob) {
      this.printerJob = printerJob;
   }

   /**
   * Applies the given PageFormat, falling back to a new one if none is set,
   * and sets the page number location.
   */
   void initPageFormat(PageFormat format,int pageNumberLocation) {
      // A null argument keeps the current format.
      if (format != null) {
         setPageFormat(format);
      }
      if (getPageFormat() == null) {
         setPageFormat(new PageFormat());
      }
      setPageNumberLocation(pageNumberLocation);
   }

   /**
    * Creates the preview pages and shows them in a centered preview window.
    * This is a template method that calls methods overriden by the subclass.
    */
   void initPreview(Component parent) {
      // Mode 2 is PREVIEW. Pages must be stored before the window is created, because the window
      // receives them through toArray().
      Vector pages = createPages(2);
      setPreviewPages(pages);
      AtDebug.debug("AFTER createPages()..previewPages.size="+pages.size());
      createPreviewWindow(parent);
      // Sized before centring so the centring uses the final size.
      previewWindow.setSize(getPreviewPaneSize());
      AtComponentUtil.centerOnScreen(previewWindow);
      previewWindow.setVisible(true);
   }

   /**
    * Inner class to hold a reference to helper methods needed to get the PrintService,
    * create the AtAbstractPages, and display the correct dialogs to users
    */
   class PrintSetupHolder implements Serializable {
      /** Reference to the helper object*/
      PrintSetupHolder.PrintSetupHelper helper = new PrintSetupHolder.PrintSetupHelper();

      /** Inner class with the print setup and page helpers.*/
      class PrintSetupHelper implements Serializable {
         boolean show(boolean showPrinterSetup,boolean showPageSetup) {
            return show(new HashPrintRequestAttributeSet(),null,showPrinterSetup,showPageSetup);
         }

         AtAbstractPage[] getPages() {
            // Answers null, not an empty array, when there are no pages, so callers and the
            // preview window must accept null.
            if(previewPages==null || previewPages.size()==0) return null;
            AtAbstractPage[] pages = new AtAbstractPage[previewPages.size()];
            for(int i=0;i<previewPages.size();i++) {
               // Every element must be an AtAbstractPage or the cast throws ClassCastException.
               pages[i] = (AtAbstractPage)previewPages.get(i);
            }
            return pages;
         }

         boolean show(PrintRequestAttributeSet attrSet,PageFormat pageFormat,boolean showPrinterSetup,boolean showPageSetup) {
            // Only services that accept Printable data are offered.
            DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
            if(attrSet==null) {
               attrSet =  new HashPrintRequestAttributeSet();
            }
            if (printerJob == null) {
               printerJob = PrinterJob.getPrinterJob();
            }
            // A missing print service is only reported to the error stream; setup continues.
            if(printerJob==null || (printerJob!=null && printerJob.getPrintService()==null)) {
               new PrinterException(c.a.getText("NO_PRINT_SERVICE")).printStackTrace();
            }
            // Pushes the stored copies, job name and default service to the job. Failures are
            // ignored, so the job may keep its previous settings.
            try {
               printerJob.setCopies(getCopies());
               printerJob.setJobName(getJobName());
               printerJob.setPrintService(defaultPrintService);
            }
            catch(Throwable t) {
            }
            if(showPrinterSetup) {
               // This local hides the field, so the dialog preselects the system default rather
               // than the stored service.
               PrintService defaultPrintService = PrintServiceLookup.lookupDefaultPrintService();
               PrintService[] serviceArray = PrintServiceLookup.lookupPrintServices(flavor, attrSet);
               if(serviceArray==null || serviceArray.length<=0) {
                  JOptionPane.showMessageDialog(
                     null,
                     AtCommonResource.MESSAGE_RESOURCE.getText("NO_SERVICE_MSG"),
                     AtCommonResource.MESSAGE_RESOURCE.getText("Information"),
                     JOptionPane.INFORMATION_MESSAGE);
                  return false;
               }
               AtPrinterSelectionFrame psf = new AtPrinterSelectionFrame((Frame)null,AtCommonResource.MESSAGE_RESOURCE.getText("DISCOVERED_PRINTERS"), getJobName(), getCopies());
               AtDebug.debug("showing JPrint print service dialog");
               // Cancelling disposes the dialog and returns false before the job takes any
               // selected value.
               if(!psf.showPrintServicesDialog(serviceArray,defaultPrintService)) {
                  psf.dispose();
                  return false;
               }
               // The job is updated first and the printer's own fields last. When the service is
               // rejected, the job already holds the new copies and job name, while the fields
               // keep the old ones.
               try {
                  // Copies setting.
                  printerJob.setCopies(psf.getCopies());

                  // Job Name of printing data.
                  printerJob.setJobName(psf.getJobName());

                  // Selected Print Service Setting.
                  printerJob.setPrintService(psf.getSelectedService());
                  AtAbstractPrinter.this.setCopies(psf.getCopies());
                  AtAbstractPrinter.this.setJobName(psf.getJobName());
                  // Kept as the printer's service, so the next setup gives it to the job again.
                  AtAbstractPrinter.this.setDefaultPrintService(psf.getSelectedService());
                  AtDebug.debug("setupFrame...copies="+psf.getCopies());
                  AtDebug.debug("setupFrame...Job Name="+psf.getJobName());
                  AtDebug.debug("PrinterJob.copies="+printerJob.getCopies());
                  AtDebug.debug("PrinterJob.Job Name="+printerJob.getJobName());
               }
               catch (Exception e) {
                  JOptionPane.showMessageDialog(
                     null,
                     AtCommonResource.MESSAGE_RESOURCE.getText("PRINT_SERVICE_SET_ERR_MSG"),
                     AtCommonResource.MESSAGE_RESOURCE.getText("Error"),
                     JOptionPane.ERROR_MESSAGE);
                  return false;
               }
            }
            if(showPageSetup) {
               PageFormat pf = getPageFormat();
               PageFormat temp = null;
               // The argument only chooses which dialog form is used. The dialog is seeded with
               // the current format, not the argument.
               if(pageFormat==null) {
                  AtDebug.debug("showing page setup dialog...pageDialog(PrintRequestAttributeSet)");
                  try { temp = printerJob.pageDialog(attrSet); } catch(Throwable t) {}
               }
               else {
                  AtDebug.debug("showing page setup dialog...pageDialog(getPageFormat())");
                  try { temp = printerJob.pageDialog(getPageFormat()); } catch(Throwable t) {}
               }
               // Per the PrinterJob API, pageDialog returns the same object on cancel for a
               // PageFormat argument, or null for an attribute set. A failed dialog also leaves
               // null, so each case returns false.
               if (temp!=null && temp!=pf) {
                  AtAbstractPrinter.this.pageFormat = temp;
               }
               else {
                  return false;
               }
            }
            // Also reached when neither dialog is requested.
            return true;
         }

      } // End of inner PrintSetupHelper class

   } // End of inner PrintSetupHolder


}
