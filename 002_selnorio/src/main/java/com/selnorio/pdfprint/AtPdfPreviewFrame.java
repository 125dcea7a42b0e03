/*
 * A top-level Swing frame that holds an AtPdfViewPane in its whole content area and passes showPdf
 * calls for a file, URL or byte array on to it. The constructors chain to one that creates the
 * pane, lays it out and sizes the window, then sets the small icon and the title. Closing the
 * window destroys the pane, then hides and disposes the frame.
 */
package com.selnorio.pdfprint;

import com.selnorio.common.resource.AtCommonResource;
import com.selnorio.common.resource.AtImageList;
import com.selnorio.common.utils.AtDebug;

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
 * 一个Frame，它可以加载一个pdf文件，并显示出来。
 */
public class AtPdfPreviewFrame extends JFrame {
    //~ Instance fields ========================================================

    /** PDF浏览区. */
    protected AtPdfViewPane pdfViewPane;

    //~ Constructors ===========================================================

    /**
     * Create a new AtPdfPreviewFrame object.
     */
    public AtPdfPreviewFrame() {
        // Defaults numViewPanel to true.
        this(true);
    }

    /**
     * Create a new AtPdfPreviewFrame object.
     */
    public AtPdfPreviewFrame(boolean numViewPanel) {
        // Defaults manageViewPanels to true.
        this(numViewPanel, true);
    }

    /**
     * Create a new AtPdfPreviewFrame object.
     */
    public AtPdfPreviewFrame(boolean numViewPanel, boolean manageViewPanels) {
        super();
        // Created through the overridable factory before setupContentPane, because that method
        // adds and measures the pane.
        pdfViewPane = createPdfViewPane(numViewPanel, manageViewPanels);
        this.setupContentPane();
        // Sets the small icon from the shared image list.
        setIconImage(AtImageList.IMAGE_LIST.SELNORIO_ICON_SMALL.getImage());
        setWindowTitle();
    }

    /**
     * 设置窗口标题.
     */
    protected void setWindowTitle() {
        // The title is looked up from the message resource by key.
        String title = AtCommonResource.MESSAGE_RESOURCE.getText(
                "SmartJPrint_PDF_Viewer");
        String appName = AtCommonResource.MESSAGE_RESOURCE.getText(
                "COMPANY_NAME");
        this.setTitle(title);
    }

    /**
     * 创建一个显示区.
     *
     * @return 显示区
     */
    protected AtPdfViewPane createPdfViewPane(boolean numViewPanel, boolean manageViewPanels) {
        return new AtPdfViewPane(numViewPanel, manageViewPanels);
    }

    /**
     * 返回显示区.
     *
     * @return 显示区
     */
    public AtPdfViewPane getPdfViewPane() {
        return pdfViewPane;
    }

    /**
     * 初始化内容面板.
     */
    protected void setupContentPane() {
        Container contentPane = this.getContentPane();

        contentPane.setLayout(new BorderLayout(0, 0));

        contentPane.add(pdfViewPane, "Center");

        // Saved user bounds, when not null, set both position and size. Otherwise the frame gets
        // only the pane's default size.
        Rectangle bounds = pdfViewPane.getUserPreferredViewSize();
        Dimension size = pdfViewPane.getDefaultViewSize();

        AtDebug.debug("user pref bounds=" + bounds);

        if (bounds != null) {
            this.setBounds(bounds);
        } else {
            this.setSize(size);
        }

        // 关闭窗口由下面的监听器处理.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // With DO_NOTHING_ON_CLOSE set, this listener alone closes the frame: it destroys the
        // pane, then hides and disposes the frame.
        addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent winEvent) {
                    pdfViewPane.destroy();
                    AtPdfPreviewFrame.this.setVisible(false);
                    AtPdfPreviewFrame.this.dispose();
                }
            });
    }

    //~ Methods ================================================================

    /**
     * display a pdf file.
     *
     * @param pdfFile an pdf file
     */
    public void showPdf(File pdfFile){
        // Loading and showing the document is left to the pane.
        this.pdfViewPane.showDocument(pdfFile);
    }

    /**
     * 显示pdf内容.
     *
     * @param url PDF的URL
     */
    public void showPdf(URL url){
        this.pdfViewPane.showDocument(url);
    }

    /**
     * 显示pdf内容.
     *
     * @param pdfBytes PDF的内容
     */
    public void showPdf(byte[] pdfBytes){
        this.pdfViewPane.showDocument(pdfBytes);
    }
}
