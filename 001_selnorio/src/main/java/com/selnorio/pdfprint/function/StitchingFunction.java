/*
 * Combines several subfunctions into one function of a single input, splitting its domain at the
 * Bounds values. The constructor reads Bounds and Encode as number lists from the dictionary. It
 * then resolves each reference in Functions to an object map and builds a subfunction from it
 * through PdfFunction.create. evaluate and evaluateToStrings clamp the first input to the domain,
 * pick the subfunction whose interval holds it, and map the value through interpolate with that
 * interval's Encode pair. They then evaluate the subfunction and clamp its outputs to range when
 * one is given, logging any Throwable and returning null.
 */
package com.selnorio.pdfprint.function;

import com.selnorio.common.utils.AtDebug;

import java.util.Map;
import java.util.StringTokenizer;

public class StitchingFunction
        extends PdfFunction
{
    /**
     * Interior split points in ascending order. k bounds give k+1 intervals and need 2(k+1) Encode
     * numbers and k+1 subfunctions.
     */
    private float[] bounds;
    private float[] encode;
    private PdfFunction[] subFunctions;
    /**
     * Result length used when range is null.
     */
    private int outputCount;
    private float[] domain;
    private float[] range;
    private Map dict;

    public String getType()
    {
        return "STITCHING";
    }

    public StitchingFunction(Map dict, float[] domain, float[] range, PdfDocument doc)
    {
        this.range = range;
        this.domain = domain;
        this.dict = dict;
        parseBounds(doc);
        parseEncode(doc);
        parseFunctions(doc);
        // Called after the three parses, which all read dict. A missing Encode leaves encode null,
        // and this line then throws NullPointerException.
        outputCount = (encode.length / 2);
    }

    public String[] evaluateToStrings(float[] input)
    {
        try
        {
            int outputLength = outputCount;
            if (range != null) {
                outputLength = (range.length / 2);
            }
            String[] str = new String[outputLength];


            float[] results = new float[outputLength];

            float x = min(max(input[0],
                    domain[0]), domain[1]);


            // find the subdomain whose lower bound is not above x
            int partition;
            for (partition = bounds.length - 1; (partition >= 0) &&

                    (x < bounds[partition]); partition--) {}
            // The loop stops one index below the wanted interval. With domain [0 1] and bounds
            // [0.3 0.7], x = 0.2 ends at interval 0 [0, 0.3], x = 0.5 at 1 [0.3, 0.7], and x = 0.7
            // at 2 [0.7, 1], so a value equal to a bound falls into the upper interval.
            partition++;

            float[] array = new float[1];
            float lower = domain[0];
            float upper = domain[1];
            // The outer ends come from the domain: the first interval starts at domain[0] and the
            // last ends at domain[1]. Empty Bounds gives one interval spanning the whole domain.
            if (partition > 0) {
                lower = bounds[(partition - 1)];
            }
            if (partition < bounds.length) {
                upper = bounds[partition];
            }
            // The clamped x and its interval go to interpolate with this interval's Encode pair,
            // and the result is the single input of the chosen subfunction.
            array[0] = interpolate(x, lower, upper, encode[(partition * 2)], encode[(partition * 2 + 1)]);


            results = subFunctions[partition].evaluate(array);
            // Sized by the subfunction's output count. When range is given, one string is filled
            // per range pair, each clamped to its pair.
            str = new String[results.length];
            if (range != null)
            {
                for (int i = 0; i != range.length / 2; i++) {
                    str[i] = (min(max(results[i], range[(i * 2)]), range[(i * 2 + 1)]) + "");
                }
            }
            else {
                for (int i = 0; i != results.length; i++) {
                    str[i] = (results[i] + "");
                }
            }
            return str;
        }
        catch (Throwable t)
        {
            AtDebug.debug(t);
        }
        return null;
    }

    public float[] evaluate(float[] input)
    {
        try
        {
            int outputLength = outputCount;
            if (range != null) {
                outputLength = (range.length / 2);
            }
            float[] array = new float[outputLength];


            float[] results = new float[outputLength];

            float x = min(max(input[0],
                    domain[0]), domain[1]);


            // find the subdomain whose lower bound is not above x
            int partition;
            for (partition = bounds.length - 1; (partition >= 0) &&

                    (x < bounds[partition]); partition--) {}
            // Same interval search as in evaluateToStrings.
            partition++;

            float[] array2 = new float[1];
            float lower = domain[0];
            float upper = domain[1];
            if (partition > 0) {
                lower = bounds[(partition - 1)];
            }
            if (partition < bounds.length) {
                upper = bounds[partition];
            }
            array2[0] = interpolate(x, lower, upper, encode[(partition * 2)], encode[(partition * 2 + 1)]);


            results = subFunctions[partition].evaluate(array2);
            // The output length follows the subfunction's results. With range present, each entry
            // is clamped to its pair, so range [0 1] turns 1.2 into 1.0.
            float[] r = new float[results.length];

            for (int i = 0; i != (range != null ? range.length / 2 : results.length); i++)
            {
                if (range != null) {
                    r[i] = min(max(results[i], range[(i * 2)]), range[(i * 2 + 1)]);
                }
                else {
                    r[i] = results[i];
                }
            }
            return r;
        }
        catch (Throwable t)
        {
            AtDebug.debug(t);
        }
        return null;
    }

    /**
     * Splits on brackets and spaces, so '[0.3 0.7]' gives {0.3, 0.7}. If resolveValue returns
     * null, bounds stays null, and evaluation later fails into its catch and returns null.
     */
    private void parseBounds(PdfDocument doc)
    {
        String s = doc.resolveValue((String)dict.get("Bounds"));
        if (s != null)
        {
            StringTokenizer tk = new StringTokenizer(s, "[] ");
            bounds = new float[tk.countTokens()];
            int i = 0;
            while (tk.hasMoreTokens())
            {
                bounds[i] = Float.parseFloat(tk.nextToken());i++;
            }
        }
    }

    /**
     * Same list parsing as parseBounds. The values are read as lower/upper pairs, one pair per
     * subfunction.
     */
    private void parseEncode(PdfDocument doc)
    {
        String s = doc.resolveValue((String)dict.get("Encode"));
        if (s != null)
        {
            StringTokenizer tk = new StringTokenizer(s, "[] ");
            encode = new float[tk.countTokens()];
            int i = 0;
            while (tk.hasMoreTokens())
            {
                encode[i] = Float.parseFloat(tk.nextToken());i++;
            }
        }
    }

    private void parseFunctions(PdfDocument doc)
    {
        String functions = (String)dict.get("Functions");
        // Without a '[', the value is taken as a reference to an array object, and that object's
        // rawValue holds the list.
        if (functions.indexOf("[") == -1)
        {
            Map m = doc.getObject(functions, false, null);
            functions = (String)m.get("rawValue");
        }
        // Splitting on 'R' cuts the list into object references: '5 0 R 6 0 R' gives '5 0 ' and '
        // 6 0 ', which become '5 0 R' and '6 0 R' once the R is appended and the text trimmed.
        StringTokenizer tk = new StringTokenizer(PdfUtil.stripBrackets(functions), "R");
        int referenceCount = tk.countTokens();
        Map[] refArray = new Map[referenceCount];
        for (int i = 0; i < referenceCount; i++)
        {
            String ref = tk.nextToken() + "R";
            ref = ref.trim();
            Map m = doc.getObject(ref, false, null);
            // Only the returned map is kept; the document entry for ref is released right after it
            // is fetched.
            doc.releaseObject(ref);
            refArray[i] = m;
        }
        buildSubFunctions(doc, refArray);
    }

    /**
     * Each map must carry FunctionType as a decimal string, since Integer.parseInt throws
     * otherwise. Domain and Range are optional lists; missing ones are passed to
     * PdfFunction.create as null.
     */
    private void buildSubFunctions(PdfDocument doc, Map[] refArray)
    {
        subFunctions = new PdfFunction[refArray.length];
        int i = 0;int length = refArray.length;
        while (i < length)
        {
            // Passed through as is; Map.get gives null when the map has no DecodedStream entry.
            byte[] stream = (byte[])refArray[i].get("DecodedStream");
            int functionType = Integer.parseInt((String)refArray[i].get("FunctionType"));

            float[] domain = null;
            float[] range = null;
            String domainString = (String)refArray[i].get("Domain");
            if (domainString != null)
            {
                StringTokenizer tk = new StringTokenizer(domainString, "[] ");
                domain = new float[tk.countTokens()];
                int tokenCount = 0;
                while (tk.hasMoreTokens())
                {
                    domain[tokenCount] = Float.parseFloat(tk.nextToken());
                    tokenCount++;
                }
            }
            String rangeString = (String)refArray[i].get("Range");
            if (rangeString != null)
            {
                StringTokenizer tk = new StringTokenizer(rangeString, "[] ");
                range = new float[tk.countTokens()];
                int tokenCount = 0;
                while (tk.hasMoreTokens())
                {
                    range[tokenCount] = Float.parseFloat(tk.nextToken());
                    tokenCount++;
                }
                if (i == 0) {
                    outputCount = (range.length / 2);
                }
            }
            subFunctions[i] = PdfFunction.create(stream, refArray[i], domain, range, functionType, doc);i++;
        }
    }
}
