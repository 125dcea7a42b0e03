package com.selnorio.pdfprint.fonts.reader;

/**
 * simple class for storing two int values
 */
public class IntPair {
	
	/**
	 * These are public mutable fields. There is no equals or hashCode, so instances compare by
	 * identity.
	 */
	public int first, second;
	
	public IntPair(int a, int b){
		this.first = a;
		this.second = b;
	}

}
