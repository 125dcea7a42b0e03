package com.selnorio.print;

/**
 * A page level element marking the end of a page
 *
 */
public class AtPageBreak extends AtElement {

}
