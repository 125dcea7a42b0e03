/*
 * Prints PDF documents from a file path, URL or byte array to a Java print service, and builds
 * Pageable page sets for them. Each print or getPageable call validates the source, replaces the
 * shared Book and passes the source to the inner reader. The reader opens a PdfDocument, unlocks
 * it with the stored password if it is encrypted, wraps each page in an AtStreamPdfPage and
 * appends it to that Book. The print methods then expand the Book for copies and collation and
 * send it through a PrinterJob. The reader stores the open document, the error flag, message and
 * type, and the outline tree in the outer instance, so the getters reflect the most recent load.
 */
package com.selnorio.pdfprint;

import com.selnorio.pdfprint.exception.AtPdfException;
import com.selnorio.pdfprint.fonts.FontRegistry;
import com.selnorio.pdfprint.objects.AtPdfReadUtil;
import com.selnorio.utils.AtCommonResource;
import com.selnorio.utils.AtComponentUtil;
import com.selnorio.utils.AtDebug;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Vector;

import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.Document;

public class AtPdfStreamPrinter implements Serializable
{
//	---------------------------STATIC
	public static final int ERROR_NONE = 1;
	/**
	 * errorType starts as ERROR_NONE and is set to ENCRYPTION_ERROR by readPages when an encrypted
	 * document stays inaccessible.
	 */
	public static final int ENCRYPTION_ERROR = 2;

	/**
	 * Paired by index with fontDisplayNames: readPages registers fontKeys[i] as an alias for
	 * fontDisplayNames[i], so both arrays must keep the same length.
	 */
	private static final String[] fontKeys = { "TimesNewRoman", "CourierNew"};
	private static final String[] fontDisplayNames = { "Times New Roman", "Courier New"};

//	---------------------------MEMBERS
	private PdfEngine engine;
	/**
	 * Read only by readPages, to decrypt an encrypted document that is not accessible without it;
	 * isPasswordProtected does not use it.
	 */
	private String encryptionPassword;
	private int errorType;
	/**
	 * Read only by the resolution-factor getPageable, which passes it to each page.
	 */
	protected boolean fitToPage;

	/**
	 * readPages appends to this Book through getBook, so each load first replaces it with a new
	 * Book to keep pages of an earlier document out.
	 */
	private Book book;
	/**
	 * copies and collate are used only by buildPrintBook, so they affect the print methods but not
	 * the Pageables returned by getPageable.
	 */
	private int copies;
	private boolean collate;
	private boolean error;
	private String errorMessage;
	/**
	 * The PdfDocument opened by the latest readPages; the print methods close it after a
	 * successful job, and closePdfFile closes it otherwise.
	 */
	private PdfDocument document;

	public AtPdfStreamPrinter()
	{
//		check the validation of the program
		try
		{
		    // Any failure of the check, Errors included, becomes a RuntimeException with only its
		    // message, so no instance is created.
		    InitCheck.checkLicense();
		}
		catch(Throwable ex)
		{
		    throw new RuntimeException(ex.getMessage());
		}

		engine = new PdfEngine();
		errorType = ERROR_NONE;
		fitToPage = false;
		book = new Book();
		copies = 1;
		collate = true;
		error = false;
		errorMessage = "";
		document = null;
	}

//	---------------------------getters  and setters
	public int getCopies() { return copies; }
	public void setCopies(int cs) { copies = cs; }

	public void setCollate(boolean yes) { collate = yes;}
	public boolean isCollate() { return collate; }
	public int getErrorType() {return errorType;}
	public String getEncryptionPassword() { return encryptionPassword; }
	public void setEncryptionPassword(String pw) { encryptionPassword = pw; }
//	---------------------------METHODS

	public boolean isPasswordProtected(Object pss) throws AtPdfException
	{
		// Nothing wraps validateSource here, so a null source reaches the caller as a
		// NullPointerException. isAccessible opens its own copy of the source, and the result is
		// true only when the document is encrypted and not accessible without a password.
		validateSource(pss);
		return !engine.reader.isAccessible(pss);
	}

	public String getPdfVersion(Object pss) throws AtPdfException
	{
		validateSource(pss);
		// extractText opens its own copy of the source and returns that document's getVersion()
		// string, not page text.
		return engine.reader.extractText(pss);
	}

	public void setFitToPage(boolean fit) { fitToPage = fit; }
	public boolean isFitToPage() { return fitToPage; }

