package com.selnorio.pdfprint;

import com.selnorio.common.exception.AtException;

/**
 *
 * PDF 模块的通用异常. */
public class AtPdfException extends AtException {

    /**
     * 构造函数.
     */
    public AtPdfException() {
        super();
    }

    /**
     * 构造函数.
     *
     * @param cause 原因
     */
    public AtPdfException(Throwable cause) {
        super(cause);
    }

    /**
     * 构造函数.
     *
     * @param strMsg 主要信息
     */
    public AtPdfException(String strMsg) {
        super(strMsg);
    }

    /**
     * @return 主要信息
     */
    @Override
    public String getMessage() {
        // Returns the superclass message unchanged.
        return super.getMessage();
    }
}
