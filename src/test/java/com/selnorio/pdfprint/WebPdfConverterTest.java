/*
 * Opens the applet by class name in a host frame with a DOC_LIST parameter naming one PDF, checks
 * that it is showing, then closes the frame and checks it is no longer displayable.
 */
package com.selnorio.pdfprint;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JFrame;

import org.junit.Test;

public class WebPdfConverterTest {

    @Test
    public void startsAndStopsWithNoTarget() throws Exception {
        JFrame frame = AppletHostRun.open("com.selnorio.pdfprint.WebPdfConverter", "DOC_LIST=none.pdf");
        WebPdfConverter applet = (WebPdfConverter) frame.getContentPane().getComponent(0);
        assertTrue(applet.isShowing());
        AppletHostRun.close(frame);
        assertFalse(frame.isDisplayable());
    }
}
