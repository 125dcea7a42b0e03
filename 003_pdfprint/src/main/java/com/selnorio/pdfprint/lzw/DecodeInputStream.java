package com.selnorio.pdfprint.lzw;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;

//Decoder output goes to this stream
public abstract class DecodeInputStream extends FilterInputStream {

    /**
     * True only when avoidInOverrun is set and the source supports mark. fillInput then marks
     * before every read, so drain can rewind the source.
     */
    protected boolean sourceMarkable; // Mark supported by source

    // These members manage input data from the source stream and
    // make it available as a byte array.
    protected byte[] buffer;          // Buffer-fill is obtained here
    /**
     * Rule: bufferStart <= bufferEnd, and the two being equal means the input buffer is empty.
     */
    protected int bufferEnd;          //  Valid data goes to bufferEnd
    protected int bufferStart;        //  The next byte is at bufferStart
    
    // These define the decoded output byte array for the client.
    protected byte[] data; // Data for decoded output
    /**
     * Rule: readPos <= validEnd <= data.length.
     */
    protected int validEnd;   // Validly filled; offsets up to end may be valid
    protected int readPos;    // Next location to read BYTE
    protected int lookahead;  // Keep 'lookahead' number of bytes after current point

    // Mark state for reset()
    protected int  markPos    = -1; // Don't support reset() by default
    protected int  markLimit  =  0; //  point at which marked data invalidated
    // Drain on close and leave a markable source just past the consumed data
    protected boolean avoidInOverrun = false;
    protected boolean closeSource = true;


    // First error met while reading the source
    protected IOException error = null;

    protected Map params = null;

    protected boolean eof = false;


    /**
     * Constructor with default buffer sizes and no hints.
     *
     * @param inputStream the wrapped input stream
     */
    public DecodeInputStream (InputStream inputStream) {
	// The null matches the Map overload, so this uses sizes 2048/2048 and lookahead 128.
	this(inputStream, null);
    }

    /**
     * Constructor with given buffer sizes.
     *
     * @param inputStream the wrapped input stream
     */
    public DecodeInputStream (InputStream inputStream,
			      int buffSize, int dataSize, int lookAhead, Map hints) {
	super( inputStream );
	// A null hints becomes an empty table, so subclasses may read params without a null check.
	if (hints == null) hints = new Hashtable();
	params = hints;

	lookahead = lookAhead;
	// With the defaults this is 2048 + 128 + 1 = 2177 bytes.
	data = new byte[ dataSize + lookahead + 1];

	// Determine features desired by user or source stream
	if (hints.containsKey("AvoidInOverrun"))
	    avoidInOverrun = ((Boolean) hints.get("AvoidInOverrun")).booleanValue();
	// Hint values must be Boolean; any other type throws ClassCastException.
	if (hints.containsKey("CloseSource"))
	    closeSource = ((Boolean) hints.get("CloseSource")).booleanValue();

	// For fill() use, set up input buffer from the supplied stream
	if (inputStream instanceof DecodeInputStream) {
	    // A chained decoder reads the upstream decoder's output array directly instead of copying
	    // it. fillInput fetches it again because upstream may replace the array.
	    buffer = (((DecodeInputStream)inputStream).data);
	    sourceMarkable = false;
	} else if (avoidInOverrun) {
	    sourceMarkable = inputStream.markSupported();
	    // Without mark support, a one-byte buffer means at most one byte past the consumed data is
	    // taken from the source.
	    buffer = new byte[sourceMarkable? buffSize : 1]; // One byte lookahead is good!
	  } else
	    buffer = new byte[buffSize];
    }

    /**
     * Constructor with default buffer sizes.
     *
     * @param inputStream the wrapped stream
     * @param lookAhead the number of bytes kept after the current point.
     */
    public DecodeInputStream(InputStream inputStream, int lookAhead, Map hints) {
	this(inputStream, 2048, 2048, lookAhead, hints);
    }

    /**
     * Constructor with default buffer sizes and lookahead.
     *
     * @param inputStream the wrapped stream
     */
    public DecodeInputStream(InputStream inputStream, Map hints) {
	this(inputStream, 2048, 2048, 128, hints);
    }

    public  synchronized int available() {
	// May decode more data just to answer.
	if (validEnd <= readPos) ensureData();
	return validEnd - readPos;
    }

    public void    close()
	   throws IOException {
    	// Draining first leaves a markable source just past the consumed input before it is
    	// closed, or left open.
    	if (avoidInOverrun)
    		drain();

		if (closeSource)
			super.close();
    }
	    
    // Make sure there is data for reading
    protected void ensureData() {
	if (eof || error != null) return;

	// compact sets validEnd to readPos, so fill appends after any bytes kept for a mark.
	compact();
	fill();
    }

	/**
	 * Subclasses decode into data from validEnd onward, advance validEnd, and set eof or error
	 * when they stop.
	 */
	public abstract void fill();
    
