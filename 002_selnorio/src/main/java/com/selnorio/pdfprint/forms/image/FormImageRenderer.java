/*
 * Renders a PDF form XObject into an ARGB BufferedImage. The BBox sets the pixel size, scaled by
 * the page scale, and an optional Matrix is composed onto a bottom-up flip of the image's
 * Graphics2D. A stream reader is then set up for the current parsing page, given the form's
 * Resources with indirect references resolved, and fed the decoded content stream. A
 * ContentPainter then draws the parsed content onto the image, and render forwards to the static
 * renderForm.
 */
package com.selnorio.pdfprint.forms.image;

import com.selnorio.common.utils.AtDebug;
import com.selnorio.pdfprint.common.AtPdfContentRenderer;
import com.selnorio.pdfprint.common.AtPdfReader;
import com.selnorio.pdfprint.common.AtPdfStreamDataReader;
import com.selnorio.pdfprint.parser.GraphicsState;
import com.selnorio.pdfprint.parser.ParserSettings;
import com.selnorio.pdfprint.parser.PdfObjectResolver;
import com.selnorio.pdfprint.parser.StringUtil2;
import com.selnorio.pdfprint.fonts.ContentPainter;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class FormImageRenderer  {
  
  private static final boolean debugRender = false;
  private static final boolean debugTrace = false;
  /**
   * Pixel size used when the form has no BBox; unlike a BBox size, it is not multiplied by the
   * page scale.
   */
  private int defaultWidth = 20, defaultHeight = 20;
  private String contentTag = null;
  /**
   * Holds the same map reference passed to render, so clearOverrides empties the caller's map.
   */
  private Map fontOverrides=null;
  private PdfObjectResolver currentPdfReader;
  private AtPdfReader sourceReader;
  
	public void clearOverrides(){
		if(fontOverrides!=null){
			fontOverrides.clear();
			fontOverrides=null;
		}
	}
  
  public FormImageRenderer(AtPdfReader currentReader, final PdfObjectResolver currentPdfReader){
		this.currentPdfReader=currentPdfReader;
    this.sourceReader=currentReader;  
  }
  
  /**
   * Stores the tag and overrides in fields, then renders with the constructor's reader and the 20
   * by 20 default; renderForm is static and does not read these fields.
   */
  public BufferedImage render( final Map pageResources, final String contentTag, final Map fontOverrides) {

    this.fontOverrides=fontOverrides;
    this.contentTag=contentTag;
    return renderForm(pageResources, sourceReader, defaultWidth, defaultHeight);
  
  }
  

  
  /**
   * Returns null when the BBox has zero width or height. BBox and Matrix need at least four and
   * six numbers, or nextToken throws, uncaught here.
   */
  public static BufferedImage renderForm(final Map thisForm, final AtPdfReader currentReader, int defaultWidth, int defaultHeight){
    
    PdfObjectResolver currentPdfReader=currentReader.getCurrentPdfReader();
    
    BufferedImage formImage ; // ARGB image sized to the form
    Graphics2D image_g2 ;
    double scale=currentReader.getPageData().getScale();
    float  transX=0, transY=0;
      int width=0, height=0;

      String BBox=(String)currentPdfReader.resolveValue("BBox",thisForm.get("BBox"));
      
    
        if(BBox!=null){
          
          String nospaces=StringUtil2.cleanArrayString(BBox);
          StringTokenizer vals=new StringTokenizer(nospaces);
          
          float[] coords=new float[4];
          
             for(int jj=0;jj<4;jj++){
                coords[jj]=Float.parseFloat(vals.nextToken());
             }
          
          float x, y, w, h;
          
          x=coords[0];
          y=coords[1];
          w=coords[2];
          h=coords[3];
          

          // Adding 0.5 before the cast rounds the span: BBox 0 0 100.4 50.6 gives width (int)100.9
          // = 100 and height (int)51.1 = 51; reversed boxes give negative spans, negated below.
          width=(int)(w+0.5f-x);
          height=(int)(h+0.5f-y);
          
          // A zero span becomes one pixel only if the other is already positive, so a 0 by -5 box
          // keeps width 0 and returns null.
          if(width==0 && height>0)
            width=1;
          if(height==0 && width>0)
            height=1;
          
          if(width<0)
            width=-width;
          if(height<0)
            height=-height;
            
          if(width==0 || height==0){
          return null;
          }

          
          // With scale 1.5, 100 by 51 becomes 150 by 77 (76.5 + 0.5 rounded); the scaled BBox
          // origin is kept in transX and transY.
          double viewWidth=width*scale, viewHeight=height*scale; 
         
          double xxx=x*scale, yyy=y*scale;
               
          
          width=(int)(viewWidth+0.5);
          height=(int)(viewHeight+0.5);
          
          transX=(float)xxx;
          transY=(float)yyy;
          
        } else {
                            
              width=defaultWidth;
              height=defaultHeight;
          
        }
        
        String Matrix=(String)currentPdfReader.resolveValue("Matrix",thisForm.get("Matrix"));
        

        
        if(Matrix!=null){
              // run transformation
      
              String nospaces=StringUtil2.cleanArrayString(Matrix);
              StringTokenizer vals=new StringTokenizer(nospaces);
              float[] coords=new float[6];
              
              for(int i=0;i<6;i++){
                 coords[i]=Float.parseFloat(vals.nextToken());
              }
          // handle rotation using matrix values
          float a, b, c, d, e, f;
          
          a=coords[0];
          b=coords[1];
          c=coords[2];
          d=coords[3];
          e=coords[4];
          f=coords[5];
          
          int height2;
          
          // A negative c is taken as a quarter turn, so the image is created with its sides
          // swapped and the flip uses the swapped height.
          if(c<0){
            formImage = new BufferedImage(height, width,BufferedImage.TYPE_INT_ARGB);
            height2=width;
          } else {
            
            formImage = new BufferedImage(width, height,BufferedImage.TYPE_INT_ARGB);
            height2=height;
            // Nonzero translations are replaced by the negated scaled BBox origin, moving the
            // box's lower-left corner to the image origin.
            if(e!=0)
              e=-transX;
              
            if(f!=0)
              f=-transY;
          }
     
          image_g2=(Graphics2D)formImage.getGraphics();
          
          // flip to bottom-up coordinates
          AffineTransform tx=new AffineTransform();
          // Negating y and shifting by the image height maps PDF's upward y axis onto the image's
          // downward one; the form matrix is applied after this flip.
          tx.translate(0, height2);
          tx.scale(1, -1);
              
          image_g2.setTransform(tx);
          
              AffineTransform af=new AffineTransform(a,b,c,d,e,f);
              
              image_g2.transform(af);
          
        } else {
          
          formImage = new BufferedImage(width, height,BufferedImage.TYPE_INT_ARGB);
          image_g2=(Graphics2D)formImage.getGraphics();
          
          // flip to bottom-up coordinates
          AffineTransform tx=new AffineTransform();
          tx.translate(0, height);
          tx.scale(1, -1);
              
          image_g2.setTransform(tx);
          
        }


// Resources
       AtPdfStreamDataReader streamReader = new AtPdfStreamDataReader(currentReader);
       AtPdfContentRenderer pdfContentRenderer = streamReader.getContentRenderer();
       
       // If fetching the page number or init throws, the error is logged and rendering carries on,
       // with -1 as the page number in the first case.
       int writingPageNumber=-1;
       try{
	       writingPageNumber=currentReader.getPdfParserInfoHolder().getCurentParsingPageNumber();
	       streamReader.init(false, true, 15, 0, new ParserSettings(), writingPageNumber, currentPdfReader, new HashMap(),new HashMap());
       }catch(Exception e){
     	  AtDebug.debug(e);
       }
       Map res=null;
       try{
       // add fonts from Form Resource
         res=(Map)currentPdfReader.resolveValue("Resources",thisForm.get("Resources"));
         if(res!=null){
               
                // replace string references by the objects they point to
            Iterator it = res.keySet().iterator();
            while (it.hasNext()) {

              String objectKey = (String)it.next();
              
              if(!objectKey.equals("ExtGState")){ // ExtGState entries are left as they are
            	  
                    Object obj = res.get(objectKey);
                    if(obj==null)
                      continue;

                    if(!(obj instanceof String)) // only string references are resolved
                      continue;
                    String entry=(String)obj;
                    
                    if(!entry.endsWith(" R"))
                      continue;
              
                    Object fontObject = currentPdfReader.resolveReference(entry,false,null);
                    entry=null;
                    obj=null;
                    
                    res.put(objectKey,fontObject);
                    
              }
                
            }
          streamReader.readResourcesForForm(res);
          res=null;
         }

         Map fonts=streamReader.getFontMap();
       
         res=new HashMap();

         Iterator fontKeys =fonts.keySet().iterator();
         while (fontKeys.hasNext()) {
            Object fontKey=fontKeys.next();

            Object ref=fonts.get(fontKey);
            res.put(fontKey,ref);
         }
       } catch(Exception e){
    	  AtDebug.debug(e);
       }
       
        byte[] stream=(byte[])(byte[])currentPdfReader.resolveValue("DecodedStream",thisForm.get("DecodedStream"));

       // Without a DecodedStream entry the content parse is skipped.
       if(stream!=null){
         
         streamReader.decodeStreamIntoObjects(stream, currentReader.getResourcesMap());
   
       }
       
       GraphicsState gs = streamReader.getCurrentGraphicsState();

         // Painting goes through image_g2, so the flip and form matrix apply to everything drawn.
         ContentPainter contentPainter = new ContentPainter(pdfContentRenderer,0,0);
         
         contentPainter.paint(  image_g2,  gs,  scale,  true);
       
       return formImage;
       
  }
	
}
