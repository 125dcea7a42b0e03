package com.selnorio.pdfprint.common;

import com.selnorio.common.utils.AtDebug;
import com.selnorio.pdfprint.forms.ResourceReader;
import com.selnorio.pdfprint.function.PageDataStore;
import com.selnorio.pdfprint.function.PdfDocument;

import java.awt.Graphics2D;
import java.util.Map;

/**
 * The content reader under the names the 001 code calls it by: the engine's interpreter
 * (forms.ResourceReader), drawing a page's content straight onto the graphics it is given.
 */
public class AtPdfStreamDataReader extends ResourceReader {

    /** Image XObjects counted for the debug output; the engine's interpreter keeps no count. */
    public static int IMG_X_OBJECT = 0;

    /**
     * The reader passed in is not kept.
     */
    public AtPdfStreamDataReader(AtPdfReader reader) {
    }

    /** Loads the resources inherited from the page tree, then the page's own. */
    public void init(boolean renderPage, boolean compatibilityMode, int renderFlags, int extractionMode,
            PageDataStore pageData, int pageNumber, PdfDocument document, Map inheritedResources, Map resources) {
        init(renderPage, compatibilityMode, renderFlags, extractionMode, null, pageNumber, getHelper(), document,
                inheritedResources, resources);
    }

    public void setDirectRendering(Graphics2D graphics) {
        // Content drawn after this goes onto these graphics until clean() sets them back to null.
        setGraphics(graphics);
    }

    /** Draws the content streams (a reference or an array of them) with the resources init loaded. */
    public void decodePageContent(String contents, int x, int y, Map resources) {
        render(contents, x, y);
    }

    public void debugCache() {
        // Writes the reader's font info to the debug output.
        AtDebug.debug(fontInfo);
    }

    /** Forgets the fonts of the page drawn. */
    public void clearCache() {
        // Fonts loaded for one page are not carried over to the next.
        fontTable.clear();
    }

    public void clean() {
        // Fonts go first, then the graphics, so nothing of the drawn page stays referenced.
        clearCache();
        setGraphics(null);
    }
}
