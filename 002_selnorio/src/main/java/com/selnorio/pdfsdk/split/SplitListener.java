/*
 * Callbacks that PdfSplit invokes before and after writing the split files.
 */
package com.selnorio.pdfsdk.split;

import java.io.Serializable;

public interface SplitListener extends Serializable {
	public void beforeSplit(final SplitEvent splitEvent);
	public void afterSplit(final SplitEvent splitEvent);
}
