package com.selnorio.pdfprint.function;

import com.selnorio.common.utils.AtDebug;
import com.selnorio.pdfprint.common.AtPdfMediaBox;

import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.Document;

/**
 * Most methods here construct a PrintableAreaCalculator that is discarded, then call its static
 * method with the same arguments.
 */
public class PdfUtil{

	/**
	 * Utility method to convert a boolean array to a pretty-printed string.
	 * 
	 * @param vals
	 *            Input array of boolean values
	 * @return Returns a content string.
	 */
	public static String booleanArrayToString(boolean[] vals) {
		String result = null;

		if (vals != null) {
			StringBuffer buff = new StringBuffer();

			for (int a = 0; a < vals.length; a++) {
				if (a > 0) {
					buff.append(", ");
				}

				buff.append(a);
				buff.append("=");
				buff.append(vals[a]);
			}

			result = buff.toString();
		}

		return result;
	}
	/**
	 * Null elements are appended as "null".
	 */
	public static final String joinStrings(String[] args) {

		String result = null;

		if (args != null) {
			int count = args.length;
			StringBuffer str = new StringBuffer();

			for (int a = 0; a < count; a++) {
				if (a > 0) {
					str.append(", ");
				}
				str.append(args[a]);
			}

			result = str.toString();
		}

		return result;
	}
	/**
	 * Removes only one slash, so "//a" becomes "/a".
	 */
	public static final String stripLeadingSlash(String arg) {
		String result = arg;

		if (arg != null) {
			if ((arg.length() > 0) && (arg.charAt(0) == '/')) {
				result = arg.substring(1);
			}
		}

		return result;
	}
	 /**
	  * Reads between the first "<<" and the first ">>", so a nested dictionary is cut at its inner
	  * end. A missing ">>" makes substring throw.
	  */
	 public static Map parseDictionary(String entry)  {
	        Map dictionary=new Hashtable();

	        int start=entry.indexOf("<<") + 2;
	        int end=entry.indexOf(">>");

	        String entryContents=entry.substring(start,end).trim();

	        // Each "/"-separated token splits at its first space into key and value. Example:
	        // "<</Count 3/Kids [4 0 R]>>" gives Count=3 and Kids=[4 0 R], keys without the slash as
	        // the object reader gives them, values trimmed. A name used as a value
	        // becomes its own key, and the key before it gets an empty value.
	        StringTokenizer entryToken=new StringTokenizer(entryContents,"/");
	        while(entryToken.hasMoreTokens()){
	            String key=entryToken.nextToken();

	            int startIndex=key.indexOf(" ");
	            try {
	                // A token with no space makes substring throw; the catch skips it. A repeated
	                // key keeps the later value.
	                dictionary.put(key.substring(0, startIndex),key.substring(startIndex+1).trim());
	            } catch (Throwable e) {
	            }
	        }
	        return dictionary;
	    }
	
	   public static final DefaultMutableTreeNode toBookmarkTree(Document pdfData) {

	        new PrintableAreaCalculator();
	        return PrintableAreaCalculator.buildTocTree(pdfData);

	    }
	
public static final Rectangle2D.Double getPrintableArea(AtPdfMediaBox pdfData) {

        new PrintableAreaCalculator();
        return PrintableAreaCalculator.effectiveCropBox(pdfData);

    }

/**
	 * Utility method to parse an int String to an integer, but if there is a
	 * decimal point then ignore digits after the decimal point.
	 * 
	 * @param val
	 *            Input String to be parsed.
	 * 
	 * @return Returns the parsed value.
	 */
	public static final int parseIntPrefix(String val) {
		int result = 0;

		int ind = val.indexOf(".");

		if (ind > 0) {
			val = val.substring(0, ind);
		}

		// Now parse integer prefix.
		if (val.length() > 0) {
			try {
				result = Integer.parseInt(val);
			} catch (Exception e) {

				AtDebug.debug(e);
			}
		}

		return result;
	}

	
	public static final String normalizeSpaces(String buff) {
		new PrintableAreaCalculator();
		return PrintableAreaCalculator.collapseSpaces(buff);
	}
	
	

	public static final StringBuffer trimBuffer(StringBuffer buff) {
		new PrintableAreaCalculator();
		return PrintableAreaCalculator.trimSpaces(buff);
	}

	public static final float[][] multiply(float[][] m1, float[][] m2) {
		new PrintableAreaCalculator();
		return PrintableAreaCalculator.multiplyMatrix3(m1, m2);
	}
	/**
	 * Reads and logs rows 0 to 2, so the matrix must be at least 3x3.
	 */
	public static final void debugMatrix(float[][] matrix) {

		for (int row = 0; row < 3; row++) {
			AtDebug.debug(row + "((" + matrix[row][0] + " , " + matrix[row][1]
					+ " , " + matrix[row][2] + " ))");
		}
	}
	public static final boolean matricesEqual(float[][] matrix1,
			float[][] matrix2) {
		new PrintableAreaCalculator();
		return PrintableAreaCalculator.matrixEquals(matrix1, matrix2);
	}
	public static final String stripArray(String arg) { return PrintableAreaCalculator.stripBrackets(arg); }
	public static final String trimArray(String arg) { return PrintableAreaCalculator.stripBrackets(arg); }
	public static final String stripBrackets(String arg) { return PrintableAreaCalculator.stripBrackets(arg); }
	public static final String removeSpaces(String arg) { return PrintableAreaCalculator.removeSpaces(arg); }
	public static final int fontOffset(String fontTag) { return PrintableAreaCalculator.parseFontSize(fontTag); }
}
