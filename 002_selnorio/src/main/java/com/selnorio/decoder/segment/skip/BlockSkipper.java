/*
 * Skips a segment's data by reading and throwing away one byte from the decoder for each unit of
 * the header's row() count.
 */
package com.selnorio.decoder.segment.skip;

import com.selnorio.decoder.DecoderException;
import com.selnorio.decoder.segment.Segment;
import com.selnorio.decoder.stream.StreamDecoder;

import java.io.IOException;

/**
 * 数据流跳过
 */
public class BlockSkipper extends Segment {
    public BlockSkipper(StreamDecoder bitStream) {
        super(bitStream);
    }

    /**
     * The count is read from getHeader().row() again on each pass of the loop.
     */
    public void skip() throws IOException, DecoderException {
        for (int i = 0; i < getHeader().row(); i++) {
            decoder.readByte();
        }
    }
}
