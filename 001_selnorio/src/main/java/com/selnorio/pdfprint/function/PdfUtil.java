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
	        // "<</Count 3/Kids [4 0 R]>>" gives /Count=3 and /Kids=[4 0 R]. A name used as a value
	        // becomes its own key, and the key before it gets an empty value.
	        StringTokenizer entryToken=new StringTokenizer(entryContents,"/");
	        while(entryToken.hasMoreTokens()){
	            String key=entryToken.nextToken();

	            int startIndex=key.indexOf(" ");
	            try {
	                // A token with no space makes substring throw; the catch skips it. A repeated
	                // key keeps the later value.
	                dictionary.put("/"+key.substring(0, startIndex),key.substring(startIndex+1));
	            } catch (Throwable e) {
	            }
	        }
	        return dictionary;
	    }
	
	   public static final DefaultMutableTreeNode documentToTree(Document pdfData) {

	        new PrintableAreaCalculator();
	        return PrintableAreaCalculator.documentToTree(pdfData);

	    }
	
public static final Rectangle2D.Double mediaBoxToRect(AtPdfMediaBox pdfData) {

        new PrintableAreaCalculator();
        return PrintableAreaCalculator.mediaBoxToRect(pdfData);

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
	public static final String substitute(String input_buff, String extra_text) {
		new PrintableAreaCalculator();
		return PrintableAreaCalculator.substitute(input_buff, extra_text);
	}
	public static final int lengthOf(String val) {
		new PrintableAreaCalculator();
		return PrintableAreaCalculator.lengthOf(val);
	}
	public static final String decodeText(String in){
		new PrintableAreaCalculator();
		return PrintableAreaCalculator.decodeText(in);
	}
	public static final String formatIndexed(String template, int item) {
		new PrintableAreaCalculator();
		return PrintableAreaCalculator.formatIndexed(template, item);
	}
	public static final String formatNumbers(String template, int item1,
			int item2, int item3, int item4, int item5) {
		new PrintableAreaCalculator();
		return PrintableAreaCalculator.formatNumbers(template, item1, item2,
				item3, item4, item5);
	}
	public static final String canonicalize(String arg) {
		new PrintableAreaCalculator();
		return PrintableAreaCalculator.canonicalize(arg);
	}

	public static final String unescapeName(String cmd) {
		new PrintableAreaCalculator();
		return PrintableAreaCalculator.unescapeName(cmd);
	}
	
	public static final String escapeText(String text) {
		new PrintableAreaCalculator();
		return PrintableAreaCalculator.escapeText(text);
	}
	public  static StringBuffer quoteText(String input_text, boolean utf8_text) {
		new PrintableAreaCalculator();
		return PrintableAreaCalculator.quoteText(input_text, utf8_text);
	}
	public static final String normalizeSpaces(String buff) {
		new PrintableAreaCalculator();
		return PrintableAreaCalculator.normalizeSpaces(buff);
	}
	public static final StringBuffer compactBuffer(StringBuffer buff) {
		new PrintableAreaCalculator();
		return PrintableAreaCalculator.compactBuffer(buff);
	}
	
	public static final String decodeEscapes(String input_buff) {
		new PrintableAreaCalculator();
		return PrintableAreaCalculator.decodeEscapes(input_buff);
	}
	public static final String trimWhitespace(String arg) {
		new PrintableAreaCalculator();
		return PrintableAreaCalculator.trimWhitespace(arg);
	}
	
	public static final String reverseString(String arg) {
		new PrintableAreaCalculator();
		return PrintableAreaCalculator.reverseString(arg);
	}

	public static final StringBuffer trimBuffer(StringBuffer buff) {
		new PrintableAreaCalculator();
		return PrintableAreaCalculator.trimBuffer(buff);
	}
	public static final String quoteOptional(String buff, boolean utf8) {
		new PrintableAreaCalculator();
		return PrintableAreaCalculator.quoteOptional(buff, utf8);
	}

	public static final String unwrapParens(String arg) {
		new PrintableAreaCalculator();
		return PrintableAreaCalculator.unwrapParens(arg);
	}
	public static final float[][] multiplyMatrices(float[][] m1, float[][] m2) {
		new PrintableAreaCalculator();
		return PrintableAreaCalculator.multiplyMatrices(m1, m2);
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
		return PrintableAreaCalculator.matricesEqual(matrix1, matrix2);
	}
	public static final int[] buildPathTypes(int[] beziers, float[] points1,
			float[] points2, int[] command) throws CloneNotSupportedException {
		new PrintableAreaCalculator();
		return PrintableAreaCalculator.buildPathTypes(beziers, points1, points2,
				command);
	}
	public static final int[] concatInts(int[] m1, int[] m2) {
		new PrintableAreaCalculator();
		return PrintableAreaCalculator.concatInts(m1, m2);
	}
	public static final int[] mergeIntArrays(int[] m1, int[] m2, int[] term_value) {
		new PrintableAreaCalculator();
		return PrintableAreaCalculator.mergeIntArrays(m1, m2, term_value);
	}
	public static final String[] remapSegments(int[] line_options,
			int primary_offset, int[] pathtypes, int[] x, int[] y,
			String[] partlist) throws CloneNotSupportedException {
		new PrintableAreaCalculator();
		return PrintableAreaCalculator.remapSegments(line_options, primary_offset,
				pathtypes, x, y, partlist);
	}
	public static final int[] mergeIntArrays4(int[] m1, int[] m2, int[] m3,
			int[] m4) throws CloneNotSupportedException {
		new PrintableAreaCalculator();
		return PrintableAreaCalculator.mergeIntArrays4(m1, m2, m3, m4);
	}
}
