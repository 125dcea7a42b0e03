/*
 * Supplies icons through one shared instance whose final fields each hold a separate blank 16 by
 * 16 image. Nothing is read from disk, so building the icons cannot fail for a missing file.
 */
package com.selnorio.common.resource;

import java.awt.image.BufferedImage;
import javax.swing.ImageIcon;

/** The product's icons: blank placeholder images of icon size. */
public class AtImageList {

    /**
     * Icon fields belong to each instance, so code that reads them through this shared instance
     * shares one set of images.
     */
    public static final AtImageList IMAGE_LIST = new AtImageList();

    /**
     * Each field calls blank() on its own, so no two icons share an image; drawing into one leaves
     * the others unchanged.
     */
    public final ImageIcon BALL_GREEN = blank();
    public final ImageIcon BALL_RED = blank();
    public final ImageIcon BYTE_LOADING = blank();
    public final ImageIcon CLOSE_X = blank();
    public final ImageIcon EDIT_ICON = blank();
    public final ImageIcon FIT_TO_HEIGHT = blank();
    public final ImageIcon FIT_TO_PAGE = blank();
    public final ImageIcon FIT_TO_WIDTH = blank();
    public final ImageIcon FONT_COLOR = blank();
    public final ImageIcon FULL_SCREEN = blank();
    public final ImageIcon GO = blank();
    public final ImageIcon GO_LIGHT_GREEN = blank();
    public final ImageIcon HAND_CLOSED_ICON = blank();
    public final ImageIcon HAND_OPEN_ICON = blank();
    public final ImageIcon HELP = blank();
    public final ImageIcon JPEG = blank();
    public final ImageIcon NEXT = blank();
    public final ImageIcon OPEN_16 = blank();
    public final ImageIcon PDF = blank();
    public final ImageIcon PDF_PAGES_ICON = blank();
    public final ImageIcon PDF_PAGE_ICON = blank();
    public final ImageIcon PNG = blank();
    public final ImageIcon PREVIOUS = blank();
    public final ImageIcon PRINT = blank();
    public final ImageIcon ROTATE_ANTICLOCKWISE = blank();
    public final ImageIcon ROTATE_CLOCKWISE = blank();
    public final ImageIcon SELNORIO_ICON_SMALL = blank();
    public final ImageIcon THUMBNAILS = blank();
    public final ImageIcon WEB_LOADING = blank();
    public final ImageIcon ZOOMIN = blank();
    public final ImageIcon ZOOMOUT = blank();

    /**
     * TYPE_INT_ARGB pixels start at zero, so every pixel is fully transparent; the icon reports a
     * width and height of 16.
     */
    private static ImageIcon blank() {
        return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    }
}
