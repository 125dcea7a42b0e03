package com.selnorio.pdfprint;

import com.selnorio.pdfprint.exception.AtPdfException;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

import javax.imageio.ImageIO;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * This class converts pdf pages to images (PNG, JPEG, TIFF) written to a stream or a file.
 */
public class AtPdfConverter implements Serializable {
    private boolean initialized = false;

    public AtPdfConverter() throws RuntimeException {
        try {
            if (!initialized) {
                initialized = InitCheck.checkLicense();
            }
        } catch (Throwable to) {
            throw new RuntimeException(to.getMessage());
        }
    }


    /**
     * Save a pdf page as an PNG image
     *
     * @param pdfPage  pdf page
     * @param filePath path of target file
     * @throws AtPdfException if the image can't be saved
     */
    public static void saveAsPNG(AtStreamPdfPage pdfPage, String filePath) throws AtPdfException {
        try {
            // The file stream is closed by the stream overload after writing; if opening fails,
            // nothing is created to close.
            saveAsPNG(pdfPage, new FileOutputStream(filePath));
        } catch (Throwable e) {
            throw new AtPdfException(e);
        }
    }

    /**
     * Write the page as PNG to a stream and close the stream.
     *
     * @param pdfPage
     * @param destination
     * @throws AtPdfException
     */
    public static void saveAsPNG(AtStreamPdfPage pdfPage, OutputStream destination) throws AtPdfException {
        try {
            // Renders through the multi-page path with a one-element array and writes only the
            // first image.
            BufferedImage[] images = getImagesForPages(new AtStreamPdfPage[]{pdfPage});
            ImageIO.write(images[0], "PNG", destination);
            // The destination is closed even though the caller supplied it, so it cannot be reused
            // afterwards.
            destination.close();
        } catch (Throwable e) {
            throw new AtPdfException(e);
        }
    }

    /**
     * Save a pdf page as a JPEG image
     *
     * @param pdfPage      pdf page
     * @param filePath     path to output file
     * @param qualityPrcnt jpeg quality
     * @throws AtPdfException on error
     */
    public static void saveAsJPEG(AtPdfAbstractPage pdfPage, String filePath, float qualityPrcnt) throws AtPdfException {
        try {
            File tempFile = new File(filePath);
            // The file is opened as an ImageOutputStream because the JPEG writer needs one rather
            // than a plain OutputStream.
            saveAsJPEG(pdfPage, new FileImageOutputStream(tempFile), qualityPrcnt);
        } catch (Throwable t) {
            throw new AtPdfException(t);
        }
    }

    /**
     * saveAsJPEG
     *
     * @param pdfPage      AtPdfAbstractPage
     * @param destination  ImageOutputStream
     * @param qualityPrcnt float
     * @throws AtPdfException
     */
    public static void saveAsJPEG(AtPdfAbstractPage pdfPage, ImageOutputStream destination, float qualityPrcnt) throws AtPdfException {
        PageImageWriter writer = new PageImageWriter();
        writer.writeJPEG(pdfPage, destination, qualityPrcnt);
    }


    /**
     * render the given pages as images
     *
     * @param pages the pdf pages to convert to images
     * @return the images that represent the pdf pages
     * @throws AtPdfException
     */
    public static BufferedImage[] getImagesForPages(AtStreamPdfPage[] pages) throws AtPdfException {
        PageImageWriter writer = new PageImageWriter();
        return writer.renderPages(pages);
    }

    /**
     * saveAsTIFF
     *
     * @param pages       AtStreamPdfPage[]
     * @param filePath    String
     * @param onlyVisible boolean
     * @throws AtPdfException
     */
    public static void saveAsTIFF(AtStreamPdfPage[] pages, String filePath,
                                  boolean onlyVisible) throws AtPdfException {
        try {
            // Delegates with the default compression chosen by the three-argument stream overload.
            saveAsTIFF(pages, new FileOutputStream(filePath), onlyVisible);
        } catch (Throwable e) {
            throw new AtPdfException(e);
        }
    }


    /**
     * Save pdf pages as a TIFF image
     *
     * @param pages       pdf pages
     * @param filePath    path to output file
     * @param onlyVisible boolean
     * @param compression int
     * @throws AtPdfException on error
     */
    public static void saveAsTIFF(AtStreamPdfPage[] pages, String filePath,
                                  boolean onlyVisible, int compression) throws AtPdfException {
        try {
            saveAsTIFF(pages, new FileOutputStream(filePath), onlyVisible, compression);
        } catch (Throwable t) {
            throw new AtPdfException(t);
        }
    }

    /**
     * @param pages
     * @param destination
     * @param onlyVisible
     * @throws com.selnorio.pdfprint.exception.AtPdfException
     */
    public static void saveAsTIFF(AtStreamPdfPage[] pages,
                                  OutputStream destination,
                                  boolean onlyVisible) throws AtPdfException {
        // 32773 is the TIFF PackBits compression code, the default when none is given.
        saveAsTIFF(pages,
                destination,
                onlyVisible,
                32773);
    }

    /**
     * saveAsTIFF
     *
     * @param pages       AtStreamPdfPage[]
     * @param destination OutputStream
     * @param onlyVisible boolean
     * @param compresion  int
     * @throws AtPdfException
     */
    public static void saveAsTIFF(AtStreamPdfPage[] pages,
                                  OutputStream destination,
                                  boolean onlyVisible,
                                  int compresion) throws AtPdfException {
        PageImageWriter writer = new PageImageWriter();
        writer.writeTIFF(pages,
                destination,
                onlyVisible,
                compresion);

    }


}
