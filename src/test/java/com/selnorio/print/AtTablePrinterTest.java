/*
 * Lays out JTables with AtTablePrinter and inspects the pages it builds. The wide table, fitted to
 * the page width with cell borders, must stay in one vertical strip, repeat a bold header on every
 * page, draw light gray borders at the imageable area's left edge and keep the column widths
 * within 468 points. A table whose first cell is too wide for a page must split into two strips
 * with no empty strip.
 */
package com.selnorio.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class AtTablePrinterTest {

    @Test
    public void aWideLongTableFitsToWidthWithABoldHeaderOnEveryPageAndCellBorders() throws Throwable {
        DefaultTableModel model = new DefaultTableModel(90, 14);
        for (int row = 0; row < 90; row++) {
            for (int col = 0; col < 14; col++) {
                model.setValueAt("cell " + row + "," + col, row, col);
            }
        }
        JTable table = new JTable(model);
        AtTablePrinter printer = new AtTablePrinter();
        printer.setFitToPageWidth(true);
        printer.setDrawCellBorder(true);
        // getPageable runs the layout; getVerticalSplitCount, toArray and getColumnWidth are read
        // afterwards and describe that layout.
        int pageCount = printer.getPageable(table, 0).getNumberOfPages();
        assertEquals(1, printer.getVerticalSplitCount());
        assertTrue(pageCount >= 2);

        AtAbstractPage[] pages = printer.toArray();
        BufferedImage[] images = AtImageFactory.getImagesForPages(pages);
        for (int p = 0; p < pages.length; p++) {
            r tile = (r) pages[p];
            // With fitting to width on, every page spans all 14 columns, 0 to 13.
            assertEquals(0, tile.startCol);
            assertEquals(13, tile.endCol);
            o header = (o) tile.do__2()[0].elements.get(0);
            assertEquals("A", header.text());
            assertTrue(((Font) header.getStyle(ElementDescriptor.FONT)).isBold());
            // the left border of the first column runs down the imageable area's left edge
            assertEquals(Color.lightGray.getRGB(), images[p].getRGB(72, 80));
            // Two points down the same column show a vertical line rather than one stray pixel.
            assertEquals(Color.lightGray.getRGB(), images[p].getRGB(72, 100));
        }
        int columnsWidth = 0;
        for (int col = 0; col < 14; col++) {
            columnsWidth += printer.getColumnWidth(col);
        }
        // 468 is the imageable width of the default page: 612 less 72 on each side.
        assertTrue(columnsWidth <= 468);
    }

    @Test
    public void aFirstColumnWiderThanThePageGetsOneStripAndNoEmptyOne() throws Throwable {
        DefaultTableModel model = new DefaultTableModel(3, 2);
        StringBuffer wide = new StringBuffer();
        // 120 x characters make the first column wider than the page on their own.
        for (int i = 0; i < 120; i++) {
            wide.append('x');
        }
        model.setValueAt(wide.toString(), 0, 0);
        model.setValueAt("right", 0, 1);
        AtTablePrinter printer = new AtTablePrinter();
        assertEquals(2, printer.getPageable(new JTable(model), 0).getNumberOfPages());
        assertEquals(2, printer.getVerticalSplitCount());
        AtAbstractPage[] pages = printer.toArray();
        // The first strip ends at column 0 and the second starts at column 1, so the oversized
        // column is not followed by an empty strip.
        assertEquals(0, ((r) pages[0]).endCol);
        assertEquals(1, ((r) pages[1]).startCol);
    }
}