    // Fill the input buffer
    protected boolean       fillInput() {
	    // Check for enough characters to parse
		if (bufferEnd <= bufferStart) {
	    	if (eof || error != null) return false;
			// The mark covers the whole read, so drain's reset() returns to the start of this
			// fill.
			if (sourceMarkable) in.mark(buffer.length);

			try {
				if (in instanceof DecodeInputStream) {
		    		DecodeInputStream di = (DecodeInputStream) in;

					// Force the source to buffer its input array
					di.readPos = bufferStart;
         			di.ensureData();

					buffer = di.data;
					bufferStart = di.readPos;
					bufferEnd = di.validEnd;

				} else {
					bufferStart = 0;
					bufferEnd = in.read(buffer, bufferStart, buffer.length);
				}					

			} catch (IOException e) {
				error = e;
				return false;
			}
			
	    	// Also reached when read returned -1 at the end of the source.
	    	if (bufferEnd <= bufferStart) return false;
		}
		return true;
    }

    // Compact output data. May run out of memory.
    protected void compact() {
	// With a mark, the marked bytes move to the front, or the array grows so that readPos +
	// lookahead fits. Growth is to twice the length minus (lookahead + 1), capped at markLimit +
	// lookahead + 1. For example 2177 grows to 4225. A mark whose limit already fits is simply
	// dropped.
	while (markPos >= 0 && data.length <= readPos + lookahead) {
	    if (markPos > 0) { // If start != 0, compact first
		readPos -= markPos;
		System.arraycopy(data, markPos, data, 0, readPos );
		markPos = 0;

	    } else {
		// Expand array, if conditions allow
		int canGet = markLimit + lookahead + 1;
		if (canGet <= data.length) {
		    markPos = -1; // No compacting, just kill mark

		} else {
		    // Grow to twice original size, or whatever's needed,
		    //  also ensure lookahead bytes after current position
		    int newLength = 2 * data.length - ( lookahead + 1 );

		    if (canGet < newLength) newLength = canGet;
		    byte[] newData = new byte[newLength];
		    System.arraycopy(data, 0, newData, 0, readPos);
		    data = newData;
		}
	    }
	}
	// Callers reach this only once readPos has caught up with validEnd, so no unread byte is lost.
	if (markPos < 0) readPos = 0;
	validEnd = readPos;
    }

    public synchronized void   mark(int readLimit) {
	markLimit = readLimit; //Bytes to keep
	markPos = readPos;
    }

    /**
     * Always true, because marked bytes are kept in data whatever the source supports.
     */
    public  boolean markSupported() {
	return true;
    }

    public synchronized int read() {
	if (validEnd <= readPos) {
		ensureData();
		if (validEnd <= readPos) return -1;
	}
	return data[readPos++]&0x00FF;
    }

    public synchronized int read(byte b[], int off, int len)
	   throws IOException {
	// A null array makes this skip len bytes.
	if (b == null) return (int) skip(len);

	// A zero or negative len is returned unchanged.
	if (len <= 0) return len;

	if (validEnd <= readPos) {
		ensureData();
		if (validEnd <= readPos) {
			// A stored source error is thrown only after all decoded bytes have been read.
			if (error == null) return -1;
			throw error;
		}
	}
        int avail = validEnd - readPos;
	// Returns only bytes already decoded, which may be fewer than len.
	if (len > avail) len = avail;
	System.arraycopy(data, readPos, b, off, len);
	off += len;
	readPos += len;
	return len;
    }

    /**
     * Skips all remaining decoded data and repositions a markable source.
     */
    public synchronized void   drain() {
		try {
			while (!eof && error == null) {
				// skip returns -1 at the end, which sets eof. A stored error also ends the loop.
				long ret = skip(Long.MAX_VALUE);
				if (ret < 0) // EOF
					eof = true;
			}

			if (sourceMarkable && bufferStart < bufferEnd ) {
				// Rewinds to the mark set at the last fill, then skips the bytes this stream used.
				in.reset();
				in.skip(bufferStart);
				in.mark(0); //no marking, release memory
			}

		} catch (IOException e) {
			if (error == null) error = e;
		}
			
		bufferEnd = bufferStart = 0;
    }

    public synchronized void reset()
	   throws IOException {
    	// Fails once compact has dropped the mark.
    	if (markPos < 0)
    		throw new IOException("DecodeInput reset to invalid mark");
        readPos = markPos;
    }

    public synchronized long skip(long n)
	   throws IOException {
	if (n <= 0) return n;
	if (validEnd <= readPos) {
	    ensureData();
		if (validEnd <= readPos) {
			if (error == null) return -1L;
			throw error;
		}
	}

        int avail = validEnd - readPos; // Safe, since validEnd incrementing
	// At most the decoded bytes are skipped, so drain loops to skip everything.
	if (n > avail) n = avail; // Can't skip more than buffered
	readPos += n;
	return n;
    }
}
