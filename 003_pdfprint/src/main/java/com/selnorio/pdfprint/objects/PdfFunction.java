/*
 * Base for function objects that map input values to output values. create picks the subclass from
 * the function type number. Each subclass fills an output array through compute and formats the
 * results as strings through evaluate. Domain and range arrays hold min/max pairs, one pair per
 * input or output, and clamp and getOutputCount rely on that layout.
 */
package com.selnorio.pdfprint.objects;

import java.util.Map;
import java.util.StringTokenizer;

public abstract class PdfFunction
{
  float[] domain;
  float[] range = null;

    protected PdfFunction()
    {}

    public abstract void compute(float[] input, float[] output);

    /**
     * Range holds one min/max pair per output, so a six-entry range gives 3.
     */
    public int getOutputCount()
    {
        return range.length / 2;
    }

    /**
     * Builds types 0, 2, 3 and 4. Any other type returns null.
     */
    public static PdfFunction create(byte[] buf, Map functionDict,
                                     float[] domain, float[] range, int type,
                                     PdfDictionary parent)
    {
        PdfFunction f = null;

        switch (type)
        {
        case 0:
            f = new SampledFunction(buf, functionDict, domain, range, parent);

            break;

        case 2:
            f = new ExponentialFunction(functionDict, domain, range, parent);

            break;

        case 3:
            f = new StitchingFunction(functionDict, domain, range, parent);
            break;

        case 4:
            f = new PostScriptFunction(buf, domain, range);
            break;
        }

        return f;
    }

    public abstract String[] evaluate(float[] inputs);

    /**
     * Reads an array text such as "[0 0.5 1]" into floats; null gives null.
     */
    public static float[] readFloats(String str)
    {
        if (str == null)
        {
            return null;
        }
        // Brackets and spaces are both delimiters, so "[0 0.5 1]" yields three tokens. A token
        // that is not a number throws NumberFormatException.
        StringTokenizer tokens = new StringTokenizer(str, "[] ");
        float[] values = new float[tokens.countTokens()];

        int next = 0;
        while (tokens.hasMoreTokens())
        {
            values[next] = Float.parseFloat(tokens.nextToken());
            next++;
        }
        return values;
    }

    PdfFunction(float[] domain, float[] range)
    {
        this.domain = domain;
        this.range = range;
    }

    /**
     * Limits each value to its min/max pair in place, checking only the first ranges.length / 2
     * values. For example, ranges {0, 1} turn 1.4 into 1.
     */
    void clamp(float[] values, float[] ranges)
    {
        int n = ranges.length / 2;

        for (int i = 0; i < n; i++)
        {
            float value = values[i];
            float min = ranges[i * 2];
            float max = ranges[i * 2 + 1];

            if (value < min)
            {
                values[i] = min;
            }
            else if (value > max)
            {
                values[i] = max;
            }
        }
    }
}
