/*
 * Byte input with a one-slot pushback: pushBack or unread stores a value that the next no-argument
 * read returns instead of the stream's byte, and a second pushBack before reading replaces the
 * first.
 */
package com.selnorio.pdfprint.objects;

import java.io.ByteArrayInputStream;

public class PostScriptInput extends ByteArrayInputStream {

    /**
     * 65536 means the slot is empty, since no byte value and not -1 can equal it.
     */
    private int pushedBack = 65536;

    public PostScriptInput(byte[] buf, int offset, int length) {
        super(buf, offset, length);
    }

    public PostScriptInput(byte[] buf) {
        super(buf);
    }

    /**
     * 字节码退回,下次读取时返回
     */
    public void pushBack(int ch){
    	pushedBack=ch;
    }

    /**
     * Same as pushBack, under the name the function parser calls.
     */
    public void unread(int ch){
    	pushBack(ch);
    }

    /**
     * 返回退回的字节码(没有待退回字节码则读取原始值)
     */
    public int read(){
    	if(pushedBack!=65536){
    		int tempChar=pushedBack;
    		pushedBack=65536;
    		return tempChar;
    	}else{
    		return super.read();
    	}
    }
}
