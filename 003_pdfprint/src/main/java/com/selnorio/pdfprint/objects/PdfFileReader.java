package com.selnorio.pdfprint.objects;

import com.selnorio.pdfprint.exception.AtPdfException;
import com.selnorio.utils.AtDebug;
import com.selnorio.utils.AtStringUtil;

import java.io.File;
import java.util.StringTokenizer;

/**
 * Reads from a RandomAccessSource and keeps, per object id, the offset, generation and compressed
 * flag in three parallel lists.
 */
public class PdfFileReader {

    /**
     * The PDF data source
 */
    protected RandomAccessSource source = null;  //main PDF file stream


    /**
     * The current generation number
 */
    protected int generation = 0;
    protected long length=0;


    /**
     * xref, objectFlags and generationCache all use the object id as their index and must stay in
     * step.
     */
    private IntList xref = new IntList(200);
    private BooleanList objectFlags = new BooleanList(200);
    private IntList generationCache = new IntList(200);



    /**
     * Also sets the generation field from the reference. Returns the position before the move, as
     * seekTo does.
     */
    protected final long seekToRef(String obj) throws AtPdfException
    {
      int ref = getRef(obj);
      return seekTo(ref);
    }

    public final String readHeader() throws AtPdfException {
        int offset;
        String value="";
      try {
          //go to header and read
          seekTo(0);
          value = source.readLine();
          // When "%PDF" is found after index 1, leading bytes are dropped, so the value starts at
          // the marker; when it is absent, the whole line is returned.
          if ((offset = value.indexOf("%PDF")) > 1) {
              value = value.substring(offset);
          }
      } catch (Exception ex) {
          value = "Not a PDF document.";
          AtDebug.debug(value);
          throw new AtPdfException(value);
      }
        return value;
    }

    /**
     * Open the file
 */
    public final void openPath(String path) throws AtPdfException{

        try {
            source = new PdfFileSource(path, "r");
            this.length = source.length();
        } catch (Exception ex) {
            AtDebug.debug(ex);
            throw new AtPdfException(ex.getMessage());
        }
    }

    /**
     * Open the file
     */
    public final void openFile(File file) throws Throwable {
        AtDebug.debug("openPdfFile()..." + file.getAbsolutePath());

        try {
            source = new PdfFileSource(file, "r");
            this.length = source.length();
        } catch (Throwable e) {
            AtDebug.debug(AtStringUtil.getStackTrace(e));
            throw e;
        }
    }


    /**
     * Open the data held in a byte array
 */
    public final void openBytes(byte[] bytes) throws AtPdfException {



        try {
            source = new ByteArraySource(bytes);
            this.length = source.length();
        } catch (Exception ex) {
            AtDebug.debug(ex);
            throw new AtPdfException(ex.getMessage());
        }
        AtDebug.debug("openPdfFile()...End Of File..."+"length="+length);

    }

    /**
     * Move to a particular point in the file
     * @return the position before the move
 */
    protected final long seekTo(long loc) {
      // start stays 0 when loc is past the end or the seek fails, so 0 is also what the caller
      // gets on failure.
      long start = 0;
      try{
          //ignore offsets past the end of the data
        if (loc > source.length())
            AtDebug.debug("Attempting to access ref outside file");
        else {
          start=getPosition();
          source.seek(loc);
        }
      }catch(Exception e){AtDebug.debug(e);}
	
	return start;
    }
    protected final long getPosition(){
        long value = 0;
        try{ value=source.getFilePointer();
        }catch(Exception e){AtDebug.debug(e);}
        return value;
    }

    /**
     * Close the file
     */
    public final void close() {
        try {
            if(source!=null)
            source.close();
        } catch (Exception e) {AtDebug.debug(e);}
    }


    /**
   * store an xref entry unless a newer generation is already stored
   */
  protected final void updateXrefEntry(int id,int offsetInt,int gen,boolean isCompressed){

       // Ids past the end of the lists count as generation 0 with no offset, so their first entry
       // is always stored.
       int currentGen=0,currentOffset=0;
       if(id<generationCache.size()){
            currentGen = generationCache.elementAt(id);
            currentOffset = xref.elementAt(id);
        }

       // Stores when the generation is newer or no offset is held yet; an entry of equal or older
       // generation never replaces an existing offset.
       if((currentGen<gen)|(currentOffset==0)){

           xref.setElementAt(offsetInt, id); //store PTR in xref
           generationCache.setElementAt(gen, id); //same ref as used above

           //store that this item is in compressed file
           objectFlags.setBit(isCompressed, id);
           
       }
    }
  protected final int calculateObjectLocation(String ref){

    int xref_id = 0;
    // References have the form "id gen R"; the generation field is overwritten as a side effect,
    // and a string without a trailing R looks up id 0.
    if (ref.endsWith("R")) {
        StringTokenizer ref_st = new StringTokenizer(ref);
        xref_id = Integer.parseInt(ref_st.nextToken());
        generation=Integer.parseInt(ref_st.nextToken());
    } else
    AtDebug.debug("Error with reference .." + ref);

    return xref.elementAt(xref_id);

  }

    /**
     * Get the current entry of a reference
     * @param ref the string reference to look up
     * @return the value of the reference
 */
    protected final int getRef(String ref){

        int xref_id = 0;
        if (ref.endsWith("R")) {
            StringTokenizer ref_st = new StringTokenizer(ref);
            xref_id = Integer.parseInt(ref_st.nextToken());
            generation=Integer.parseInt(ref_st.nextToken());
        } else
            AtDebug.debug("Error with reference .." + ref);

        return xref.elementAt(xref_id);

    }

    protected final int calculateGeneration(String ref){

        int xref_id = 0;
        if (ref.endsWith("R")) {
            StringTokenizer ref_st = new StringTokenizer(ref);
            xref_id = Integer.parseInt(ref_st.nextToken());
            generation=Integer.parseInt(ref_st.nextToken());

        } else
            AtDebug.debug("Error with reference .." + ref);


        // Returns the generation stored for the id, not the one written in the reference string.
        return generationCache.elementAt(xref_id);

    }
    /**
     * Get the stored generation of a reference
     * @param ref the string reference to look up
     * @return the stored generation
     */
    protected final int getGeneration(String ref){

        int xref_id = 0;
        if (ref.endsWith("R")) {
            StringTokenizer ref_st = new StringTokenizer(ref);
            xref_id = Integer.parseInt(ref_st.nextToken());
            generation=Integer.parseInt(ref_st.nextToken());

        } else
            AtDebug.debug("Error with reference .." + ref);


        return generationCache.elementAt(xref_id);

    }

    /**
     * see if this ref is currently using a compressed object stream
     * @param ref the string reference to look up
     * @return the value of the reference
 */
    protected final boolean isRefCached(String ref){

        int xref_id = 0;

        if (ref.endsWith("R")) {
            StringTokenizer ref_st = new StringTokenizer(ref);
            xref_id = Integer.parseInt(ref_st.nextToken());
            generation=Integer.parseInt(ref_st.nextToken());
        } else
            AtDebug.debug("Error with reference .." + ref);

        // The flag is the isCompressed value last accepted by updateXrefEntry for this id.
        return objectFlags.getBit(xref_id);

    }

}
