package com.selnorio.print;

/**
 * A page line may contain more than one element such as drawings, text, images etc. This class wraps the content
 * of one page line.
 *
 */
public class AtLineContent extends AtElement {
    /**
     * Content which will be rendered as this page line
     */
    protected AtElement value;

    /**
     * @param comp  Content which will be rendered as this page line
     * @param align Alignment of the line
     */
    public AtLineContent(AtElement comp, int align) {
        this.value = comp;
        // Sets the alignment on both the wrapped element and this wrapper, so they stay in
        // agreement. A null comp throws here.
        comp.setAlignment(align);
        super.setAlignment(align);
    }

    /**
     * @return Content wrapped by this page-line
     */
    public AtElement getValue() {
        return value;
    }
}
