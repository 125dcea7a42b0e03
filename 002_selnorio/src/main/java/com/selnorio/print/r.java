package com.selnorio.print;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.SimpleAttributeSet;

/**
 * A printable page holding one tile of a JTable: the columns startCol..endCol of the rows
 * startRow..endRow, under the header row when it is shown. Each row is a line of cells, each
 * cell as wide as its column and aligned as its renderer says; the row is as tall as
 * AtPrintUtil.calculateMaxRowHeight gives, which is also what AtTablePrinter pages by. Cells
 * whose renderer is a PrintableCell draw themselves, and a border renderer, when set, draws the
 * cell borders.
 */
public class r extends AtAbstractPage {
    int startCol;
    int endCol;
    int startRow;
    int endRow;
    boolean header;
    int[] widths;
    JTable table;
    boolean headerBold;
    boolean drawCellBorder;
    AtBorderRenderer borderRenderer;
    a_2[] rows;

    public r(int startCol, int endCol, int startRow, int endRow, boolean repeatHeader, int[] colMaxWidths,
             JTable table, int pageNumber, int pageNumberLocation, PageFormat pf, boolean headerBold,
             boolean drawCellBorder, PageHeaderFooterListener listener, double zoom, boolean antialiased,
             AtBorderRenderer borderRenderer) {
        super(pageNumber, pageNumberLocation, pf, listener, zoom, antialiased);
        this.startCol = startCol;
        this.endCol = endCol;
        this.startRow = startRow;
        this.endRow = endRow;
        this.header = repeatHeader;
        this.widths = colMaxWidths;
        this.table = table;
        this.headerBold = headerBold;
        this.drawCellBorder = drawCellBorder;
        this.borderRenderer = borderRenderer;
    }

    /** The rows of this tile as lines, the header row first when it is shown. */
    public a_2[] do__2() {
        if (rows == null) {
            rows = new a_2[endRow - startRow + 1 + (header ? 1 : 0)];
            for (int k = 0; k < rows.length; k++) {
                rows[k] = row(tableRow(k));
            }
        }
        return rows;
    }

    /** Table row of line k; -1 is the header. */
    int tableRow(int k) {
        return header ? (k == 0 ? -1 : startRow + k - 1) : startRow + k;
    }

    Object valueAt(int row, int col) {
        return row < 0 ? table.getColumnModel().getColumn(col).getHeaderValue() : table.getValueAt(row, col);
    }

    Component rendererComponent(int row, int col, Object value) {
        TableCellRenderer renderer = row < 0 ? table.getColumnModel().getColumn(col).getHeaderRenderer()
                : table.getCellRenderer(row, col);
        return renderer == null ? null : renderer.getTableCellRendererComponent(table, value, false, false, row, col);
    }

    a_2 row(int row) {
        Font tableFont = AtPrintUtil.getFont(table.getFont(), zoom);
        Font font = tableFont;
        if (row < 0) {
            font = AtPrintUtil.getFont(table.getTableHeader().getFont(), zoom);
            if (headerBold) {
                font = font.deriveFont(Font.BOLD);
            }
        }
        FontMetrics fm = AtElement.getFontMetrics(font);
        a_2 line = new a_2(getPageFormat());
        int x = 0;
        for (int col = startCol; col <= endCol; col++) {
            Object value = valueAt(row, col);
            ElementDescriptor cell = cellContent(value, rendererComponent(row, col, value), font, fm);
            int w = widths[col];
            float cw = cell.getWidth();
            int align = AtPrintUtil.getCellAlignment(table, row < 0, row, col, value);
            float offset = align == ElementDescriptor.CENTER ? (w - cw) / 2
                    : align == ElementDescriptor.TRAILING ? w - cw - 3 : 3;
            cell.setX(x);
            cell.setWidth(w);
            cell.setDrawBorder(drawCellBorder && borderRenderer == null);
            line.place(cell, x + offset);
            x += w;
        }
        int height = AtPrintUtil.calculateMaxRowHeight(table, tableFont, zoom, row, row < 0);
        line.ascent += 1;
        line.descent = Math.max(height - line.ascent, line.descent);
        return line;
    }

    ElementDescriptor cellContent(Object value, Component rendererComponent, Font font, FontMetrics fm) {
        Image image = null;
        if (value instanceof Image) {
            image = (Image) value;
        }
        else if (value instanceof Icon) {
            Icon icon = (Icon) value;
            BufferedImage img = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
            icon.paintIcon(table, img.getGraphics(), 0, 0);
            image = img;
        }
        if (image != null && !(rendererComponent instanceof PrintableCell)) {
            f cell = new f(image, ElementDescriptor.ICON_ELEMENT, font, fm, new SimpleAttributeSet(), false);
            cell.width *= zoom;
            cell.height *= zoom;
            return cell;
        }
        String text = value == null || rendererComponent instanceof PrintableCell ? "" : value.toString();
        o cell = new o(text, ElementDescriptor.STRING_ELEMENT, font, fm, new SimpleAttributeSet());
        cell.addStyle(ElementDescriptor.FONT, font);
        cell.addStyle(ElementDescriptor.FOREGROUND_COLOR, table.getForeground());
        cell.addStyle(ElementDescriptor.BACKGROUND_COLOR, table.getBackground());
        return cell;
    }

    public void draw(Graphics g) {
        clipPrintableArea(g);
        a_2[] lines = do__2();
        int left = (int) getPageFormat().getImageableX();
        float top = (float) getPageFormat().getImageableY();
        for (int k = 0; k < lines.length; k++) {
            v.paintLine((Graphics2D) g, lines[k], left, top);
            float h = m.heightOf(lines[k]);
            int row = tableRow(k);
            int x = left;
            for (int col = startCol; col <= endCol; col++) {
                Rectangle cell = new Rectangle(x, (int) top, widths[col], (int) h);
                Object value = valueAt(row, col);
                Component c = rendererComponent(row, col, value);
                if (c instanceof PrintableCell) {
                    ((PrintableCell) c).draw(g, table, value, row, col, false, cell, zoom);
                }
                if (borderRenderer != null && drawCellBorder) {
                    borderRenderer.drawBorder(table, value, row, col, false, g, cell);
                }
                x += widths[col];
            }
            top += h;
        }
        drawHeaderFooterPageNumber(g);
    }
}
