/*
 * Swing helpers that return a ButtonGroup's buttons ordered by on-screen area and split option
 * strings at a "-(" marker. getButtons copies the group's buttons into an array and sorts that
 * array in place with a heap sort, which uses siftDown and isSmallerArea.
 */
package com.selnorio.pdfprint.ui.swing;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

public class SwingUtils {
	   /**
	    * The cast on the result holds because sortByArea returns the same AbstractButton array it
	    * was given, reordered smallest area first.
	    */
	   public static AbstractButton[] getButtons(ButtonGroup group)
	    {
	        int count = group.getButtonCount();
	        AbstractButton buttons[] = new AbstractButton[count];
	        Enumeration iterator = group.getElements();
	        for(int i = 0; i < count; i++)
	            if(iterator.hasMoreElements())
	                buttons[i] = (AbstractButton)iterator.nextElement();

	        return (AbstractButton[])sortByArea(buttons);
	    }

	    // Heap sort of the components in place, smallest bounds area first.
	    private static Component[] sortByArea(Component components[])
	    {
	        int arrayLength = components.length;
	        int index = arrayLength / 2;
	        int last = arrayLength - 1;
	        while(index > 0) 
	        {
	            index--;
	            siftDown(components, index, last);
	        }
	        while(last > 0) 
	        {
	            Component swaps = components[0];
	            components[0] = components[last];
	            components[last] = swaps;
	            last--;
	            siftDown(components, index, last);
	        }
	        return components;
	    }

	    /**
	     * Restores the max-heap rule below index, ordering by area and considering only slots up
	     * to last. The larger child is chosen, and the saved element moves down while it is
	     * smaller. Example with areas [6,2,9]: heapify moves 9 to the root, giving [9,2,6].
	     * Extraction swaps it to the end, then sifts and swaps again, giving [2,6,9].
	     */
	    private static void siftDown(Component components[], int index, int last) 
	    {
	        int largestValue = index;
	        Component temp = components[largestValue];
	        int k = 2 * index + 1;
	        if(k < last && isSmallerArea(components[k], components[k + 1]))
	            k++;
	        while(k <= last && isSmallerArea(temp, components[k])) 
	        {
	            components[largestValue] = components[k];
	            largestValue = k;
	            k = 2 * k + 1;
	            if(k < last && isSmallerArea(components[k], components[k + 1]))
	                k++;
	        }
	        components[largestValue] = temp;
	    }

	    /**
	     * Equal areas return false, so siftDown leaves elements with the same area where they are.
	     */
	    private static boolean isSmallerArea(Component first, Component second) 
	    {
	        Rectangle bounds1 = first.getBounds();
	        Rectangle bounds2 = second.getBounds();
	        return bounds1.width * bounds1.height < bounds2.width * bounds2.height;
	    }
	    
	      // Returns the text inside "-(...)" when isAfter is set, otherwise the text before "-(".
	      public static String cutAtMarker(String strOptionValue, boolean isAfter)
		    {
			    if(strOptionValue != null)
			    {
			        int nIndex = strOptionValue.indexOf("-(");
			        if(nIndex != -1)
			            if(isAfter)
			            {
			                // Example: "A-(B)" gives substring(3, 4), which is "B". The last
			                // character is dropped whatever it is. Strings that are null or have
			                // no marker come back unchanged.
			                strOptionValue = strOptionValue.substring(nIndex + 2, strOptionValue.length() - 1);
			            } else
			            {
			                strOptionValue = strOptionValue.substring(0, nIndex);
			            }
			    }
			    return strOptionValue;
	      }
}
