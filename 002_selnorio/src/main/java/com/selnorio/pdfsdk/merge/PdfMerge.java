/*
 * Merges a list of PDF documents into one PDF written to the OUTPUT_STREAM attribute, with
 * optional page numbers stamped on every page. initDocParams copies request parameters into the
 * shared web doc, and start, start0, start2 and paginate later read them from there. Each merge
 * first turns the PASSWORD attribute into one password provider per document
 * (createPasswordProviders), then opens a PdfReader per document (createReaders). start either
 * smart-copies pages while keeping bookmarks and form fields, or, when PAGINATE is set, hands off
 * to start0, which redraws each page through a PdfWriter so paginate can write on it.
 */
package com.selnorio.pdfsdk.merge;

import com.selnorio.common.attr.reader.CommonAttributeReader;
import com.selnorio.common.attr.reader.DefaultCommonAttributeReader;
import com.selnorio.common.doc.PrintDialog;
import com.selnorio.common.object.DefaultPasswordProvider;
import com.selnorio.common.utils.DataCommUtil;
import com.selnorio.common.web.WebContext;
import com.selnorio.common.web.WebDoc;
import com.selnorio.common.web.WebDocAttributeParser;
import com.selnorio.common.web.WebInterface;
import com.selnorio.common.web.WebPrintContextImpl;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSmartCopy;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.SimpleBookmark;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * PDF merge.  If the attached documents are encrypted, the passwords (specified in attribute
 * PASSWORD) are used to open the documents.  Each password is enclosed in brackets, one per
 * document in list order.  For documents that don't need a password, use "[]", which is
 * equivalent to null.<p>
 * 
 * For example, to specify a password of "abc" for the document listed second and no password
 * for other documents, then you can use the following:
 * 
 * <pre>
 * 	PASSWORD = "[][abc][]"
 * </pre>
 */
public class PdfMerge extends WebDocAttributeParser {
	
	public PdfMerge(WebInterface wi) { super(wi); }
	
	protected DefaultCommonAttributeReader createWebDoc() {
		return new WebDoc();
	}
	
	/**
	 * Any failure while looking up the context is swallowed, so the print context is then built
	 * with a null context.
	 */
	protected WebContext createWebContext(DefaultCommonAttributeReader webDoc) {
		Object context = null;
		try { context = getContext(); } catch (Throwable t) {  }
		return new WebPrintContextImpl(context, webDoc, null);
	}
	
	/**
	 * Copies the listed request parameters into the web doc as attributes, which is where start
	 * and paginate look for them; OUTPUT_STREAM is fetched as an object because it holds the
	 * stream itself. Always returns true.
	 */
	protected boolean initDocParams(WebContext webContext) {
		super.initDocParams(webContext);
		
		CommonAttributeReader docParams = webContext.getWebDoc();

		docParams.setAttribute("OUTPUT_STREAM", getObjectParameter("OUTPUT_STREAM"));
		docParams.setAttribute("PAGINATE", getParameter("PAGINATE"));
		docParams.setAttribute("PAGINATION_FORMAT", getParameter("PAGINATION_FORMAT"));
		docParams.setAttribute("PAGINATION_LOCATION", getParameter("PAGINATION_LOCATION"));
		docParams.setAttribute("ROTATION", getParameter("ROTATION"));
		
		docParams.setAttribute("ipadx", getParameter("ipadx"));
		docParams.setAttribute("ipady", getParameter("ipady"));
		docParams.setAttribute("Font", getParameter("Font"));
		docParams.setAttribute("fontSize", getParameter("fontSize"));
		
		return true;
	}
	
