/*
 * Reads the PDF given as DOCUMENT, using the authenticator's password when one is supplied. It
 * gathers the page count, bookmarks, per-page content-stream lengths and a
 * named-destination-to-page map into a fresh WebDoc. That WebDoc goes in a SplitEvent to a
 * SplitListener, whose beforeSplit must store SPLIT_DOC_LIST, a map from output path to page
 * range. start then writes each range to its own file with PdfSmartCopy and finally calls
 * afterSplit. initDocParams must run first, since start reads the parameters it copies into the
 * context's WebDoc.
 */
package com.selnorio.pdfsdk.split;

import com.selnorio.common.attr.AbstractDocAttributes;
import com.selnorio.common.attr.reader.CommonAttributeReader;
import com.selnorio.common.attr.reader.DefaultCommonAttributeReader;
import com.selnorio.common.data.PointData;
import com.selnorio.common.doc.PrintDialog;
import com.selnorio.common.object.DefaultPasswordProvider;
import com.selnorio.common.object.OrderedMap;
import com.selnorio.common.utils.AtDebug;
import com.selnorio.common.utils.DataCommUtil;
import com.selnorio.common.utils.ReflectionUtil;
import com.selnorio.common.utils.WebDocUtil;
import com.selnorio.common.web.WebContext;
import com.selnorio.common.web.WebDoc;
import com.selnorio.common.web.WebDocAttributeParser;
import com.selnorio.common.web.WebInterface;
import com.selnorio.common.web.WebPrintContextImpl;
import com.lowagie.text.Document;
import com.lowagie.text.pdf.PRIndirectReference;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSmartCopy;
import com.lowagie.text.pdf.SimpleBookmark;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PdfSplit extends WebDocAttributeParser {

	public PdfSplit(WebInterface webInterface) {
		super(webInterface);
	}
	
	protected DefaultCommonAttributeReader createWebDoc() {
		return new WebDoc();
	}
	
	/**
	 * A failure in getContext is ignored, and the print context is then built with a null context.
	 */
	protected WebContext createWebContext(final DefaultCommonAttributeReader webDoc) {
		Object context = null;
		try {
			context = getContext();
		}catch(Throwable t) {}
		WebContext webContext = new WebPrintContextImpl(context, webDoc, null);
		return webContext;
	}

	protected boolean initDocParams(WebContext webContext) {
		super.initDocParams(webContext);
		CommonAttributeReader webDoc = webContext.getWebDoc();
		webDoc.setAttribute("DOCUMENT", getObjectParameter("DOCUMENT"));
		webDoc.setAttribute("DOC_LISTENER", getObjectParameter("DOC_LISTENER"));
		webDoc.setAttribute("SPLIT_MODE", getObjectParameter("SPLIT_MODE"));
		webDoc.setAttribute("OUTPUT_DIRECTORY", getObjectParameter("OUTPUT_DIRECTORY"));
		webDoc.setAttribute("PAGE_CONTENT_LENGTH", getObjectParameter("PAGE_CONTENT_LENGTH"));
		webDoc.setAttribute("NAME_PREFIX", getObjectParameter("NAME_PREFIX"));
		webDoc.setAttribute("SPLIT_ARGS", getObjectParameter("SPLIT_ARGS"));
		return true;
	}	

	public void start() {
		CommonAttributeReader webDoc = webContext.getWebDoc();
		DefaultPasswordProvider pp = WebDocUtil.createAuthenticator(webDoc);
		
		Object doc = webDoc.getAttribute("DOCUMENT");
		byte[] docCode = null;
		PdfReader pdfReader = null;
		try {
			// Failures here and when opening the reader become a RuntimeException carrying only
			// the original message.
			docCode = DataCommUtil.getByteData(doc, pp);
		}catch(Throwable t) {
			throw new RuntimeException(t.getMessage());
		}
		byte[] password = null;
		if (pp != null) {
			String pass = pp.getPassword();
			if (pass != null) {
				// Password bytes use the platform default charset.
				password = pass.getBytes();
			}
		}
		try {
			pdfReader = new PdfReader(docCode, password);
		}catch(Throwable t) {
			throw new RuntimeException(t.getMessage());
		}
		int numOfPages = pdfReader.getNumberOfPages();
		
		List bookmarks = SimpleBookmark.getBookmark(pdfReader);
		long docLength = pdfReader.getFileLength();
		List pageContentLength = new ArrayList();
		// Entry i holds the content-stream byte length of 1-based page i+1, which
		// splitByDataLength sums.
		for (int i = 0; i < numOfPages; i++) {
			byte[] content = null;
			try {
				content = pdfReader.getPageContent(i+1);
			}catch(Throwable t) {
				throw new RuntimeException("Probpem finding page length for page index " + i);
			}
			long length = content.length;
			pageContentLength.add(new Long(length));
		}
		OrderedMap pageIndices = getNamedDestination(pdfReader);
		
		// The listener sees only this separate WebDoc and writes its result here, not in the
		// request WebDoc.
		WebDoc webDoc2 = new WebDoc();
		webDoc2.setAttribute("DOCUMENT", doc);
		webDoc2.setAttribute("NAME_PREFIX", webDoc.getAttribute("NAME_PREFIX"));
		webDoc2.setAttribute("SPLIT_MODE", webDoc.getAttribute("SPLIT_MODE"));
		webDoc2.setAttribute("SPLIT_ARGS", webDoc.getAttribute("SPLIT_ARGS"));
		webDoc2.setAttribute("OUTPUT_DIRECTORY", webDoc.getAttribute("OUTPUT_DIRECTORY"));
		webDoc2.setAttribute("PAGE_COUNT", new Integer(numOfPages));
		webDoc2.setAttribute("BOOKMARK", bookmarks);
		webDoc2.setAttribute("PAGE_INDEXES", pageIndices);	
		webDoc2.setAttribute("DOC_LENGTH", new Long(docLength));
		webDoc2.setAttribute("PAGE_CONTENT_LENGTH", pageContentLength);
		
		SplitEvent splitEvent = new SplitEvent(webDoc2);
		// A SplitListener instance passed as DOC_LISTENER is used as it is, and a class name is
		// loaded by name. When it is null, the default listener class is loaded by name.
		Object listener = webDoc.getAttribute("DOC_LISTENER");
		listener = (listener == null) ? "com.selnorio.pdfsdk.split.DefaultPdfSplitListener":listener;
		SplitListener dpsl = null;
		if (listener instanceof SplitListener) {
			dpsl = (SplitListener)listener;
		} else {
			try {
				// Any failure to load, instantiate or cast ends in a RuntimeException naming the
				// listener, and that includes a value that is neither a SplitListener nor a
				// String.
				dpsl = (SplitListener)ReflectionUtil.loadClass((String)listener).newInstance();
			}
			catch(Throwable t) {
				String msg = listener + " - could not be created.";
				AtDebug.debug(msg);
				throw new RuntimeException(msg);
			}
		}
		if (dpsl != null) {
			dpsl.beforeSplit(splitEvent);
		}
		OrderedMap odm = (OrderedMap)webDoc2.getAttribute("SPLIT_DOC_LIST");
		if (odm == null) {
			//no split list from the listener, fall back to splitting in half
			int halfStorage = numOfPages/2;
			webDoc2.setAttribute("SPLIT_MODE", "SPLIT_BY_PAGE_RANGE");
			webDoc2.setAttribute("SPLIT_ARGS", new Integer(halfStorage));
			if (dpsl != null) {
				dpsl.beforeSplit(splitEvent);
			}
			odm = (OrderedMap)webDoc2.getAttribute("SPLIT_DOC_LIST");
		}
		((AbstractDocAttributes)docParamContext).setAttribute("SPLIT_DOC_LIST", odm);
		// Named destinations become explicit page destinations here, so bookmarks read afterwards
		// point at pages that eliminatePages and shiftPageNumbers can trim and renumber.
		pdfReader.consolidateNamedDestinations();
		for (Iterator iter = odm.getKeys(); iter != null && iter.hasNext();) {
			Object object = (iter.next());
			String fullPath = (object instanceof String) ? (String)object:object.toString();
			PointData parts = (PointData)odm.getValue(object);
			int start = (int)parts.getX();
			int end = (int)parts.getY();
			// The list is read again for every part because the trimming below changes it in
			// place.
			bookmarks = SimpleBookmark.getBookmark(pdfReader);
			if (bookmarks != null) {
				// A part (start, end) holds 1-based pages start+1 to end, so pages 1..start and
				// end+1..numOfPages are dropped and the rest shift down by start. For example,
				// (4,8) keeps bookmarks on pages 5-8 and renumbers them 1-4.
				int[] range1 = {1, start};
				int[] range2 = {end+1, numOfPages};
				SimpleBookmark.eliminatePages(bookmarks, range2);
				SimpleBookmark.eliminatePages(bookmarks, range1);
				SimpleBookmark.shiftPageNumbers(bookmarks, -range1[1], null);		
			}
			createPDF(pdfReader, start, end, fullPath, bookmarks);
		}
		if (dpsl != null) {
			dpsl.afterSplit(splitEvent);
		}		
	}

	protected void downloadPrintDialogCustomParams() {
		//do nothing
	}
	
	protected PrintDialog createPrintDialog() {
		return null;
	}	
	
	public void setLicenseKey(String key) {
		
	}
	
	/**
	 * Maps each page's original object number to its 1-based page number, then resolves each
	 * string-named destination through the page reference that opens its array. Returns null when
	 * there are no such destinations, and splitByBookmark treats that as having no cut points.
	 */
	protected OrderedMap getNamedDestination(PdfReader pdfReader) {
		OrderedMap pageNumDataObjPageNum = new OrderedMap();
		int numOfPages = pdfReader.getNumberOfPages();
		for (int i = 1; i <= numOfPages; i++) {
			PRIndirectReference objRef =  pdfReader.getPageOrigRef(i);
			pageNumDataObjPageNum.put(new Integer(objRef.getNumber()), new Integer(i));
		}
		HashMap namedDests = pdfReader.getNamedDestinationFromStrings();
		if (namedDests == null || namedDests.size() == 0) {
			return null;
		}
		OrderedMap pages = new OrderedMap();
		Object key = null;
		for (Iterator iter = (namedDests != null) ? namedDests.entrySet().iterator():null; iter != null && iter.hasNext();) {
			Map.Entry entry = (Map.Entry)iter.next();
			key = entry.getKey();
			PdfArray entireObj = (PdfArray)entry.getValue();
			PRIndirectReference source = (PRIndirectReference)entireObj.getAsIndirectObject(0);
			int r = source.getNumber();
			pages.put(key, pageNumDataObjPageNum.getValue(new Integer(r)));
		}
		return pages;
	}	
	
	protected void createPDF(PdfReader pdfReader, int start, int end, String fullPath, List bookmarks) {
		Document document = null;
		FileOutputStream fos = null;
		PdfSmartCopy copy = null;
		try {
			document = new Document();
			fos = new FileOutputStream(fullPath);
			copy = new PdfSmartCopy(document, fos);
			document.open();
			// Converts the 0-based, end-exclusive range to 1-based reader pages, setting each
			// page's rotated size before adding it.
			for (int i = start; i < end; i++) {
				document.setPageSize(pdfReader.getPageSizeWithRotation(i+1));
				copy.addPage(copy.getImportedPage(pdfReader, (i+1)));
			}
			// Outlines are set only when some bookmarks survived trimming.
			if (bookmarks != null && !bookmarks.isEmpty()) {
				copy.setOutlines(bookmarks);
			}
			document.close();
			copy.close();			
		}
		catch(Throwable t) {
			throw new RuntimeException(t.getMessage());
		}
	}
	
}
