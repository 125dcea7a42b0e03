package examples;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Does a web page's part for an applet: {@code AppletHost CLASS [NAME=VALUE ...]} makes the applet
 * of the class, gives it the parameters of the command line and the current folder as its code
 * and document base, puts it in a frame, and calls init() and start(); closing the frame calls
 * stop() and destroy().
 */
public class AppletHost implements AppletStub {

    private Map<String, String> parameters = new HashMap<String, String>();

    private URL base;

    public AppletHost(String[] parameterArgs) throws Exception {
        for (String parameter : parameterArgs) {
            int equals = parameter.indexOf('=');
            parameters.put(parameter.substring(0, equals), parameter.substring(equals + 1));
        }
        base = new File(".").getCanonicalFile().toURI().toURL();
    }

    public static void main(String[] args) throws Exception {
        final Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        String[] parameterArgs = new String[args.length - 1];
        System.arraycopy(args, 1, parameterArgs, 0, parameterArgs.length);
        applet.setStub(new AppletHost(parameterArgs));

        final JFrame frame = new JFrame(args[0]);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                applet.stop();
                applet.destroy();
            }
        });
        frame.add(applet);
        applet.init();
        applet.start();
        // the frame is laid out and shown on the event thread, where the applet's pages change
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame.setSize(900, 700);
                frame.setVisible(true);
            }
        });
    }

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return base;
    }

    public URL getCodeBase() {
        return base;
    }

    public String getParameter(String name) {
        return parameters.get(name);
    }

    public AppletContext getAppletContext() {
        return null;
    }

    public void appletResize(int width, int height) {
    }
}
