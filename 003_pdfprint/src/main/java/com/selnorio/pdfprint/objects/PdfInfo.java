/*
 * Stores nine document information values, each at the same index as its key, plus a free text
 * field.
 */
package com.selnorio.pdfprint.objects;

public class PdfInfo{

    static private final String[] infoKeys = {
        "Title",
        "Author",
        "Subject",
        "Keywords",
        "Creator",
        "Producer",
        "CreationDate",
        "ModDate",
        "Trapped"};


    private String[] infoValues = {"","","","","","","","",""};
    private String text = "";

    public String[] getInfoKeys(){return infoKeys;}
    public String getText(){return text;}
    public void setText(String val){text = val;}


    public String[] getInfoValues(){return infoValues;}

    /**
     * Index must be 0 to 8, matching infoKeys; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setInfoValue(int index, String value)
    {
        infoValues[index] = value;
    }

}
