/*
 * A page view built on AbstractPageView. setPage stores the page number, sets dirty to 1 and
 * reloads immediately.
 */
package com.selnorio.pdfprint.view;

import com.selnorio.pdfprint.common.AtPdfReader;

public class DefaultPageView extends AbstractPageView implements PageView{
    public DefaultPageView(AtPdfReader reader) {
        super(reader);
    }

    public void setPage(int pageNo) {
        page=pageNo;
        dirty=1;
        reload(true);
    }
    
}
