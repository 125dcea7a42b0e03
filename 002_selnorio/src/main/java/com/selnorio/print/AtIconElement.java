package com.selnorio.print;

import java.awt.Image;

/**
 * An element holding an image.
 */
public class AtIconElement extends AtElement {
	/**The java.awt.Image icon */
	protected Image image;
	
	/**(Optional) if true, this indicates image will be stretched to full width */
	protected boolean imageFitToWidth = false;
	
	/**
	 * Defaults to not fit to width.
	 */
	public AtIconElement(Image im){
		this(im, false);
	}
	
	public AtIconElement(Image im, boolean fitToW){
		// The image is stored as given; null is not rejected here.
		image = im;
		imageFitToWidth = fitToW;
	}

	public Image getImage() {
		return image;
	}
	
	public void setImage(Image image){
		this.image = image;
	}

	/**
	 * @return whether the image is fit to the width
	 */
	public boolean isImageFitToWidth() {
		return imageFitToWidth;
	}

	/**
	 * @param fit whether the image is fit to the width
	 */
	public void setImageFitToWidth(boolean fit) {
		imageFitToWidth = fit;
	}
}
