package com.selnorio.print;

import java.io.Serializable;

/** An inclusive range of table rows that goes on one page. */
public class g implements Serializable {
    /** First row. */
    public int a;
    /** Last row. */
    public int if_;

    /**
     * Both ends count: rows 3 to 5 are three rows.
     */
    public g(int startRow, int endRow) {
        a = startRow;
        if_ = endRow;
    }
}
