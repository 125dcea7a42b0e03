/*
 * Serializable holder that carries the split WebDoc from PdfSplit to a SplitListener.
 */
package com.selnorio.pdfsdk.split;

import com.selnorio.common.web.WebDoc;

import java.io.Serializable;

public class SplitEvent implements Serializable {
	private WebDoc docAttributes;
	
	public SplitEvent() {
		
	}
	
	public SplitEvent(WebDoc docAttributes) {
		this.docAttributes = docAttributes;
	}
	
	public void setDocAttributes(WebDoc docAttributes) {
		this.docAttributes = docAttributes;
	}
	
	public WebDoc getDocAttributes() {
		return docAttributes;
	}
	
}
