package com.selnorio.common.doc;

/** A dialog that sets up a print job. */
public interface PrintDialog {
}
