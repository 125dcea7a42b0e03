/*
 * A small stand-in for JAI (javax.media.jai), which is not served: only the members this project
 * calls. JAI.create does the work with BufferedImage code and javax.imageio.
 */
package javax.media.jai;

/** Pixel counts per band in bins of equal width from a low value. */
public class Histogram {
	private final int[][] bins;
	private final double low;
	private final double binWidth;

	Histogram(int[][] bins, double low, double binWidth) {
		this.bins = bins;
		this.low = low;
		this.binWidth = binWidth;
	}

	/**
	 * Per band, the low value of the first bin at which the pixels counted from the lowest bin
	 * reach the fraction p of all pixels.
	 */
	public double[] getPTileThreshold(double p) {
		double[] thresholds = new double[bins.length];
		for (int band = 0; band < bins.length; band++) {
			long total = 0;
			for (int i = 0; i < bins[band].length; i++) total += bins[band][i];
			long count = 0;
			int bin = 0;
			while (bin < bins[band].length - 1 && (count += bins[band][bin]) < p * total) bin++;
			thresholds[band] = low + bin * binWidth;
		}
		return thresholds;
	}
}
