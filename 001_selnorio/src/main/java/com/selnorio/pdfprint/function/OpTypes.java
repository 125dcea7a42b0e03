package com.selnorio.pdfprint.function;

import com.selnorio.pdfprint.objects.IntList;

/** The type of each recorded drawing operation. */
public class OpTypes extends IntList {
}