	/**
	 * Merges the documents page by page through a PdfWriter, paginating each page.
	 */
	public void start0() {
		CommonAttributeReader docParams = webContext.getWebDoc();
		
		// createPasswordProviders throws when this list is null or empty, so nothing is written to
		// the stream in that case.
		List docList = (List)docParams.getAttribute("DOC_LIST_OBJ");
		DefaultPasswordProvider[] passwordProviders = this.createPasswordProviders(docList);
		
		OutputStream outputStream = (OutputStream)docParams.getAttribute("OUTPUT_STREAM");
		
		Document document = new Document();
		try {
			// All readers are opened before writing begins so the total page count is known when
			// the first page number is drawn.
			PdfReader[] readers = this.createReaders(docList, passwordProviders);
		
			int totalPages = this.countTotalPages(readers);
			int absPageNo = 0;

			PdfWriter writer = PdfWriter.getInstance(document, outputStream);
						
			document.open();
			
			PdfContentByte cb = writer.getDirectContent(); // Holds the PDF data
			
			// 1-based page index within the current reader, reset to 0 after each reader;
			// absPageNo keeps counting across all documents.
			int pageNoInDoc = 0;
			for (int i = 0; readers != null && i < readers.length; i++) {
			
				PdfReader reader = readers[i];
				while (pageNoInDoc < reader.getNumberOfPages()) {
				
					pageNoInDoc++; // Within document
					absPageNo++;
				
					// Setting the page size before newPage makes the new page take the source
					// page's size, with width and height swapped for rotated pages.
					Rectangle readerSize = reader.getPageSizeWithRotation(pageNoInDoc);
					document.setPageSize(readerSize);
					document.newPage();
				
					PdfImportedPage importedPage = writer.getImportedPage(reader, pageNoInDoc);
					// The imported page is drawn unscaled onto the page just started, turned to
					// match the rotation of its source page.
					int pageRotation = reader.getPageRotation(pageNoInDoc);
					// Example for 90 degrees: a 612x792 source page reports 792x612, and the
					// matrix maps (x, y) to (y, 612 - x), so the 612-wide source lands inside the
					// 792x612 page.
					if (pageRotation == 90)
						cb.addTemplate(importedPage, 0, -1f, 1f, 0, 0, readerSize.getHeight());
					else if (pageRotation == 180)
						cb.addTemplate(importedPage, -1f, 0, 0, -1f, readerSize.getWidth(), readerSize.getHeight());
					else if (pageRotation == 270)
						cb.addTemplate(importedPage, 0, 1f, -1f, 0, readerSize.getWidth(), 0);
					else
						cb.addTemplate(importedPage, 0, 0);
															
					// Drawn after the template, so the number sits on top of the page content.
					this.paginate(cb, readerSize, absPageNo, totalPages);
				}
				pageNoInDoc = 0;
			}
			
			outputStream.flush();
			document.close();
			outputStream.close();
			
		} catch (Exception e) {
			// Every checked failure (bad password, unreadable PDF, I/O) reaches the caller as a
			// RuntimeException.
			throw new RuntimeException(e);			
		} finally {
			// Runs on success as well as on failure; errors from closing the stream are ignored.
			if (document.isOpen()) document.close();
			try { if (outputStream != null) outputStream.close(); } catch (IOException e) { }
		}
	}
	
	/**
	 * Merges the documents with PdfSmartCopy, keeping bookmarks and form data.
	 */
	public void start() {
		// With PAGINATE the merge goes through start0(), which draws the page numbers through a
		// PdfWriter; that merge carries no bookmarks or form data.
		if (webDoc.getPrimitiveBooleanAttribute("PAGINATE")) {
			start0();
			return;
		}
		CommonAttributeReader docParams = webContext.getWebDoc();
		
		List docList = (List)docParams.getAttribute("DOC_LIST_OBJ");
		DefaultPasswordProvider[] passwordProviders = this.createPasswordProviders(docList);
		
		OutputStream outputStream = (OutputStream)docParams.getAttribute("OUTPUT_STREAM");
		
		Document document = new Document();
		try {
			PdfReader[] readers = this.createReaders(docList, passwordProviders);		
			PdfSmartCopy copy = new PdfSmartCopy(document, outputStream);
			document.open();
			int pageInReader = 0;
			int pageInDocument = 0;
			
			List masterBookmarks = new ArrayList();
			// Counts the pages of earlier documents. Example: if the first document has 3 pages, a
			// bookmark to page 1 of the second document is shifted to page 4.
			int pageOffset = 0;
			for (int i = 0; readers != null && i < readers.length; i++) {
				PdfReader reader = readers[i];
				// Named destinations are replaced by explicit ones before the bookmarks are read,
				// so their page numbers can be shifted.
				reader.consolidateNamedDestinations();
				List bookmarksForDoc = SimpleBookmark.getBookmark(reader);
				if (bookmarksForDoc != null) {
					if (pageOffset != 0) // Shift pages if necessary
						SimpleBookmark.shiftPageNumbers(bookmarksForDoc, pageOffset, null);
					masterBookmarks.addAll(bookmarksForDoc);
				}
				// Added after the shift, so a document's bookmarks move only by the pages that
				// come before it.
				pageOffset += reader.getNumberOfPages(); // Total number of pages to date
				
				while (pageInReader < reader.getNumberOfPages()) {
					pageInReader++;
					pageInDocument++;
					document.setPageSize(reader.getPageSizeWithRotation(pageInReader));
					PdfImportedPage importedPage = copy.getImportedPage(reader, pageInReader);
					copy.addPage(importedPage);									
				}
				// Form fields are copied once per document, after all its pages have been added.
				if (reader.getAcroForm() != null) copy.copyAcroForm(reader); // Keep form data
				pageInReader = 0;
			}
			// Outlines are set only when at least one document had bookmarks.
			if (!masterBookmarks.isEmpty()) {
				copy.setOutlines(masterBookmarks); // Add bookmarks
			}
		
			outputStream.flush();
			document.close();
			outputStream.close();
			
		} catch (Exception e) {
			throw new RuntimeException(e);			
		} finally {
			if (document.isOpen()) document.close();
			try { if (outputStream != null) outputStream.close(); } catch (IOException e) { }
		}
	}
	
