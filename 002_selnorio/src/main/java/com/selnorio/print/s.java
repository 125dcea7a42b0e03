package com.selnorio.print;

import java.io.Serializable;

import javax.swing.JTable;

/** A table of an AtBook with its print settings. */
public class s implements Serializable {
    /** The table. */
    public JTable do_;
    /**
     * The one-argument constructor keeps these defaults: the header is repeated on every page, no
     * cell borders are drawn and the table is not fitted to width.
     */
    boolean header = true;
    boolean borders = false;
    /** Kept as given; AtGenericPrinter does not pass it on to its table printer. */
    boolean fitToWidth = false;

    public s(JTable table) {
        do_ = table;
    }

    public s(JTable table, boolean header, boolean borders, boolean fitToWidth) {
        do_ = table;
        this.header = header;
        this.borders = borders;
        this.fitToWidth = fitToWidth;
    }

    /** Whether cell borders are drawn. */
    public boolean for_() {
        return borders;
    }

    /** Whether the header is repeated on every page. */
    public boolean do__2() {
        return header;
    }

    /** Whether the header is bold: always, as AtBook has no setting for it. */
    public boolean if__2() {
        return true;
    }
}
