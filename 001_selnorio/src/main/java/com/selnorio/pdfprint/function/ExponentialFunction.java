/*
 * Wraps a type-2 function from the objects package. create is given no stream and type number 2,
 * and both evaluation forms delegate to it.
 */
package com.selnorio.pdfprint.function;

import java.util.Map;

/**
 * Type-2 (exponential) function: the one of the objects package, under this package's PdfFunction.
 */
public class ExponentialFunction extends PdfFunction {

    private com.selnorio.pdfprint.objects.PdfFunction function;

    public ExponentialFunction(Map dict, float[] domain, float[] range, PdfDocument doc) {
        function = com.selnorio.pdfprint.objects.PdfFunction.create(null, dict, domain, range, 2, doc);
    }

    public String getType() {
        return "EXPONENTIAL";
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
