/*
 * Writes one PDF that holds a function of each type (sampled, exponential, stitching and
 * PostScript calculator) and keeps their references in static fields; the shared reader loads it
 * once before every test. evaluate reads a function's dictionary back, resolves Domain and Range,
 * builds the function through PdfFunction.create, and computes it for one input. The tests compare
 * the outputs at chosen inputs with values worked by hand.
 */
package com.selnorio.pdfprint.objects;

import static org.junit.Assert.assertEquals;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfIndirectReference;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfStream;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each function type read from a PDF made here and built through PdfFunction.create.
 */
public class PdfFunctionTest {

    /**
     * Set once by writePdf and only read afterwards, so the tests do not depend on their order.
     */
    private static PdfDictionary reader;
    private static String sampled, exponential, stitching, postScript;

    @BeforeClass
    public static void writePdf() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, out);
        document.open();

        // a two-sample ramp 0..255
        PdfStream ramp = new PdfStream(new byte[]{0, (byte) 255});
        // With Size 2 and 8 bits per sample, input 0 picks sample 0 and input 1 picks sample 255,
        // each decoded into Range [0 1].
        function(ramp, 0, "[0 1]", "[0 1]");
        ramp.put(new PdfName("Size"), new PdfArray(new int[]{2}));
        ramp.put(new PdfName("BitsPerSample"), new PdfNumber(8));
        // Each function is its own object, so its reference can be read back even though no page
        // uses it.
        sampled = add(writer, ramp);

        // Output i is C0[i] + x^N (C1[i] - C0[i]), here with N = 2.
        exponential = add(writer, exponential(new float[]{0, 0, 0}, new float[]{1, 0.5f, 0}, 2));

        // Type 3 has no Range here; its two children map [0 1] linearly, one rising from 0 to 1
        // and the other falling from 1 to 0.
        com.lowagie.text.pdf.PdfDictionary stitch = function(new com.lowagie.text.pdf.PdfDictionary(), 3, "[0 1]", null);
        PdfArray children = new PdfArray();
        children.add(writer.addToBody(exponential(new float[]{0}, new float[]{1}, 1)).getIndirectReference());
        children.add(writer.addToBody(exponential(new float[]{1}, new float[]{0}, 1)).getIndirectReference());
        stitch.put(new PdfName("Functions"), children);
        // Bounds 0.5 gives [0, 0.5) to the first child and [0.5, 1] to the second; Encode
        // stretches each piece back onto [0, 1].
        stitch.put(new PdfName("Bounds"), new PdfArray(new float[]{0.5f}));
        stitch.put(new PdfName("Encode"), new PdfArray(new float[]{0, 1, 0, 1}));
        stitching = add(writer, stitch);

        // dup copies x and 2 mul doubles the copy, leaving x and 2x; the second Range runs to 2 so
        // that 2x is not clipped at 1.
        postScript = add(writer, function(new PdfStream("{dup 2 mul}".getBytes("ISO-8859-1")), 4, "[0 1]", "[0 1 0 2]"));

        // Page content lets the document close; no page uses the functions.
        document.add(new Paragraph("functions"));
        document.close();
        reader = new PdfDictionary();
        reader.loadBytes(out.toByteArray());
    }

    private static com.lowagie.text.pdf.PdfDictionary function(com.lowagie.text.pdf.PdfDictionary dict, int type, String domain, String range) {
        dict.put(new PdfName("FunctionType"), new PdfNumber(type));
        dict.put(new PdfName("Domain"), new PdfArray(floats(domain)));
        if (range != null) {
            dict.put(new PdfName("Range"), new PdfArray(floats(range)));
        }
        return dict;
    }

    private static com.lowagie.text.pdf.PdfDictionary exponential(float[] c0, float[] c1, float n) {
        com.lowagie.text.pdf.PdfDictionary dict = function(new com.lowagie.text.pdf.PdfDictionary(), 2, "[0 1]", null);
        dict.put(new PdfName("C0"), new PdfArray(c0));
        dict.put(new PdfName("C1"), new PdfArray(c1));
        dict.put(new PdfName("N"), new PdfNumber(n));
        return dict;
    }

    private static String add(PdfWriter writer, com.lowagie.text.pdf.PdfDictionary dict) throws Exception {
        PdfIndirectReference ref = writer.addToBody(dict).getIndirectReference();
        // References are kept as "number generation R" strings, the form readObject takes.
        return ref.getNumber() + " " + ref.getGeneration() + " R";
    }

    private static float[] floats(String text) {
        return PdfFunction.readFloats(text);
    }

    /** Builds the function as the engine does, from the object read back. */
    private static float[] evaluate(String ref, float x, int outputs) {
        Map dict = reader.readObject(ref, false, null);
        // Domain and Range may be indirect objects, so each is resolved before it is parsed.
        PdfFunction function = PdfFunction.create((byte[]) dict.get("DecodedStream"), dict,
                floats(reader.resolve((String) dict.get("Domain"))), floats(reader.resolve((String) dict.get("Range"))),
                Integer.parseInt((String) dict.get("FunctionType")), reader);
        float[] out = new float[outputs];
        function.compute(new float[]{x}, out);
        return out;
    }

    @Test
    public void sampledInterpolatesBetweenSamples() {
        // 0.25 of the way from sample 0 to 255 is 63.75, which Range [0 1] decodes to 63.75 / 255
        // = 0.25.
        assertEquals(0.25f, evaluate(sampled, 0.25f, 1)[0], 0.01f);
    }

    @Test
    public void exponentialRaisesInputToN() {
        // x^2 = 0.25 scales C1: 1 x 0.25 = 0.25, 0.5 x 0.25 = 0.125, and 0 stays 0.
        float[] out = evaluate(exponential, 0.5f, 3);
        assertEquals(0.25f, out[0], 0.001f);
        assertEquals(0.125f, out[1], 0.001f);
        assertEquals(0f, out[2], 0.001f);
    }

    @Test
    public void stitchingPicksThePieceAndEncodesTheInput() {
        // 0.25 falls in the first piece and is encoded to 0.5, giving 0 + 0.5 = 0.5; 0.6 falls in
        // the second and is encoded to (0.6 - 0.5) / 0.5 = 0.2, giving 1 - 0.2 = 0.8.
        assertEquals(0.5f, evaluate(stitching, 0.25f, 1)[0], 0.001f);
        assertEquals(0.8f, evaluate(stitching, 0.6f, 1)[0], 0.001f);
    }

    @Test
    public void postScriptRunsTheProgram() {
        // An input of 0.5 leaves 0.5 and 1.0 on the stack after dup 2 mul.
        float[] out = evaluate(postScript, 0.5f, 2);
        assertEquals(0.5f, out[0], 0.001f);
        assertEquals(1f, out[1], 0.001f);
    }
}
