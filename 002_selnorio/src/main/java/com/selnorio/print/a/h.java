package com.selnorio.print.a;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The PDF output: passes the bytes on to the caller's stream and counts them, so that the byte
 * offset of every object is known for the cross-reference table. Closing it closes the
 * caller's stream.
 */
public class h extends FilterOutputStream {

    /** Bytes written so far */
    private long count;

    public h(OutputStream out) {
        super(out);
    }

    public void write(int b) throws IOException {
        // Counted only after the write returns, so a write that throws is not counted.
        out.write(b);
        count++;
    }

    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        count += len;
    }

    /** Writes PDF text, one byte for each character. */
    public void a(String text) throws IOException {
        // ISO-8859-1 turns characters above 255 into '?', keeping one byte per character.
        write(text.getBytes("ISO-8859-1"));
    }

    /** Returns the byte offset the next write starts at. */
    public long a() {
        return count;
    }
}
