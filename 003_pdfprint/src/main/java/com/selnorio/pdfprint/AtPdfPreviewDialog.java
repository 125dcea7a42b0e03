/*
 * Wraps an AtPdfViewPane in a dialog that can be owned by a frame or by another dialog. It takes
 * its menu bar from the pane and sizes itself from the pane's saved or default view size. Closing
 * the window tears down the pane before the dialog is hidden and disposed, and the showPdf
 * overloads pass a file, URL or byte array straight to the pane.
 */
package com.selnorio.pdfprint;

import com.selnorio.utils.AtCommonResource;
import com.selnorio.utils.AtDebug;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;

import javax.swing.JDialog;

public class AtPdfPreviewDialog extends JDialog {
    protected AtPdfViewPane pdfViewPane;

    public AtPdfPreviewDialog(Frame owner) {
        // The toolbar is shown by default.
        this(owner, true);
    }

    public AtPdfPreviewDialog(Frame owner, boolean hasToolBar) {
        super(owner);
        pdfViewPane = new AtPdfViewPane(hasToolBar);
        // The pane must exist before this call, since the content setup adds it and reads its
        // sizes.
        setupContentPane();
        setTitle(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_SMARTJPRINT_PDF_VIEWER"));
        setJMenuBar(pdfViewPane.getMenuBar());
    }

    public AtPdfPreviewDialog(Dialog owner) {
        this(owner, true);
    }

    public AtPdfPreviewDialog(Dialog owner, boolean hasToolBar) {
        super(owner);
        pdfViewPane = new AtPdfViewPane(hasToolBar);
        setupContentPane();
        setTitle(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_SMARTJPRINT_PDF_VIEWER"));
        setJMenuBar(pdfViewPane.getMenuBar());
    }


    public AtPdfViewPane getPdfViewPane() {
        return pdfViewPane;
    }

    protected void setupContentPane() {
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout(0, 0));
        contentPane.add(pdfViewPane, BorderLayout.CENTER);
        Rectangle userBounds = pdfViewPane.getUserPreferredViewSize();
        Dimension defaultSize = pdfViewPane.getDefaultViewSize();

        AtDebug.debug("user pref bounds="+userBounds);
        // Saved bounds set both position and size; without them only the default size is applied.
        if(userBounds!=null){
            setBounds(userBounds);
        }else{
            setSize(defaultSize);
        }
         // Closing is handled by the listener below so that the pane is destroyed before the
         // dialog is disposed.
         setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
         addWindowListener(new WindowAdapter(){
            public void windowClosing(WindowEvent e){
                pdfViewPane.destroy();
                AtPdfPreviewDialog.this.setVisible(false);
                AtPdfPreviewDialog.this.dispose();
            }
         });
    }

    public void showPdf(File file){
        pdfViewPane.showPdf(file);
    }

    public void showPdf(URL url){
        pdfViewPane.showPdf(url);
    }

    public void showPdf(byte[] data){
        pdfViewPane.showPdf(data);
    }
}
