/*
 * Defines the operations a page view offers to callers. These cover reset and refresh, loading a
 * page from a reader at a given scaling and rotation, zooming, and painting into a Graphics2D.
 * They also cover listing items per page or for all pages, keyed properties and values, and an
 * XfaSupport state. DefaultPageView implements it together with AbstractPageView.
 */
package com.selnorio.pdfprint.view;

import com.selnorio.pdfprint.AtPdfException;
import com.selnorio.pdfprint.ui.settings.PrintSettings;
import com.selnorio.pdfprint.common.AtPdfReader;
import com.selnorio.pdfprint.parser.ParserSettings;
import com.selnorio.pdfprint.parser.PdfObjectResolver;
import com.selnorio.pdfprint.xfa.XfaSupport;

import java.awt.Graphics2D;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

public interface PageView {

	public abstract void reset();

	public abstract void refresh();

	public abstract void setComponent(JComponent component);

	public abstract Object getAttribute(String obj);

	public abstract Object createAttribute(String obj);

	/**
	 * DefaultPageView implements this by storing pageNo, setting dirty to 1 and calling
	 * reload(true).
	 */
	public abstract void setPage(int pageNo);

	public abstract void drawItem(Object obj, int i, int j, ParserSettings settings,
			PdfObjectResolver resolver);

	/**
	 * The reader, scaling and rotation all arrive as arguments.
	 */
	public abstract void loadPage(int pageNo, AtPdfReader reader, float scaling,
			int rotation);

	public abstract void setZoom(float percent, int pageNo, int rotation);

	public abstract void paintPage(Graphics2D g, int x, float y, int z);

	public abstract Object[] getItems(String s);

	/**
	 * Both getPageItems and getAllItems declare the checked AtPdfException, so every caller must
	 * catch it or declare it.
	 */
	public abstract List getPageItems(int nPage) throws AtPdfException;

	public abstract List getAllItems() throws AtPdfException;

	public abstract String[] getNames();

	public abstract void setSettings(PrintSettings printSettings);

	public abstract void drawRegion(int x, int y, JComponent swingGUI,
			float nMaxHeight, int nCurrentY);

	public abstract void setOrder(int newOrder[], int newOtherOrder[]);

	public abstract void highlight(int width, int height, JComponent swingGUI);

	public abstract Integer getIntValue(String key);

	public abstract Object convert(Object value);

	public abstract XfaSupport getState();

	public abstract void setState(XfaSupport state, Object node);

	public abstract void putProperty(String key, Object value, boolean remove,
			boolean noSort);

	public abstract Object findValue(String key);

	public abstract Object unwrap(Object value);

	public abstract void merge(Object leftRect, Object rightRect);

	public abstract Iterator iterator();

	public abstract Map getProperties(String key);

	public abstract void initialize();
}
