package com.selnorio.pdfprint.objects;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

/**
 * A PDF file read through RandomAccessFile, which already has every method of RandomAccessSource.
 */
public class PdfFileSource extends RandomAccessFile implements RandomAccessSource {

    /**
     * Throws FileNotFoundException when the file cannot be opened in the given mode, as
     * RandomAccessFile does.
     */
    public PdfFileSource(File file, String mode) throws FileNotFoundException {
        super(file, mode);
    }

    public PdfFileSource(String path, String mode) throws FileNotFoundException {
        super(path, mode);
    }
}
