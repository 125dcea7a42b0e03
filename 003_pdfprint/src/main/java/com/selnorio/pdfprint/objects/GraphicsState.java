package com.selnorio.pdfprint.objects;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * Holds the drawing state for one page; clone() copies ctm and clipArea, while a copy shares
 * dashArray and the ExtGState map with the original.
 */
public class GraphicsState implements Cloneable{
	
	// 页面在显示区间的平移量
	int translateX = 0;
	int translateY = 0;

	// 虚线相位
	private float dashPhase = 0.0F;
	 // 混合模式
	private int blendMode;
	// 斜接限制
	private int miterLimit = 0;
	// 虚线样式的向量
	private float[]dashArray = new float[0];
	// 线段结束时的端点样式：平头线（代表缺省的0）和圆头线（代表1）和方头线（代表2）
	private int lineCap = 0;
	// 线段粗细
	private float lineWidth = 1.0F;
	// 平直化精度，表示画出曲线时允许的最大误差。
	private int flatness = 2;
	// 线段连接点样式：尖角（代表缺省的0，该值受miter limit的约束），圆角（代表1），斜面（代表2）
	private int lineJoin = 0;
	
	// 填充透明度
	private float fillAlpha = -1;
	// 描边透明度
	private float strokeAlpha = -1;
	// 描边时过度印刷
	private boolean strokeOverprint = false;
	private boolean nonStrokeOverprint = false;
	
	// 图形裁切
	private Area clipArea = null;
	
	// 转换矩阵，不带平移量的为 Xsx Xsy Ysx Ysy  Ox  Oy.
	// ctm[2][x]  转换前的平移量
	// ctm[2][2]  最后一位都为1
	public float ctm[][] = new float[3][3];
	
	// ExtGState 字典
	private Map extGStates = new Hashtable();
				
	// 宽度缩放因子
	public float strokeScale;
	// 水平缩放因子
	public float horizontalScale;

	// Fill and stroke colours
	// 边框颜色
	Color strokeColor = Color.black;
	// 填充颜色	
	Color fillColor = Color.black;

	// 套印模式
	private int overprintMode = 0;
	
	
	/** Creates new GraphicsState */
	public GraphicsState(int initialX,int initialY)
	{     
		//setup a translation matrix
		translateX=-initialX;
		// The offsets are stored negated, so a page starting at initialX=50 gives ctm[2][0]=-50
		// after resetMatrix.
		translateY=-initialY;
		// Must run after translateX/translateY are set, because it copies them into the matrix.
		resetMatrix();
	}
	
	public static final int STROKE=1;
	public static final int FILL=2;
	public static final int FILL_STROKE=3;
	
	// text Mode from 0 to 7
	public static final int TEXT_RENDER_FILL = 0; /* Fill text */
    public static final int TEXT_RENDER_STROKE = 1; /* Stroke text */
    public static final int TEXT_RENDER_FILL_STROKE = 2; /* Fill, then stroke text */
    public static final int TEXT_RENDER_INVISIBLE = 3;  /* Neither fill nor stroke text (invisible) */
    public static final int TEXT_RENDER_FILL_CLIP = 4; /* Fill text and add to path for clipping */
    public static final int TEXT_RENDER_STROKE_CLIP = 5;  /* Stroke text and add to path for clipping */
    public static final int TEXT_RENDER_FILL_STROKE_CLIP = 6;  /* Fill, then stroke text and add to path for clipping */
    public static final int TEXT_RENDER_CLIP = 7; /* Add text to path for clipping */
    
    /**
     * 载入ExtGState
     * @param gsMap the map of ExtGState refs
     * @param current the current PDF Dictionary
     */
    public void loadExtGStates(Map gsMap,PdfDictionary current) {
        // Each key is stored with a leading "/" so later lookups can use the name exactly as it is
        // written in the content stream.
        for(String state : (Set<String>)gsMap.keySet()) {

            Map gs = current.readDictionary((String)gsMap.get(state), false,null);

            extGStates.put("/"+state,gs);
        }
    }
    
    public final void setFlatness(int flatness){
    	this.flatness = flatness;
    }

    public final int getFlatness(){
        return flatness;
    }

	/**
	 * overprint mode
	 */
	public void setOverprintMode(int mode){
		overprintMode=mode;
	}
	
	/**
	 * overprint mode
	 */
	public int getOverprintMode(){
		return overprintMode;			
	}

	public final void setMiterLimit(int miterLimit){this.miterLimit =miterLimit;}
	
	public final float getLineWidth(){return lineWidth;}
	
	/**
	 * set next blend mode
	 */
	public final void setBlendMode(int blendMode){
	
		this.blendMode =blendMode;
		
	}
	
	/** 与当前裁切路径求交,如果没有就直接使用新路径 */
	public final void intersectClip(Area newClip){
		
		if(clipArea==null)       		
			clipArea=newClip;
		else{
			// Area.intersect changes clipArea in place; each clone holds its own copy of the
			// Area, so clones do not see the change.
			clipArea.intersect(newClip);
			
			//empty intersection: fall back to the new clip
			if(clipArea.getBounds().getHeight()==0){
				clipArea = newClip;
			}

		}
	}
	
