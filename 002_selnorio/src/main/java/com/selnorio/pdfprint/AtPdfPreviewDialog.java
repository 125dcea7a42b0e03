/*
 * A Swing dialog that holds an AtPdfViewPane in its whole content area and passes showPdf calls
 * for a file, URL or byte array on to that pane. The constructors chain down to one that builds
 * the pane, lays it out, sizes the window and sets the title. The pane must exist before
 * setupContentPane runs, because that method reads it. Closing the window destroys the pane first,
 * then hides and disposes the dialog.
 */
package com.selnorio.pdfprint;

import com.selnorio.common.resource.AtCommonResource;
import com.selnorio.common.utils.AtDebug;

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

/**
 * 一个对话框，它可以加载一个pdf文件，并显示出来。
 */
public class AtPdfPreviewDialog extends JDialog {
    //~ Instance fields ========================================================

    /** PDF浏览区. */
    protected AtPdfViewPane pdfViewPane;

    //~ Constructors ===========================================================

    /**
     * Create a new AtPdfPreviewDialog object.
     *
     * @param frame 父frame
     */
    public AtPdfPreviewDialog(Frame frame) {
        // Defaults modal to true.
        this(frame, true);
    }

    /**
     * Create a new AtPdfPreviewDialog object.
     *
     * @param frame 父frame
     */
    public AtPdfPreviewDialog(Frame frame, boolean modal) {
        // Defaults numViewPanel to true. The modal flag goes to the view pane, not to JDialog.
        this(frame, modal, true);
    }

    /**
     * Create a new AtPdfPreviewDialog object.
     *
     * @param frame 父frame
     */
    public AtPdfPreviewDialog(Frame frame, boolean modal, boolean numViewPanel) {
        // JDialog(Frame) makes a modeless dialog. Any modality here comes only from what the pane
        // does with its flag.
        super(frame);
        // Built through the overridable factory so that subclasses can supply their own pane. This
        // has to happen before setupContentPane, which adds and measures the pane.
        pdfViewPane = createPdfViewPane(modal, numViewPanel);
        this.setupContentPane();
        setWindowTitle();
    }

    /**
     * Create a new AtPdfPreviewDialog object.
     *
     * @param dialog 父dialog
     */
    public AtPdfPreviewDialog(Dialog dialog) {
        // Defaults modal to true.
        this(dialog, true);
    }

    /**
     * Create a new AtPdfPreviewDialog object.
     *
     * @param dialog 父dialog
     */
    public AtPdfPreviewDialog(Dialog dialog, boolean modal) {
        super(dialog);
        // Built with the pane's one-argument constructor rather than createPdfViewPane, so a
        // subclass's factory override has no effect when the parent is a Dialog.
        pdfViewPane = new AtPdfViewPane(modal);
        this.setupContentPane();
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
    protected AtPdfViewPane createPdfViewPane(boolean modal, boolean numViewPanel) {
        return new AtPdfViewPane(modal, numViewPanel);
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

        // Saved user bounds take priority and set both position and size. When there are none
        // (null), only the pane's default size is applied.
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
        // Destroying the pane before dispose lets the pane release its document while the window
        // still exists.
        addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent winEvent) {
                    pdfViewPane.destroy();
                    AtPdfPreviewDialog.this.setVisible(false);
                    AtPdfPreviewDialog.this.dispose();
                }
            });
    }

    //~ Methods ================================================================

    /**
     * display a pdf file.
     *
     * @param pdfFile an pdf file
     */
    public void showPdf(File pdfFile) {
        // Showing a document is left entirely to the pane.
        this.pdfViewPane.showDocument(pdfFile);
    }

    /**
     * 显示pdf内容.
     *
     * @param url PDF的URL
     */
    public void showPdf(URL url) {
        this.pdfViewPane.showDocument(url);
    }

    /**
     * 显示pdf内容.
     *
     * @param pdfBytes PDF的内容
     */
    public void showPdf(byte[] pdfBytes) {
        this.pdfViewPane.showDocument(pdfBytes);
    }
}
