package com.selnorio.common.object;

/** Gives the password that opens a document. */
public interface PasswordProvider {

    /**
     * DefaultPasswordProvider gives back the one it was built with.
     */
    String getPassword();
}
