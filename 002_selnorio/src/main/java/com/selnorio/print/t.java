package com.selnorio.print;

import java.io.Serializable;
import java.util.Vector;

/** A table cut into rows of lines, one list of rows for each vertical strip. */
public class t implements Serializable {
    /** Number of vertical strips. */
    public int int_;
    /** The table. */
    public Object if_;
    /** Whether the header is repeated. */
    public boolean a;
    /** For each strip, a Vector of the a_2 rows. */
    public Vector do_ = new Vector();
    /** For each strip, its header row (an a_2). */
    public Vector for_ = new Vector();
}
