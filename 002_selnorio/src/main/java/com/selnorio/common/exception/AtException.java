/*
 * A checked exception built with no argument, a message, or a cause.
 */
package com.selnorio.common.exception;

/** The product's checked exception. */
public class AtException extends Exception {

    public AtException() {
    }

    public AtException(String message) {
        super(message);
    }

    public AtException(Throwable cause) {
        super(cause);
    }
}