	/**
	 * The PASSWORD attribute is made of a string representing the passwords to use for each document.
	 */
	private DefaultPasswordProvider[] createPasswordProviders(List docList) {
		if (docList == null || docList.size() == 0) throw new RuntimeException("No documents.");
		
		String passwordFrom = (String)webDoc.getAttribute("PASSWORD"); // Used to unlock user's document
		// With no PASSWORD attribute every document gets a provider without a password, so
		// createReaders opens every document without a password.
		if (passwordFrom == null) passwordFrom = "";
		
		int numOfDocs = docList.size();
		
		// Pre-filled with one null per document, so documents beyond the supplied brackets are
		// opened without a password.
		ArrayList passwords = new ArrayList();
		for (int i = 0; i < numOfDocs; i++)
			passwords.add(null);
		
		int len = passwordFrom.length();
		boolean foundStart = false;
		boolean foundEnd = false;
		StringBuffer password = new StringBuffer();
		int passwordIndex = 0;
		// Stops once every document has a password, so extra bracket pairs are ignored. Any
		// character other than a bracket is appended, even outside brackets, and a password is
		// stored once both a '[' and a ']' have been seen. Example with 3 documents: "[][abc][]"
		// gives null, "abc", null; a password cannot itself contain a bracket.
		for (int i = 0; i < len && passwordIndex < numOfDocs; i++) {
			char ch = passwordFrom.charAt(i);
			if (ch == '[') {
				foundStart = true;
			} else if (ch == ']') {
				foundEnd = true;
			} else
				password.append(ch);
			
			if (foundStart && foundEnd) {
				// An empty password is stored as null
				String passwordStr = password.toString();
				if (passwordStr.length() == 0) passwordStr = null;
				passwords.set(passwordIndex++, passwordStr);
				foundStart = false;
				foundEnd = false;
				password.delete(0, password.length());
			}
		}
				
		// The same authentication and proxy settings go to every document's provider.
		String userId = (String)webDoc.getAttribute("URL_AUTH_ID");
		String userPwd = (String)webDoc.getAttribute("URL_AUTH_PASSWORD");
		String proxyHost = (String)webDoc.getAttribute("PROXY_HOST");
		String proxyPort = (String)webDoc.getAttribute("PROXY_PORT");
		String proxySet = (String)webDoc.getAttribute("PROXY_SET");
		
		ArrayList resultList = new ArrayList();
		// Providers are in list order, so index i matches the document that createReaders takes at
		// position i.
		for (int i = 0; i < docList.size(); i++) {
			String aDocPwd = (String)passwords.get(i);
			DefaultPasswordProvider docInfo = new DefaultPasswordProvider(aDocPwd, userId, userPwd);
			docInfo.setProxyHost(proxyHost);
			docInfo.setProxyPort(proxyPort);
			docInfo.setProxySet(proxySet);
			resultList.add(docInfo);
		}
		DefaultPasswordProvider[] result = new DefaultPasswordProvider[resultList.size()];
		for (int i = 0; i < resultList.size(); i++)
			result[i] = (DefaultPasswordProvider)resultList.get(i);
		return result;
	}
	
