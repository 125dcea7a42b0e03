/*
 * Renders a PDF form dictionary into a transparent ARGB BufferedImage. render stores the cache and
 * form name on the instance, then calls the static renderForm with the 20x20 defaults. renderForm
 * sizes the image from BBox times the page scale and sets up a y-flipping transform, combined with
 * Matrix when one is present. It then prepares a stream reader, loads the form's resources and
 * fonts, decodes the content stream, and draws the result through CidFont.
 */
package com.selnorio.pdfprint.form;

import com.selnorio.common.utils.AtDebug;
import com.selnorio.pdfprint.common.AtPdfContentRenderer;
import com.selnorio.pdfprint.common.AtPdfReader;
import com.selnorio.pdfprint.common.AtPdfStreamDataReader;
import com.selnorio.pdfprint.core.GraphicsState;
import com.selnorio.pdfprint.function.PageDataStore;
import com.selnorio.pdfprint.function.PdfDocument;
import com.selnorio.pdfprint.function.PdfUtil;
import com.selnorio.pdfprint.fonts.CidFont;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class FormImageRenderer {
	private static final boolean enableDebug = false;
	private static final boolean enableTrace = false;

	private int defaultWidth = 20;
	private int defaultHeight = 20;
	private PdfDocument documentReader;
	private AtPdfReader pdfReader;
	private String formName = null;
	/**
	 * Held from the last render call; clearCache empties it and drops the reference.
	 */
	private Map resourceCache = null;
	
	public void clearCache() {
		if (resourceCache != null) {
			resourceCache.clear();
			resourceCache = null;
		}
	}

	public FormImageRenderer(AtPdfReader pdfReader, PdfDocument documentReader) {
		this.documentReader = documentReader;
		this.pdfReader      = pdfReader;
	}

	/**
	 * Each call overwrites both fields, so an instance holds the state of only the latest form.
	 */
	public BufferedImage render(Map dict, String formName, Map resourceCache) {
		this.resourceCache = resourceCache;
		this.formName = formName;
		return renderForm(dict, this.pdfReader, this.defaultWidth, this.defaultHeight);
	}

	/**
	 * i and j are the fallback width and height, used only when BBox is absent; returns null when
	 * BBox has zero width and height.
	 */
	public static BufferedImage renderForm(Map map, AtPdfReader reader, int i, int j) {
		PdfDocument pdfdocument = reader.getCurrentPdfReader();
		double d = reader.getPageData().getScale();
		String s = (String)pdfdocument.resolve("BBox", map.get("BBox"));
		float f = 0.0F;
		float f1 = 0.0F;
		float f2 = 0.0F;
		float f3 = 0.0F;
		int k = 0;
		int l = 0;
		if (s != null) {
			s = PdfUtil.trimArray(s);
			StringTokenizer stringtokenizer = new StringTokenizer(s);
			f = Float.parseFloat((String)stringtokenizer.nextToken());
			f1 = Float.parseFloat((String)stringtokenizer.nextToken());
			f2 = Float.parseFloat((String)stringtokenizer.nextToken());
			f3 = Float.parseFloat((String)stringtokenizer.nextToken());
			// Adding 0.5 rounds the extent, e.g. BBox [0 0 99.6 50.2] gives k = (int)100.1 = 100
			// and l = (int)50.7 = 50.
			k = (int)((f2 + 0.5F) - f);
			l = (int)((f3 + 0.5F) - f1);
			// A box that is flat in one direction gets a thickness of 1 instead of being dropped.
			if (k == 0 && l > 0)
				k = 1;

			if (l == 0 && k > 0)
				l = 1;

			// Reversed corners produce negative extents, which are made positive here.
			if (k < 0)
				k = -k;

			if (l < 0)
				l = -l;

			if (k == 0 || l == 0)
				return null;

			// With scale 2, a 100-unit width becomes i = 200; the origin is scaled too and reused
			// as a translation below.
			double d1 = f * d;
			double d2 = f1 * d;
			double d3 = k * d;
			double d4 = l * d;
			i = (int)(d3 + 0.5D);
			j = (int)(d4 + 0.5D);
			f = (float)d1;
			f1 = (float)d2;
		}
		Object obj = null;
		Object obj1 = null;
		String s1 = (String)pdfdocument.resolve("Matrix", map.get("Matrix"));
		BufferedImage bufferedimage;
		Graphics2D g2d;
		if (s1 != null) {
			StringTokenizer stringtokenizer1 = new StringTokenizer(PdfUtil.trimArray(s1));
			float f4 = Float.parseFloat((String)stringtokenizer1.nextToken());
			float f5 = Float.parseFloat((String)stringtokenizer1.nextToken());
			float f6 = Float.parseFloat((String)stringtokenizer1.nextToken());
			float f7 = Float.parseFloat((String)stringtokenizer1.nextToken());
			float f8 = Float.parseFloat((String)stringtokenizer1.nextToken());
			float f9 = Float.parseFloat((String)stringtokenizer1.nextToken());
			// Image type 2 is TYPE_INT_ARGB, so unpainted pixels stay transparent.
			if (f6 < 0.0F) {
				// negative c component: width and height swap places
				bufferedimage = new BufferedImage(j, i, 2);
			} else {
				bufferedimage = new BufferedImage(i, j, 2);
				// A nonzero translation is replaced by the negated scaled BBox origin, so the
				// box's lower-left corner lands at the image origin; BBox origin 10,5 at scale 1
				// gives f8 = -10 and f9 = -5.
				if (f8 != 0.0F)
					f8 = -f;
				if (f9 != 0.0F)
					f9 = -f1;
			}
			g2d = (Graphics2D)bufferedimage.getGraphics();
			// flip the y axis so that PDF space (origin bottom-left) maps onto the image
			AffineTransform affinetransform = new AffineTransform();
			// The flip must move by the image's real height, which is i when the dimensions were
			// swapped.
			affinetransform.translate(0.0D, f6 < 0.0F ? i : j);
			affinetransform.scale(1.0D, -1D);
			g2d.setTransform(affinetransform);
			// Matrix is concatenated after the flip, so it works in PDF coordinates.
			g2d.transform(new AffineTransform(f4, f5, f6, f7, f8, f9));
		} else {
			bufferedimage = new BufferedImage(i, j, 2);
			g2d = (Graphics2D)bufferedimage.getGraphics();
			AffineTransform affinetransform1 = new AffineTransform();
			affinetransform1.translate(0.0D, j);
			affinetransform1.scale(1.0D, -1D);
			g2d.setTransform(affinetransform1);
		}
		AtPdfStreamDataReader pdfstreamreader1 = new AtPdfStreamDataReader(reader);
		AtPdfContentRenderer pdfrenderer = pdfstreamreader1.getContentRenderer();
		int i1 = -1;
		try {
			// A failed init is only logged; rendering continues with whatever state the reader
			// holds.
			int j1 = reader.getPdfParserInfoHolder().getCurentParsingPageNumber();
			pdfstreamreader1.init(false, true, 15, 0, new PageDataStore(), j1, pdfdocument, new HashMap(),
					new HashMap());
		} catch (Exception exception) {
			AtDebug.debug(exception);
		}
		try {
			Map map2 = (Map) pdfdocument.resolve("Resources", map.get("Resources"));
            Map map3;
			if (map2 != null) {
				// resolve indirect references, except for the ExtGState entry
				Iterator iterator = map2.keySet().iterator();
				do {
					if (!iterator.hasNext())
						break;
					String s2 = (String)iterator.next();
					if (!s2.equals("ExtGState")) {
						Object obj2 = map2.get(s2);
						if (obj2 != null && (obj2 instanceof String)) {
							String s3 = (String)obj2;
							boolean flag = s3.endsWith(" R");
							if (flag) {
								map2.put(s2, pdfdocument.resolveReference((String)obj2, false, null));
							}
						}
					}
				} while (true);
			}
			if (map2 != null)
				pdfstreamreader1.readResourcesForForm(map2);
			map3 = new HashMap();
			Map map4 = pdfstreamreader1.getFontMap();
			for (Iterator iterator2 = map4.keySet().iterator(); iterator2.hasNext();) {
				Object obj3 = iterator2.next();
				map3.put(obj3, map4.get(obj3));
			}

		} catch (Exception exception1) {
			AtDebug.debug(exception1);
		}
		// Without decoded stream data nothing is parsed, and the renderer draws only what it
		// already holds.
		byte[] streamData = (byte[])pdfdocument.resolve("DecodedStream", map.get("DecodedStream"));
		if (streamData != null)
			pdfstreamreader1.decodeStreamIntoObjects(streamData, reader.getResourcesMap());
		GraphicsState pdfgraphicsstate = pdfstreamreader1.getCurrentGraphicsState();
		// The graphics state and page scale are passed so the decoded content is painted onto g2d
		// under the transform set above.
		CidFont cidfont = new CidFont(pdfrenderer, 0, 0);
		cidfont.draw(g2d, pdfgraphicsstate, d, true);
		return bufferedimage;
	}
}