	private void setBook(Book b) { book = b; }

	private Book getBook() { return book; }

	/**
	 * null until a load reads an outline; keeps its earlier value when reading the outline fails.
	 */
	private DefaultMutableTreeNode bookmark;

	public DefaultMutableTreeNode getBookmark()
	{
		return bookmark;
	}

	public boolean hasError() { return error; }

	public String getErrorMessage() { return errorMessage; }

	public void closePdfFile()
	{
		// Does nothing before the first load.
		if(document != null) {
			AtDebug.debug("closePdfFile()");
			document.close();
		}
	}
	/**
	 *@param filepath file system path of the PDF document
	 *@param pageFormat this should never be NULL
	 *@param ps the PrintService to print to
	 */
	public void print(String filepath, PageFormat pageFormat, PrintService ps, boolean outline) throws AtPdfException
	{
		try {
			// Converts the path to a URL and delegates; any failure, including a malformed path,
			// is wrapped with its cause kept.
			URL source = new File(filepath).toURL();
			print(source, pageFormat, ps, outline);
		}
		catch(Throwable t) {
			throw new AtPdfException(t);
		}
	}

	/**
	 *@param source URL
	 *@param pf PageFormat
	 *@param ps PrintService
	 *@param outline boolean
	 */
	public void print(URL source, PageFormat pf, PrintService ps, boolean outline) throws AtPdfException
	{
		if(pf == null) {
			throw new AtPdfException("Can not print to a null PageFormat");
		}

		if(source == null) {
			throw new AtPdfException("Can not print null PDF document.");
		}

		if(ps == null) {
			throw new AtPdfException("null PrintService");
		}

		try {
			PrinterJob pj = PrinterJob.getPrinterJob();
			pj.setPrintService(ps);

			// validatePage adjusts the requested format to what the chosen service supports;
			// readPages clones this result for every page.
			PageFormat validatePf = pj.validatePage(pf);
			// A fresh Book is needed because readPages appends to whatever Book is current.
			setBook(new Book());
			loadPages(source, validatePf, outline);

		    // The job prints an expanded copy, so the stored Book keeps exactly one entry per
		    // page.
		    pj.setPageable(buildPrintBook(book));
		    pj.print();
			if(document != null) document.close();
		}
		catch(Throwable t) {
			throw new AtPdfException(t);
		}
	}

	/**
	 *@param bytes byte[]
	 *@param pf PageFormat
	 *@param ps PrintService
	 *@param outline boolean
	 */
	public void print(byte[] bytes, PageFormat pf, PrintService ps, boolean outline) throws AtPdfException
	{
		if(pf == null) {
			throw new AtPdfException("Can not print to a null PageFormat");
		}

		if(bytes == null) {
			throw new AtPdfException("null PDF pdf document.");
		}

		if(ps == null) {
			throw new AtPdfException("null PrintService");
		}

		try {
			PrinterJob pj = PrinterJob.getPrinterJob();
			pj.setPrintService(ps);

			PageFormat validatePf = pj.validatePage(pf);
			setBook(new Book());
			loadPages(bytes, validatePf, outline);

		    pj.setPageable(buildPrintBook(book));
		    pj.print();
			if(document != null) document.close();
		}
		catch(Throwable t) {
			// Unlike the URL variant, only the message of the failure is kept, not the cause.
			throw new AtPdfException(t.getMessage());
		}
	}

	public void print(String filepath, PageFormat pageFormat, DocPrintJob ps, boolean outline) throws AtPdfException
	{
		try {
			URL source = new File(filepath).toURL();
			print(source, pageFormat, ps, outline);
		}
		catch(Throwable t) {
			throw new AtPdfException(t);
		}
	}

	public void print(URL source, PageFormat pf, DocPrintJob ps, boolean outline) throws AtPdfException
	{
		if(pf == null) {
			throw new AtPdfException("Can not print to a null PageFormat");
		}

		if(source == null) {
			throw new AtPdfException("Can not print null PDF document.");
		}

		if(ps == null) {
			throw new AtPdfException("null PrintService");
		}

		try {
			PrinterJob pj = PrinterJob.getPrinterJob();
			// The DocPrintJob variants use only the job's print service; printing still goes
			// through a new PrinterJob.
			pj.setPrintService(ps.getPrintService());

			PageFormat validatePf = pj.validatePage(pf);
			setBook(new Book());
			loadPages(source, validatePf, outline);

		    pj.setPageable(buildPrintBook(book));
		    pj.print();
			if(document != null) document.close();
		}
		catch(Throwable t) {
			throw new AtPdfException(t.getMessage());
		}
	}

