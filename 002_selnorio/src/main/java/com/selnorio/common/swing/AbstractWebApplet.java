package com.selnorio.common.swing;

import com.selnorio.common.web.WebInterface;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JApplet;

/**
 * An applet that is the host of a job: the target that createTarget() makes reads the applet's
 * parameters and runs in the applet's init, start, stop and destroy. A null target does nothing.
 */
public abstract class AbstractWebApplet extends JApplet implements WebInterface {

    protected WebInterface target;

    /**
     * Attributes set by the target at run time, held in memory; they are not the page's
     * parameters.
     */
    private Map attributes = new HashMap();

    protected abstract WebInterface createTarget();

    public void init() {
        // The target is made only here, so before init it is null and start, stop and destroy do
        // nothing.
        target = createTarget();
        if (target != null) {
            target.init();
        }
    }

    public void start() {
        if (target != null) {
            target.start();
        }
    }

    public void stop() {
        if (target != null) {
            target.stop();
        }
    }

    public void destroy() {
        if (target != null) {
            target.destroy();
        }
    }

    /** The parameter as the web page gives it: text. */
    public Object getObjectParameter(String name) {
        // Null when the page does not give the parameter.
        return getParameter(name);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    /** The pane the target shows itself in. */
    public Component getComponent() {
        return getContentPane();
    }

    public Object getContext() {
        return getAppletContext();
    }
}
