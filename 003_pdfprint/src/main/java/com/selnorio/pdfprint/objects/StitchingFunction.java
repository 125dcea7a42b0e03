/*
 * Splits one input across several child functions. The constructor resolves Bounds, Encode and
 * Functions through the parent dictionary and builds each child with PdfFunction.create. compute
 * finds the sub-interval that holds the input, maps it through that child's Encode pair, and lets
 * the child write the output, which is then clamped to the range. The output count is taken from
 * the first child.
 */
package com.selnorio.pdfprint.objects;

import com.selnorio.utils.AtDebug;

import java.util.Map;
import java.util.StringTokenizer;

class StitchingFunction extends PdfFunction
{
  PdfFunction[] children;
  /**
   * Interior split points of the domain in ascending order; n children use n - 1 bounds.
   */
  float[] bounds;
  float[] encode;
  int outputCount;

  StitchingFunction(Map functionDict, float[] domain, float[] range,
                    PdfDictionary parent)
  {
    // parse the bounds and encode arrays
    this.range = range;
    this.domain = domain;

    parent.resolve((String) functionDict.get("Bounds"));

    String str = parent.resolve((String) functionDict.get("Bounds"));
    StringTokenizer tokens = new StringTokenizer(str, "[] ");
    bounds = new float[tokens.countTokens()];

    int next = 0;
    while (tokens.hasMoreTokens())
    {
      bounds[next] = Float.parseFloat(tokens.nextToken());
      next++;
    }

    str = parent.resolve((String) functionDict.get("Encode"));
    tokens = new StringTokenizer(str, "[] ");
    encode = new float[tokens.countTokens()];

    next = 0;
    while (tokens.hasMoreTokens())
    {
      encode[next] = Float.parseFloat(tokens.nextToken());
      next++;
    }

    // Functions is an array of references, e.g. "[4 0 R 5 0 R]", or a reference to one.
    str = parent.resolve((String) functionDict.get("Functions"));
    // R and the brackets are delimiters, so "[4 0 R 5 0 R]" splits into "4 0 " and " 5 0 ", and
    // each token is trimmed and rebuilt as a reference. children is sized by the token count, so
    // skipped blank tokens leave null slots at the end.
    tokens = new StringTokenizer(str, "[]R");
    children = new PdfFunction[tokens.countTokens()];

    next = 0;
    while (tokens.hasMoreTokens())
    {
      String ref = tokens.nextToken().trim();
      if (ref.length() == 0)
      {
        continue;
      }
      Map child = parent.readObject(ref + " R", false, null);
      children[next] = PdfFunction.create((byte[]) child.get("DecodedStream"), child,
          readFloats(parent.resolve((String) child.get("Domain"))),
          readFloats(parent.resolve((String) child.get("Range"))),
          Integer.parseInt((String) child.get("FunctionType")), parent);
      next++;
    }
    // At least one child is needed here; the first child's output count is used for all of them.
    outputCount = children[0].getOutputCount();

    str = null;
    tokens = null;
  }

  public int getOutputCount()
  {
    return outputCount;
  }

  /**
   * Returns outputs in reverse order, as SampledFunction.evaluate does; if compute throws, every
   * entry stays null.
   */
  public final String[] evaluate(float[] values)
  {
    int size = getOutputCount();
    float[] out = new float[size];
    String[] strings = new String[size];

    try
    {
      compute( (float[]) values, (float[]) out);

      for (int i = 0; i < size; i++)
      {
        strings[i] = "" + out[size - i - 1];
      }
    }
    catch (Exception e)
    {
      AtDebug.debug(e);
    }

    out = null;
    return strings;
  }

  public void compute(float[] input, float[] output)
  {
    // clamp input to domain
    clamp(input, domain);

    // Scans the bounds from the top down to the first one not above x, then steps up one to get
    // the child index. For example, with bounds {0.3, 0.7} and x 0.5, func goes from 1 to 0 and
    // then becomes 1, so the second child handles [0.3, 0.7].
    int func = bounds.length - 1;

    float x = input[0];
    while (func >= 0 && x < bounds[func])
    {
      --func;
    }

    ++func;

    // Returns with output untouched when there is no child or no Encode pair for the chosen index.
    if (children == null || func >= children.length ||
        func * 2 + 1 >= encode.length)
    {
      return;
    }

    float left = (func <= 0) ? domain[0] : bounds[func - 1];
    float right = (func >= bounds.length) ? domain[1] : bounds[func];

    float l = encode[func * 2];
    float r = encode[func * 2 + 1];

    // Maps x from its sub-interval onto the child's Encode pair. With [0.3, 0.7], encode {0, 1}
    // and x 0.5, the child receives 0.5.
    float[] childIn = { l + (x - left) * (r - l) / (right - left)};
    children[func].compute(childIn, output);

    // clamp output to range
    if (range != null)
    {
      clamp(output, range);
    }
  }
}
