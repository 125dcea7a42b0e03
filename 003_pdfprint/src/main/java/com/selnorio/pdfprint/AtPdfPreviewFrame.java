/*
 * Shows an AtPdfViewPane in a top-level window with the pane's menu bar, a small application icon
 * and a localized title. Its size comes from the pane's saved bounds when present, otherwise from
 * the pane's default view size. Closing the window destroys the pane before hiding and disposing
 * the frame.
 */
package com.selnorio.pdfprint;

import com.selnorio.resource.AtImageList;
import com.selnorio.utils.AtCommonResource;
import com.selnorio.utils.AtDebug;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;

import javax.swing.JFrame;

/**
 * A frame based Pdf Viewer.
 */
public class AtPdfPreviewFrame extends JFrame {
    protected AtPdfViewPane pdfViewPane;

    public AtPdfPreviewFrame() {
        this(true);
    }

    public AtPdfPreviewFrame(boolean  hasToolBar ) {
        // Created before setupContentPane, which adds the pane and reads its sizes.
        pdfViewPane = new AtPdfViewPane(hasToolBar);
        setupContentPane();
        setTitle(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_SMARTJPRINT_PDF_VIEWER"));
        setIconImage(AtImageList.IMAGE_LIST.SELNORIO_ICON_SMALL.getImage());
        setJMenuBar(pdfViewPane.getMenuBar());
    }

    public AtPdfViewPane getPdfViewPane() {
        return pdfViewPane;
    }

    protected void setupContentPane() {
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout(0, 0));
        contentPane.add(pdfViewPane, BorderLayout.CENTER);

        Rectangle userDesignedBounds = pdfViewPane.getUserPreferredViewSize();
        Dimension defaultSize = pdfViewPane.getDefaultViewSize();

        AtDebug.debug("user pref bounds=" + userDesignedBounds);
        if (userDesignedBounds != null) {
            setBounds(userDesignedBounds);
        } else {
            setSize(defaultSize);
        }
        // The default close action is off so that the listener below controls the shutdown order.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // The pane is destroyed first, while the frame still exists, and then the window
                // is hidden and released.
                pdfViewPane.destroy();
                AtPdfPreviewFrame.this.setVisible(false);
                AtPdfPreviewFrame.this.dispose();
            }
        });

    }

    public void showPdf(File file) {
        pdfViewPane.showPdf(file);
    }


    public void showPdf(URL url) {
        pdfViewPane.showPdf(url);
    }


    public void showPdf(byte[] Pdf) {
        pdfViewPane.showPdf(Pdf);
    }
}
