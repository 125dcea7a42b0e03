package com.selnorio.print;

import com.selnorio.utils.AtCommonResource;
import com.selnorio.utils.AtDebug;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.SystemColor;
import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;

/**
 * A repository of pageable printable objects such as text, 
 * images, or table(s).
 *<br><code>
		AtBook book = new AtBook();
		book.append("hello world");
</code>
*/
public class AtBook implements Serializable {
	/**
	 * One attribute set shared by every newline and icon element this book creates, so a change to
	 * it reaches all of them.
	 */
	private SimpleAttributeSet attributes = new SimpleAttributeSet();
	private Vector elements = new Vector();
	
	public Vector getElements() {
		// Vector.clone is shallow: callers get their own list but the same element objects, so
		// adding to or removing from the copy leaves the book unchanged.
		return (Vector) elements.clone();
	}

	/**
	 * Append the specified table model to this book. (Create a <code>JTable</code> 
	 * based on the specified <code>TableModel</code>.
	 * For how to create a <code>DefaultTableModel</code>, see the <code>javax.swing.table</code> api. 
	 *<br>
	 * Uses a 10 point Helvetica font, black foreground and white background.
	 *
	 */
	public void append(TableModel tm){
		// Style 0 is Font.PLAIN. The header gets the same font so it matches the cells.
		Font defaultTableFont = new Font("Helvetica", 0, 10);
		Color defaultTableForeground = SystemColor.black;
		Color defaultTableBackground = SystemColor.white;
		JTable table = new JTable(tm);
		table.getTableHeader().setFont(defaultTableFont);
		table.setFont(defaultTableFont);
		table.setForeground(defaultTableForeground);
		table.setBackground(defaultTableBackground);
		// Each table overload wraps its JTable in an s and adds it last; only the seven-argument
		// forms pass header, borders and fit-to-width.
		s tableElement = 
			new s(table);
		elements.add(tableElement);
	}
	
	/**
	 * Append the specified table model to this book. (Creates a <code>JTable</code> 
	 * based on the specified <code>TableModel</code>.
	 * For how to create a <code>DefaultTableModel</code>, see the <code>javax.swing.table</code> api. 
	 */
	public void append(TableModel tm, Font font, Color fgColor, Color bgColor){
		JTable table = new JTable(tm);
		table.getTableHeader().setFont(font);
		table.setFont(font);
		table.setForeground(fgColor);
		table.setBackground(bgColor);
		s tableElement = 
				new s(table);
		elements.add(tableElement);
	}	
	
	/**
	 * Appends the specified table model to this book. (Create a jtable based 
	 * on the specified <code>TableModel</code>. 
	 *<br>
	 * <code>TableModel</code>. For how to create a <code>DefaultTableModel</code>, 
	 * see the <code>javax.swing.table</code> api. 
	 *<br>
	 * @param tm <code>TableModel</code>
	 * @param fitW (<code>boolean</code>): true= fit table to page width; false-- don't fit
	 * @param header (<code>boolean</code>):true=print table with header; false--don't print header
	 * @param borders (<code>boolean</code>):true=use bordered renderer; false--don't use
	 */
	public void append(TableModel tm, Font font, Color fgColor, Color bgColor, 
		boolean fitW, boolean header, boolean borders){
		JTable table = new JTable(tm);
		table.getTableHeader().setFont(font);
		table.setFont(font);
		table.setForeground(fgColor);
		table.setBackground(bgColor);
		// The argument order differs: s takes header, borders, fitW, while this method takes fitW,
		// header, borders.
		s tableElement = 
					new s(table, header, borders, fitW);
		elements.add(tableElement);				
	}

	/**
	 * Append the specified jtable to this book.
	 */
	public void append(JTable tbl){
		// The given JTable is added as it is, without changing its fonts or colours.
		s tableElement = 
					new s(tbl);
		elements.add(tableElement);		
	}	
	
	/**
	 * Append the specified jtable to this book.
	 * 
	 *<br>
	 * @param fitW (<code>boolean</code>): true= fit table to page width; false-- don't fit
	 * @param header (<code>boolean</code>):true=print table with header; false--don't print header
	 * @param borders (<code>boolean</code>):true=use bordered renderer; false--don't use
	 */
	public void append(JTable tbl, boolean fitW, boolean header, boolean borders){
		s tableElement = 
					new s(tbl, header, borders, fitW);
		elements.add(tableElement);		
	}	
	
