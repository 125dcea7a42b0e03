package com.selnorio.common.utils;

/** No decoder is part of the build: the data comes back as it is. */
public class Base64 {

    /**
     * The same array comes back, not a copy.
     */
    public static byte[] decode(byte[] data) {
        return data;
    }
}