	/**
	 * convert to line stroke
	 */
	 public final Stroke createStroke()
	    {
	    	float xModifier=lineWidth; 
	    
	    	//adjust line width to allow for scaling
	    	if(ctm[0][0]!=0)
	    		xModifier*=ctm[0][0];
	    	else if(ctm[0][1]!=0)
	    		xModifier*=ctm[0][1];
	    
	    	if(xModifier<0)	    		
	    		xModifier=-xModifier;
	    	
	    	// BasicStroke rejects a miter limit below 1, so the stored field itself is raised to
	    	// 1.
	    	if(miterLimit<1)
	    		miterLimit=1;
	    	
	    	BasicStroke currentStroke;
	    	// An empty or null dash array gives a solid line; BasicStroke would reject an empty
	    	// dash array.
	    	if((dashArray==null) || (dashArray.length<=0)){	    		
	    		currentStroke =new BasicStroke(xModifier,lineCap,lineJoin,miterLimit);
	    	}else{
	    		currentStroke =new BasicStroke(xModifier,lineCap,lineJoin,miterLimit, dashArray,dashPhase );
	    	}
	    	
	    	return currentStroke;
	    }	
	 
	 
	 public final void setLineWidth(float lineWidth){this.lineWidth = lineWidth;}
	 
	 	 
	 public final Area getClipArea(){
		 return clipArea;
	 }
	 
	 
	 /** apply the alpha and overprint values of an ExtGState ref */
	 public void applyExtGState(String gsState) {

		// get the dictionary of values
        Hashtable values = (Hashtable) extGStates.get(gsState);
        
        // Every call first resets alpha and overprint, so a value that is missing from this state
        // does not carry over from an earlier one.
        strokeAlpha = -1;
		fillAlpha = -1;
        nonStrokeOverprint = false;
        strokeOverprint = false;
        
        //set stroke alpha
        String value = (String) values.get("CA");
        if (value != null)
            strokeAlpha = Float.parseFloat(value);

        //set non-stroke alpha
        value = (String) values.get("ca");
        if (value != null)
            fillAlpha = Float.parseFloat(value);
        
        //set stroke overprint
        value = (String) values.get("OP");
        if (value != null)
            strokeOverprint =Boolean.valueOf(value);

        //set other (if missing, set to same as stroke)
        value = (String) values.get("op");
        if (value != null)
        	nonStrokeOverprint= Boolean.valueOf(value);
        else
        	nonStrokeOverprint=strokeOverprint;
        
	}
	 
	 public final void setLineCap(int lineCap){	 this.lineCap = lineCap;	 }
	 
	 public final void setLineJoin(int lineJoin){ this.lineJoin =lineJoin; }
	 
	 public final void clearClipAbove(int y) {
		 if(clipArea!=null){
			Rectangle clipBounds =clipArea.getBounds();
			 // Drops the whole clip when its bounds height reaches y; clipArea then becomes null,
			 // meaning no clip.
			 if((clipBounds.getHeight()>=y) ){
			
				 clipArea=null;
			 
			 }
		 }
	 }

	 
		 
	 public final void setDashArray(float[] dashArray){this.dashArray = dashArray;}
	
	 
	 /**copy*/
	public final Object clone(){
		Object copy= null;	
		
		try {
			// Cloneable is implemented, so this is not expected to fail; if it did, null would be
			// returned.
			copy = super.clone();
			float[][] m = ctm.clone();
			for(int i=0;i<m.length;i++)
				m[i]=m[i].clone();
			((GraphicsState)copy).ctm = m;
			if(clipArea!=null)
				((GraphicsState)copy).clipArea = new Area(clipArea);
		} catch (Exception e) {
		}

		return copy;		
	}
	
	/**
	 * 重置当前转换矩阵转换到原始坐标，附带平移量
	 */
	 public final void resetMatrix(){
	    ctm[0][0]=1;
	    ctm[1][0]=0;
	    ctm[2][0]=translateX;
	    ctm[0][1]=0;
	    ctm[1][1]=1;
	    ctm[2][1]=translateY;
	    ctm[0][2]=0;
	    ctm[1][2]=0;
	    ctm[2][2]=1;
	 }
	 
	 
	 public final void setDashPhase(float dashPhase){
		 
		 this.dashPhase = dashPhase;
	 }
	 
	 
	 public final int getBlendMode(){		 
		 return blendMode;
	 }
	 

	 
	    /**
	     * replace the clip area
	     */
	    public final void setClipArea(Area clipArea) {		
	    	this.clipArea=clipArea;
	    }


		public Color getStrokeColor() {
			return strokeColor;
		}
		public void setStrokeColor(Color strokeColor) {
			this.strokeColor = strokeColor;
		}


		public Color getFillColor() {
			return fillColor;
		}


		public void setFillColor(Color fillColor) {
			this.fillColor = fillColor;
		}


		public float getStrokeAlpha() {
			return strokeAlpha;
		}
		public float getFillAlpha() {
			return fillAlpha;
		}


		public boolean isStrokeOverprint() {
			return strokeOverprint;
		}


		public boolean isNonStrokeOverprint() {
			return nonStrokeOverprint;
		}
}
