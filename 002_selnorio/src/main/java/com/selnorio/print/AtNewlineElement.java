package com.selnorio.print;

/**
 * A new-line character.
 *
 */
public class AtNewlineElement extends AtElement {

}
