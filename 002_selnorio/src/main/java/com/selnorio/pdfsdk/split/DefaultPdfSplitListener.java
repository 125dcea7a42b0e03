/*
 * Turns the split settings and page data that PdfSplit puts in a WebDoc into a map from output
 * file path to a PointData page range, and stores it back as SPLIT_DOC_LIST. beforeSplit picks one
 * of three planners by SPLIT_MODE. Each planner adds parts as it walks the pages or bookmarks,
 * then calls addLastSplit so pages after the last cut still land in a final part, and names every
 * part through createFileString. afterSplit only logs the list. Ranges hold a 0-based start as X
 * and an exclusive end as Y.
 */
package com.selnorio.pdfsdk.split;

import com.selnorio.common.data.PointData;
import com.selnorio.common.object.OrderedMap;
import com.selnorio.common.utils.AtDebug;
import com.selnorio.common.web.WebDoc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class DefaultPdfSplitListener implements SplitListener {

	/**
	 * Map keys under which each SimpleBookmark entry carries its title and its named destination.
	 */
	public static final String TITLE = "Title";
	public static final String NAMED = "Named";

	/**
	 * Binary size units used by splitByDataLength: KB is 1024 bytes, MB is 1,048,576 and GB is
	 * 1,073,741,824.
	 */
	public static final long KB = 1024;
	public static final long MB = KB*KB;
	public static final long GB = MB*KB;
	
	public DefaultPdfSplitListener() {
	}
	
	/**
	 * Mode names are matched ignoring case. An unrecognised mode stores a null SPLIT_DOC_LIST,
	 * which makes PdfSplit.start fall back to splitting by page range in halves.
	 */
	public void beforeSplit(SplitEvent splitEvent) {
		WebDoc webDoc = splitEvent.getDocAttributes();
		final String mode = webDoc.getStringAttribute("SPLIT_MODE");
		if (mode == null) {
			throw new RuntimeException("SPLIT_MODE - none (must specify a split mode)");
		}
		OrderedMap splitDocList = null;
		if (mode.equalsIgnoreCase("SPLIT_BY_BOOKMARK")) {
			splitDocList = splitByBookmark(webDoc);
		} else if (mode.equalsIgnoreCase("SPLIT_BY_DATA_LENGTH")) {
			splitDocList = splitByDataLength(webDoc);
		} else if (mode.equalsIgnoreCase("SPLIT_BY_PAGE_RANGE")) {
			splitDocList = splitByPageRange(webDoc);
		}
		webDoc.setAttribute("SPLIT_DOC_LIST", splitDocList);
	}

	protected OrderedMap splitByPageRange(WebDoc webDoc) {
		AtDebug.debug("SPLIT MODE - by page range (" + webDoc.getAttribute("SPLIT_MODE") + ")");
		OrderedMap docList = new OrderedMap();
		int pageCount = webDoc.getPrimitiveIntegerAttribute("PAGE_COUNT");
		String outputDir = webDoc.getStringAttribute("OUTPUT_DIRECTORY");
		String splitArgs = webDoc.getStringAttribute("SPLIT_ARGS");
		int pageRangeCount = -1;
		try {
			// A non-numeric or null argument is reported as a RuntimeException, but zero passes
			// this parse and makes the division below throw ArithmeticException.
			pageRangeCount = Integer.parseInt(splitArgs);
		}catch(Throwable t) {
			throw new RuntimeException("Invalid split argument as page size \""+ splitArgs +"\"");
		}
		// Only full blocks are made here. For example, 10 pages with size 3 give docCount 3 and
		// parts (0,3), (3,6) and (6,9), and addLastSplit then adds (9,10) as the fourth file.
		int docCount = (int)(pageCount/pageRangeCount);
		for (int i =0; i < docCount; i++) {
			PointData parts = new PointData(pageRangeCount*(i), pageRangeCount*(i+1));
			docList.put(createFileString(i, webDoc), parts);
		}
		//make sure we accounted for all the pages in this last block
		addLastSplit(docCount, docList,webDoc);
		return docList;
	}
	
	public OrderedMap splitByBookmark(WebDoc webDoc) {
		AtDebug.debug("SPLIT MODE - by bookmark title (" + webDoc.getAttribute("SPLIT_MODE") + ")");
		String splitArgs = webDoc.getStringAttribute("SPLIT_ARGS");
		ArrayList bookmarkTitleList = new ArrayList();
		// Titles are the trimmed text between square brackets, so "[Intro][Part 2]" gives Intro
		// and Part 2.
		StringTokenizer st = new StringTokenizer(splitArgs, "[]");
		while(st.hasMoreTokens()) {
			String token = st.nextToken().trim();
			bookmarkTitleList.add(token);
		}
		OrderedMap pageIndices = (OrderedMap)webDoc.getAttribute("PAGE_INDEXES");
		OrderedMap docList = new OrderedMap();
		List bookmarks = (List)webDoc.getAttribute("BOOKMARK");
		int docCount = 0;
		int start = 0;
		// Only the entries of this list are visited, in list order. A match whose page does not
		// lie beyond the current start is passed over, so cut pages must rise from one match to
		// the next.
		for (int i = 0; bookmarks != null && i < bookmarks.size(); i++) {
			Map bookmark = (Map)bookmarks.get(i);
			Object bookmarkTitleObj = bookmark.get(TITLE);
			String bookmarkTitle = (bookmarkTitleObj instanceof String) ? (String)bookmarkTitleObj:bookmarkTitleObj.toString();
			if (isMatched(bookmarkTitle, bookmarkTitleList)) {
				// PAGE_INDEXES maps a named destination to its 1-based page number. It is null
				// when the PDF has no named destinations; a bookmark that names none starts no part.
				Object pageIndexObj = (pageIndices == null) ? null : pageIndices.getValue(bookmark.get(NAMED));
				if (pageIndexObj == null) {
					continue;
				}
				Number pageIndexNum = (Number)pageIndexObj;
				int pageIndex = pageIndexNum.intValue();
				//ranges are 0-based and end-exclusive: (a, b) holds page indexes a, a+1, ..., b-1
				if (pageIndex-1 > start) {
					// The part ends just before the matched page, so that page opens the next
					// part. For example, matches on pages 1, 5 and 9 of 12 give no part for page
					// 1, then (0,4) and (4,8), and addLastSplit adds (8,12).
					PointData parts = new PointData(start, pageIndex-1);
					docList.put(createFileString(docCount, webDoc), parts);
					start = pageIndex-1;
					docCount++;
				}
			}
		}
		//make sure we accounted for all the pages in this last block
		addLastSplit(docCount, docList,webDoc);
		return docList;
	}
	
	/**
	 * docCount must equal the number of parts already in docList, so the extra part gets the next
	 * file number. When parts exist, a tail runs from the last part's end to PAGE_COUNT. When
	 * there are none, the whole document becomes one part whose end is the size of
	 * PAGE_CONTENT_LENGTH (one entry per page as PdfSplit fills it), or 0 when that list is
	 * absent.
	 */
	protected void addLastSplit(int docCount, OrderedMap docList, WebDoc webDoc) {
		int pageCount = webDoc.getPrimitiveIntegerAttribute("PAGE_COUNT");
		if (docList.size() > 0) {
			// Taking the last index as the highest end holds because every planner adds parts in
			// increasing page order.
			PointData parts = (PointData)docList.getValue(docList.size()-1);
			int lastCount = (int)parts.getY();
			if (lastCount < pageCount) {
				int start = lastCount;
				int end = pageCount;
				int diff = end-start;
				if (diff > 0) {
					PointData parts2 = new PointData(start, end);
					docList.put(createFileString(docCount, webDoc), parts2);
				}
			}
		} else {
			List pageLengthList = (List)webDoc.getAttribute("PAGE_CONTENT_LENGTH");
			int countInPageList = (pageLengthList != null) ? pageLengthList.size():0;
			PointData parts = new PointData(0, countInPageList);
			docList.put(createFileString(docCount, webDoc), parts);
		}
	}
	
	protected boolean isMatched(String bookmarkTitle, List bookmarkTitleList) {
		if (bookmarkTitle == null || bookmarkTitleList == null) {
			return false;
		}
		bookmarkTitle = bookmarkTitle.trim();
		for (int i =0; bookmarkTitleList != null && i < bookmarkTitleList.size(); i++) {
			Object objToMatchObj = bookmarkTitleList.get(i); 
			String objToMatch = (objToMatchObj instanceof String) ? (String)objToMatchObj:objToMatchObj.toString();
			objToMatch = objToMatch.trim();
			if (objToMatch.equalsIgnoreCase(bookmarkTitle)) {
				return true;
			}
		}
		return false;
	}
	
	protected OrderedMap splitByDataLength(WebDoc webDoc) {
		AtDebug.debug("SPLIT MODE - by output file size (" + webDoc.getAttribute("SPLIT_MODE") + ")");
		OrderedMap docList = new OrderedMap();
		int pageCount = webDoc.getPrimitiveIntegerAttribute("PAGE_COUNT");
		List pageContentLengths = (List)webDoc.getAttribute("PAGE_CONTENT_LENGTH");
		//values should be KB, MB, or GB
		String splitArgs = webDoc.getStringAttribute("SPLIT_ARGS");
		//parse the splitArgs to see if we have a valid definition
		StringBuffer lengthSB = new StringBuffer();
		StringBuffer unitSB = new StringBuffer();
		// Each digit goes to the number and every other character to the unit, wherever it stands.
		// So "10 MB" gives 10 and MB, while "1.5MB" gives 15 and ".MB", which is rejected below.
		// No digits, or a null argument, makes parseLong throw NumberFormatException.
		for (int i = 0; splitArgs != null && i < splitArgs.length(); i++) {
			char currChar = splitArgs.charAt(i);
			boolean isDigit = Character.isDigit(currChar);
			if (isDigit) {
				lengthSB.append(currChar);
			} else {
				unitSB.append(currChar);
			}
		}
		long length = Long.parseLong(lengthSB.toString().trim());
		String unit = unitSB.toString().trim();
		
		long outputSize = 0;
		if (unit.equalsIgnoreCase("KB")) {
			outputSize = length*KB;
		} else if (unit.equalsIgnoreCase("MB")) {
			outputSize = length*MB;
		} else if (unit.equalsIgnoreCase("GB")) {
			outputSize = length*GB;
		} else {
			throw new RuntimeException("Invalid size parameter for doc split \"" + splitArgs + "\"");
		}
		long currOutputSize = 0;
		int start = 0;
		int docCount = 0;
		// The sum covers content-stream bytes per page, not written file sizes. When it passes the
		// limit, the part ends before the current page and that page's length carries into the
		// next part. If the part would be empty, the oversized page stands alone and the sum
		// restarts at 0. For example, a 1 KB limit with lengths 2000, 600, 600 and 100 gives
		// (0,1), then (1,2) with 600 carried, then (2,4) from addLastSplit.
		for (int i = 0; pageContentLengths != null && i < pageContentLengths.size(); i++) {
			Number contentLengthNum = (Number)pageContentLengths.get(i);
			long contentLength = contentLengthNum.longValue();
			currOutputSize += (contentLength);
			if (currOutputSize > outputSize) {
				int end = (i > start) ? i : i+1;
				PointData parts = new PointData(start, end);
				docList.put(createFileString(docCount, webDoc), parts);
				currOutputSize = (end == i) ? contentLength : 0;
				start = end;
				docCount++;
			}
		}
		//make sure we accounted for all the pages in this last block
		addLastSplit(docCount, docList,webDoc);
		return docList;
	}

	/**
	 * The path is the trimmed directory with one trailing '/' or '\' dropped, then File.separator,
	 * the prefix, splitCount+1 and ".pdf". For example, "out/" with no NAME_PREFIX and splitCount
	 * 0 gives out/split_1.pdf where the separator is '/'.
	 */
	protected String createFileString(int splitCount, WebDoc webDoc) {
		String outputDir = webDoc.getStringAttribute("OUTPUT_DIRECTORY");
		outputDir = (outputDir != null) ? (outputDir.trim()) : outputDir;
		char lastChar = ' ';
		if (outputDir == null || outputDir.length() <= 0) {
			lastChar = ' ';
		} else {
			lastChar = outputDir.charAt(outputDir.length()-1);
		}
		boolean isLastCharFileSepeartor = (lastChar == '/' || lastChar == '\\');
		if (isLastCharFileSepeartor) {
			outputDir = outputDir.substring(0, outputDir.length()-1);
		}
		String prefix = webDoc.getStringAttribute("NAME_PREFIX");
		prefix = (prefix == null) ? "split_" : prefix;
		StringBuffer sb = new StringBuffer();
		sb.append(outputDir);
		sb.append(File.separator);
		sb.append(prefix);
		sb.append((splitCount+1));
		sb.append(".pdf");
		return sb.toString();
	}
	
	
	/**
	 * Each range is logged as 1-based inclusive pages, so (4,8) prints as [5 - 8] [4 pages].
	 */
	public void afterSplit(SplitEvent splitEvent) {
		WebDoc webDoc = splitEvent.getDocAttributes();
		int pageCount = webDoc.getPrimitiveIntegerAttribute("PAGE_COUNT");
		Object doc = webDoc.getAttribute("DOCUMENT");
		Object jobStatus = "Successful";
		AtDebug.debug("JOB_STATUS: " + jobStatus);
		AtDebug.debug("Input Document\n" + doc + " [" + pageCount + " pages]");
		AtDebug.debug("Splitted documents \n--------------------------------");
		OrderedMap docList = (OrderedMap)webDoc.getAttribute("SPLIT_DOC_LIST");
		for (int i = 0; docList != null && i < docList.size(); i++) {
			Object file = docList.getKey(i);
			PointData parts = (PointData)docList.getValue(i);
			int start = (int)parts.getX();
			int end = (int)parts.getY();
			AtDebug.debug(file + " [" + ((start+1) + " - " + end) + "] [" + (end-start) + " pages]");
		}
		AtDebug.debug("--------------------------------");
	}
	
}
