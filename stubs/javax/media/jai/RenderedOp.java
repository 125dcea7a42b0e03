/*
 * A small stand-in for JAI (javax.media.jai), which is not served: only the members this project
 * calls. JAI.create does the work with BufferedImage code and javax.imageio.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;
import java.util.Map;

/** The result of a JAI.create operation: an image and its properties. */
public class RenderedOp {
	private final BufferedImage image;
	private final Map properties;

	RenderedOp(BufferedImage image, Map properties) {
		this.image = image;
		this.properties = properties;
	}

	public BufferedImage getAsBufferedImage() {
		return image;
	}

	/** A property of the result, such as "histogram"; null when it has none of that name. */
	public Object getProperty(String name) {
		// Null when absent, unlike JAI's Image.UndefinedProperty.
		return properties.get(name);
	}
}
