package com.selnorio.print;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import com.lowagie.text.pdf.PdfReader;

/**
 * Drives windows from a test: finds them and their components, and runs actions on the event
 * thread. Actions that open a modal dialog are started with {@link #later} so the test thread
 * stays free to work the dialog.
 */
public final class WindowDriver {

    private WindowDriver() {
    }

    public static void onEdt(Runnable action) throws InterruptedException, InvocationTargetException {
        // Must not be called on the event thread itself, where invokeAndWait throws an Error.
        SwingUtilities.invokeAndWait(action);
    }

    public static void later(Runnable action) {
        // Returns at once, so an action that opens a modal dialog cannot block the caller.
        SwingUtilities.invokeLater(action);
    }

    /** The first showing window of the type that the test accepts, waiting up to ten seconds. */
    public static <T extends Window> T waitForWindow(Class<T> type, Predicate<T> test) throws InterruptedException {
        // 100 tries 100 ms apart make the ten seconds.
        for (int i = 0; i < 100; i++) {
            // getWindows also lists hidden and disposed windows, hence the isShowing check.
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing() && test.test(type.cast(w))) {
                    return type.cast(w);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no showing " + type.getSimpleName());
    }

    /** The first component of the type under the container that the test accepts, or null. */
    public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        // Depth-first in child order: a match in an earlier child's subtree wins over a later
        // sibling; root itself is not tested.
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                return type.cast(c);
            }
            // Every Swing component is a Container, so this descends into JComponents too.
            if (c instanceof Container) {
                T found = find((Container) c, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The button under the container with this action command. */
    public static AbstractButton button(Container root, String command) {
        // command must not be null; buttons without a set action command match on their text.
        AbstractButton button = find(root, AbstractButton.class, b -> command.equals(b.getActionCommand()));
        if (button == null) {
            throw new AssertionError("no button " + command);
        }
        return button;
    }

    /**
     * The PDF that the cups-pdf printer made for the job, waiting up to thirty seconds, or null;
     * the file is deleted.
     */
    public static PdfReader printedPdf(String jobName) throws InterruptedException {
        // Output is looked for in the PDF folder under the user's home.
        File out = new File(System.getProperty("user.home"), "PDF");
        // 300 tries of 100 ms make the thirty seconds.
        for (int i = 0; i < 300; i++) {
            Thread.sleep(100);
            File[] found = out.listFiles((dir, name) -> name.startsWith(jobName) && name.endsWith(".pdf"));
            // More than one matching file keeps waiting rather than guessing which one belongs to
            // the job.
            if (found != null && found.length == 1) {
                try {
                    PdfReader pdf = new PdfReader(found[0].getPath());
                    // Deleted once read, so no later run can pick it up.
                    found[0].delete();
                    return pdf;
                } catch (IOException notWrittenYet) {
                }
            }
        }
        return null;
    }
}
