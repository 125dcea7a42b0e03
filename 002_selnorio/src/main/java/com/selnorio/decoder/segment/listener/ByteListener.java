package com.selnorio.decoder.segment.listener;

/**
 * Told of the bytes a BitReader reads, one at a time or as an array.
 */
public interface ByteListener {

    void onByte(short value);

    void onBytes(short[] values);
}