	/**
	 * Append the specified <code>javax.swing.text.JTextComponent</code> to this book.  
	 * HTML content is not supported.
	 */
	public void append(JTextComponent comp){
		//HTML content in a JEditorPane is not supported
		if(comp instanceof JEditorPane && 
			((JEditorPane)comp).getContentType().equals("text/html")) {
			// Only a JEditorPane whose content type is exactly "text/html" is refused; every other
			// text component is parsed.
			throw new RuntimeException(
				c.a.getText("HTML_NOT_SUPPORTED"));
		//else not html content type
		} else {	
			AtDocumentPrinter printer = new AtDocumentPrinter();
			printer.parse(comp);
			// The parsed grid is flattened into this book's elements, after anything already
			// appended.
			addElements(printer.getElements());
		}
	}
	
	/**
	 * Append the specified <code>javax.swing.text.JTextComponent</code> to this book.  
	 * HTML content is not supported.
	 *<br>
	 * @param zoom   zoom 1.0 = 100%, 0.5 = 50% of orig size, 2.0 = 200% of orig size 
	 */
	public void append(JTextComponent comp, double zoom){
		//HTML content in a JEditorPane is not supported
		if(comp instanceof JEditorPane && 
			((JEditorPane)comp).getContentType().equals("text/html")) {
			throw new RuntimeException(
				c.a.getText("HTML_NOT_SUPPORTED"));
		//else not html content type
		} else {	
			AtDocumentPrinter printer = new AtDocumentPrinter();
			printer.setZoom(zoom);
			printer.parse(comp);
			addElements(printer.getElements());
		}
	}
	
	/**
	 * Rows are added in order, then the cells within each row; a null array adds nothing and null
	 * cells are skipped.
	 */
	void addElements(ElementDescriptor[][] descrs) {
		for(int i=0; descrs != null && i<descrs.length; i++) {
			for(int j=0; (j<descrs[i].length); j++) {
				ElementDescriptor ele = descrs[i][j];
				if(ele != null) elements.add(ele);
			}
		}
	}
	
	/** 
	 *Append the String to this book. 
	 */
	public void append(String str){
		// The append overloads only delegate to write, so both spellings behave the same, null
		// checks included.
		write(str);
	}
	
	/**
	 * Append the ImageIcon passed in as parameter.
	 */
	public void append(ImageIcon image) {
		write(image);
	}

	/** 
	 *Append the String element to this book. 
	 */
	public void append(AtStringElement strElement){
		write(strElement);
	}
	
	/**
	 * Append the newline passed in as parameter.
	 */
	public void append(AtNewlineElement newline){
		write(newline);
	}
	
	/**
	 * Append the icon element passed in as parameter.
	 */
	public void append(AtIconElement icon){
		write(icon);
	}
	
	/**
	 * Append the pagebreak passed in as parameter.
	 */
	public void append(AtPageBreak pageBreak){
		write(pageBreak);
	}
	
	/**
	 * Append the line element passed in as parameter.
	 */
	public void append(AtLineElement nelement){
		write(nelement);
	}
	
	/*
	 * Write the String to this book. 
	 */
	public void write(String str){
		if(str == null){
			throw new NullPointerException(
				AtCommonResource.MESSAGE_RESOURCE.getText("TRYING_TO_ADD_NULL_OBJECT"));
		}
		// A null string throws before anything is added.
		write(new AtStringElement(str));
	}

	/*
	 * Write the ImageIcon to this book. 
	 */
	public void write(ImageIcon image){
		if(image == null){
			throw new NullPointerException(
				AtCommonResource.MESSAGE_RESOURCE.getText("TRYING_TO_ADD_NULL_OBJECT"));
		}
		// An ImageIcon becomes an icon element that is not fit to width.
		write(new AtIconElement(image.getImage()));
	}
		
