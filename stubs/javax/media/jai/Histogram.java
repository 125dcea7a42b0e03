/*
 * A small stand-in for JAI (javax.media.jai), which is not served: only the members this project
 * calls. JAI.create does the work with BufferedImage code and javax.imageio.
 */
package javax.media.jai;

/** Pixel counts per band in bins of width 1 from 0, as JAI.create("histogram") makes them. */
public class Histogram {
	private final int[][] bins;

	Histogram(int[][] bins) {
		this.bins = bins;
	}

	/**
	 * Per band, the first bin at which the pixels counted from the lowest bin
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
			thresholds[band] = bin;
		}
		return thresholds;
	}
}
