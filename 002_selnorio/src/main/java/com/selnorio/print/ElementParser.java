package com.selnorio.print;

import java.io.Serializable;

/**
 * Supplies the elements of a component as a two-dimensional array
 * <code>ElementDescriptor[][]</code>.
 */
interface ElementParser extends Serializable{
	/**
	 * Returns the elements as an array of arrays; Java lets the inner arrays differ in length.
	 */
	ElementDescriptor[][] getElements();
}
