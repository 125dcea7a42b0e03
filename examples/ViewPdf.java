package examples;

import java.io.File;
import java.net.URL;

import javax.swing.SwingUtilities;

import com.selnorio.pdfprint.AtPdfPreviewFrame;

/**
 * Opens the PDF viewer frame on the file or URL given on the command line:
 * {@code java examples.ViewPdf document.pdf} or {@code java examples.ViewPdf http://host/document.pdf}.
 */
public class ViewPdf {

    public static void main(final String[] args) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                AtPdfPreviewFrame frame = new AtPdfPreviewFrame();
                frame.setVisible(true);
                // A leading scheme such as "http:" means a URL, unless a file of that name exists.
                // A drive path like "C:\a.pdf" also matches the pattern, and the exists check
                // keeps it a file.
                if (args.length > 0 && args[0].matches("[a-zA-Z]+:.*") && !new File(args[0]).exists()) {
                    try {
                        frame.showPdf(new URL(args[0]));
                    } catch (java.net.MalformedURLException e) {
                        // Rethrown unchecked because run() cannot throw a checked exception;
                        // invokeAndWait reports it wrapped in an InvocationTargetException.
                        throw new IllegalArgumentException(e);
                    }
                } else if (args.length > 0) {
                    frame.showPdf(new File(args[0]));
                }
            }
        });
    }
}
