/*
 * Keeps per-entry labels, offsets, four-value bounds, keys and flags in parallel arrays sharing
 * one index, reset or grown by resize and filled by setEntry.
 */
package com.selnorio.pdfprint.table;

/**
 * Parallel arrays of labels, offsets, bounds, keys and flags,
 * with methods for resizing and setting entries
 */
public class ObjectTable {
  

    public String[] labels;
    public int[] offsets;
    public float[][] bounds;
    public int[] keys; 
    public int[] flags; 
    
    /**
     * Resize arrays that store offsets & labels
     * 
     */ 
    public void resize(int size, boolean copyexisting){
        
       if(copyexisting){
         int[] oldkeys= keys;
         int[] oldflags= flags;
         String[] oldlabels = labels;
         float[][] oldBounds=bounds;
         int[] oldOffsets = offsets; 
         
         keys=new int[size+1];
         flags=new int[size+1];
         labels=new String[size+1];
         bounds=new float[size+1][4];
         offsets=new int[size+1];
         int oldSize= oldkeys.length;
          
        // resize all 
        for(int i=0;i<size+1;i++){
          if(i==oldSize)
            break;
          keys[i]=oldkeys[i];
          flags[i]=oldflags[i];
          labels[i]=oldlabels[i];
          System.arraycopy(oldBounds[i], 0, bounds[i], 0, 4);
          offsets[i]=oldOffsets[i];
        }
         
         
       } else {
	         keys = new int[size+1];
           flags = new int[size+1]; 
	         bounds = new float[size+1][4];
	         offsets = new int[size+1];     
	         labels  = new String[size+1];
       }
    }
    
    /**
     * Returns the array itself, so caller writes change the table.
     */
    public String[] getLabels(){
   	 return labels;
    }

	  /**
	   * Sets only offset and label; the index must be below the arrays' length.
	   */
	  public void setEntry(int currentPage_i, int entry, String label) {
		  this.offsets[currentPage_i]=entry;
		  this.labels[currentPage_i]=label;
		}

 }
