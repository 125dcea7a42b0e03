/*
 * A small stand-in for JAI (javax.media.jai), which is not served: only the operations this project
 * calls (bandCombine, histogram, binarize, fileload, filestore), done with BufferedImage code and
 * javax.imageio.
 */
package javax.media.jai;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/** Runs named image operations. */
public class JAI {

	/**
	 * Runs an operation:
	 * "bandCombine" (ParameterBlock with the source image and a matrix whose first row, one factor
	 * per band plus a constant, gives one float band); "histogram" (image: 256 bins from 0, as
	 * JAI's defaults, in the property "histogram"); "binarize" (image, Double threshold: a bilevel
	 * image, white where the first band is at or above the threshold); "fileload" (path);
	 * "filestore" (image, path, format name such as "TIFF", "PNG", "JPEG", "BMP").
	 */
	public static RenderedOp create(String operation, Object... args) throws IOException {
		// This stub does the work at once and may throw IOException, whereas JAI defers rendering
		// and declares no checked exception.
		Map properties = new HashMap();
		if ("bandCombine".equals(operation)) {
			ParameterBlock block = (ParameterBlock) args[0];
			// Only the first matrix row is used here, giving one band, whereas JAI gives one band
			// per row.
			return new RenderedOp(bandCombine(image(block.getRenderedSource(0)), ((double[][]) block.getObjectParameter(0))[0]), properties);
		}
		if ("histogram".equals(operation)) {
			Raster raster = image(args[0]).getRaster();
			int[][] bins = new int[raster.getNumBands()][256];
			for (int y = 0; y < raster.getHeight(); y++) {
				for (int x = 0; x < raster.getWidth(); x++) {
					for (int band = 0; band < bins.length; band++) {
						double value = raster.getSampleDouble(x, y, band);
						if (value >= 0 && value < 256) bins[band][(int) value]++;
					}
				}
			}
			properties.put("histogram", new Histogram(bins));
			return new RenderedOp(image(args[0]), properties);
		}
		if ("binarize".equals(operation)) {
			Raster source = image(args[0]).getRaster();
			double threshold = ((Double) args[1]).doubleValue();
			BufferedImage binary = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
			WritableRaster raster = binary.getRaster();
			for (int y = 0; y < source.getHeight(); y++) {
				for (int x = 0; x < source.getWidth(); x++) {
					raster.setSample(x, y, 0, source.getSampleDouble(x, y, 0) >= threshold ? 1 : 0);
				}
			}
			return new RenderedOp(binary, properties);
		}
		if ("fileload".equals(operation)) {
			return new RenderedOp(ImageIO.read(new File((String) args[0])), properties);
		}
		if ("filestore".equals(operation)) {
			BufferedImage image = image(args[0]);
			String format = ((String) args[2]).toLowerCase();
			if (!ImageIO.write(image, format, new File((String) args[1]))) throw new IOException("No " + format + " writer for this image");
			return new RenderedOp(image, properties);
		}
		throw new IllegalArgumentException("Unsupported operation " + operation);
	}

	private static BufferedImage image(Object source) {
		return source instanceof RenderedOp ? ((RenderedOp) source).getAsBufferedImage() : (BufferedImage) source;
	}

	private static BufferedImage bandCombine(BufferedImage source, double[] factors) {
		ComponentColorModel model = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), false, false, Transparency.OPAQUE, DataBuffer.TYPE_FLOAT);
		WritableRaster combined = model.createCompatibleWritableRaster(source.getWidth(), source.getHeight());
		Raster raster = source.getRaster();
		int bands = raster.getNumBands();
		for (int y = 0; y < raster.getHeight(); y++) {
			for (int x = 0; x < raster.getWidth(); x++) {
				double value = factors[bands];
				for (int band = 0; band < bands; band++) value += factors[band] * raster.getSampleDouble(x, y, band);
				combined.setSample(x, y, 0, (float) value);
			}
		}
		return new BufferedImage(model, combined, false, null);
	}
}
