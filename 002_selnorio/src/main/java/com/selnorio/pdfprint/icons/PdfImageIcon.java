/*
 * Wraps an in-memory Image as a Swing icon whose reported and painted size can be overridden with
 * setSize; until then width and height stay -1 and the image's own size is used.
 */
package com.selnorio.pdfprint.icons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

/**
 * In memory image
 * 
 *  based ImageIcon
 */

public class PdfImageIcon extends ImageIcon implements Icon, SwingConstants {


   private static final long serialVersionUID = 8946195842453749725L;
   private int width = -1;
   private int height = -1;
   private Image image = null;

   /**
 * Creates a PdfImageIcon for the given image
 *
 */
public PdfImageIcon(Image image){
      this.image=image;
   }
   
   
  public void setSize(int width, int height) {
    this.width=width;
    this.height=height;
    
  }
  
    /**
     * With no image the stored height is returned, which is -1 if setSize was never called;
     * Image.getHeight(null) can also return -1 while the size is unknown.
     */
    public int getIconHeight(){
      int h=0;
      if(image==null)
         h=height;
         else if(height==-1)
            h=image.getHeight(null);
            else
               h=height;

      return h;

   }

   public int getIconWidth(){

      int w=0;
      if(image==null)
         w=width;
         else if(width==-1)
            w=image.getWidth(null);
            else
               w=width;

      return w;

   }

   public Image getImage(){
    
      return image;
   }

	/**
	 * Paint the icon
	 */
	public void paintIcon(Component c, Graphics g, int x, int y) {
		// The cast requires a BufferedImage; any other Image type throws ClassCastException.
		BufferedImage img = (BufferedImage) getImage();
	
		if (img == null) {
			return;
		}

		if (c.isEnabled())
			g.setColor(c.getBackground());
		else
			g.setColor(Color.gray);

		// Translating to x, y and back restores the caller's origin; the image is stretched only
		// when both override sizes are positive.
		g.translate(x, y);
		if (width > 0 && height > 0)
			g.drawImage(img, 0, 0, width, height, null);
		else
			g.drawImage(img, 0, 0, null);

		g.translate(-x, -y);

	}


}
