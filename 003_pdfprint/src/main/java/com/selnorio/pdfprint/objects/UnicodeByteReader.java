package com.selnorio.pdfprint.objects;

public class UnicodeByteReader {
	
	private byte[] bytes;
	
	private int i=0;
	
	private int count=0;
	
	/**
	 * create a new reader
	 */
	public UnicodeByteReader(byte[] content) {
		bytes=content;
		count=bytes.length;
		i=0;
	}
	
	/**
	 * more bytes left
	 */
	public boolean hasMore() {
		if(i<count)
			return true;
		else
			return false;
	}
	
	/**
	 * read a Unicode char
	 */
	public char readUnicodeChar(){
		char unicode1=0;
		char unicode2=0;
		
		unicode1=readByte();
		
		/**remove if added in error*/
		if((unicode1=='\r') &  (hasMore())){
			unicode1=readByte();
		}
		
		if(hasMore()){
			
			unicode2=readByte();
			
			/**remove if added in error*/
			if((unicode2=='\r') &  (hasMore()))
				unicode2=readByte();
			
		}
		// Big-endian pair: bytes 0x00 and 0x41 give 0x0041. At end of input the low byte stays 0.
		return (char) ((unicode1 << 8) + unicode2);//used to handle 2 byte chars
	}
	
	/**
	 * read byte at offset
	 */
	private char byteAt(int offset) {
		return (char) (((int) bytes[offset]) & 0xff);
	}
	
	/**
	 * read next byte
	 */
	public char readByte() {
		// No bounds check here; callers must test hasMore first.
		char nextChar = byteAt(i);
		i++;
		return nextChar;
	}
	
	/**
	 * check for byte order marker
	 */
	public boolean consumeBom() {
        //remove the Byte Order Markers so are not visible
        //if file has UTF16 Big-endian tag
        if((count > 2) && (readByte() == 254) && (readByte() == 255))
            return true;
        else{
            i=0;
            return false;
        }
    }
	
	

}
