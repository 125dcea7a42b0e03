package com.selnorio.pdfprint;

import com.selnorio.common.conversion.DocConverter;
import com.selnorio.common.web.WebInterface;
import com.selnorio.pdfprint.common.PdfWebDocConverter;

/**
 * <code>SilentPdfConverter</code> is a <code>DocConverter</code> backed by a
 * <code>PdfWebDocConverter</code>.
 *
 * @see DocConverter
 */

public class SilentPdfConverter extends DocConverter {

    protected WebInterface createTarget() {
        // Conversion work is delegated to this target, which is given this converter.
        return new PdfWebDocConverter(this);
    }
}
