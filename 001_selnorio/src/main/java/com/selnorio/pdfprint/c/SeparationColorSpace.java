/*
 * Handles Separation and, through DeviceNColorSpace, DeviceN. The constructor splits the array,
 * builds the alternate space through the holder and the tint transform from its function
 * dictionary. setColor runs clamped tints through the function and hands the results to the
 * alternate space, whose colour becomes this one's.
 */
package com.selnorio.pdfprint.c;

import com.selnorio.pdfprint.common.PdfParseInfoHolder;
import com.selnorio.pdfprint.function.PdfUtil;
import com.selnorio.pdfprint.objects.PdfDictionary;
import com.selnorio.pdfprint.objects.PdfFunction;

import java.util.List;
import java.util.Map;

/**
 * Separation, [/Separation name alternate tintTransform]: the tint runs through the tint
 * transform function into the alternate space, which gives the colour.
 */
public class SeparationColorSpace extends ColorSpaceHandler {

    private ColorSpaceHandler alternate;

    private PdfFunction tintTransform;

    public SeparationColorSpace(PdfDictionary doc, String value, Map entries, PdfParseInfoHolder holder) {
        super(holder);
        numComponents = 1;
        colorSpaceType = PdfParseInfoHolder.SEPERATION;
        // For "[/Separation /Spot /DeviceCMYK 5 0 R]" the items are the name, the colorant, the
        // alternate and the function reference, so indexes 2 and 3 hold alternate and function.
        List items = splitItems(value);
        if (items.get(0).equals("/DeviceN")) {
            // DeviceN takes one tint per colorant name, so "[/A /B]" gives two components.
            numComponents = splitItems((String) items.get(1)).size();
            colorSpaceType = PdfParseInfoHolder.DEVICE_N;
        }

        String alternateName = (String) items.get(2);
        if (alternateName.endsWith(" R")) {
            alternateName = doc.resolveValue(alternateName);
        }
        alternate = holder.getColorSpaceInstance(alternateName, null, doc, holder);

        String function = (String) items.get(3);
        // The function is either an inline dictionary or a reference to be read.
        Map dict = function.startsWith("<<") ? PdfUtil.parseDictionary(function) : doc.readObject(function, false, null);
        tintTransform = PdfFunction.create((byte[]) dict.get("DecodedStream"), dict,
                readFloats(doc.resolveValue((String) dict.get("Domain")), null),
                readFloats(doc.resolveValue((String) dict.get("Range")), null),
                Integer.parseInt((String) dict.get("FunctionType")), doc);
    }

    public void setColor(String[] operands, int length) {
        if (isIndexed()) {
            setIndexedColor(operands[0]);
            return;
        }
        float[] tints = new float[numComponents];
        for (int i = 0; i < numComponents; i++) {
            tints[i] = operand(operands, numComponents, i);
        }
        // Sized by the alternate space's own component count, e.g. four outputs for DeviceCMYK.
        float[] values = new float[alternate.numComponents];
        tintTransform.compute(tints, values);
        String[] alternateOperands = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            // Written back in reverse, since setColor expects operands[0] to be the last one.
            alternateOperands[values.length - 1 - i] = "" + values[i];
        }
        alternate.setColor(alternateOperands, values.length);
        currentColor = alternate.getColor();
    }
}
