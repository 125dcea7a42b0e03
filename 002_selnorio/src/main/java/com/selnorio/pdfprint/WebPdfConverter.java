package com.selnorio.pdfprint;

import com.selnorio.common.conversion.DocConverter;
import com.selnorio.common.web.WebInterface;

/**
 * <code>WebPdfConverter</code> is a <code>DocConverter</code> without a conversion target.
 */

public class WebPdfConverter extends DocConverter {

	/**
	 * This converter has no target; callers receive null.
	 */
	public WebInterface createTarget() {
		return null;
	}
}
