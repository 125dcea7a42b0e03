package com.selnorio.print;

import java.awt.Graphics;
import java.awt.SystemColor;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageOutputStream;

public class AtImageFactory implements Serializable {
	private boolean initialized = false;
	
	public AtImageFactory() {
		try {
		if(!initialized) {
			// Any Throwable from the licence check is rethrown as a RuntimeException carrying only its
			// message.
			initialized = com.selnorio.pdfprint.InitCheck.checkLicense();
		}
		}catch(Throwable t) {
			throw new RuntimeException(t.getMessage());
		}
	}
	
	/**
	 * Saves the specified page as a PNG image
	 */
	public static void saveAsPNG(AtAbstractPage page, String strImageFilename) 
		throws Throwable {
			// The stream opened here is closed by the overload it is passed to.
			FileOutputStream fos = 
				new FileOutputStream(strImageFilename);
			saveAsPNG(page, fos);
			
	}
	
	/**
	 * Saves the specified page as a PNG image
	 */
	public static void saveAsPNG(AtAbstractPage page, OutputStream out) 
		throws Throwable {
			BufferedImage[] images = getImagesForPages(new AtAbstractPage[] {page});
			ImageIO.write(images[0], "PNG", out);
			// The caller's stream is closed as well, so it cannot be written to afterwards.
			out.close();
			
	}	
	
	/**
	 * Saves the specified page as a JPEG image
	 */
	public static void saveAsJPEG(AtAbstractPage page, String strImageFilename, float compressionQuality) 
		throws Throwable {
			File file = new File(strImageFilename);
			ImageOutputStream fos = new FileImageOutputStream(file);
			saveAsJPEG(page, fos, compressionQuality);
			
	}
	
	/**
	 * Saves the specified page as a JPEG image
	 */
	public static void saveAsJPEG(AtAbstractPage page, ImageOutputStream out, float compressionQuality) 
		throws Throwable {
		BufferedImage[] images = getImagesForPages(new AtAbstractPage[] {page});
		Iterator writers = 
				ImageIO.getImageWritersByFormatName("JPEG");
			// With no JPEG writer available nothing is written, yet the stream is still flushed
			// and closed.
			if (writers.hasNext()) {
				ImageWriter writer = (ImageWriter) writers.next();
				IIOImage iIMage = new IIOImage(images[0], null, null);
				ImageWriteParam iwParam = writer.getDefaultWriteParam();
				// Explicit mode must be set before a quality can be given; quality runs from 0.0
				// to 1.0.
				iwParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				iwParam.setCompressionQuality(compressionQuality);
				writer.setOutput(out);
				writer.write(null, iIMage, iwParam);
			}
			out.flush();
			out.close();			
	}	
	
	/**
	 * Renders each of the specified pages into an image
	 */
	public static BufferedImage[] getImagesForPages(AtAbstractPage[] pages) 
		throws Throwable {
		if(pages == null) {
			throw new NullPointerException(
				c.a.getText(
				"NULL_INPUT_PAGES"));
		}	
		BufferedImage[] images =
			new BufferedImage[pages.length];
		for(int i=0; i<pages.length; i++) {
			AtAbstractPage p = pages[i];
			//get the image dimensions from the page
			PageFormat pf = p.getPageFormat();
			// The image covers the whole paper, not only the imageable area, with points cast to
			// pixels: US Letter gives 612 by 792.
			int w = (int) pf.getWidth();
			int h = (int) pf.getHeight();
			
			BufferedImage image =
				new BufferedImage(w, h, 
				BufferedImage.TYPE_INT_RGB);
			Graphics g = image.getGraphics(); 
			
			//Fill the bg with white
			g.setColor(SystemColor.white);
			// TYPE_INT_RGB starts out black, so the page is filled white before it draws over it.
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			
			p.draw(g);
			images[i] = image;
		}	
		return images;	
	}
}
