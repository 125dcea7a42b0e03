/*
 * Draws each table-of-contents node as a text cell whose title comes from its AtPdfTOCNodeData
 * user object. Leaves get a page icon and branches a pages icon, but no icon is shown when the
 * tree's root is missing or has no children. A selected cell takes the shared selection colours;
 * otherwise the text is a darkened blue on white.
 */
package com.selnorio.pdfprint.swing;

import com.selnorio.common.resource.AtConstants;
import com.selnorio.common.resource.AtImageList;
import com.selnorio.swing.StringCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.SystemColor;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;

/**
 * AtPdfTreeCell renderer
 */
public class AtPdfTreeCellRenderer extends StringCellRenderer
    implements TreeCellRenderer {
    /**
     * Constructor for AtPdfTreeCell render class
     */
    public AtPdfTreeCellRenderer() {
        super();
        setAlignment(SwingConstants.LEADING);
        setInsets(new Insets(2, 0, 2, 2));
    }
    /* (non-Javadoc)
     * @see javax.swing.tree.TreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
     */
    public Component getTreeCellRendererComponent(JTree tree, Object value,
        boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // Every value must be a DefaultMutableTreeNode holding AtPdfTOCNodeData, or these casts
        // throw ClassCastException.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
        AtPdfTOCNodeData userObject =
            (AtPdfTOCNodeData) node.getUserObject();
        setText(userObject.getTitle());
        setToolTipText(userObject.getTitle());
        ImageIcon icon = null;
        if (node.isLeaf()) {
            icon = AtImageList.IMAGE_LIST.PDF_PAGE_ICON;
        } else {
            icon = AtImageList.IMAGE_LIST.PDF_PAGES_ICON;
        }
        boolean hasChildren = false;
        TreeNode root = (TreeNode) tree.getModel().getRoot();
        if (root != null) {
            Enumeration rootchildren = root.children();
            if (rootchildren != null && rootchildren.hasMoreElements()) {
                hasChildren = true;
            }
        }
        if (root == null || !hasChildren) {
            icon = null;
        }
        setIcon(icon);
        setBackground(SystemColor.white);
        setSelected(sel);
        if (sel) {
            setSelectionBackground(AtConstants.SELECTION_BACKGROUND);
            setForeground(AtConstants.SELECTION_FOREGROUND);
        } else {
            // Applies darker twice to #4b73af, and the colour is rebuilt on each call.
            Color c = Color.decode("#4b73af").darker().darker();
            setForeground(c);
        }
        repaint();
        // Returns this single component, so each call overwrites the text, icon and colours set by
        // the call before it.
        return this;
    }
}
