/*
 * Reads an in-memory byte array either as unsigned bytes, returned as shorts in 0..255, or bit by
 * bit, most significant bit first. Byte reads and bit reads share bytePos, and bitIndex marks the
 * next bit inside the current byte.
 */
package com.selnorio.decoder.io;

import com.selnorio.decoder.segment.listener.ByteListener;

import java.io.IOException;

/**
 * 从字节数组中按字节或按位读取数据。
 */
public class BitReader {

    public BitReader(byte[] data)
    {
        this.data = data;
    }

    private byte[] data;

    private int bytePos = 0;
    /**
     * 7 means the reader sits on a byte boundary.
     */
    private int bitIndex = 7;


    public short readShort(ByteListener listener){
        short value = (short)(data[bytePos++] & 0xff);
        if (listener != null)
            listener.onByte(value);
        return value;
    }

    public void readShortArray(short[] byteArray, ByteListener listener) throws IOException {
        for (int i = 0; i < byteArray.length; i++) {
            byteArray[i] = (short)(data[bytePos++] & 0xff);
        }

        if( listener != null) {
            listener.onBytes(byteArray);
        }
    }

    public short readUnsignedByte(){
        int intValue = (int)(data[bytePos++] & 0xff);
        return (short)intValue;
    }


    public void fillShortArray(short[] byteArray){
        for(int i=0; i<byteArray.length; i++){
            byteArray[i] = (short)(data[bytePos++] & 0xff);
        }
    }

    /**
     * Reads the byte at bytePos and takes bit bitIndex from it. Unless that was the lowest bit, it
     * steps back one byte, so bytePos moves on only after the eighth bit.
     */
    public int readBit(){
        int firstByte = (int)readUnsignedByte();
        int bitValue = (firstByte & (1 << bitIndex)) >> bitIndex;
        bitIndex--;
        if(bitIndex == -1){
            bitIndex = 7;
        }
        else{
            // 当前字节还有剩余位，退回到该字节
            advance(-1);
        }
        return bitValue;
    }


    /**
     * Bits fold in high first, so the bits 1, 0, 1 give 0b101 = 5.
     */
    public int readBits(int bitNum){
        int result = 0;
        for(int i=0; i<bitNum; i++){
            result = result << 1 | readBit();
        }
        return result;
    }


    public void advance(int byteNum){
        bytePos += byteNum;
    }

    /**
     * Throws away the rest of a partly read byte. With bitIndex 3 it reads 4 bits, and bitIndex
     * returns to 7 past that byte.
     */
    public void alignToByte(){
        if(bitIndex != 7 ){
            readBits(bitIndex+1);
        }
    }

    public boolean isAtEnd(){
        return bytePos == data.length;
    }

}
