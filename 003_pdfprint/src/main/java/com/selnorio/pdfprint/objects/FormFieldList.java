/*
 * Collects form-field maps in insertion order and rewrites each map in place before storing it. V
 * is unwrapped into value, four keys are renamed, and Rect is normalised; the list then holds that
 * same map object.
 */
package com.selnorio.pdfprint.objects;

import com.selnorio.utils.AtDebug;

import java.util.List;
import java.util.Map;
import java.util.Vector;

public class FormFieldList {	

	private List rows=new Vector();
	private int count=0;
	private boolean inverted=false;
	
	public FormFieldList(boolean inverted){
		this.inverted=inverted;
	}
	
	public void addField(Map map){	
		// A failure while converting V, such as a value that is not a String, is logged, and the
		// field is still renamed and stored.
		try{
			String value=(String)map.get("V");
			if(value!=null){
				value=stripParentheses(value);
				value=markEveryFourth(value);
				map.put("value",value);
				map.remove("V");
			}
		}catch(Throwable e){
			AtDebug.debug(e);
		}
		
		String[] nonusedKeys={"FT","TM","TU","T"};
		String[] usedKeys={"type","mapName","userName","fieldName"};
		for(int i=0;i<nonusedKeys.length;i++){
			String key=nonusedKeys[i];
			String val=(String)map.get(key);
			if(val!=null){
				// Only the FT value loses a leading slash, so /Tx is stored under type as Tx.
				if(i==0 && val.startsWith("/")){
					val=val.substring(1);
				}
				String usedKey=usedKeys[i];
				map.put(usedKey,val);
				map.remove(key);
			}
		}
		String val=(String)map.get("Rect");
		if(val!=null) map.put("Rect",AtPdfReadUtil.removeArrayDeleminators(val));
		
		rows.add(count,map);
		count++;
	}
	
	private String stripParentheses(String text){
		if(text.startsWith("("))	text=text.substring(1);
		if(text.endsWith(")")) text=text.substring(0,text.length()-1);
		return text;
	}
	
	private String markEveryFourth(String text){
		if(this.inverted & text!=null){
			StringBuffer txtBuff=new StringBuffer(text);
			int length=txtBuff.length();
			// When inverted, the characters at indexes 0, 4, 8 and so on become 1, so abcdefgh
			// becomes 1bcd1fgh.
			for(int i=0;i<length;i=i+4){
				txtBuff.replace(i,i+1,"1");
			}
			text=txtBuff.toString();
		}
		return text;
	}

	public final List getRows(){
		return this.rows;	
	}
	
}
