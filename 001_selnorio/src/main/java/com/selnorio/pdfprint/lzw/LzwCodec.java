/*
 * Compresses or expands data with variable-width LZW codes, one direction per instance: the
 * InputStream constructor makes a decoder driven by read, and the OutputStream constructor makes
 * an encoder driven by write. Both directions share one dictionary in which every string is a
 * chain of entries linked back through prefix codes to a root byte, and a bit buffer that packs
 * codes most significant bit first. Codes start at 9 bits and widen to at most 12 as the table
 * fills. A clear code restarts the table and an end code stops decoding. An encoder must be
 * finished with write(-1) so its last code, the end code and any partial byte are written.
 */
package com.selnorio.pdfprint.lzw;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LzwCodec {
    private static final int TABLE_SIZE = 4096;
    private static final int INITIAL_CODE_BITS = 9;
    private static final int MAX_CODE_BITS = 12;
    /**
     * Index from (prefix code, last byte) to dictionary code, used by the encoder; zero marks an
     * empty slot, which works because only codes from 258 up are stored.
     */
    private static final int HASH_SIZE = 8191;
    private boolean decoding;
    private ByteSource input;
    private OutputStream output;
    private long bytesOut;
    private int earlyChange;
    private int initialCodeSize;
    private int codeBits;
    private int clearCode;
    private int endCode;
    private int nextCode;
    private int prevCode;
    /**
     * -1 when no decoded string is waiting, endCode once decoding has stopped, otherwise the code
     * whose string did not fit the caller's buffer and is being copied out in parts.
     */
    private int pendingCode;
    private int pendingLength;
    private int bitCount;
    private int codeMask;
    /**
     * Value of nextCode at which codes widen: the current code space minus earlyChange.
     */
    private int codeLimit;
    /**
     * Unconsumed bits sit in the low bitCount bits; older bits shift off the top, and each code is
     * masked with codeMask once taken.
     */
    private int bitBuffer;
    // entry layout: prefix code in bits 20-31, string length in bits 8-19, last byte in bits 0-7
    private int[] dictionary;
    private short[] hashTable;

    /**
     * The stream must be a ByteSource or the cast throws ClassCastException; its three-, two- and
     * one-byte reads fill the bit buffer.
     */
    public LzwCodec(InputStream  i) {
        this(true);
        this.input = (ByteSource)i;
    }

    public LzwCodec(OutputStream  o) {
        this(false);
        this.output = o;
    }

    /**
     * Starts from 8-bit roots: 9-bit codes, clear code 256, end code 257, first free code 258, and
     * with earlyChange 1 the first widening at nextCode 511.
     */
    private LzwCodec(boolean decoding) {
        this.decoding = decoding;
        this.earlyChange = 1;
        this.bitCount = 0;
        this.bitBuffer = 0;
        this.dictionary = new int[TABLE_SIZE + 1];
        this.hashTable = new short[HASH_SIZE + 1];
        this.resetTable(8);
    }

    /**
     * Stores prevCode extended by byte extra; adding 256 to the copied length field makes the
     * length one more than the prefix's. The decoder counts the new code before testing codeLimit
     * and the encoder after. Example when decoding with earlyChange 1: storing entry 510 makes
     * nextCode 511, equal to codeLimit, so codes become 10 bits and the next limit is 1023.
     */
    private void addEntry(int extra) {
        this.dictionary[this.nextCode] = (this.prevCode << 20) + (this.dictionary[this.prevCode] & 1048320) + 256 + extra;
        if(this.decoding)
            nextCode++;

        if(this.nextCode == this.codeLimit) {
            if(++codeBits > MAX_CODE_BITS) {
                codeBits = MAX_CODE_BITS;
            }
            codeMask = (1 << codeBits) - 1;
            codeLimit = (codeMask + 1) - earlyChange;
        }
        if(!this.decoding)
            nextCode++;

    }

    private void resetTable(int minCodeBits) {
        this.initialCodeSize = minCodeBits;
        this.codeBits = this.initialCodeSize + 1;
        this.codeMask = (1 << this.codeBits) - 1;
        this.codeLimit = this.codeMask + 1 - this.earlyChange;
        this.clearCode = 1 << this.initialCodeSize;
        this.endCode = this.clearCode + 1;
        this.nextCode = this.clearCode + 2;
        this.prevCode = -1;
        this.pendingCode = -1;
        // For i below 256 a root entry holds prefix 4095, the chain end the decoder walks to,
        // length 1 and byte i.
        for(int i = 0; i < this.nextCode; ++i) {
            this.dictionary[i] = 0xfff00100 + i;
        }
        // Zeroes 32 slots, then each copy doubles the zeroed run until all 8192 slots are empty.
        for(int i = 0; i < 32; ++i) {
            this.hashTable[i] = 0;
        }
        System.arraycopy(this.hashTable, 0, this.hashTable, 32, 32);
        System.arraycopy(this.hashTable, 0, this.hashTable, 64, 64);
        System.arraycopy(this.hashTable, 0, this.hashTable, 128, 128);
        System.arraycopy(this.hashTable, 0, this.hashTable, 256, 256);
        System.arraycopy(this.hashTable, 0, this.hashTable, 512, 512);
        System.arraycopy(this.hashTable, 0, this.hashTable, 1024, 1024);
        System.arraycopy(this.hashTable, 0, this.hashTable, 2048, 2048);
        System.arraycopy(this.hashTable, 0, this.hashTable, 4096, 4096);
    }

    /**
     * Writes the pending prevCode and counts an entry for it as write does for other codes, so the
     * end code that follows uses the width after that count; leftover bits are then left-aligned
     * into one last byte, zero below.
     */
    private void flush() throws IOException {
        if(this.prevCode != -1) {
            this.bitBuffer = (this.bitBuffer << this.codeBits) + this.prevCode;
            // Takes whole bytes off the top of the buffered bits, leaving fewer than 8.
            for(this.bitCount += this.codeBits; this.bitCount >= 8; this.bytesOut++) {
                this.bitCount -= 8;
                this.output.write((byte)(this.bitBuffer >> this.bitCount));
            }
            this.addEntry(0);
        }
        this.bitBuffer = (this.bitBuffer << this.codeBits) + this.endCode;
        for(this.bitCount += this.codeBits; this.bitCount >= 8; ++this.bytesOut) {
            this.bitCount -= 8;
            this.output.write((byte)(this.bitBuffer >> this.bitCount));
        }
        if(this.bitCount != 0) {
            this.output.write((byte)(this.bitBuffer << 8 - this.bitCount));
            this.bytesOut++;
        }
    }

    /**
     * Finds the code for prevCode followed by byte c. Probing starts at c*32 and steps by
     * prevCode+1 modulo 8191; for c=65 and prevCode=66 the first slot is 2080+67=2147. An empty
     * slot ends the search, is claimed for nextCode, the entry write adds next, and -1 is
     * returned.
     */
    private int findEntry(int c) {

        int h = c << 5;

        do {

            h += (this.prevCode + 1);
            while(h >= HASH_SIZE)

            {
                h -= HASH_SIZE;
            }
            int code = this.hashTable[h];

            if(code == 0) {

                this.hashTable[h] = (short)this.nextCode;
                return -1;
            }

            int defined = this.dictionary[code];

            // A slot matches only when both last byte and prefix agree; otherwise probing goes on.
            if((defined & 255) == c &&(defined >>> 20) == this.prevCode) {

                return code;
            }
        } while(true);
    }

    /**
     * Fills up to needed bytes from offset and returns the count, 0 once an end code, exhausted
     * input or an impossible code has been met.
     */
    protected int read(byte[] buffer, int offset, int needed) {
        int numWritten = 0;

        do {

            if(needed <= 0) {
                break;
            }
            if(this.pendingCode < 0) {
                while(this.bitCount < this.codeBits) {
                    int i = -1;
                    // Three bytes are taken only while at most 8 bits are buffered, so no more
                    // than 32 bits are live; otherwise two bytes, then one.
                    if(this.bitCount <= 8 &&(i = this.input.readThreeBytes()) >= 0) {
                        this.bitBuffer = (this.bitBuffer << 24) + i;
                        this.bitCount += 24;
                        continue;
                    }
                    int b = -1;
                    if((b = this.input.readTwoBytes()) >= 0) {
                        this.bitBuffer = (this.bitBuffer << 16) + b;
                        this.bitCount += 16;
                        continue;
                    }
                    b = this.input.readOneByte();
                    if(b >= 0) {
                        this.bitBuffer = (this.bitBuffer << 8) + b;
                        this.bitCount += 8;
                        continue;
                    }
                    // Exhausted input is treated as an end code.
                    this.bitBuffer = this.endCode;
                    this.bitCount = this.codeBits;
                    break;
                }
                this.bitCount -= this.codeBits;
                int code = (this.bitBuffer >> this.bitCount) & this.codeMask;
                if(code == this.endCode) {
                    this.pendingCode = this.endCode;
                    break;

                }
                if(code == this.clearCode) {
                    this.resetTable(this.initialCodeSize);
                    continue;
                }

                int ptr;
                int symLength;

                // A code equal to nextCode is the entry about to be defined: the previous string
                // plus its own first byte. Higher codes cannot occur and stop decoding.
                if(code < this.nextCode) {
                    ptr = code;
                }
                else {
                    if(code > this.nextCode) {
                        this.pendingCode = this.endCode;
                        break;
                    }
                    ptr = this.prevCode;
                }

                // The new entry is the previous string plus the first byte of the current one,
                // found by walking ptr's chain to its root. Nothing is added right after a reset,
                // when prevCode is -1, or once all 4096 codes exist.
                if(this.nextCode < TABLE_SIZE && this.prevCode >= 0) {
                    int entry = this.dictionary[ptr];
                    int defined = entry >>> 20;

                    while(defined != TABLE_SIZE - 1) {
                        entry = this.dictionary[defined];
                        defined = entry >>> 20;
                    }

                    this.addEntry(entry & 255);
                }

                symLength = this.dictionary[code] >> 8 & 4095;

                // Strings are linked from their last byte back, so bytes are written from
                // offset+length downward.
                if(symLength <= needed) {
                    ptr = code;
                    this.prevCode = code;
                    needed -= symLength;
                    numWritten += symLength;
                    this.pendingCode = -1;
                    offset += symLength;
                    int pos = offset;

                    int sym = this.dictionary[ptr];
                    while(--symLength > 0) {
                        buffer[--pos] = (byte)sym;
                        sym = this.dictionary[sym >>> 20];
                    }
                    buffer[--pos] = (byte)sym;
                }
                else {

                    this.prevCode = code;
                    this.pendingCode = code;
                    this.pendingLength = symLength;
                }
            }
            else if(this.pendingCode == this.endCode) {
                break;
            }

            // pendingLength counts bytes still to copy, so walking back that many links from the
            // last byte reaches the end of this part. Example: length 5 with needed 2 skips 3
            // links and writes bytes 1 and 0; a later call writes bytes 4, 3 and 2.
            if(this.pendingCode >= 0) {
                int writeLength = this.pendingLength;

                if(writeLength > needed) {
                    writeLength = needed;
                }

                this.pendingLength -= writeLength;
                needed -= writeLength;
                numWritten += writeLength;

                int sym = this.dictionary[this.pendingCode];

                int remaining = this.pendingLength;
                while(remaining-- > 0) {
                    sym = this.dictionary[sym >>> 20];
                }

                offset += writeLength;
                int pos = offset;

                while(--writeLength > 0) {
                    buffer[--pos] = (byte)sym;
                    sym = this.dictionary[sym >>> 20];
                }
                buffer[--pos] = (byte)sym;

                if(this.pendingLength == 0) {
                    this.pendingCode = -1;
                }
            }
        } while(true);


        return numWritten;
    }

    protected long getBytesOut() {
        return this.bytesOut;
    }

    /**
     * Takes one byte per call, -1 to finish. prevCode is the code of the longest match so far;
     * when that match plus c has no entry, the code is written and c starts the next match.
     */
    protected void write(int c) throws IOException {

        if(c == -1) {
            this.flush();
        }
        else if(this.prevCode == -1) {
            this.prevCode = c;
        }
        else {
            int found = this.findEntry(c);

            if(found == -1) {
                this.bitBuffer = (this.bitBuffer << this.codeBits) + this.prevCode;

                for(this.bitCount += this.codeBits; this.bitCount >= 8; this.bytesOut++) {
                    this.bitCount -= 8;
                    this.output.write((byte)(this.bitBuffer >> this.bitCount));
                }

                // From nextCode 4093 no entry is added; a clear code is written at the current
                // width and the table restarts at 9 bits.
                if(this.nextCode < 4093) {
                    this.addEntry(c);
                }
                else {
                    this.bitBuffer = (this.bitBuffer << this.codeBits) + this.clearCode;

                    for(this.bitCount += this.codeBits; this.bitCount >= 8; this.bytesOut++) {
                        this.bitCount -= 8;
                        this.output.write((byte)(this.bitBuffer >> this.bitCount));
                    }

                    this.resetTable(this.initialCodeSize);
                }

                this.prevCode = c;
            }
            else {
                this.prevCode = found;
            }
        }
    }

    /**
     * This value is read at width changes and resets, and the current width limit is updated
     * here as well.
     */
    protected void setEarlyChange(int earlyChange) {
        // Recomputes codeLimit with the current codeMask; resetTable reads earlyChange too. With 0
        // instead of 1, 9-bit codes last until nextCode reaches 512.
        this.earlyChange = earlyChange;
        this.codeLimit = this.codeMask + 1 - this.earlyChange;
    }
}
