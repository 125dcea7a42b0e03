package com.selnorio.print;

import java.io.Serializable;

/**
 * What a line answers when an element does not fit it whole. Type 1: the element is split, or
 * (with for_ false) moved whole to the next line as if_; type 2: an element that cannot be split
 * was placed alone on the line although it is too wide; type 3: a text run that cannot be cut
 * was placed alone on the line. In every case the line is full.
 */
public class l implements Serializable {
    /** Type of the result: 1, 2 or 3. */
    public int a;
    /** The part placed on the line. */
    public ElementDescriptor do_;
    /** The part left for the next line. */
    public ElementDescriptor if_;
    /** True when do_ replaces the original element in the caller's list. */
    public boolean for_;

    /**
     * Type 1 with placed null and replace false means the whole element moves to the next line;
     * o.split returns this when the line already holds something.
     */
    public l(int type, ElementDescriptor placed, ElementDescriptor rest, boolean replace) {
        a = type;
        do_ = placed;
        if_ = rest;
        for_ = replace;
    }
}
