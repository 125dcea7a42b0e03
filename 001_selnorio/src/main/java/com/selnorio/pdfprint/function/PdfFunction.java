package com.selnorio.pdfprint.function;

import java.util.Map;

/** base class for PDF functions */
public abstract class PdfFunction {
    
    /** creates the function */
    public static PdfFunction create(byte[] stream, Map dict, float[] Domain, float[] Range, int type, PdfDocument dobj) {
        // Only types 0, 2, 3 and 4 are built; any other type gives null, which callers must check.
        switch(type) {
            case 0:
                return new SampledFunction(stream, dict, Domain, Range, dobj);
                
            case 2:
                return new ExponentialFunction(dict, Domain, Range, dobj);
                
            case 3:
                return new StitchingFunction(dict, Domain, Range, dobj);
                
            case 4:
                return new CalculatorFunction(stream, Domain, Range);
                
            default:
                return null;
        }
    }
    
    /** generates a textual/debug output based on the arguments*/
    public abstract String[] evaluateToStrings(float[] in);
    
    /** returns the function name */
    public abstract String getType();
    
    /** evaluate this function against an array of inputs */
    public abstract float[] evaluate(float[] in);
    
    /** returns the minimum of a and b */
    float min(float a, float b) {
        // min and max both return a when either argument is NaN.
        if(a > b)
            return b;
        else
            return a;
    }
    
    /** returns the maximum of a and b */
    float max(float a, float b) {
        if(a < b)
            return b;
        else
            return a;
    }
    
    /** interpolates using r0 and r1 as the reference values and x and y as sample points */
    float interpolate(float x, float r0, float r1, float y0, float y1) {
        // Maps x linearly from [r0, r1] onto [y0, y1]. For example, x = 5 on [0, 10] onto [100,
        // 200] gives 150. Equal r0 and r1 divide by zero.
        return ((x - r0) * (y1 - y0)) / (r1 - r0) + y0;
    }
    
    /** clamps the values in in to the range described in range*/
    void clamp(float[] in, float[] range) {
        // Clamps in place, reading range as min,max pairs. The array in needs at least
        // range.length / 2 entries.
        int times = range.length / 2;
        
        for(int i = 0; i < times; i++) {
            float x = in[i];
            float a = range[i * 2];
            float b = range[i * 2 + 1];
            
            if(x < a)
                in[i] = a;
            else if(x > b)
                in[i] = b;
        }
    }
}
