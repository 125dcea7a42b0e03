package com.selnorio.print;

/** AtDocumentPrinter's name for a page of lines, m, with its members under their readable names. */
public class LinePage extends m {
    /** Height taken by the lines so far. */
    public float height;
    /** True when the page is closed. */
    public boolean closed;

    public LinePage(float x, float y, float height) {
        super(x, y, height);
    }

    public boolean addLine(LineBuilder line) {
        boolean added = if__2(line);
        // height is refreshed from for_ only here; after startWith it keeps its old value until
        // the next addLine.
        height = for_;
        return added;
    }

    public boolean isTooTall(LineBuilder line) {
        return a(line);
    }

    public int lineCount() {
        return if_();
    }

    public void startWith(LineBuilder line) {
        do_(line);
    }
}
