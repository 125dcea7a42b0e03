/*
 * Evaluates a function defined by a table of samples. The constructor reads Size, Encode, Decode
 * and Order from the dictionary and unpacks the stream data into samples, each divided by 2 to the
 * power BitsPerSample. compute clamps the input to the domain, maps each input through its Encode
 * pair into sample coordinates, and interpolates between neighbouring samples. It then maps the
 * result through the Decode pairs and clamps it to the range. evaluate wraps compute and returns
 * the outputs as strings in reverse order.
 */
package com.selnorio.pdfprint.objects;

import com.selnorio.utils.AtDebug;

import java.io.ByteArrayInputStream;
import java.util.Map;
import java.util.StringTokenizer;

public class SampledFunction extends PdfFunction
{
  private float[] domain;
  private float[] range;
  private float[] encode;
  private float[] decode;
  /**
   * Number of samples along each input dimension, taken from the Size array.
   */
  int[] sizes;
  /**
   * Interpolation order read from Order; stays 0 when Order is absent. Both branches in compute
   * interpolate linearly.
   */
  int order;
  /**
   * Unpacked samples, each raw value divided by 2 to the power nBits; with 8 bits, the byte 255
   * becomes 255 / 256, about 0.996.
   */
  float[] samples;

    SampledFunction(byte[] data, Map dict, float[] domain, float[] range,
                    PdfDictionary parent)
    {
        int nBits = Integer.parseInt((String) dict.get("BitsPerSample"));
        String str = (String) dict.get("Order");

        if (str != null)
        {
            order = Integer.parseInt(str);
        }
        str = parent.resolve((String) dict.get("Size"));

        StringTokenizer tokens = new StringTokenizer(str, "[] ");
        sizes = new int[tokens.countTokens()];

        int next = 0;

        while (tokens.hasMoreTokens())
        {
            sizes[next] = Integer.parseInt(tokens.nextToken());
            next++;
        }

        String encodeStr = (String) dict.get("Encode");

        if (encodeStr != null)
        {
            str = parent.resolve(encodeStr);
            tokens = new StringTokenizer(str, "[] ");
            encode = new float[tokens.countTokens()];

            next = 0;

            while (tokens.hasMoreTokens())
            {
                encode[next] = Float.parseFloat(tokens.nextToken());
                next++;
            }
        }
        else
        {
            // The default Encode is [0, size - 1] for each input; for example, sizes {5} give {0,
            // 4}.
            int m = sizes.length;
            encode = new float[2 * m];
            for (int i = 0; i < m; i++)
            {
                encode[i * 2 + 1] = sizes[i] - 1;
            }
        }

        String decodeStr = (String) dict.get("Decode");

        if (decodeStr != null)
        {
            str = parent.resolve(decodeStr);
            tokens = new StringTokenizer(str, "[] ");
            decode = new float[tokens.countTokens()];

            next = 0;

            while (tokens.hasMoreTokens())
            {
                decode[next] = Float.parseFloat(tokens.nextToken());
                next++;
            }
        }
        else
        {
            // The default Decode is a copy of the range.
            int m = range.length;
            decode = new float[m];
            for (int i = 0; i < m; i++)
            {
                decode[i] = range[i];
            }
        }

        // One sample per nBits bits of data.
        samples = new float[(int) ((long) data.length * 8 / nBits)];
        try
        {
            ByteArrayInputStream in = new ByteArrayInputStream(data);

            long buffer = 0;
            // Bytes are shifted into buffer one at a time and each sample is taken from the top
            // bits. With 12 bits per sample, bytes 0xAB 0xCD 0xEF give 0xABC and then 0xDEF.
            long mask = (1L << nBits) - 1;
            float normalize = (1L << nBits);
            int bitsInBuffer = 0;

            for (int i = 0; i < samples.length; i++)
            {
                while (bitsInBuffer < nBits)
                {
                    buffer = buffer << 8;
                    buffer += in.read();
                    bitsInBuffer += 8;
                }

                long sample = (buffer >> (bitsInBuffer - nBits)) & mask;
                bitsInBuffer -= nBits;
                samples[i] = sample / normalize;
            }

            in.close();
        }
        catch(Exception e)
        {
            AtDebug.debug(e);
        }

        // These private fields hide the inherited domain and range, which stay unset for this
        // class; getOutputCount is overridden so it reads these fields.
        this.domain = domain;
        this.range = range;
    }

  /**
   * One output per min/max pair of this class's own range.
   */
  public int getOutputCount()
  {
    return range.length / 2;
  }

  /**
   * Strings come out in reverse order, with the last computed output first. If compute throws,
   * every entry stays null.
   */
  public final String[] evaluate(float[] values)
  {
    int size = range.length / 2;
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

  public final void compute(float[] input, float[] output)
  {
    // clamp changes the caller's input array in place.
    clamp(input, domain);

    // The number of inputs processed is the smallest of the counts given by Domain, Size and
    // Encode.
    int inputs = Math.min(domain.length / 2,
                          Math.min(sizes.length, encode.length / 2));
    int outputs = range.length / 2;
    int linearIndex = 0;

    for (int i = 0; i < inputs; i++)
    {
      float x = input[i];
      float left = domain[i * 2];
      float right = domain[i * 2 + 1];

      float l = encode[i * 2];
      float r = encode[i * 2 + 1];

      // Maps x from its domain pair onto its Encode pair, then limits it to [0, size - 1]. For
      // example, domain [0, 1], encode [0, 4] and x 0.5 give 2.
      x = l + (x - left) * (r - l) / (right - left);

      if (x < 0)
      {
        x = 0;
      }
      else if (x > sizes[i] - 1)
      {
        x = sizes[i] - 1;
      }

      // Example: x 1.25 reads samples 1 and 2 with frac 0.25.
      float x1 = (float) Math.ceil(x);
      float frac = x - (int) x;

      // All outputs of one grid point are stored together, so the offset is (linearIndex + whole
      // part of x) times the output count. For example, 3 outputs and x 2 start at sample 6.
      int inOffset = (linearIndex + ((int) x)) * outputs;
      int inOffset1 = (linearIndex + ((int) x1)) * outputs;

      // Stops early when Decode has fewer pairs than the range has outputs.
      for (int j = 0; j < outputs && j * 2 + 1 < decode.length; j++)
      {
        float val0 = sampleAt(inOffset + j);
        float val1 = sampleAt(inOffset1 + j);
        float val;

        if (order == 1)
        { // Linear interpolation
          val = val0 * (1 - frac) + val1 * frac;
        }
        else
        {
          val = val0 * (1 - frac) + val1 * frac;
        }

        left = decode[j * 2];
        right = decode[j * 2 + 1];

        output[j] = left + val * (right - left);
      }

      // linearIndex becomes the offset for the next dimension; with sizes {4, 5} it is 1 * 4 = 4
      // after the first input. Each input overwrites output, so the last dimension's result is
      // what remains.
      linearIndex = (linearIndex <= 0 ? 1 : linearIndex) * sizes[i];
    }

    clamp(output, range);
  }

  /**
   * Indexes outside the unpacked data read as 0 instead of throwing.
   */
  private float sampleAt(int index)
  {
    if (index < 0 || index >= samples.length)
    {
      return 0;
    }
    return samples[index];
  }
}
