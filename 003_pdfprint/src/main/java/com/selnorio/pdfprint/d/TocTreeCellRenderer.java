/*
 * Draws each entry of a PDF table-of-contents JTree as one text cell, reusing a single renderer
 * instance for every row. Each call reads the title from the node's AtPdfTOCNodeData and picks a
 * single-page or multi-page icon depending on whether the node is a leaf. It shows no icons at all
 * when the model root has no children, and applies selection or default colours before returning
 * itself.
 */
package com.selnorio.pdfprint.d;

import com.selnorio.pdfprint.AtPdfTOCNodeData;
import com.selnorio.resource.AtConstants;
import com.selnorio.resource.AtImageList;
import com.selnorio.swing.StringCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.SystemColor;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;

public class TocTreeCellRenderer extends StringCellRenderer implements TreeCellRenderer {

    public TocTreeCellRenderer() {
        super();
        setAlignment(10);
        setInsets(new Insets(2, 0, 2, 2));
    }

    public Component getTreeCellRendererComponent(JTree tree,
                                                  Object value,
                                                  boolean sel,
                                                  boolean expanded,
                                                  boolean leaf,
                                                  int row,
                                                  boolean hasFocus) {
        // Assumes every tree node is a DefaultMutableTreeNode holding an AtPdfTOCNodeData; any
        // other node type, or a null user object, fails here with an exception.
        DefaultMutableTreeNode nodeValue = (DefaultMutableTreeNode) value;
        AtPdfTOCNodeData nodeData = (AtPdfTOCNodeData) nodeValue.getUserObject();
        setText(nodeData.getTitle());
        setToolTipText(nodeData.getTitle());

        ImageIcon icon = null;

        if (nodeValue.isLeaf()) {
            icon = AtImageList.IMAGE_LIST.PDF_PAGE_ICON;
        } else {
            icon = AtImageList.IMAGE_LIST.PDF_PAGES_ICON;
        }
        // rootChildCount only ever reaches 1 and acts as a flag that the root has at least one
        // child; children() is checked for null before it is used.
        TreeNode root = ((TreeNode) tree.getModel().getRoot());
        int rootChildCount = 0;
        if (root != null) {
            Enumeration children = root.children();
            if (children != null && children.hasMoreElements()) {
                rootChildCount++;
            }
        }
        // no icons when the tree has no top-level entries
        if (root != null && rootChildCount != 0) {
            setIcon(icon);
        } else {
            setIcon(null);
        }

        setBackground(SystemColor.WHITE);

        setSelected(sel);
        // The same component renders every row, so both branches set the foreground; otherwise a
        // previously selected row's colours would carry over to the next cell.
        if (sel) {
            setSelectionBackground(AtConstants.SELECTION_BACKGROUND);
            setForeground(AtConstants.SELECTION_FOREGROUND);
        } else {
            setForeground(Color.decode("#4b73af").darker().darker());
        }

        this.repaint();
        return this;
    }
}
