/*
 * Serves a byte array through the RandomAccessSource calls, keeping one cursor that read, readLine
 * and read(byte[]) advance and seek sets. Bytes come back as values from 0 to 255, with -1 or null
 * at the end. After close the array is dropped and the cursor is -1, so single-byte reads report
 * the end, while length, read(byte[]) and a seek to a non-negative position throw IOException.
 */
package com.selnorio.pdfprint.objects;

import java.io.IOException;

public class ByteArraySource implements RandomAccessSource {

	private byte[] data;
	private long position;
	
	public ByteArraySource(byte[] _data) {
		this.data = _data;
		// Starts at the first byte, as a file does.
		this.position = 0;
	}
	
	public long getFilePointer() throws IOException {
		return position;
	}

	/**
	 * Only positions from 0 to length-1 are accepted, so seeking to length itself throws.
	 */
	public void seek(long position) throws IOException {
		if(isValidPosition(position)) {
			this.position = position;
		} else {
			throw new IOException("Out of bounds");
		}
	}
	
	public void close() throws IOException {
		this.data = null;
		this.position = -1;
	}

	public long length() throws IOException{
	    if(this.data != null) {
	        return this.data.length;
	    } else {
	        throw new IOException("buffer not initialized.");
	    }
	}
    
    public int read() throws IOException {
        if(isValidPosition(position)) {
            int i = toUnsigned(this.data[(int)position++]);
            return i ;
        } else {
            return -1;
        }
    }
    
    private int peek() throws IOException {
        if(isValidPosition(position)) {
            return toUnsigned(this.data[(int)position]);
        } else {
            return -1;
        }
    }

    public String readLine() throws IOException {
        // Returns null when the position is unset or at the end of the data.
        if(! isValidPosition(position))
            return null;
        StringBuffer sb = new StringBuffer();
        int c='\r';
        int d;
        while((c=read())>=0 ) {
            if(c == '\n' || c == '\r') {
                d = peek();
                // A CR LF or LF CR pair counts as one terminator, but a repeated byte does not:
                // "ab\r\ncd" returns "ab" and leaves the cursor at 4, while "\n\n" yields two
                // empty lines.
                if((d == '\n' || d == '\r') && (d != c)) {
                    read();
                }
                break;
            } else {
                sb.append((char)c);
            }
        }
        return sb.toString();
    }
    
	public int read(byte b[]) throws IOException {
		if(this.data == null) {
			throw new IOException("buffer not initialized.");
		}
		if(this.position < 0 || this.position >= this.data.length) {
			return -1;
		} else {
			// Copies at most what remains: with 10 bytes, the cursor at 7 and a 5-byte buffer, 3
			// bytes are copied and the cursor ends at 10.
			int count = Math.min(b.length, this.data.length - (int)this.position);
			for(int i = 0; i < count; i++) {
				b[i] = this.data[(int)this.position++];
			}
			return count;
		}
	}
    
	private static final int toUnsigned(final byte x) {
		// Maps a signed byte into the range 0 to 255, e.g. -1 becomes 255.
		return x >= 0 ? x : 256 + x; 
	}
	
	private boolean isValidPosition(final long position) throws IOException {
		return position >= 0 && position < this.length();
	}
	
	public byte[] getData() {
	    return data;
	}
	
}
