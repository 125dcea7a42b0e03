/*
 * Gathers stateless static helpers for windows, tree expansion, antialiasing and page format
 * copies; each works only on its arguments and keeps no state between calls.
 */
package com.selnorio.common.utils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.util.Enumeration;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/** Swing and AWT helpers. */
public class AtComponentUtil {

    /** The window holding the component, or the shared root frame. */
    public static Window getWindowForComponent(Component c) {
        // A null component has no window, so the shared root frame is returned instead of null.
        if (c == null) {
            return JOptionPane.getRootFrame();
        }
        // A frame or dialog is its own window; any other component, including other Window kinds,
        // falls through to the ancestor search.
        if (c instanceof Frame || c instanceof java.awt.Dialog) {
            return (Window) c;
        }
        Window w = SwingUtilities.getWindowAncestor(c);
        return w != null ? w : JOptionPane.getRootFrame();
    }

    /** Expands the node, and with {@code all} every node below it. */
    public static void expand(JTree tree, DefaultMutableTreeNode node, boolean all) {
        // The node is expanded before its children; with all set, recursion goes depth first, so a
        // very deep tree makes a deep call stack.
        tree.expandPath(new TreePath(node.getPath()));
        if (all) {
            for (Enumeration e = node.children(); e.hasMoreElements();) {
                expand(tree, (DefaultMutableTreeNode) e.nextElement(), true);
            }
        }
    }

    public static void applyAntiAlias(Graphics g) {
        // Graphics without Java 2D support are left as they are, with no hints set.
        if (g instanceof Graphics2D) {
            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }
    }

    public static void centerOnScreen(Window w) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // Example: a screen 1920 wide and a window 2000 wide give -40, clamped to 0, so an
        // oversized window keeps its left edge on screen.
        w.setLocation(Math.max(0, (screen.width - w.getWidth()) / 2), Math.max(0, (screen.height - w.getHeight()) / 2));
    }

    public static void centerOnContainer(Window owner, Window child) {
        child.setLocationRelativeTo(owner);
    }

    /** A copy of the page format with its own paper. */
    public static PageFormat getClonedPageFormat(PageFormat pf) {
        // Null passes through, which MediaUtil relies on for a page not laid out for a printer.
        if (pf == null) {
            return null;
        }
        PageFormat copy = new PageFormat();
        // A fresh Paper is filled field by field, so the copy holds its own Paper, and changing
        // the copy's margins leaves the original alone.
        Paper paper = new Paper();
        Paper p = pf.getPaper();
        paper.setSize(p.getWidth(), p.getHeight());
        paper.setImageableArea(p.getImageableX(), p.getImageableY(), p.getImageableWidth(), p.getImageableHeight());
        copy.setPaper(paper);
        copy.setOrientation(pf.getOrientation());
        return copy;
    }
}
