/*
 * Builds the PDF parts of the browser viewer: a view pane, its thumbnails view and the printers
 * they create. Every printer made here is a new AtPdfStreamPrinter whose setup params first pass
 * through customizePdfSetupParams. A subclass overriding that hook therefore changes the top-level
 * printer, the pane's document printer and the thumbnails printer alike. The anonymous pane
 * forwards password providers, the zoom list and silent print back to the enclosing viewer.
 */
package com.selnorio.pdfprint.common;

import com.selnorio.common.KeyValueObject;
import com.selnorio.common.object.PasswordProvider;
import com.selnorio.common.print.AbstractPrinter;
import com.selnorio.common.utils.AtDebug;
import com.selnorio.common.viewer.AbstractDocumentViewer;
import com.selnorio.common.viewer.AbstractThumbnailsView;
import com.selnorio.common.viewer.AbstractViewerForBrowser;
import com.selnorio.common.web.WebInterface;
import com.selnorio.pdfprint.AtPdfViewPane;
import com.selnorio.pdfprint.PdfSetupParams;

import java.awt.event.ActionEvent;

public class PdfViewerForBrowser extends AbstractViewerForBrowser {

  public PdfViewerForBrowser(WebInterface clientInterface) {
    super(clientInterface);
  }

  /*
   * override this method in subclass to set the license key
   */
  protected void setLicenseKey(String licenseKey) {
  }

  /*
   * override this method in subclass to customize different setup params
   */
  protected void customizePdfSetupParams(PdfSetupParams setupParams) {
  }

  /**
   * The setup params are customized before the printer is returned, so callers receive it already
   * configured.
   */
  protected AbstractPrinter createPrinter() {
    AtPdfStreamPrinter printer = new AtPdfStreamPrinter();
    customizePdfSetupParams(printer.getPdfSetupParams());
    return printer;
  }

  /**
   * Kept as an inner, non-static class so it can reach the enclosing viewer's customization hook
   * and password provider.
   */
  class PdfThumbnailsView extends AbstractThumbnailsView {
    public PdfThumbnailsView(AbstractDocumentViewer docViewer) {
      super(docViewer);
    }

    protected void setLicenseKey() {
    }

    public AbstractPrinter createDocumentPrinter() {
      AtPdfStreamPrinter printer = new AtPdfStreamPrinter();
      PdfSetupParams setupParams = printer.getPdfSetupParams();
      PdfViewerForBrowser.this.customizePdfSetupParams(setupParams);

      return printer;
    }

    protected PasswordProvider createPasswordProvider() {
      return PdfViewerForBrowser.this.createCustomPasswordProvider();
    }
  }

  protected AbstractDocumentViewer createViewPane() {
    AtDebug.debug("createViewPane() - begin");
    AtPdfViewPane viewPane = new AtPdfViewPane(true) {
      protected AbstractThumbnailsView createThumbnailsViewPane() {
        return new PdfThumbnailsView(this);
      }

      protected PasswordProvider createPasswordProvider() {
        return PdfViewerForBrowser.this.createCustomPasswordProvider();
      }

      public AbstractPrinter createDocumentPrinter() {
        AtPdfStreamPrinter printer = new AtPdfStreamPrinter();
        PdfSetupParams setupParams = printer.getPdfSetupParams();
        PdfViewerForBrowser.this.customizePdfSetupParams(setupParams);

        return printer;
      }

      protected KeyValueObject[] createZoomComboValueList() {
        KeyValueObject[] list = PdfViewerForBrowser.this.createCustomZoomComboValueList();
        // A null custom list means no override, so the pane falls back to its default zoom values.
        if (list == null)
          list = super.createZoomComboValueList();

        return list;
      }

      // Silent print started from the pane is handed to the enclosing viewer instead of being
      // handled by the pane.
      public void silentPrintActionPerformed(ActionEvent event) {
        PdfViewerForBrowser.this.silentPrint();
      }
    };

    AtDebug.debug("createViewPane() - end");

    return viewPane;
  }
}
