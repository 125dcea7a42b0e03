package com.selnorio.pdfprint.c;

import com.selnorio.pdfprint.common.PdfParseInfoHolder;
import com.selnorio.pdfprint.objects.PdfDictionary;

import java.util.Map;

/**
 * DeviceN, [/DeviceN [names] alternate tintTransform attributes]: a Separation with one tint
 * per name.
 */
public class DeviceNColorSpace extends SeparationColorSpace {

    public DeviceNColorSpace(PdfDictionary doc, String value, Map entries, PdfParseInfoHolder holder) {
        // SeparationColorSpace does all the parsing; it recognises /DeviceN and takes one
        // component per name.
        super(doc, value, entries, holder);
    }
}
