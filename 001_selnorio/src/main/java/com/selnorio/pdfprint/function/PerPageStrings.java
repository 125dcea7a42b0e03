package com.selnorio.pdfprint.function;

import com.selnorio.pdfprint.objects.StringList;

/** A string per page index. */
public class PerPageStrings extends StringList {

    public PerPageStrings(int capacity) {
        super(capacity);
    }
}
