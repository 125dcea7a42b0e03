package com.selnorio.pdfprint.function;

/** An object that drops its per-page state. */
public interface Cleanable {

    void clean();
}
