/*
 * Renders each page of a PDF input into a small image and lays the images out in one vertical
 * column, then wraps them in a Swing panel that paints them with a shadow, border, page number and
 * selection highlight. createThumbnailData(Object) gets a Pageable from AtPdfStreamPrinter, casts
 * its pages to AtStreamPdfPage and hands them to the array overload. That overload calls
 * createThumbNailImage for each page and computes each bounding box. It also leaves the total
 * column width and height in viewWidth and currentY, which createThumbnailView reads afterwards to
 * size the panel, so the data must be built before those fields are used.
 */
package com.selnorio.pdfprint;

import com.selnorio.common.ThumbnailData;
import com.selnorio.pdfprint.exception.AtPdfException;
import com.selnorio.utils.AtComponentUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class AtPdfThumbnailGenerator {
	
	/**
	 * Portrait thumbnail size in pixels; for a page whose printable area is wider than tall, the
	 * image is created with the two values swapped, 70 by 55.
	 */
	protected int thumbnailWidth = 55;
	protected int thumbnailHeight = 70;
	protected int thumbnailX = 10;
	protected int thumbnailY = 10;
	protected int thumbnailMargin = 5;
	protected Font thumbnailPageNoFont = new Font("Helvetica", Font.PLAIN, 10);
	protected Color selectionColor = new Color(153, 153,255);
	
	/**
	 * Written by createThumbnailData(AtStreamPdfPage[]) as layout output: the column's total width
	 * and the y just past the last thumbnail; each call resets both.
	 */
	private int viewWidth = 0;
	private int currentY = 0;

	public int getThumbnailWidth() {
		return thumbnailWidth;
	}

	public void setThumbnailWidth(int thumbnailWidth) {
		this.thumbnailWidth = thumbnailWidth;
	}

	public int getThumbnailHeight() {
		return thumbnailHeight;
	}

	public void setThumbnailHeight(int thumbnailHeight) {
		this.thumbnailHeight = thumbnailHeight;
	}

	public int getThumbnailX() {
		return thumbnailX;
	}

	public void setThumbnailX(int thumbnailX) {
		this.thumbnailX = thumbnailX;
	}

	public int getThumbnailY() {
		return thumbnailY;
	}

	public void setThumbnailY(int thumbnailY) {
		this.thumbnailY = thumbnailY;
	}

	public int getThumbnailMargin() {
		return thumbnailMargin;
	}

	public void setThumbnailMargin(int thumbnailMargin) {
		this.thumbnailMargin = thumbnailMargin;
	}

	public Color getSelectionColor() {
		return selectionColor;
	}

	public void setSelectionColor(Color selectionColor) {
		this.selectionColor = selectionColor;
	}

	public void setThumbnailPageNumberFont(Font thumbnailPageNoFont) {
		this.thumbnailPageNoFont = thumbnailPageNoFont;
	}

	public Font getThumbnailPageNumberFont() {
		return thumbnailPageNoFont;
	}

	public JComponent createThumbnailView(Object input) {
		// Must run before the panel is built, since it recomputes viewWidth and currentY, which
		// become the panel's preferred size.
		ThumbnailData[] thumbnails = createThumbnailData(input);
		
		JPanel panel = new ThumbnailPanel(thumbnails, viewWidth, currentY, thumbnailPageNoFont, selectionColor);

		return panel;
	}
	
	/**
	 * Returns null when the stream printer throws AtPdfException; the printer file is closed on
	 * both paths. Every printable from the Pageable must be an AtStreamPdfPage, or the cast fails.
	 */
	public ThumbnailData[] createThumbnailData(Object input) {
		AtPdfStreamPrinter printer = new AtPdfStreamPrinter();
		ThumbnailData[] thumbnails = null;
		
		try {
			Pageable pageable = printer.getPageable(input);
			AtStreamPdfPage[] atPages = new AtStreamPdfPage[pageable.getNumberOfPages()];
			for (int i=0; i<pageable.getNumberOfPages(); i++) {
				atPages[i] = (AtStreamPdfPage) pageable.getPrintable(i);
			}
			
			thumbnails = createThumbnailData(atPages);

		} catch (AtPdfException axe) {
			axe.printStackTrace();
			printer.closePdfFile();
		}
		
		printer.closePdfFile();
		
		return thumbnails;
	}
	
    ThumbnailData[] createThumbnailData(AtStreamPdfPage[] pages) {
		Font font = getThumbnailPageNumberFont();
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		FontMetrics fontMetrics = toolkit.getFontMetrics(font);
		BufferedImage pageicon;
		float maxIconWidth = 0;
		
		// Width starts at the left offset plus one margin, and the widest icon is added after the
		// loop; with defaults and only portrait pages it ends at 10 + 5 + 55 = 70.
		viewWidth = thumbnailX + thumbnailMargin;
		currentY = thumbnailY;

		ThumbnailData[] thumbnails = null;
		// No array is made for a null or empty page list, so callers get null rather than an empty
		// array.
		if (pages!=null && pages.length>0)  {
		    thumbnails = new ThumbnailData[pages.length];
		}
		for (int i=0; pages!=null && i<pages.length; i++) {
			pageicon= createThumbNailImage(pages[i]);
			if (maxIconWidth < pageicon.getWidth()) {
				maxIconWidth = pageicon.getWidth();
			}
			
			Rectangle pageBBox = new Rectangle(thumbnailX,
											   currentY, 
											   pageicon.getWidth(),
											   pageicon.getHeight());
			//save the image and bounding box info into a ThumbnailData
			thumbnails[i] = new ThumbnailData(pageicon,
							pageBBox,
							i);
			
			// Each row advances by the icon height, a margin, one line of the label font and
			// another margin; with defaults and a 13-pixel font the second thumbnail starts at y =
			// 10 + 70 + 5 + 13 + 5 = 103.
			currentY += pageicon.getHeight();
			currentY += thumbnailMargin; 
			currentY += fontMetrics.getHeight();
			currentY += thumbnailMargin;

		}
		viewWidth += maxIconWidth;
		
		return thumbnails;
    }

	BufferedImage createThumbNailImage(AtStreamPdfPage inPage) {
		// Works on a copy so that the thumbnail page format and fit flag set below do not alter
		// the caller's page.
		AtStreamPdfPage page = inPage.newInstance();
		
		Rectangle2D.Float box = page.getMediaBoxInfo().getPrintableArea();


		PageFormat pageFormat = new PageFormat();
		pageFormat.setOrientation(PageFormat.PORTRAIT);

		Paper paper = new Paper();
		paper.setSize(thumbnailWidth, thumbnailHeight);
		paper.setImageableArea(0, 0, thumbnailWidth, thumbnailHeight);

		BufferedImage image;
		
		// Compares the media box printable area to choose orientation: landscape pages get an
		// image thumbnailHeight wide and thumbnailWidth tall.
		if (box.width > box.height) {
			image = new BufferedImage(thumbnailHeight, thumbnailWidth, BufferedImage.TYPE_INT_RGB);
		} else {
			image = new BufferedImage(thumbnailWidth, thumbnailHeight, BufferedImage.TYPE_INT_RGB);
		}
		
		pageFormat.setPaper(paper);
		page.setPrinterPageFormat(pageFormat);
		page.setFitToPrintableArea(true);

		Graphics g = image.getGraphics();
		g.setColor(SystemColor.white);

		// Fills the background white first, since the renderer draws only the page content onto
		// the image.
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		page.draw(g);

		return image;
	}
	
	/**
	 * Paints the thumbnails at their stored bounding boxes; its preferred size comes from the
	 * layout width and height passed in.
	 */
	class ThumbnailPanel extends JPanel {
		ThumbnailData[] thumbnails;
		Font font;
		Color highlightColor;
		
		public ThumbnailPanel(ThumbnailData[] thumbnails, int width, int height, Font thumbnailFont, Color highlightColor) {
			this.thumbnails = thumbnails;
			this.font = thumbnailFont;
			this.highlightColor = highlightColor;
			setPreferredSize(new Dimension(width, height));
		}
		
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			
			Graphics2D g2d = (Graphics2D) g;
			
			AtComponentUtil.applyAntiAlias(g2d);

			FontMetrics fontMetrics = getFontMetrics(font);
			
			for (int i=0; thumbnails!=null && i<thumbnails.length; i++) {
				ThumbnailData thumbnail = thumbnails[i];
				
				if (thumbnail == null) continue;
				
				// The highlight reaches 5 pixels left of and above the box and, with the default
				// margin, 8 pixels right and 13 below, covering the shadow and the top of the
				// label row.
				if (thumbnail.selected == true) {
					//highlight area behind the selected thumbnail
					g2d.setColor(highlightColor);
					g2d.fillRect(thumbnail.bbox.x - 5,
								thumbnail.bbox.y - 5, 
								5 + thumbnail.bbox.width + 8,
								5 + thumbnail.bbox.height + thumbnailMargin + 3);
				}

				// The shadow is a box of the same size shifted 3 pixels right and down, then
				// covered by the white page box and dark outline.
				g2d.setColor(SystemColor.controlShadow.darker());
				g2d.fillRect(thumbnail.bbox.x + 3,
							   thumbnail.bbox.y + 3, 
							   thumbnail.bbox.width,
							   thumbnail.bbox.height);

				g2d.setColor(SystemColor.white);
				g2d.fillRect(thumbnail.bbox.x,
							   thumbnail.bbox.y, 
							   thumbnail.bbox.width,
							   thumbnail.bbox.height);

				g2d.setColor(SystemColor.darkGray);
				g2d.drawRect(thumbnail.bbox.x, 
							   thumbnail.bbox.y, 
							   thumbnail.bbox.width, 
							   thumbnail.bbox.height);
				
				g2d.drawImage(thumbnail.icon, 
							  thumbnail.bbox.x, 
							  thumbnail.bbox.y,
							  thumbnail.bbox.width,
							  thumbnail.bbox.height,
							  this);
				
				// Labels show a one-based page number centred under the box, measured with the
				// font given at construction.
				String text = String.valueOf(thumbnail.pageIndex + 1);
				float textWidth = fontMetrics.stringWidth(text);
				float textHeight= (float)fontMetrics.getHeight();
				float textX = thumbnail.bbox.x + 
							  (thumbnail.bbox.width / 2 - (textWidth / 2));
				// The baseline sits one margin below the box plus three quarters of the font
				// height, computed in integer arithmetic: a height of 13 gives 13 / 4 * 3 = 9.
				float textY = thumbnail.bbox.y + 
								thumbnail.bbox.height +   
								thumbnailMargin + 
								fontMetrics.getHeight() / 4 * 3;
				
				// Selected labels get a highlight strip one font height tall and 5 pixels wider on
				// each side, drawn before the text, which is then white.
				if (thumbnail.selected == true) {
					Rectangle textRect = new Rectangle();
					textRect.x = (int) (textX - 5);
					textRect.y = thumbnail.bbox.y+thumbnail.bbox.height+thumbnailMargin;
					textRect.width = (int) (textWidth + 10);
					textRect.height = (int) textHeight;
					
					g2d.setColor(highlightColor);
					g2d.fill(textRect);
				}

				if (thumbnail.selected == true ) {
					g2d.setColor(Color.white);
				} else {
					g2d.setColor(SystemColor.blue.darker().darker());
				}

				g2d.setFont(thumbnailPageNoFont);
				g2d.drawString(text, 
								(int)textX, 
								(int)textY);
			}
		}
	}
}
