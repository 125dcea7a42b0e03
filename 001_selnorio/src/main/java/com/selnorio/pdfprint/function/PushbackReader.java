package com.selnorio.pdfprint.function;

import com.selnorio.pdfprint.objects.PostScriptInput;

/**
 * The calculator function's byte reader with unread: the PostScriptInput of the objects package.
 */
public class PushbackReader extends PostScriptInput {

    public PushbackReader(byte[] source) {
        super(source);
    }
}
