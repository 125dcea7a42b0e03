package com.selnorio.print;

import java.awt.print.PageFormat;

/** AtDocumentPrinter's name for a line, a_2, with its members under their readable names. */
public class LineBuilder extends a_2 {
    /** True when the line ends a paragraph. */
    public boolean endsParagraph;

    public LineBuilder(PageFormat pf) {
        super(pf);
    }

    /** See a_2.if_. */
    public SplitResult split(ElementDescriptor desc) {
        // A null from if_ stays null; otherwise the result is wrapped under readable field names.
        l result = if_(desc);
        return result == null ? null : new SplitResult(result);
    }

    public float ascent() {
        return new_();
    }

    public float descent() {
        return try_();
    }
}
