package com.selnorio.pdfprint.function;

import com.selnorio.common.page.AbstractPage;
import com.selnorio.common.utils.AtDebug;
import com.selnorio.common.utils.MediaUtil;
import com.selnorio.pdfprint.common.AtPdfMediaBox;
import com.selnorio.pdfprint.common.AtStreamPdfPage;
import com.selnorio.pdfprint.swing.AtPdfTOCNodeData;

import java.awt.Point;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class PrintableAreaCalculator implements Serializable
{
    /**
     * Held as int so they compare directly against chars and can be passed to indexOf(int).
     */
    private static int hashChar =  '#';
    private static int spaceChar =  ' ';
	
/*
	Returns a float[6] array representing a PDF transform matrix given as numbers in a String.
*/
    public static float[] parseMatrix(String matrix)
    {

        //
        //  Assumes a 6 element transform matrix. Makes sure to return floats.
        //
        String s = collapseSpaces(matrix);
        // Runs of spaces are collapsed first (collapseSpaces), and this tokenizer splits on any
        // whitespace such as spaces, tabs and line breaks.
        StringTokenizer st = new StringTokenizer(s);
        float[] m = new float[6];
        int i = 0;
        // More than six tokens throws ArrayIndexOutOfBoundsException. Fewer leaves the tail at 0,
        // so "1 0 0 1" yields {1,0,0,1,0,0}. A token that is not a number throws
        // NumberFormatException.
        while(st.hasMoreTokens())
        {
            m[i] = Float.parseFloat(st.nextToken());
            i++;
        }
        return m;
    }

/*
	Compares the values within two float arrays. Returns false if the values (in order) do not match. If
input1 has fewer elements, assume each element has value of zero.
*/
    public static boolean matchesValues(float[] input1,float[] input2)
    {
        // The loop runs over input2's length only. A null input2 returns true, extra elements in
        // input1 are ignored, and a null input1 with a non-null, non-empty input2 throws
        // NullPointerException.
        for(int i=0;(input2!=null&&i<input2.length);i++)
        {
            float f1 = input2[i];
            float f2 = 0;
            // A missing input1 element counts as 0. So {1} matches {1,0,0} but not {1,0,2}.
            if(i<input1.length) f2 = input1[i];
            if(f2 != f1)
                return false;
        }
        return true;
    }

/*
	Creates an entirely new array and sets the values of the input float array to the new array.
*/
    public static float[] copyArray(float[] input)
    {
        // Null passes straight through; an empty array yields a new empty array.
        if(input==null) return input;
        float[] newArray = new float[input.length];
        for(int i=0;i<newArray.length;i++)
            newArray[i] = input[i];
        return newArray;
    }

/*
	This will make a new array[][] with a new set of floats, but with the same content. The row length
is taken from the first row.
*/
    public static float[][] copyMatrix(float[][] inMat)
    {
        if(inMat==null) return inMat;
        // This is a deep copy of the float values, so later edits to either matrix do not affect
        // the other.
        int cols = inMat.length;
        // Every row is assumed to be as long as row 0. An empty outer array throws here, and a
        // shorter later row throws inside the loop.
        int rows = inMat[0].length;
        float[][] newMat = new float[cols][rows];
        for(int i=0;i<newMat.length;i++)
            for(int j=0;j<newMat[0].length;j++)
            newMat[i][j] = inMat[i][j];
        return newMat;
    }

/*
	Similar to copyArray() but into a different object type.
*/
    public static String[] copyStrings(String[] input)
    {
        // Only the array is new; the String elements are shared, which is harmless because Strings
        // are immutable.
        if(input==null) return null;
        String[] newStrings = new String[input.length];
        for(int i=0;i<input.length;i++)
            newStrings[i] = input[i];

        return newStrings;
    }

/*
	Method returns the substring from the first occurrence of the starting String up to and including the
first character of the last occurrence of the ending String. Returns null if either one is missing or
both are found at the same position. Used for pulling things (like float arrays in brackets) as a substring.
*/
    public static String substringBetween(String input,String startChars,String endChars)
    {
        int start = input.indexOf(startChars);
        // The end marker is searched from the right, so nested or repeated markers are all kept
        // inside the result.
        int end = input.lastIndexOf(endChars);
        // An end found before the start is not caught here and makes substring throw
        // StringIndexOutOfBoundsException.
        if(start < 0 || end < 0 || start==end) return null;
        // The +1 keeps exactly one character of endChars. For "12 [ 1 2]" with "[" and "]" this
        // returns "[ 1 2]".
        return input.substring(start,end+1);
    }





/*
	Gathers a substring of the chars within the starting String and ending String. Then it returns an float
array of values of that substring. Example: starting with "12 [ 1 2]" with start and end Strings of
the brackets will return a 2 element float array of 1 and 2.
*/
    public static float[] parseFloatsBetween(String input,String startChars,String endChars)
    {
        String subString = substringBetween(input,startChars,endChars);
        // Each character of the markers and the space becomes a delimiter, so the brackets never
        // reach Float.parseFloat.
        String delim = startChars+endChars+" ";
        float[] fArray = null;
        ArrayList vec = null;
        // Returns null, not an empty array, when the markers are missing or nothing lies between
        // them ("[ ]").
        if(subString!=null)
        {
            StringTokenizer st = new StringTokenizer(subString,delim);
            while(st.hasMoreTokens())
            {
                String temp = st.nextToken();
                if(vec==null) vec = new ArrayList();
                vec.add(temp);
            }
        }

        //create the array of floats
        if(vec!=null)
            fArray = new float[vec.size()];

        for(int i=0;vec!=null&&i<vec.size();i++)
        {
            String val = (String)vec.get(i);
            // A token that is not a number throws NumberFormatException; nothing is skipped.
            fArray[i] = Float.parseFloat(val);
        }

        return fArray;
    }

/*
	Builds up a Book object from the given (1-based) page numbers so that the pages can be printed,
each with its own copy of the page format.
*/

    public static Book buildBook( int[] pages,AbstractPage[] pdfPages,PageFormat pf,boolean fitToPrintableArea )
    {
        Book book = new Book();

        for(int i=0;i<pages.length;i++)
        {
            // Page numbers are 1-based, so page 1 is pdfPages[0]. A 0 or out-of-range number
            // throws. A fresh instance is used so the settings below do not change the displayed
            // page.
            AtStreamPdfPage temp = (AtStreamPdfPage)((AtStreamPdfPage)pdfPages[pages[i]-1]).newInstance();
            // Zoom is reset so any on-screen zoom does not scale the printed output.
            temp.getMediaBoxInfo().setZoom(1.0);
            // Each page gets its own clone of pf. The same object is handed to the page and to the
            // Book so both see identical settings.
            PageFormat pageFormat = MediaUtil.getClonedPageFormat(pf);
            temp.setPrinterPageFormat(pageFormat);
            temp.setFitToPrintableArea(fitToPrintableArea);
            book.append(temp,pageFormat);

        }

        return book;
    }

/*
	Insertion sort of array4 by three keys: array1 ascending, then array2 and array3 descending.
The key arrays are cloned; array4 is re-ordered in place and returned.
*/
    public static int[] sortIndexed3(
        int[] array1,
        int[] array2,
        int[] array3,
        int[] array4) throws CloneNotSupportedException
    {
        // clone the input arrays to prevent changes to the original array
        array1 = (int[])array1.clone();
        // Only the key arrays are cloned; the caller's keys keep their order while array4 is
        // sorted in place. All key arrays need at least array4.length entries.
        array2 = (int[])array2.clone();
        array3 = (int[])array3.clone();
        int pass = 0, start = pass;
        int end = array4.length - 1;

        for (int jndex = start + 1; jndex <= end; jndex++)
        {

            // The current element and its keys are held aside while larger entries are shifted
            // right one slot.
            int k1 = array1[jndex], k2 = array2[jndex], k3= array3[jndex] , v = array4[jndex], i;

            for (i = jndex-1; i >= start; i--)
            {
                // Shifting continues while the held entry belongs before slot i: a smaller array1
                // key, or an equal array1 key with a larger array2 key, or equal array1 and array2
                // keys with a larger array3 key. Fully equal keys stop the shift, so the sort is
                // stable.
                if (!(k1 < array1[i] | k1 == array1[i] & ( k2 > array2[i] | k1 == array1[i] & k2 == array2[i] & k3 > array3[i]) ) )
                {

                    break;

                }
                array1[i+1] = array1[i];
                array2[i+1] = array2[i];
                array3[i+1] = array3[i];
                array4[i+1] = array4[i];
            }
            // i+1 is the gap left by the last shift, or jndex itself when nothing moved.
            array1[i+1] = k1;
            array2[i+1] = k2;
            array3[i+1] = k3;
            array4[i+1] = v;



        }
        return array4;
    }

/*
	Insertion sort of the strings between the indexes p and r (inclusive) by three ascending int keys.
The key arrays are cloned; the String array is re-ordered in place and returned.
*/
    public static String[] sortStringsByKeys(
        int p,
        int r,
        int[] key1,
        int[] key2,
        int[] key3,
        String[] strings) throws CloneNotSupportedException
    {
        // clone the input arrays to prevent changes to the original array


        key1 = (int[])key1.clone();
        // Only the key arrays are cloned; strings is re-ordered in place. p and r index the keys
        // and the strings alike and must lie inside all four arrays. With r <= p nothing moves.
        key2 = (int[])key2.clone();
        key3 = (int[])key3.clone();
        int start = p, end = r;
        String str="";
        for (int jndex = start + 1; jndex <= end; jndex++)
        {
            int k1 = key1[jndex], k2 = key2[jndex], k3= key3[jndex] ;
            String v = strings[jndex];
            int i;

            for (i = jndex-1; i >= start; i--)
            {
                // All three keys ascend here, unlike sortIndexed3. Equal keys stop the shift, so
                // strings with the same keys keep their order.
                if (!(k1 < key1[i] | k1 == key1[i] & (k2 < key2[i] | k1 == key1[i] & k2 == key2[i] & k3 < key3[i]) ) )
                {
                    break;
                }
                key1[i+1] = key1[i];
                key2[i+1] = key2[i];
                key3[i+1] = key3[i];
                strings[i+1] = strings[i];
            }
            key1[i+1] = k1;
            key2[i+1] = k2;
            key3[i+1] = k3;
            strings[i+1] = v;



        }
        return strings;
    }

/*
	Similar to the last two sort methods but only sorts by two ascending key arrays (not three) and
returns the re-ordered values array.
*/
    public static int[] sortTwoKeys(int[] key1, int[] key2,int[] values)
    {
        // copy the key arrays to prevent changes to the original arrays

        int length = values.length;
        // The keys are copied only up to values.length, so the key arrays must be at least that
        // long, and the caller's arrays stay untouched.
        int[] k1 = new int[length];
        int[] k2 = new int[length];

        for (int i = 0; i < length; i++)
        {
            k1[i] = key1[i];
            k2[i] = key2[i];
        }

        int pass = 0,  start = pass , end = values.length  , jndex = start;
        for (jndex = start + 1; jndex < end; jndex++)
        {
            int kk1 = k1[jndex], kk2 = k2[jndex], vv = values[jndex];

            int i = jndex-1;
            for ( ; i >= start; i--)
            {
                // Sorts by key1 ascending, then key2 ascending. Equal pairs stop the shift, which
                // keeps the sort stable.
                if (!(kk1 < k1[i] | kk1 == k1[i] & kk2 < k2[i]) )
                {
                    break;
                }
                k1[i+1] = k1[i];
                k2[i+1] = k2[i];
                values[i+1] = values[i];
            }
            k1[i+1] = kk1;
            k2[i+1] = kk2;
            values[i+1] = vv;

        }

        return values;
    }

/*
	Sorts an int[] based on another int[] of ascending keys. The key array is copied first.
*/



    public static int[] sortByKey(int[] key,int[] values) {
        // key must be at least as long as values. An empty or one-element values array comes back
        // unchanged.
        int length = values.length;
        int[] k1 = new int[length];
        for (int i = 0; i < length; i++) {
            k1[i] = key[i];
        }

        int pass = 0, start = pass, end = values.length, jndex = start;
        for (jndex = start + 1; jndex < end; jndex++) {
            int kk1 = k1[jndex] , vv = values[jndex];

            int i = jndex - 1;
            for (; i >= start; i--) {
                // A strict less-than means equal keys keep their input order.
                if (!(kk1 < k1[i])) {
                    break;
                }
                k1[i + 1] = k1[i];
                values[i + 1] = values[i];
            }
            k1[i + 1] = kk1;
            values[i + 1] = vv;
        }

        return values;
    }




/*
	Similar to sortIndexed3(), but the second and third key arrays are float[] instead of int[].
Returns the re-ordered array4.
*/
    public static int[] sortMixedKeys(
        int[] array1,
        float[] array2,
        float[] array3,
        int[] array4) throws CloneNotSupportedException
    {
        // clone the input arrays to prevent changes to the original array
        array1 = (int[])array1.clone();
        // Same ordering as sortIndexed3. The float keys are compared with ==, so NaN never counts
        // as equal and stops at the array1 or array2 level.
        array2 = (float[])array2.clone();
        array3 = (float[])array3.clone();
        int pass = 0, start = pass;
        int end = array4.length - 1;

        for (int jndex = start + 1; jndex <= end; jndex++)
        {

            int k1 = array1[jndex];
            float k2 = array2[jndex];
            float k3= array3[jndex] ;
            int v = array4[jndex], i;

            for (i = jndex-1; i >= start; i--)
            {
                // Like sortIndexed3: array1 ascending, then array2 and array3 descending.
                if (!(k1 < array1[i] | k1 == array1[i] & ( k2 > array2[i] | k1 == array1[i] & k2 == array2[i] & k3 > array3[i]) ) )
                {

                    break;

                }
                array1[i+1] = array1[i];
                array2[i+1] = array2[i];
                array3[i+1] = array3[i];
                array4[i+1] = array4[i];
            }
            array1[i+1] = k1;
            array2[i+1] = k2;
            array3[i+1] = k3;
            array4[i+1] = v;



        }
        return array4;
    }

/*
	Method tests the 3x3 elements of two float[][] to see if they are equal.
*/
    public static boolean matrixEquals(float[][] mat1, float[][] mat2)
    {
        // Only the top-left 3x3 is compared; larger matrices may differ beyond it. Both need at
        // least 3x3, otherwise an exception is thrown. There is no early exit.
        boolean testVal = true;
        for(int x=0;x<3;x++)
            for(int y=0;y<3;y++)
        {
            if(mat1[x][y]!=mat2[x][y])
                testVal = false;
        }

        return testVal;
    }

/*
	Method returns the product of two 3x3 matrices.
*/
    public static float[][] multiplyMatrix3(float[][]mat1, float[][] mat2)
    {
        // result[j][i] is row j of mat1 times column i of mat2, which is the product mat1 x mat2
        // in that order. Swapping the arguments changes the result.
        float [][] result = new float[3][3];
        for(int i = 0; i < 3; i++ )
            for(int j = 0; j!=3; ++j )
            result [j][i]= mat1[j][0] * mat2[0][i] + mat1[j][1] * mat2[1][i] + mat1[j][2] * mat2[2][i] ;

        return result;
    }


    /**
     * Cuts the text at the first "**". The character just before the marker is also dropped before
     * trimming, so "Name **x" becomes "Name". A leading "**" gives "", and null is returned as
     * null.
     */
    public static String stripAsterisks(String in)
    {
        if(in!=null)
        {
            int starPlace = in.indexOf("**");
            if(starPlace>0)
                in = in.substring(0,starPlace-1).trim();
            if(starPlace==0)
                in = "";
        }

        return in;
    }


/*
	Removes the tags from a line of text page markup when replaceTagsWithTabs is set.
*/

    public static String stripFontTags(String inLine,boolean replaceTagsWithTabs)
    {
        //Notes: The strip font stuff looks through and deletes any XML looking tags.
        // Also, Space tags can be turned into Tabs.
        String tag = "";
        StringBuffer out = new StringBuffer();

        if(replaceTagsWithTabs)
        {
            // The delimiters are returned as tokens, so "<", the tag name and ">" arrive
            // separately.
            StringTokenizer st = new StringTokenizer(inLine,"<>",true);
            while(st.hasMoreTokens())
            {
                tag = st.nextToken();
                //if a token is a special char, then adjust the following tokens
                if(tag.equals("<")&st.hasMoreTokens())
                {
                    //get the rest of the tag
                    tag += st.nextToken();
                    // Two more tokens are assumed after "<". A line ending in "<" or "<name" with
                    // no further token throws NoSuchElementException.
                    tag += st.nextToken();
                    if(tag.equals("<Space>"))
                        out.append('\t');
                }else
                    out.append(tag);
            }
        }else
            out = new StringBuffer(inLine);

        String returnVal = out.toString();
        return returnVal;

    }

    public static StringBuffer removeSpaces(StringBuffer str) {

        // The loop walks backwards so a deletion never shifts characters not yet visited. It stops
        // before index 0, so a leading space survives. This method edits and returns the same
        // buffer.
        for (int i = str.length() - 1; i > 0; i--) {
            if (str.charAt(i) == spaceChar)
                str.deleteCharAt(i);
        }

        return str;
    }

	
	
/*
	Removes the spaces from a string (a space at the very first position is kept).
	*/
    public static String removeSpaces(String str)
    {
        StringBuffer out = new StringBuffer(str);

        // Same rule as the StringBuffer version: index 0 is never removed, so " a b" becomes "
        // ab".
        for(int i=out.length()-1;i>0;i--)
        {
            if(out.charAt(i)==spaceChar)
                out.deleteCharAt(i);
        }

        return out.toString();
    }
/*	Removes the leading spaces of a String; each time a leading space is removed, the trailing
	spaces are removed as well.
*/
    public static String trimLeadingSpaces(String str)
    {
        int i;
        StringBuffer out = new StringBuffer(str);

        // Each pass drops one leading space and then every trailing space, so "  ab  " becomes
        // "ab". The inner loop never removes index 0.
        while(out.length()>0&&out.charAt(0)==spaceChar)
        {
            out.deleteCharAt(0);

            for(i=out.length()-1;i>0;i--)
            {
                if(out.charAt(i)==spaceChar)
                    out.deleteCharAt(i);
                else break;
            }
        }

        return out.toString();
    }

    public static String collapseSpaces(String str)
    {
        StringBuffer out = new StringBuffer(str);
        // i is not advanced after a deletion, so a run of any length collapses. "a    b" becomes
        // "a b", and "\r\r\r" becomes "\r".
        for(int i=1;i<out.length();)
        {
            if((out.charAt(i)==spaceChar&out.charAt(i-1)==spaceChar)|
                (out.charAt(i)=='\r'&out.charAt(i-1)=='\r'))
            {
                out.deleteCharAt(i);//delete the current pos, just decrease it
            }
            else i++; //otherwise you can increase it
        }

        return out.toString();

    }




/*
	Removes the first '[' and the last ']' of a String and trims the result.
*/
    public static String stripBrackets(String str)
    {
        StringBuffer buff = new StringBuffer(str);
        int space = 32;
        int i;

        // Only the first '[' and the last ']' are removed; setting i past the end stops the scan.
        // "[[1] 2]" becomes "[1] 2".
        for(i=0,space=32;i<buff.length();i++)
            if(buff.charAt(i)== '[')
        {
            buff.deleteCharAt(i);
            //just exit after the first time
            i = buff.length();
        }

        for(i=buff.length()-1;i>-1;i--)
            if(buff.charAt(i)== ']')
        {
            buff.deleteCharAt(i);
            //just exit after the first time
            i = -1;
        }

        return buff.toString().trim();
    }

	
	
	
	
/*
	Used to remove space padding at the beginning and end of a StringBuffer.
*/
    public static StringBuffer trimSpaces(StringBuffer buff)
    {
        // The buffer is edited in place and the same object is returned. An all-space buffer ends
        // up empty.
        int space = 32,i;

        //do the leading spaces (make it based on the buffer Length)
        for(i=0,space=32;i<buff.length();)
            if(buff.charAt(i)== (char)(space))
        {
            buff.deleteCharAt(i);
            if(buff.length()==0) break;

        }else i=buff.length(); //stop the loop

        buff.toString();

        try{
            //clean up the end
            for(i=buff.length()-1,space=32;i>-1;i--)
            {
                if(buff.charAt(i)==(char)(space))
                {
                    buff.deleteCharAt(i);
                }else i = -1;
            }




        }catch(Exception e){AtDebug.debug(e);}

        return buff;
    }

	
	
/*
	Removes the "<...>" tags and "&...;" entities from a String when stripTags is set, then trims
the spaces of the result.
*/
    public static StringBuffer stripTagContent(String inputStr,boolean stripTags)
    {
        int spaceOffset = 32;
        StringBuffer str = new StringBuffer();

        if(inputStr!=null)
        {
            StringBuffer inStr = new StringBuffer(inputStr);
            // prevChar remembers which opener started the current skip. '>' then ends only a "<"
            // tag and ';' only a "&" entity, so "<a;b>" is skipped whole.
            char prevChar = (char)(spaceOffset);
            boolean openTag = false;
            if(stripTags)
            {

                //take chars from the input until we find a "<" or "&"
                //once we find one, don't add it to the output and set open tags to true
                //set openTag back to false once the matching ">" or ";" is found

                for(int i=0,end=inStr.length();i<end;i++)
                {
                    char tempChar = (char)(inStr.charAt(i));
                    if(("<&").indexOf(tempChar)!=-1)
                    {
                        openTag=true;
                        prevChar = tempChar; //remember which opening char was found
                    }

                    // The closing character is checked after this append, so it is dropped as
                    // well. "a&amp;b<i>c" gives "abc". An unclosed opener drops the rest of the
                    // input.
                    if(!openTag)
                        str.append(tempChar);

                    int indexOfClosing = (">;").indexOf(tempChar);
                    if(indexOfClosing==1&(prevChar=='&'))
                        openTag=false;

                    else if(indexOfClosing==0&(prevChar=='<'))
                        openTag=false;
                }

            }else
                str = inStr;

            str = trimSpaces(str);
        }

        return str;
    }

/*
	This method returns the font tag of a line with the lowest font offset.
*/

    public static String findFirstFontTag(String line)
    {
        String fontTag = "";
        String tempTag = "";
        String firstFontTag = "";
        // This value is the starting point to beat; a tag whose offset is 100000 or more is never
        // chosen. Returns "" when there is no font tag.
        int lowestTagPos = 100000;
        int currentPos = 0;

        //hash where key is the font tag
        Hashtable fontList = new Hashtable();

        StringTokenizer st = new StringTokenizer(line,"<>",true);
        while(st.hasMoreTokens())
        {
            fontTag = st.nextToken();
            //if a token is a special char, then adjust the following tokens
            if(fontTag.equals("<")&st.hasMoreTokens())
            {
                tempTag = fontTag;
                //get the rest of the tag
                tempTag += st.nextToken();
                tempTag += st.nextToken();

                //only font tags not seen before are checked
                if(tempTag.startsWith("<FONT")&fontList.get(tempTag)==null)
                {
                    fontList.put(tempTag,"myFont");
                    currentPos = PdfUtil.fontOffset(tempTag);

                    if(currentPos<lowestTagPos)
                    {
                        lowestTagPos = currentPos;
                        firstFontTag = tempTag;
                    }
                }
            }

        }

        return firstFontTag;
    }

/*
	Returns a String with all the distinct Font Tags from a line from a text page, each at its
first instance.
*/

    public static String collectFontTags(String line)
    {
        String fontTag = "";
        String tempTag = "";
        StringBuffer fontTags = new StringBuffer();

        //hash where key is the font tag
        Hashtable fontList = new Hashtable();
        StringTokenizer st = new StringTokenizer(line,"<>",true);
        while(st.hasMoreTokens())
        {
            fontTag = st.nextToken();
            //if a token is a special char, then adjust the following tokens
            if(fontTag.equals("<")&st.hasMoreTokens())
            {
                tempTag = fontTag;
                //get the rest of the tag
                tempTag += st.nextToken();
                tempTag += st.nextToken();

                //only font tags not seen before are collected
                if(tempTag.startsWith("<FONT")&fontList.get(tempTag)==null)
                {
                    //add the font tag to the string buffer and add it to font list hashtable
                    fontList.put(tempTag,"myFont");
                    fontTags.append(tempTag);
                }
            }
        }

        return fontTags.toString();
    }


/*
	This is used to take Text Page markup and remove font tags that do not matter any more.
*/
    public static String removeRedundantFontTags(String line)
    {
        String fontTag = "";
        String lastFont = "";
        String tempTag = "";
        int currentOffset = 0;
        boolean redundantFlag = false;
        StringBuffer fontTags = new StringBuffer();

        StringTokenizer st = new StringTokenizer(line,"<>",true);
        // The first token is read before the loop, so an empty line throws NoSuchElementException.
        // A line that is a single token returns "".
        fontTag = st.nextToken();
        while(st.hasMoreTokens())
        {
            //if a token is a special char, then adjust the following tokens
            if(fontTag.equals("<")&st.hasMoreTokens())
            {
                tempTag = fontTag;
                //get the rest of the tag
                tempTag += st.nextToken();
                tempTag += st.nextToken();

                //note the offset of this current token in the passed in string
                currentOffset += tempTag.length();
                fontTag="";

                if(tempTag.startsWith("<FONT "))
                    lastFont = tempTag;

                //a start tag after some content and an end tag before the last token are dropped
                if(tempTag.equals("<~START>")&fontTags.length()>5)
                {
                    //don't do anything for now with these
                }else if(tempTag.equals("<~END>")&st.hasMoreTokens())
                {
                    //don't do anything for now with these
                }else
                {

                    //if the tempTag is an end FONT tag and it is not followed by another font tag
                    // then it marks the end of all apperance properties so just add it
                    if(tempTag.equals("</FONT>"))
                    {
                        // The next "<" starts a closing tag (or there is none), so this "</FONT>"
                        // is kept.
                        if((line.indexOf("<",currentOffset-1)==line.indexOf("</",currentOffset-1)))
                            fontTags.append(tempTag);
                        else
                        {
                            // Looks ahead for the next "<FONT " tag. If it repeats the font just
                            // closed, both this close and that reopen are dropped, merging the two
                            // runs.
                            int sPos = line.indexOf("<"+"FONT ",currentOffset-1);
                            int ePos = line.indexOf(">",sPos);
                            redundantFlag = false;
                                        
                            if(sPos!=-1&ePos!=-1)
                            {
                                String temp = line.substring(sPos,ePos+1);
                                if(temp.equals(lastFont)) redundantFlag = true;
                            }
                            if(!redundantFlag)
                                fontTags.append(tempTag);
                        }
                    }
                    //a font tag that repeats the font just closed is skipped
                    else if(tempTag.startsWith("<FONT ")&redundantFlag)
                    {
                        redundantFlag=false;
                    }else
                        fontTags.append(tempTag);	//add the tag as usual
                }

            }else
            {
                //doesn't really matter which token it is, just add it to the results
                fontTags.append(fontTag);
                currentOffset+=fontTag.length();
                fontTag="";
            }
            // The last token is appended here because the loop condition ends the loop before it
            // would be processed.
            if(st.hasMoreTokens())
            {
                fontTag = st.nextToken();
                if(!st.hasMoreTokens())
                {
                    fontTags.append(fontTag);
                    currentOffset+=fontTag.length();
                }
            }
        }

        return fontTags.toString();
    }




/*
	Constructs the opening font tag
*/
    public static String buildFontTag(String fontName,int fontSize,int style,int red,int green,int blue)
    {
        String strClr = "";

        // A comma separates face and style: ("Arial,Bold", 12) gives <FONT face="Arial"
        // style="font-size:12pt;font-style:Bold">. Without a comma, the style holds only the size.
        int index = fontName.indexOf(",");
        StringBuffer out = new StringBuffer();
        if(index!=-1)
        {
            String styleVal = fontName.substring(index+1);
            String fontVal = fontName.substring(0,index);
            out.append("<"+"FONT face=");
            out.append("\"" + fontVal + "\" ");
            out.append("style=");
            out.append("\"font-size:" + fontSize +
                "pt;font-style:" + styleVal + "\"");
            out.append(">");
        }else{
            out.append("<"+"FONT face=");
            out.append("\"" + fontName + "\" ");
            out.append("style=");
            out.append("\"font-size:" + fontSize + "pt\"");
            out.append(">");
        }

        return out.toString();
    }


/*
	Constructs the opening font tag
*/
    public static String buildFontTag(String fontName,int fontSize)
    {

        int index = fontName.indexOf(",");
        StringBuffer out = new StringBuffer();
        if(index!=-1)
        {
            String styleVal = fontName.substring(index+1);
            String fontVal = fontName.substring(0,index);
            out.append("<"+"FONT face=");
            out.append("\"" + fontVal + "\" ");
            out.append("style=");
            out.append("\"font-size:" + fontSize +
                "pt;font-style:" + styleVal + "\"");
            out.append(">");
        }else{
            out.append("<"+"FONT face=");
            out.append("\"" + fontName + "\" ");
            out.append("style=");
            out.append("\"font-size:" + fontSize + "pt\"");
            out.append(">");
        }

        return out.toString();
    }


/*
	Quick little method to find the value of the face attribute in s string like:
<FONT face="Abc,Normal" style="font-size:10pt">
*/
    public static String extractFontFace(String fontTag)
    {
        String fontFace = "";
        // +6 is the length of face=". A miss gives -1+6=5, which fails the check below. A match at
        // position 0 also fails (pos1 == 6), but a real tag starts with "<FONT".
        int pos1 = fontTag.indexOf("face=\"")+6;

        if(pos1>6)
        {
            int pos2 = fontTag.indexOf("\"",pos1);
            if(pos2>0)
                fontFace = fontTag.substring(pos1,pos2);
        }

        return fontFace;
    }


/*
	Looks up a value by key and returns it without spaces, line breaks and "#20" sequences.
Empty or missing values are returned unchanged.
*/

    public static String cleanFontValue(Map pdfCoder,String encodingName)
    {
        String inValue = (String)pdfCoder.get(encodingName);
        // Null and empty values are returned as found, so the caller must handle a null result.
        if(inValue==null||inValue.length()==0)
            return inValue;
        String dataRow = inValue;

        StringBuffer buff = new StringBuffer(dataRow.length());
        int len = dataRow.length();
        for(int i=0;i<len;i++)
        {
            char tmp = dataRow.charAt(i);
            // remove spacers
            if(tmp!=' '&tmp!='\r'&tmp!='\n')
                buff.append(tmp);
        }

        dataRow = buff.toString();
        //remove the escaped spaces
        buff.delete(0,dataRow.length());
        int from = 0;
        int escapePos;
        // "#20" sequences are removed, not turned into spaces. "A#20B" gives "AB".
        while((escapePos = dataRow.indexOf("#20",from))!=-1)
        {
            buff.append(dataRow,from,escapePos);
            from = escapePos+3;
        }
        buff.append(dataRow.substring(from));

        return buff.toString();
    }

    /**
     * The root carries all-null node data. Document entries hang under the document's first child;
     * without one the root is returned with no children.
     */
    public static DefaultMutableTreeNode buildTocTree(Document doc)
    {
        if(doc==null) return null;

        AtPdfTOCNodeData rootData = new AtPdfTOCNodeData(null,null,null,null, null);

        DefaultMutableTreeNode root = new DefaultMutableTreeNode(rootData);
        Node presentationNode = (Node)doc.getFirstChild();

        if(presentationNode!=null)
            PrintableAreaCalculator.addTocNodes(presentationNode,root);

        return root;
    }

    private static void addTocNodes(Node presentationNode, DefaultMutableTreeNode root)
    {
        NodeList children = presentationNode.getChildNodes();
        int len = children.getLength();
        for(int i=0;i<len; i++)
        {
            presentationNode = children.item(i);
            // Every child is cast to Element, so a text or comment node between entries throws
            // ClassCastException.
            Element element = (Element) presentationNode;
            String title = element.getAttribute("title");
            String page = element.getAttribute("page");
            String dest = element.getAttribute("Dest");
            String objRef = element.getAttribute("objectRef");
            Point xYZ = null;
            if(dest!=null&&dest.indexOf("/XYZ")!=-1)
            {
                // Takes the left and top after "/XYZ". "[3 0 R /XYZ 72 700.5 0]" gives
                // Point(72,700); fractions are truncated and "null" becomes 0. Fewer than two
                // tokens after /XYZ throws.
                dest = dest.substring(dest.indexOf("/XYZ")+4);
                StringTokenizer st = new StringTokenizer(dest,"[] ");
                String x = st.nextToken();
                if(x.equals("null")) x = "0";
                String y = st.nextToken();
                if(y.equals("null")) y = "0";
                xYZ = new Point((int)Float.parseFloat(x), (int)Float.parseFloat(y));
            }

            AtPdfTOCNodeData nodeData = new AtPdfTOCNodeData(title,
                page, dest, objRef,  xYZ);
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(nodeData);
            root.add(node);

            // Recurses so nested entries become child nodes in document order.
            if(presentationNode.hasChildNodes())
                addTocNodes(presentationNode,node);
        }
    }

    public static Rectangle2D.Double effectiveCropBox(AtPdfMediaBox pdfMediaBox)
    {
        Rectangle2D.Double mediaBox = pdfMediaBox.getMediaBox();

        // the boxes hold the far corner in width/height; turn them into sizes
        if(mediaBox!=null)
        {
            // The boxes store the far corner in width and height. Subtracting the origin gives the
            // size: x=10, width=612 becomes width 602.
            mediaBox.width = mediaBox.width - mediaBox.x;
            mediaBox.height = mediaBox.height - mediaBox.y;
        }
        Rectangle2D.Double cropBox = pdfMediaBox.getCropBox();
        if(cropBox!=null)
        {
            cropBox.width = cropBox.width - cropBox.x;
            cropBox.height = cropBox.height - cropBox.y;
        }
        if(cropBox == null)
        {
            // With no crop box the media box is required; a null media box here throws
            // NullPointerException.
            cropBox = (Rectangle2D.Double )mediaBox.clone();
        } else {
            Area mediaBoxArea = new Area(mediaBox);
            Area cropBoxArea = new Area(cropBox);
            cropBoxArea.intersect(mediaBoxArea);
            // When the crop box does not overlap the media box, the converted crop box is kept
            // unclipped.
            if ( cropBoxArea.getBounds().width <= 0  ||  cropBoxArea.getBounds().height <= 0 ) {
                ;
            }
            else {
                cropBox = new Rectangle2D.Double (
                    cropBoxArea.getBounds2D().getX(),
                    cropBoxArea.getBounds2D().getY(),
                    cropBoxArea.getBounds2D().getWidth(),
                    cropBoxArea.getBounds2D().getHeight());
            }
        }
        // A clone is returned so callers cannot alter the boxes used here.
        return (Rectangle2D.Double)cropBox.clone();
    }

    // get the last font tag from a PDF and text string combination
    public static String extractLastFontTag(String text,String pdf)
    {
        String fontTag = "";
        // The text is searched first; the pdf string is consulted only when the text holds no
        // "<FONT". The tag must end in "\">", otherwise "" is returned.
        int pos1 = text.lastIndexOf("<FONT");

        if(pos1>-1)
        {
            int pos2 = text.indexOf("\">",pos1);
            if(pos2>0)
            {
                fontTag = text.substring(pos1,pos2+2);
            }
        }else {
            pos1 = pdf.lastIndexOf("<FONT");
            if(pos1>-1)
            {
                int pos2 = pdf.indexOf("\">",pos1);
                if(pos2>0)
                {
                    fontTag = pdf.substring(pos1,pos2+2);
                }
            }
        }
        return fontTag;
    }

    public static int parseFontSize(String fontTag)
    {
        int size = -1;
        // +17 is the length of style="font-size:, so pos1 lands on the first digit. <FONT face="A"
        // style="font-size:12pt"> gives 12. -1 means no match; a fractional size would throw
        // NumberFormatException.
        int pos1 = fontTag.indexOf("style=\"")+17;

        if(pos1>17)
        {
            int pos2 = fontTag.indexOf("pt",pos1);
            if(pos2>0)
                size = Integer.parseInt(fontTag.substring(pos1,pos2));
        }

        return size;
    }

    // clean up a font name
    public static String fontName(Map pdf)
    {
        // The keys are tried in order: BaseFont, FontName, Name. An empty string value throws at
        // charAt(0).
        String fontName = (String)pdf.get("BaseFont");
        if(fontName==null) fontName = (String)pdf.get("FontName");
        if(fontName==null) fontName = (String)pdf.get("Name");

        if(fontName!=null&&fontName.charAt(0)=='/')
            fontName = fontName.substring(1);

        // Only names containing '#' pay for decoding.
        if(fontName!=null&&fontName.indexOf(hashChar)>=0)
        {
            fontName = decodeHashEscapes(fontName);
        }
        return fontName;
    }

    // remove PDF subset prefix
    public static String stripSubsetPrefix(String fontName)
    {
        String out = fontName;
        if(out!=null&&out.charAt(0)=='/')
            out = out.substring(1);

        // Drops a subset tag: "ABCDEF+Helvetica" gives "Helvetica". A '+' at index 0 is kept. A
        // null or empty name throws.
        int pos = out.indexOf("+");
        if(pos>0)
            out = out.substring(pos+1);

        return out;
    }

    public static String decodeHashEscapes(String fontName)
    {
        if(fontName==null) return fontName;

        if(fontName.indexOf(hashChar)==-1) return fontName;

        StringBuffer out = new StringBuffer();

        int len = fontName.length();
        for(int i=0;i<len;i++)
        {
            char cc = fontName.charAt(i);
            // '#' is followed by two hex digits: "A#41" gives "AA". A '#' near the end reads only
            // what remains, and a '#' at the very end or non-hex digits throws
            // NumberFormatException.
            if(cc==hashChar)
            {
                // This advance and the one below, together with the loop's own i++, consume the
                // '#' and both digits.
                i++;
                int plus2 = i+2;
                if(plus2>len) plus2 = len;

                // convert val to int
                int pdfVal = Integer.parseInt(fontName.substring(i,plus2),16);
                // get char
                char c = (char)pdfVal;
                // skip next char
                i++;
                // decoded spaces are dropped
                if (c != spaceChar)
                	out.append(c);
            }
            else
                out.append(cc);
        }

        return out.toString();
    }
}
