package com.selnorio.exceptions;

import com.selnorio.common.exception.AtException;

/** A licence or security check failed. */
public class AtSecurityException extends AtException {

    /**
     * Carries only a message, no cause.
     */
    public AtSecurityException(String message) {
        super(message);
    }
}
