package com.selnorio.pdfprint.objects;

import java.io.IOException;

/**
 * Random access to the bytes of a PDF, from a file (PdfFileSource) or from memory
 * (ByteArraySource).
 */
public interface RandomAccessSource {

    long getFilePointer() throws IOException;

    void seek(long position) throws IOException;

    void close() throws IOException;

    long length() throws IOException;

    /**
     * Returns the next byte as 0 to 255, or -1 at the end, as RandomAccessFile does.
     */
    int read() throws IOException;

    int read(byte[] b) throws IOException;

    String readLine() throws IOException;
}
