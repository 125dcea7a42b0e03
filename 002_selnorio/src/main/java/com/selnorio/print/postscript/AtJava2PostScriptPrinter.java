/*
 * Renders an array of pages into PostScript through the Java Print Service. Both public methods
 * look up stream print services that turn a Printable into PostScript, log every match, and print
 * through the first one. One returns the bytes as an in-memory stream and the other writes them to
 * the caller's stream. The inner Printable passes each page index to that page's draw method until
 * the indexes run out.
 */
package com.selnorio.print.postscript;

import com.selnorio.print.AtAbstractPage;
import com.selnorio.print.c;
import com.selnorio.utils.AtDebug;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.SimpleDoc;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;

public class AtJava2PostScriptPrinter implements Serializable {

   private boolean initialized = false;
   
   /**
    * Any Throwable from the licence check makes construction fail as a RuntimeException that carries only the
    * message. initialized is always false when it is tested here.
    */
   public AtJava2PostScriptPrinter() {
       try {
           if(!initialized) {
               initialized = com.selnorio.pdfprint.InitCheck.checkLicense();
           }
         }catch(Throwable e) {
           throw new RuntimeException(e.getMessage());
         }
   }
    
    
  public InputStream getPostScriptOutput(AtAbstractPage[] pages ) throws Exception {
      
      // The flavor marks the job's data as a Printable object that the service lays out itself.
      // Paired with the PostScript MIME type, it selects only services that can turn such data
      // into PostScript.
      DocFlavor df = (DocFlavor) DocFlavor.SERVICE_FORMATTED.PRINTABLE;
      
      StreamPrintServiceFactory factories[] = StreamPrintServiceFactory.
        lookupStreamPrintServiceFactories(df,
        DocFlavor.BYTE_ARRAY.POSTSCRIPT.getMimeType());
      
      // Fails when the platform offers no such converter, using a message looked up by key.
      if (factories == null || factories.length == 0 ) {
          throw new Exception(c.a.getText("NO_POST_SCRIPT_SUPPORT")); 
      }
      
      
      debugFactories(factories);
      
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      
      try {
          
            // The first factory found is used, and its service writes straight into the byte
            // buffer.
            DocPrintJob job = 
          factories[0].getPrintService(baos).createPrintJob();
             
            PrintRequestAttributeSet attrs = 
          new HashPrintRequestAttributeSet();
             
            Printable printable = new PagePrintable(pages);
              
            job.print(new SimpleDoc(printable, df, null), attrs);
           
            // The whole document is held in memory before the returned stream yields any of it.
            baos.close();
    
     }
     catch (Exception ioe) {
          throw ioe;
      }
      return new ByteArrayInputStream(baos.toByteArray());
  }  
  
  public void saveAsPostScriptOutput(AtAbstractPage[] pages, OutputStream outputStream) throws Exception {
      
      DocFlavor df = (DocFlavor) DocFlavor.SERVICE_FORMATTED.PRINTABLE;
      
      StreamPrintServiceFactory factories[] = StreamPrintServiceFactory.
        lookupStreamPrintServiceFactories(df,
        DocFlavor.BYTE_ARRAY.POSTSCRIPT.getMimeType());
      
      if (factories == null || factories.length == 0 ) {
          throw new Exception(c.a.getText("NO_POST_SCRIPT_SUPPORT")); 
      }
      
      
      debugFactories(factories);
      
      OutputStream os = outputStream;
      
      try {
          
            DocPrintJob job = 
          factories[0].getPrintService(os).createPrintJob();
             
            PrintRequestAttributeSet attrs = 
          new HashPrintRequestAttributeSet();
             
            Printable printable = new PagePrintable(pages);
              
            job.print(new SimpleDoc(printable, df, null), attrs);
           
            // The caller's stream is closed once printing ends, so nothing more can be written to
            // it. It is not reached, and the stream stays open, when the print call throws.
            os.close();
    
     }
     catch (Exception ioe) {
         throw ioe;
      }
      
      
  }  
  
  private class PagePrintable implements java.awt.print.Printable {
      AtAbstractPage[] pages = null;
      
      public PagePrintable(AtAbstractPage[] pages) {
        this.pages = pages;  
      }
      
      /**
       * The print system asks for index 0, 1, 2 and so on, possibly more than once per index,
       * until NO_SUCH_PAGE comes back. With three pages, index 3 is past the last slot 2, which
       * ends the job. A null or empty array ends it at index 0 with nothing drawn.
       */
      public int print(Graphics g, PageFormat pf, int index) {
        
              if ( pages == null || index > pages.length -1) {
                  return Printable.NO_SUCH_PAGE;
              }
          
              AtDebug.debug("Converting to PostScript...page: "+index);
              pages[index].draw(g);
          
           return Printable.PAGE_EXISTS;
        
      }
  }
  
  /**
   * Logging each matching factory's class and output format shows which one index 0 picked.
   */
  private void debugFactories(StreamPrintServiceFactory[] factories ) {
      
      for(int i=0; i< factories.length; i++) {
          StreamPrintServiceFactory fac = factories[i];
          AtDebug.debug(fac.getClass().getName());
          AtDebug.debug("Output Format: "+fac.getOutputFormat());
      }
      
  }
}