	/**
	 * Performs the same smart-copy merge as start, keeping bookmarks and form data, but does not
	 * check PAGINATE or hand off to start0.
	 */
	public void start2() {
		CommonAttributeReader docParams = webContext.getWebDoc();
		
		List docList = (List)docParams.getAttribute("DOC_LIST_OBJ");
		DefaultPasswordProvider[] passwordProviders = this.createPasswordProviders(docList);
		
		OutputStream outputStream = (OutputStream)docParams.getAttribute("OUTPUT_STREAM");
		
		Document document = new Document();
		try {
			PdfReader[] readers = this.createReaders(docList, passwordProviders);		
			int totalPages = this.countTotalPages(readers);
			
			PdfSmartCopy copy = new PdfSmartCopy(document, outputStream);
			document.open();
			int pageInReader = 0;
			int pageInDocument = 0;
			
			List masterBookmarks = new ArrayList();
			int pageOffset = 0;
			for (int i = 0; readers != null && i < readers.length; i++) {
				PdfReader reader = readers[i];
				reader.consolidateNamedDestinations();
				List bookmarksForDoc = SimpleBookmark.getBookmark(reader);
				if (bookmarksForDoc != null) {
					if (pageOffset != 0) // Shift pages if necessary
						SimpleBookmark.shiftPageNumbers(bookmarksForDoc, pageOffset, null);
					masterBookmarks.addAll(bookmarksForDoc);
				}
				pageOffset += reader.getNumberOfPages(); // Total number of pages to date
				
				while (pageInReader < reader.getNumberOfPages()) {
					pageInReader++;
					pageInDocument++;
					document.setPageSize(reader.getPageSizeWithRotation(pageInReader));
					PdfImportedPage importedPage = copy.getImportedPage(reader, pageInReader);
					copy.addPage(importedPage);
				}
				
				if (reader.getAcroForm() != null) copy.copyAcroForm(reader); // Keep form data
				pageInReader = 0;
			}
			if (!masterBookmarks.isEmpty()) {
				copy.setOutlines(masterBookmarks); // Add bookmarks
			}
			
			// Here the document is closed before the stream is flushed and closed.
			document.close();
			
			outputStream.flush();
			outputStream.close();
		} catch (Exception e) {
			throw new RuntimeException(e);			
		} finally {
			if (document.isOpen()) document.close();
			try { if (outputStream != null) outputStream.close(); } catch (IOException e) { }
		}
	}
	
	/**
	 * Copies every page of one PDF held in a byte array, passing each to paginate with that
	 * document's own page count, and returns the resulting bytes.
	 */
	private byte[] paginateDocument(byte[] buffer) throws Exception {
		PdfReader reader = new PdfReader(buffer);
		Document document = new Document();
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		
		// Created outside the try, so a failure here propagates unwrapped rather than as a
		// RuntimeException.
		PdfSmartCopy copy = new PdfSmartCopy(document, outputStream);
		byte[] b = null;
		
		try {
			document.open();
			
			PdfContentByte cb = copy.getDirectContent(); // Holds the PDF data
			
			int totalPages = reader.getNumberOfPages();
			int absPageNo = 0;
			int pageNoInDoc = 0;
			
			while (pageNoInDoc < reader.getNumberOfPages()) {			
				pageNoInDoc++;
				absPageNo++;
			
				Rectangle readerSize = reader.getPageSizeWithRotation(pageNoInDoc);
				document.setPageSize(readerSize);
				document.newPage();
			
				PdfImportedPage importedPage = copy.getImportedPage(reader, pageNoInDoc);
				cb.addTemplate(importedPage, 0, 0);
				copy.addPage(importedPage);											
				
				this.paginate(cb, readerSize, absPageNo, totalPages);				
			}
			document.close();
			// Read only after document.close so the buffer holds the finished PDF.
			b = outputStream.toByteArray();
			
			outputStream.flush();
			outputStream.close();			
		} catch (Exception e) {
			throw new RuntimeException(e);			
		} finally {
			if (document.isOpen()) document.close();
			try { if (outputStream != null) outputStream.close(); } catch (IOException e) { }
		}		
		return b;
	}
	
	/**
	 * Writes the page-number text for one page, and does nothing unless PAGINATE is true. Negative
	 * settings fall back to defaults: font size 10, location 1 (top right), padding 0, rotation 0.
	 */
	protected void paginate(PdfContentByte pcb, Rectangle pageSize, int pageNo, int totalPages) {
		boolean paginate = webDoc.getPrimitiveBooleanAttribute("PAGINATE");
		if (!paginate) return;
		
		pcb.beginText();
		
		String fontFace = (String)webDoc.getStringAttribute("Font");
		if (fontFace == null) fontFace = BaseFont.HELVETICA ;
		int fontSize = (int)webDoc.getPrimitiveIntegerAttribute("fontSize");
		if (fontSize < 0) fontSize = 10;
		
		BaseFont bf = null;
		// If the requested font cannot be created, Helvetica is tried instead.
		try { bf = BaseFont.createFont(fontFace, BaseFont.WINANSI, false); } catch (Throwable t) { }
		if (bf == null) try { bf = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, false); } catch (Throwable t) { }
		pcb.setFontAndSize(bf, fontSize);
		
		int location = (int)webDoc.getPrimitiveIntegerAttribute("PAGINATION_LOCATION");
		if (location < 0) location = 1;
		