	public void print(byte[] bytes, PageFormat pf, DocPrintJob ps, boolean outline) throws AtPdfException
	{
		if(pf == null) {
			throw new AtPdfException("Can not print to a null PageFormat");
		}

		if(bytes == null) {
			throw new AtPdfException("null PDF pdf document.");
		}

		if(ps == null) {
			throw new AtPdfException("null PrintService");
		}

		try {
			PrinterJob pj = PrinterJob.getPrinterJob();
			pj.setPrintService(ps.getPrintService());

			PageFormat validatePf = pj.validatePage(pf);
			setBook(new Book());
			loadPages(bytes, validatePf, outline);

		    pj.setPageable(buildPrintBook(book));
		    pj.print();
			if(document != null) document.close();
		}
		catch(Throwable t) {
			throw new AtPdfException(t.getMessage());
		}
	}

	/**
	 * With collate, the whole page sequence is repeated once per copy: 3 pages and 2 copies give
	 * 1,2,3,1,2,3. Without it, each page is appended once with a repeat count of copies, giving
	 * 1,1,2,2,3,3. A null org yields an empty Book. The casts require every printable in org to be
	 * an AtStreamPdfPage, which holds for Books filled by readPages.
	 */
	private Book buildPrintBook(Book org)
	{
		Book b = new Book();
		if(isCollate() == true) {
			for(int i=0; i<getCopies(); i++) {
				for(int j=0; org!= null && j<org.getNumberOfPages(); j++) {
					AtStreamPdfPage p = (AtStreamPdfPage)org.getPrintable(j);
					b.append(p, ((AtStreamPdfPage)p).getPageFormat());
				}
			}
		}
		else {
			for(int j=0; org!= null && j<org.getNumberOfPages(); j++) {
				AtStreamPdfPage p = (AtStreamPdfPage)org.getPrintable(j);
				b.append(p, ((AtStreamPdfPage)p).getPageFormat(), getCopies());
			}
		}
		return b;
	}

	public Pageable getPageable(Object pss) throws AtPdfException
	{
		try {
			validateSource(pss);
			setBook(new Book());
			// A null page format is passed, so each Book entry falls back to defaultPageFormat
			// whenever the clone of it is null.
			loadPages(pss, null, false);
		}
		catch(Throwable t) {
			throw new AtPdfException(t.getMessage());
		}
		return book;
	}

	public Pageable getPageable(Object pss, PageFormat pf, boolean outline) throws AtPdfException
	{
		try {
			validateSource(pss);
			setBook(new Book());
			loadPages(pss, pf, outline);
		}
		catch(Throwable t) {
			throw new AtPdfException(t.getMessage());
		}
		return book;
	}

	public Pageable getPageable(Object pss, double resolutionFactor) throws AtPdfException
	{
		// b is created only for the first page, so a document with no pages returns null rather
		// than an empty Book.
		Book b = null;
		Pageable pa = getPageable(pss);
		for(int i=0; pa!=null && i<pa.getNumberOfPages(); i++) {
			if(b == null) b = new Book();

			AtStreamPdfPage p = (AtStreamPdfPage)pa.getPrintable(i);

			// The format is derived from the media box's printable area scaled by
			// resolutionFactor, and it is set as both the printer and the page format, with the
			// zoom set to the same factor.
			PageFormat pf = AtPdfReadUtil.createOutputPageFormat(p.getMediaBoxInfo().getPrintableArea(), resolutionFactor);
			p.setPrinterPageFormat(pf);
			p.setPageFormat(pf);
			p.getMediaBoxInfo().setZoom(resolutionFactor);
			p.setFitToPrintableArea(isFitToPage());
			p.setUseResolutionFactor(true);
			b.append(p, p.getPrinterPageFormat());
		}
		return b;
	}