	/**
	 * Write the StringElement to this book.
	 * @param strE The StringElement to write to the pageable.
	 */
	public void write(AtStringElement strE){
		// Rejects both a null element and an element without text.
		if(strE == null || strE.getStr() == null){
			throw new NullPointerException(
				AtCommonResource.MESSAGE_RESOURCE.getText(
					"TRYING_TO_ADD_NULL_ELEMENT_TO_PAGEABLE"));
		}
		//make a new string, replace tabs with 8 spaces. replace cr with nothing
		String inputStr = strE.getStr();
		// Tabs become a fixed run of 8 spaces, not aligned to tab stops, and carriage returns are
		// dropped: "a\tb\r\n" becomes "a", 8 spaces, "b\n".
		StringBuffer sb = new StringBuffer(inputStr.length());
		for(int i=0; i<inputStr.length(); i++){
			if (inputStr.charAt(i) == '\t'){
				appendTab(sb);
			} else if(inputStr.charAt(i) == '\r'){
				//do not add characters to represent cr
			} else {
				sb.append(inputStr.charAt(i));
			}
		}
		//We split the string on the 'line feed' and pass the pieces on to
		//o objects.
		Font font = strE.getFont();
		// A missing font or colour falls back to the AtElement defaults, so every piece always
		// carries all three styles.
		if(font == null){
			font = AtElement.DEFAULT_FONT;
		}
		FontMetrics fm = AtElement.getFontMetrics(font);
		Color fgCol = strE.getForeground();
		if(fgCol == null){
			fgCol = AtElement.DEFAULT_FOREGROUND; 
		}
		Color bgCol = strE.getBackground();
		if(bgCol == null){
			bgCol = AtElement.DEFAULT_BACKGROUND; 
		}
		// Delimiters come back as tokens, so every "\n" becomes its own newline element: "x\n\ny"
		// gives x, newline, newline, y. An empty string adds nothing.
		StringTokenizer st = 
			new StringTokenizer(sb.toString(),"\n", true);
		o bE = null;
		while (st.hasMoreTokens()) {
			String tokenStr = st.nextToken();
			AtDebug.debug("token=" + tokenStr);
			if(tokenStr.equals("\n")){
				write(AtElement.NEWLINE);
			} else { 
				bE = new o(tokenStr, 
					1,font, fm, strE.getAttributeSet());
				AtDebug.debug(
					"StringElement...adding font: " + font);
				bE.addStyle("Font", font);
				bE.addStyle("ForegroundColor", fgCol);
				bE.addStyle("BackgroundColor", bgCol);
				// Underline and strike-through are only added when set; the strike colour is added
				// with strike-through as returned, even if null.
				if(strE.isUnderlined()){
					bE.addStyle(
						"Underline", new Boolean(strE.isUnderlined()));
				}
				if(strE.isStrikeThrough()){
					bE.addStyle(
						"StrikeThrough", new Boolean(strE.isStrikeThrough()));
					bE.addStyle(
						"StrikeThroughColor", strE.getStrikeThroughColor());
				}
				elements.add(bE);
			}
		}
	}
	
	/** Write a new line to the doc */
	public void write(AtNewlineElement  nE) {
		// The argument is ignored, so null is accepted; every newline uses the default font and
		// the shared attributes.
		n bE = new n("\n",
				1, AtElement.DEFAULT_FONT, AtElement.getFontMetrics(AtElement.DEFAULT_FONT),
				attributes);
		bE.addStyle("Font", bE.getFont());
		elements.add(bE);
	}
	
	public void write(AtIconElement icon){
		// Only the element is checked for null; its image is passed on as it is, with its
		// fit-to-width flag.
		if(icon == null){
			throw new NullPointerException(
				AtCommonResource.MESSAGE_RESOURCE.getText(
					"TRYING_TO_ADD_NULL_ELEMENT_TO_PAGEABLE"));
		}
		
		f iE = new f(
				icon.getImage(), 
				2, AtElement.DEFAULT_FONT, AtElement.getFontMetrics(AtElement.DEFAULT_FONT),
				attributes, icon.isImageFitToWidth());
		
		elements.add(iE);
	}
	
	public void write(AtPageBreak pageBreak) {
		// The argument is ignored; every call, even with null, adds one u.
		u newPageElement = 
				new u();
		elements.add(newPageElement);
	}
	
	/** Write a line shape to the doc, followed by a new line if it fits the width */
	public void write(AtLineElement element) {
		if(element == null) {
			throw new NullPointerException(
				AtCommonResource.MESSAGE_RESOURCE.getText("TRYING_TO_ADD_NULL_OBJECT"));
		}
			
		elements.add(new AtShapeElement(element));
		
		// Only a full-width line is followed by a newline element; otherwise the next content is
		// added directly after the shape.
		if(element.isFitToWidth()){
			write("\n");
		} 
	}

	private void appendTab(StringBuffer sb){
		for (int i=0; i<8; i++){
			sb.append(' ');
		}		
	}
	
	/**
	 * Append a line content.
	 * 
	 * @param line a line content
	 */
	public void append(AtLineContent line) {
		// Line and page contents are stored as given, without the tab and newline handling applied
		// to strings.
		if(line==null){
			throw new NullPointerException(
				AtCommonResource.MESSAGE_RESOURCE.getText("TRYING_TO_ADD_NULL_OBJECT"));
		}
		elements.add(line);
	}
	
	/**
	 * Append a page content.
	 * 
	 * @param content a paged content
	 */
	public void append(AtPageContent content) {
		if(content == null) {
			throw new NullPointerException(
				AtCommonResource.MESSAGE_RESOURCE.getText("TRYING_TO_ADD_NULL_OBJECT"));
		}
		elements.add(content);
	}
}
