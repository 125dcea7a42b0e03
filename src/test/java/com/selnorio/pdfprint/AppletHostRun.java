package com.selnorio.pdfprint;

import static org.junit.Assume.assumeFalse;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import examples.AppletHost;

/** Runs an applet through the example host, as a web page would, and closes it. */
class AppletHostRun {

    /** The frame of the applet that the host made from the class and the parameters. */
    static JFrame open(String appletClass, String... parameters) throws Exception {
        // Without a display no JFrame can be made, so the test is skipped rather than failed.
        assumeFalse(GraphicsEnvironment.isHeadless());
        String[] args = new String[parameters.length + 1];
        args[0] = appletClass;
        System.arraycopy(parameters, 0, args, 1, parameters.length);
        // Returns once the frame is visible; the host titles the frame with the class name.
        AppletHost.main(args);
        for (Frame frame : Frame.getFrames()) {
            // Only displayable frames count, so one disposed by an earlier close() with the same
            // title is passed over.
            if (frame.isDisplayable() && frame.getTitle().equals(appletClass)) {
                return (JFrame) frame;
            }
        }
        throw new AssertionError("no frame for " + appletClass);
    }

    /** Closes the frame as its user would. */
    static void close(final JFrame frame) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // WINDOW_CLOSING runs the host's stop() and destroy(), then the frame is disposed.
                // It is sent on the event thread.
                frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
            }
        });
    }
}