	public Pageable getPageable(Object pss, PageFormat pf, PrintService ps, boolean outline) throws AtPdfException
	{
		try {
			validateSource(pss);
			setBook(new Book());
			PageFormat validatePf = null;
			// Without a service, pf is used exactly as given, null included; validatePage runs
			// only when ps is set.
			if(ps != null) {
				PrinterJob pj = PrinterJob.getPrinterJob();
				pj.setPrintService(ps);
				validatePf = pj.validatePage(pf);
			}
			if(validatePf == null) validatePf = pf;
			loadPages(pss, validatePf, outline);
		}
		catch(Throwable t) {
			throw new AtPdfException(t.getMessage());
		}
		return book;
	}
	public Pageable getPageable(File f) throws AtPdfException
	{
		return getPageable((Object)f);
	}
	public Pageable getPageable(URL url) throws AtPdfException
	{
		return getPageable((Object)url);
	}
	public Pageable getPageable(byte[] pdfBytes) throws AtPdfException
	{
		return getPageable((Object)pdfBytes);
	}

	public void validateSource(Object pss) throws AtPdfException
	{
		if(pss == null) {
			// Null is reported as a NullPointerException; callers that catch Throwable wrap it in
			// AtPdfException.
			throw new NullPointerException("Null PDF source.");
		}
		else if(pss instanceof URL) {
		}
		else if(pss instanceof File) {
		}
		else if(pss instanceof byte[]) {
		}
		else {
			throw new AtPdfException("Unknown PDF source. Must be URL, FILE, or byte[] data");
		}
	}

	private Vector loadPages(Object source, PageFormat pageFormat, boolean outline) throws AtPdfException, IOException
	{
		// No caller here uses the returned Vector; pages reach callers through the book field.
		return engine.reader.readPages(source, pageFormat, outline);
	}

	private PageFormat defaultPageFormat()
	{
		PageFormat pf = new PageFormat();
		Paper p = new Paper();
		// 612 by 792 in PageFormat's 1/72-inch units, with the imageable area covering the whole
		// sheet and no margins.
		p.setSize(612.0, 792.0);
		p.setImageableArea(0.0, 0.0, p.getWidth(), p.getHeight());
		pf.setPaper(p);
		return pf;
	}

//---------------------------------------------inner------------------------------------------------
	private class PdfEngine implements Serializable
	{
		/**
		 * PdfEngine and PdfReader are non-static inner classes, so the reader reads and writes the
		 * outer fields document, error, errorMessage, errorType and bookmark directly.
		 */
		PdfReader reader;
		PdfEngine()
		{
			reader = new PdfReader();
		}

