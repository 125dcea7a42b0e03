/*
 * Maps PDF content-stream operator names to one-letter categories: "i" for inline image, "t" for
 * text, "g" for graphics state and markup, "s" for path construction and painting. One shared
 * instance is built lazily and its map is filled once in the constructor.
 */
package com.selnorio.pdfprint.common;

import java.util.Hashtable;
import java.util.Map;

/**
 * PdfCommands defines what operator names map to which operator
 * category.
 */
public class PdfCommands {

	private Map operatorCategories = new Hashtable();
	private static PdfCommands instance;

	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public synchronized static PdfCommands getInstance() {
		if (instance == null) {
			instance = new PdfCommands();
		}
		return instance;
	}

	private PdfCommands() {

		String[] graphicsOperators = { "BT", "ET", "Do", "w", "j", "J", "M", "ri", "i", "gs", "q", "Q", "cm", "d0", "d1", "cs", "CS", "sc", "scn", "SC", "SCN", "g", "G", "rg", "RG", "k", "K", "sh",
				"BMC", "BDC", "EMC", "MP", "DP", "BX", "EX" };
		String[] inlineOperators = { "BI", "ID" };
		String[] textOperators = { "Tc", "Tw", "Tz", "TL", "Tf", "Tr", "Ts", "Td", "TD", "Tm", "T*", "Tj", "TJ", "\'", "\"" };
		String[] shapeOperators = { "m", "l", "c", "d", "v", "y", "h", "re", "S", "s", "f", "F", "f*", "B", "B*", "b", "b*", "n", "W", "W*" };

		// Each name goes in under one key; if a name were listed twice, the later loop's category
		// would replace the earlier one.
		for (int i = 0; i < inlineOperators.length; i++) { // inline image
															// operator
			operatorCategories.put(inlineOperators[i], "i");
		}
		for (int i = 0; i < textOperators.length; i++) { // text operator
			operatorCategories.put(textOperators[i], "t");
		}
		for (int i = 0; i < graphicsOperators.length; i++) { // graphics
																// operator
			operatorCategories.put(graphicsOperators[i], "g");
		}
		for (int i = 0; i < shapeOperators.length; i++) { // shape operator
			operatorCategories.put(shapeOperators[i], "s");
		}
	}

	/**
	 * Returns the map itself, so every caller shares the same entries.
	 */
	public Map getCommands() {

		return operatorCategories;
	}

}
