package com.selnorio.common;

/** Thrown by a viewer action listener to veto the user's action. */
public class AtUserActionVetoException extends Exception {

    public AtUserActionVetoException(String message) {
        super(message);
    }
}