		class PdfReader implements Serializable
		{
			Vector readPages(Object source, PageFormat pageFormat, boolean outline) throws AtPdfException, IOException
			{
				// Each load assigns a new PdfDocument to the outer field; the previous one is not
				// closed here.
				document = new PdfDocument(true);

				for(int i=0; i<fontDisplayNames.length; i++) {
					String[] fullnames = new String[1];
					fullnames[0] = fontKeys[i];
					document.addFontAlias(fullnames, fontDisplayNames[i]);
				}

				FontRegistry.initialize();

				document.setUseFontAliases(true);

				Vector pgv = new Vector();
				// error is cleared at the start of each load, so hasError reports only this load,
				// while errorMessage keeps its earlier text until a new failure overwrites it.
				error = false;
				AtDebug.debug("printer...reading PDF document...");
				try {
					if(source instanceof File) {
						document.open((File)source);
					}
					else if(source instanceof URL) {
						document.open((URL)source);
					}
					else if(source instanceof byte[]) {
						document.open((byte[])source);
					}
				}
				catch(Throwable t)
				{
					AtDebug.debug(t);
					recordError(t);
					error = true;
					// IOExceptions pass through unchanged, matching the method's throws clause;
					// anything else becomes an AtPdfException carrying only the message.
					if(t instanceof java.io.IOException)
						throw (java.io.IOException)t;
					else
						throw new AtPdfException(t.getMessage());
				}

				boolean canPrint = true;
				AtDebug.debug("printer...checking password...");
				// An encrypted document that is not accessible as opened is retried once with
				// encryptionPassword, if one is set, by setting it and decrypting again.
				if(document.isEncrypted()) {
					canPrint = document.isAccessible();
					if(canPrint == false)
					{
						if(encryptionPassword != null) {
							//set password
							document.setPassword(encryptionPassword);
							document.decrypt();
							if(document.isAccessible()) {
								canPrint = true;
							}
						}
					}
				}

				AtDebug.debug("printer...getting page info...");
				if(canPrint == false) {
					errorMessage = AtCommonResource.MESSAGE_RESOURCE.getText("PDF_ENCRYPTED_PDF_FILE");
					error = true;
					errorType = ENCRYPTION_ERROR;
					throw new AtPdfException(errorMessage);
				}

				// The media-box map is keyed by 1-based page numbers, hence i + 1 for the 0-based
				// loop index.
				int pageCount = document.getPageCount();
				Map m = document.getMediaBoxes();
				AtPdfMediaBox lastMBinfo = null;
				for(int i=0; i< pageCount; i++) {
					try {
						AtPdfMediaBox mediaBox = (AtPdfMediaBox)m.get(new Integer(i + 1));
						// A page without its own box reuses the previous page's box; the first
						// page falls back to a box of [0 0 612 792].
						if(mediaBox == null) {
							if(lastMBinfo != null)
								mediaBox = lastMBinfo;
							else
								mediaBox = new AtPdfMediaBox("[0 0 612 792]", "[0 0 612 792]");
						}

						// Each page gets its own result from getClonedPageFormat rather than the
						// shared pageFormat.
						PageFormat clonedPageFormat = AtComponentUtil.getClonedPageFormat(pageFormat);
						AtStreamPdfPage page = new AtStreamPdfPage(document, clonedPageFormat, i, mediaBox, outline);
						pgv.add(page);
						// When the clone is null, the Book entry uses defaultPageFormat while the
						// page itself keeps the null format.
						PageFormat pf = clonedPageFormat == null? defaultPageFormat(): clonedPageFormat;
						getBook().append(page, pf);
						lastMBinfo = mediaBox;
					}
					catch(Throwable t)
					{
						// A failure on any page stops the load, but pages already appended stay in
						// the Book.
						AtDebug.debug(t);
						recordError(t);
						error = true;
						if(t instanceof java.io.IOException)
							throw (java.io.IOException)t;
						else
							throw new AtPdfException(t.getMessage());
					}
				}

				try {
					// Outline failures are only logged, so a document whose outline cannot be read
					// still loads and prints.
					Document tree = document.getOutline();
					bookmark = AtPdfReadUtil.getBookmarkView(tree);
				}
				catch(Throwable t)
				{
					AtDebug.debug(t);
				}
				return pgv;
			}

			void recordError(Throwable t)
			{
				// The message of an UnknownHostException is just the host name, so it is wrapped
				// in explanatory text.
				if(t instanceof UnknownHostException) {
					errorMessage = "Unknown host name \"" + t.getMessage() + "\". \nNo internet connection existing or the connection is lost.";
				}
				else
					errorMessage = t.getMessage();
			}

			String extractText(Object source) throws AtPdfException
			{
				PdfDocument doc = new PdfDocument(true);

				// Like readPages, this resets error and records errorMessage on failure, so it
				// changes the state that hasError and getErrorMessage report.
				error = false;
				AtDebug.debug("printer...reading PDF document...");
				try {
					if(source instanceof File) {
						doc.open((File)source);
					}
					else if(source instanceof URL) {
						doc.open((URL)source);
					}
					else if(source instanceof byte[]) {
						doc.open((byte[])source);
					}
				}
				catch(Throwable t)
				{
					AtDebug.debug(t);
					recordError(t);
					error = true;
					throw new AtPdfException(t.getMessage());
				}

				String str = doc.getVersion();
				// Only this method's own document is closed; the outer document field is not
				// touched.
				doc.close();
				return str;
			}
			boolean isAccessible(Object source) throws AtPdfException
			{
				PdfDocument doc = new PdfDocument(true);

				error = false;
				AtDebug.debug("printer...reading PDF document...");
				try {
					if(source instanceof File) doc.open((File)source);
					else if(source instanceof URL) doc.open((URL)source);
					else if(source instanceof byte[]) doc.open((byte[])source);

				}
				catch(Throwable t)
				{
					AtDebug.debug(t);
					recordError(t);
					error = true;
					throw new AtPdfException(t.getMessage());
				}

				boolean canPrint = true;
				AtDebug.debug("printer...checking password...");
				// An unencrypted document counts as accessible; no password is tried here.
				if(doc.isEncrypted()) {
					canPrint = doc.isAccessible();
				}

				doc.close();
				return canPrint;
			}
		}
	}
}
