package com.selnorio.exceptions;

import com.selnorio.common.exception.AtException;

/** Signed data could not be read or was changed. */
public class AtDataModifiedException extends AtException {

    public AtDataModifiedException(String message) {
        super(message);
    }

    /**
     * Wraps the failure that kept the data from being read.
     */
    public AtDataModifiedException(Exception cause) {
        super(cause);
    }
}
