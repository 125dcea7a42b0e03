package com.selnorio.pdfprint.objects;

import com.selnorio.utils.AtDebug;

import java.util.Map;

/**
 * PDF exponential interpolation function (type 2): output j is C0[j] + x^N * (C1[j] - C0[j])
 * for the single input x. C0 defaults to [0] and C1 to [1].
 */
class ExponentialFunction extends PdfFunction
{
  /**
   * With these defaults, the single output is x^N.
   */
  float[] c0 = {0};
  float[] c1 = {1};
  float exponent;

  ExponentialFunction(Map functionDict, float[] domain, float[] range,
                      PdfDictionary parent)
  {
    super(domain, range);

    String str = (String) functionDict.get("C0");
    if (str != null)
    {
      c0 = readFloats(parent.resolve(str));
    }

    str = (String) functionDict.get("C1");
    if (str != null)
    {
      c1 = readFloats(parent.resolve(str));
    }

    // N is required. resolve returns null for a missing N, and parseFloat then throws.
    exponent = Float.parseFloat(parent.resolve((String) functionDict.get("N")));
  }

  /**
   * One output per C0 entry, since Range is optional for this type.
   */
  public int getOutputCount()
  {
    return c0.length;
  }

  /**
   * Outputs are returned as strings in reverse order, as the other function types do. If compute
   * throws, the entries stay null.
   */
  public final String[] evaluate(float[] values)
  {
    // The output count follows C0 only. A C1 shorter than C0 makes compute throw, which leaves the
    // strings null.
    int size = c0.length;
    float[] out = new float[size];
    String[] strings = new String[size];

    try
    {
      compute(values, out);

      for (int i = 0; i < size; i++)
      {
        strings[i] = "" + out[size - i - 1];
      }
    }
    catch (Exception e)
    {
      AtDebug.debug(e);
    }

    return strings;
  }

  public void compute(float[] input, float[] output)
  {
    // The input is clamped to the domain before the power is taken.
    clamp(input, domain);

    // Example: C0 [0], C1 [1], N 2 and x 0.5 give 0.25.
    double power = Math.pow(input[0], exponent);

    for (int j = 0; j < c0.length; j++)
    {
      output[j] = (float) (c0[j] + power * (c1[j] - c0[j]));
    }

    if (range != null)
    {
      clamp(output, range);
    }
  }
}
