/*
 * Declares a handler that can be started, stopped, and asked to build a RenderResult from a map
 * and an object resolver.
 */
package com.selnorio.pdfprint.action;

import com.selnorio.pdfprint.parser.PdfObjectResolver;
import com.selnorio.pdfprint.table.RenderResult;

import java.util.Map;

public interface ActionHandler {

	public void start();
	public void stop();
	public RenderResult build(Map hash, PdfObjectResolver resolver);

	
}
