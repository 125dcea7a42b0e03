package com.selnorio.pdfprint.image;

/** The rendering settings of render.ImageConstants under the name GlyphOutline imports. */
public class ImageConstants extends com.selnorio.pdfprint.render.ImageConstants {
}
