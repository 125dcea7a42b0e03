/*
 * Wraps a type-0 function from the objects package, built from the sample stream with type number
 * 0. Both evaluation forms delegate to it.
 */
package com.selnorio.pdfprint.function;

import java.util.Map;

/**
 * Type-0 (sampled) function: the one of the objects package, under this package's PdfFunction.
 */
public class SampledFunction extends PdfFunction {

    private com.selnorio.pdfprint.objects.PdfFunction function;

    public SampledFunction(byte[] stream, Map dict, float[] domain, float[] range, PdfDocument doc) {
        function = com.selnorio.pdfprint.objects.PdfFunction.create(stream, dict, domain, range, 0, doc);
    }

    public String getType() {
        return "SAMPLED";
    }

    public String[] evaluateToStrings(float[] input) {
        return function.evaluate(input);
    }

    public float[] evaluate(float[] input) {
        // The output array is sized by the wrapped function's output count, and compute fills it
        // in place.
        float[] output = new float[function.getOutputCount()];
        function.compute(input, output);
        return output;
    }
}