		String format = webDoc.getStringAttribute("PAGINATION_FORMAT");
		// Example: with the default format "{0}/{1}", page 3 of 12 renders as "3/12".
		if (format == null || format.length() == 0) format = "{0}/{1}";
		
		String text = MessageFormat.format(format, new String[] { pageNo+"", totalPages+"" } );
		
		int ipadx = (int)webDoc.getPrimitiveIntegerAttribute("ipadx");
		if (ipadx < 0) ipadx = 0;
		int ipady = (int)webDoc.getPrimitiveIntegerAttribute("ipady");
		if (ipady < 0) ipady = 0;
		
		float top = pageSize.getTop();
		float left = pageSize.getLeft();
		float bottom = pageSize.getBottom();
		float right = pageSize.getRight();
		float size = pageSize.getWidth();
		float height = pageSize.getHeight();
		
		int align = Element.ALIGN_RIGHT;
		pcb.getEffectiveStringWidth(text, false);
		float widthOfRight = size - right; 
		
		float x = widthOfRight;
		float y = ipady;
		float fHeight = fontSize;
		// Locations 5, 0 and 1 are top left, center and right, and 6, 2 and 3 are the bottom ones.
		// For the top locations y is the padding; for the bottom ones it is measured so the text
		// ends ipady above the bottom edge. Example with height 792, ipady 20 and font size 10:
		// top gives a baseline of 762, and bottom gives y = 762 and a baseline of 20.
		if (location == 5) { // Top Left
			align = Element.ALIGN_LEFT;
			x = ipadx;
		} else if (location == 0) { // Top Center  
			align = Element.ALIGN_CENTER;
			x = size/2;
		} else
		if (location == 1) { // Top Right
			align = Element.ALIGN_RIGHT;
			x = size - ipadx;
		} else // Bottom
		if (location == 6) { // Bottom Left
			align = Element.ALIGN_LEFT;
			x = ipadx;
			y = height - (ipady + fHeight);
		} else if (location == 2) { // Bottom Center
			align = Element.ALIGN_CENTER;
			x = size/2;
			y = height - (ipady + fHeight);;
		} else if (location == 3) { // Bottom Right
			align = Element.ALIGN_RIGHT;
			x = size - ipadx;
			y = height - (ipady + fHeight);
		}
		
		// Passed as the text's angle in degrees.
		int rotation = (int)webDoc.getPrimitiveIntegerAttribute("ROTATION");
		if (rotation < 0) rotation = 0;
		
		// y is measured down from the top edge; PDF space grows upwards.
		pcb.showTextAligned(align, text, x, height - (y + fHeight), rotation);
		
		pcb.endText();
	}
	
	protected PrintDialog createPrintDialog() {
		return null;
	}
	
	/**
	 * Opens one reader per document in list order, using the provider at the same index; if the
	 * array is shorter, the provider is null. A password is passed to PdfReader only when it is
	 * non-empty. Returns null for an empty list.
	 */
	protected PdfReader[] createReaders(List docList, DefaultPasswordProvider[] passwordProviders) throws Exception {
		ArrayList readers = new ArrayList();
		int index = 0;
		for (Iterator i = docList.iterator(); i.hasNext();) {
			Object docObj = (Object)i.next();
			DefaultPasswordProvider pwd = null;
			try { pwd = passwordProviders[index]; } catch (Throwable t) { }
			byte[] byteBuffer = DataCommUtil.getByteData(docObj, pwd);
			
			String textPwd = pwd != null ? pwd.getPassword() : null;
			
			PdfReader reader = null;
			if (textPwd != null && textPwd.length() > 0)
				reader = new PdfReader(byteBuffer, textPwd.getBytes());
			else 
				reader = new PdfReader(byteBuffer);
			
			readers.add(reader);
			index++;
		}
		PdfReader[] pdfReaders = readers.size() > 0 ? new PdfReader[readers.size()] : null;
		
		for (int i = 0; readers != null && i < readers.size(); i++) {
			pdfReaders[i] = (PdfReader)readers.get(i);
		}		
		return pdfReaders;
	}
	
	/**
	 * Sums the page counts of all readers; a null array gives 0.
	 */
	protected int countTotalPages(PdfReader[] readers) {
		int totalPages = 0;
		for (int i = 0; readers != null && i < readers.length; i++) {
			totalPages += readers[i].getNumberOfPages();				
		}
		return totalPages;
	}
	
	/**
	 * The value is accepted and ignored.
	 */
	public void setLicenseKey(String value) {
	}
	
	protected void downloadPrintDialogCustomParams() {
	}
}
