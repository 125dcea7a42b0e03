/*
 * Exception for PDF output errors that keeps its own message field; getMessage returns only that
 * field, so the no-argument and Throwable constructors leave the message null.
 */
package com.selnorio.pdfprint.exception;

import com.selnorio.common.exception.AtException;

/**
 * pdf 출력에 대한 공통 에러 클래스
 */
public class AtPdfException extends AtException {
    protected String error_message = null;

    public AtPdfException(){

    }

    public AtPdfException(Throwable e) {
        super(e);
    }

    public AtPdfException(String error_message){
        this.error_message = error_message;
    }

    /**
     * 에러 메세지를 돌려준다.
     */
    public String getMessage() {
        return error_message;
    }

}
