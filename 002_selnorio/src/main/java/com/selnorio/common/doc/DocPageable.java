package com.selnorio.common.doc;

import java.awt.print.Book;

/** The pages of a loaded document, each with the page format it prints on. */
public class DocPageable extends Book {
}
