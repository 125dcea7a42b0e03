package com.selnorio.print;

/** AtDocumentPrinter's name for l, with its fields under their readable names. */
public class SplitResult extends l {
    public int type;
    public ElementDescriptor first;
    public ElementDescriptor second;
    public boolean replaceFirst;

    SplitResult(l result) {
        // The superclass gets the same four values; the public fields then copy them.
        super(result.a, result.do_, result.if_, result.for_);
        type = a;
        first = do_;
        second = if_;
        replaceFirst = for_;
    }
}
