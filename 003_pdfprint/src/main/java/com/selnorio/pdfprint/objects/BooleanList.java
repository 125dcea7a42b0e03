/*
 * A growable array of booleans. append and insertAt write at the size counter, while setBit and
 * getBit address any index and enlarge the array first when that index reaches capacity. removeAt
 * shifts later slots left. ensureCapacity keeps capacity equal to the array length.
 */
package com.selnorio.pdfprint.objects;

public class BooleanList{
	
	
	int growthStep=25;
	int size=0;
	
	int capacity=25;
	public void finalize(){
		this.bits=null;
	}
	
	private boolean[] bits=new boolean[capacity];

	public BooleanList(){
		
	}
	
	public BooleanList(int size){
		this.capacity=size;
		this.bits=new boolean[this.capacity];
	}
	
	public final boolean[] getBits() {
		return bits;
	}

	public final void setBit(boolean value,int index) {
		// Growing first lets an index at or past capacity be written instead of throwing.
		if(index>=this.capacity) ensureCapacity(index);
		this.bits[index]=value;
	}
	
	
	public final int getLength(){
		return this.bits.length;
	}

	public final void append(boolean newValue) {
		ensureCapacity(this.size);
		this.bits[this.size]=newValue;
		this.size++;
	}

	public final void setBits(boolean[] bits) {
		this.bits = bits;
	}

	public final void removeAt(int index){
		if(index>=0){
			// Shifts every later slot left across the whole capacity, not just up to size, then
			// clears the last slot.
			for(int i=index;i<this.capacity-1;i++){
				this.bits[i]=this.bits[i+1];
			}
			this.bits[this.capacity-1]=false;
		}else this.bits[0]=false;
		this.size--;
	}

	public final void clear() {
		this.bits=null;
		this.bits=new boolean[this.capacity];
		this.size=0;
	}
	
    public final boolean getBit(int index) {
        if (index>=this.capacity) ensureCapacity(index);
        return this.bits[index];
    }
    
    public final void insertAt(boolean newBit,int index){
    	
    	ensureCapacity(this.size+1);
    	// Walks down from size so each slot is copied before it is overwritten.
    	for(int i=this.size;i>index;i--){
    		this.bits[i]=this.bits[i-1];
    	}
    	this.bits[index]=newBit;
    	this.size++;
    }
	
	private final void ensureCapacity(int index){
		if(index>=this.capacity){
			int tempCapacity=this.capacity;
			this.capacity+=this.growthStep;
			// Example: capacity 25, step 25, index 60 gives 50, still too small, so 60+25+2=87;
			// the old 25 slots are copied and the step becomes 50.
			if(this.capacity<=index) this.capacity=index+this.growthStep+2;
			boolean[] tempBits=this.bits;
			this.bits=new boolean[this.capacity];
	         System.arraycopy(tempBits,0,this.bits,0,tempCapacity);
			if(this.growthStep<500) this.growthStep*=2;
		}
	}
}
