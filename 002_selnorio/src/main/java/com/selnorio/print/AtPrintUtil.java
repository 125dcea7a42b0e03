package com.selnorio.print;

import com.selnorio.swing.AtFileChooser;
import com.selnorio.utils.AtCommonResource;
import com.selnorio.utils.AtDebug;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * AtPrintUtil is a utility class. It provides a variety of utility functions, any developer can refer 
 * to these functions for their own use and development, for example, they can refer to the getFont(...) function so that
 * when they implement the com.selnorio.print.PrintableCell interface, they can have some guideline to change the font's
 * size.
 */

public final class AtPrintUtil {
    private static final int UNUSED_INT = 3;
    
    /** This panel is used for some utility functions*/
	private static JPanel defaultPanel = new JPanel();
	private static Font defaultFont = new Font("Time New Roman", Font.PLAIN, 11);
	
	static{
		// This runs once at class load, so getDefaultFont and getFontMetrics share this panel.
		defaultPanel.setFont(defaultFont);
	}
	
	/** 
     * After all the pages has been created in AtPrintable.print(...), we can call this function
     * to notify the header and footer listener to update it works.
     */
    public static final void notifyForHeaderAndFooter(Vector pageElements){
    	
    	// A null vector makes this a no-op.
    	for(int i = 0; pageElements !=null && i<pageElements.size(); i++){
    		Object obj = pageElements.get(i);
    		if(obj==null || !(obj instanceof AtAbstractPage)){
    			continue;
    		}
    		AtAbstractPage aab = (AtAbstractPage)obj;
    		// The total counts every entry in the vector, including nulls and non-page objects
    		// that are skipped here.
    		aab.setTotalPage(pageElements.size());
    		
    		// The listener runs after setTotalPage, so it can read the final total. A page without
    		// a listener only gets the total.
    		PageHeaderFooterListener headerFooterListener = aab.getHeaderFooterListener();
    		if(headerFooterListener!=null){
    			headerFooterListener.setPageHeaderAndFooter(aab);
    		}
    	}
    }
	
	/**
     * This function is called when we meet new PrintableCell when we go through tables.
     * When we implements PrintableCell, we want also to scale the font like we do for table.
     * So this function is provided for developer's usage.
     * @param orig the original font
     * @param scaleFactor if smaller than 1, it will make it smaller, otherwise bigger
     * @return a new font with reduced font size.
     */
    public static final Font getFont(Font orig, double scaleFactor){
        // A null font gives null instead of throwing.
        if(orig==null) return null;
        double newFontSize = orig.getSize() * scaleFactor;
        // The new size is truncated toward zero. For example, 11 at 0.9 is 9.9, which becomes 9.
        // Name and style are kept.
        return new Font(orig.getName(), orig.getStyle(), (int)newFontSize);
    }
    
    /**
     * Returns the width needed for the row number column, at least the width of the row id label.
     * @param table the table whose rows are counted
     * @param fontScale scale applied to the table's font
     */
    public static final int getMaxRowNumberWidth(JTable table, double fontScale){
    	
        int rowNumberWidth = 0;
        int numberOfRows = table.getRowCount();
        
        FontMetrics fm = table.getFontMetrics(getFont(table.getFont(), fontScale));
        // This measures the digits of the row count, so it assumes the highest row number is the
        // widest one. For example, 250 rows measure "250".
        rowNumberWidth = fm.stringWidth(String.valueOf(numberOfRows));
        
        //get the string width for string "Row ID"
        int headerRowIdWidth = fm.stringWidth(AtCommonResource.MESSAGE_RESOURCE.getText("ROW_ID"));
        // The column is never narrower than the row id header text.
        if(rowNumberWidth < headerRowIdWidth) rowNumberWidth = headerRowIdWidth;
        
        
        return rowNumberWidth;
    }
    
	public static final int getComponentWidth(Component component){
		return Helper.Layout.componentWidth(component);
	}
	
	public static final int calculateMaxRowHeight(JTable table, final Font prevFont, double curFontScale, int row,boolean isHeader){
		return Helper.Layout.maxRowHeight(table, prevFont, curFontScale, row, isHeader);
	}

	public static FontMetrics getFontMetrics(Font font){
		return defaultPanel.getFontMetrics(font);
	}

	public static Font getDefaultFont(){
		return defaultPanel.getFont();
	}
	
	/**
	 * @return a Graphics obtained from an Image whose size is 5X5. So be careful when using this func.
	 */
	public static final Graphics getDefaultGraphics(){
		// The Graphics draws into a 5x5 image, so it is useful for font measuring but not for
		// visible output.
		Image image = new BufferedImage(5,5,BufferedImage.TYPE_INT_RGB);
		return image.getGraphics();
	}
	
	public static ImageObserver getDefaultImageObserver(){
		return defaultPanel;
	}
	/**
	 * print the page format
	 * @param pageFormat
	 */
	public static final void debugPageFormat(PageFormat pageFormat){
		// pageFormat must not be null, because it is read before anything is logged.
		double x = pageFormat.getImageableX();
		double y = pageFormat.getImageableY();
		double imageableWidth = pageFormat.getImageableWidth();
		double imageableHeight = pageFormat.getImageableHeight();
		double width = pageFormat.getWidth();
		double height = pageFormat.getHeight();
		StringBuffer sb = new StringBuffer("PageFormat: ").append(pageFormat).append("[")
						.append("x=").append(x)
						.append(", y=").append(y)
						.append(", iw=").append(imageableWidth)
						.append(",ih=").append(imageableHeight)
						.append(", w=").append(width)
						.append(", h=").append(height)
						.append(", orientation=").append(pageFormat.getOrientation())
						.append("]");
		
		AtDebug.debug(sb.toString());
	}
	/**
	 * This func is used to choose an output stream from specified component
	 * 
	 * @param component can not be null
	 * @param extension must be specified, like ps,pdf,etc
	 * @param description how to describe this file type
	 */
	public static final OutputStream getOutputStream(Component component, String extension, String description){
		return Helper.Layout.chooseOutputStream(component, extension, description);
	}
    
    /**
     * get alignment for any component
     * 	: first search in renderer,
     * 	  otherwise align left
     */
    public static int getCellAlignment(JTable table,boolean isHeader, int row, int column,Object value){
        return Helper.Layout.cellAlignment(table, isHeader, row, column, value);
    }
    
    /**
     * This func is used to calculate the cell height
     * @param horizontalAlignment
     * @param str
     * @param font can be null
     * @return cell height.
     */
    public static int getCellHeight(int horizontalAlignment, String str, Font font, FontMetrics fm, double fontScale){
    	return Helper.Layout.cellHeight(horizontalAlignment, str, font, fm, fontScale);
    }
    
    /**
     * This func is used to calculate the cell width
     * @param horizontalAlignment
     * @param str
     * @param font can be null
     * @return cell width.
     */
    public static int getCellWidth(int horizontalAlignment, String str, Font font, FontMetrics fm){
    	return Helper.Layout.cellWidth(horizontalAlignment, str, font, fm);
    }
	
    static class Helper implements Serializable {

		static class Layout implements Serializable {
			
			static int cellHeight(int align, String cell, Font f, FontMetrics fm, double fontScale){
				// A null or empty cell returns the unscaled height of fm without laying anything
				// out. fm must not be null on this path.
				if(cell==null || cell.equals("")){
					return fm.getHeight();
				}
				// A null font stays null here, and createStringElements falls back to the default
				// font.
				f = getFont(f, fontScale);
				PageFormat pf = new PageFormat();
				Paper p = new Paper();
				// The imageable height is Integer.MAX_VALUE, so the text is not split across pages
				// by height, and only the first page below is read.
				p.setImageableArea(0,0,p.getImageableWidth(), Integer.MAX_VALUE);
				pf.setPaper(p);
				Vector stringElements = createStringElements(new AtStringElement(cell, f));
				Vector groupedElements = groupElements(stringElements,pf);
				Vector pageElements = createPageElements(groupedElements,pf,fontScale, false);
				// This throws when no page was produced, because the list is read without a size
				// check.
				m pe = (m)pageElements.get(0);
				return pe.do__2();
			}
			
			static int cellWidth(int align, String cell, Font f, FontMetrics fm){
				return -1;
			}
			
			static Vector createStringElements(AtStringElement aae){
				Vector elements = new Vector();
				if(aae==null || aae.getStr()==null){
	                throw new NullPointerException(AtCommonResource.MESSAGE_RESOURCE.getText("TRYING_TO_ADD_NULL_ELEMENT_TO_PAGEABLE"));
				}
				String elmStr = aae.getStr();
	            StringBuffer sb = new StringBuffer(elmStr.length());
	            //handle the tabulations
	            for(int i=0; i<elmStr.length(); i++){
	                if(elmStr.charAt(i)=='\t'){
	                    appendTab(sb);
	                }else if(elmStr.charAt(i)=='\r'){ //skip the return char, since it 
	                    //will be treated as definition of new row in document.
	                }else{
	                    sb.append(elmStr.charAt(i));
	                }
	            }
	            Font font = aae.getFont();
	            if(font==null){
	                font = AtElement.DEFAULT_FONT;;
	            }
	            FontMetrics fm = AtElement.getFontMetrics(font);
	            
	            Color fore = aae.getForeground();
	            if(fore==null) fore = AtElement.DEFAULT_FOREGROUND;
	            
	            Color back = aae.getBackground();
	            if(back==null) back = AtElement.DEFAULT_BACKGROUND;
	            //handle the special case if there are several lines in it.
	            StringTokenizer st = new StringTokenizer(sb.toString(), "\n", true);
	            while(st.hasMoreTokens()){
	                String token = st.nextToken();
	                AtDebug.debug(new StringBuffer("token=")
	                              .append(token).toString());
	                if(token.equals("\n")){
	                	// The break element always uses the default font, whatever font the cell
	                	// text has.
	                	n te = new n("\n", 1, AtElement.DEFAULT_FONT, AtElement.getFontMetrics(AtElement.DEFAULT_FONT)
	                							, aae.getAttributeSet());
	                	te.addStyle("Font", te.getFont());
	                    elements.add(te);
	                }else{
	                    o element = new o(token, 1, font, fm, aae.getAttributeSet());
	                    AtDebug.debug(new StringBuffer("StringElement...adding font: ")
	                                  .append(font).toString());

	                    element.addStyle("Font", font);
	                    element.addStyle("ForegroundColor", fore);
	                    element.addStyle("BackgroundColor", back);
	                    
	                    if(aae.isUnderlined()){
	                        element.addStyle("Underline", new Boolean(aae.isUnderlined()));
	                    }
	                    if(aae.isStrikeThrough()){
	                        element.addStyle("StrikeThrough", new Boolean(aae.isStrikeThrough()));
	                        element.addStyle("StrikeThroughColor", aae.getStrikeThroughColor());
	                    }

	                    elements.add(element);
	                }
	            }

	            return elements;
			}
			
			static void appendTab(StringBuffer sb){
	            // The tab is always exactly 8 spaces, not padding up to a tab stop. For example,
	            // "ab\tc" becomes "ab" followed by 8 spaces and then "c".
	            for(int i=0; i<8; i++){
	                sb.append(' ');
	            }
	        }
	        
			/**
			 * Generally speaking, one a_2 corresponds to one page.
			 * But the a_2 can be recreate, when you feel ElementDescriptor has been divided.
			 * 
			 * <p>note that the last a_2 is a little bit special compared with others,
			 * because if it is never added into elementsGroup as separate entity, the elements in it will never
			 * be created.
			 * this method should be called after createStringElements(...) method. 
			 */
			static Vector groupElements(Vector elementDescriptors, PageFormat f){
				//fake elements : like page elements, but need to translate into rowtokens
				Vector fakeElements = new Vector();
				com.selnorio.print.a_2 fe = new com.selnorio.print.a_2(f);
				for(int i=0; i<elementDescriptors.size(); i++){
					// The loop bound is re-read on every pass because split results are written
					// back into elementDescriptors. A part inserted at i+1 is therefore visited on
					// the next pass and placed into the fresh a_2 created below.
					ElementDescriptor ed = (ElementDescriptor)elementDescriptors.elementAt(i);
					next: {
						if(ed!=null){
							// An n element is never added to a group. It closes the current a_2,
							// marking it with else_ = true even when the group is empty, and a new
							// a_2 receives what follows.
							if(ed instanceof n){
								fe.else_ = true;
								fakeElements.add(fe);
								//create new a_2
								fe = new com.selnorio.print.a_2(f);
								break next;
							}
							
							l sed = fe.if_(ed);
							if(sed!=null){
								AtDebug.debug(new StringBuffer("got the splitted elm, elm1= [")
											.append(sed.do_).append("], elm2=[")
											.append(sed.if_).append("]")
											.toString());
							}
							if(sed!=null){
								// When sed.a is 1, sed.if_ is inserted right after position i so
								// that it is laid out next. If sed.for_ is also set, position i
								// itself is replaced by sed.do_. For a value of 2 or 3, nothing is
								// inserted. In every case the current a_2 is closed and a new one
								// is started.
								if(sed.a==1){
									if(sed.for_){
										elementDescriptors.setElementAt(sed.do_, i);
										elementDescriptors.insertElementAt(sed.if_,i+1);
									}else{
										elementDescriptors.insertElementAt(sed.if_, i+1);
									}
								}else if(sed.a==2||sed.a==3){
								}
								//handle page here.
								fakeElements.add(fe);	
								fe = new com.selnorio.print.a_2(f);
								break next;
							}
						}
					}
				}
				//check whether last a_2 can be added
				if(fe!=null && fe.for_()>0){
					fe.else_ = true;
					fakeElements.add(fe);
				}
				return fakeElements;
			}
			
			static Vector createPageElements(Vector fakeElements, PageFormat pageFormat, double fontScale, boolean printBorder){
				ArrayList pageProcessors =new ArrayList();
				
				Vector pageElements = new Vector();
		        
		        PageFormat pf = pageFormat;
		        // Every page created here uses the same page type, 4.
		        int pageType = 4;
		        int currentPage = 1;
		        m curPageElements=null;
		        AtDebug.debug("AtGenericPrinter.createPageElements()...");

		        curPageElements = new m((float)pf.getImageableX(),(float)pf.getImageableY(),(float)pf.getImageableHeight());

		        //create page elements from them
		        for(int i=0; i<fakeElements.size(); i++){
		        	
		            Object obj = fakeElements.elementAt(i);
		            // A u entry is never stored itself. It only closes the current page when that
		            // page already holds something, so consecutive u entries do not produce empty
		            // pages.
		            if(obj instanceof u){
		                //check new page
		                if(curPageElements.if_()>0){
		                    curPageElements.if_=true;
		                    pageElements.add(curPageElements);
		                    v p = new v(curPageElements, 	currentPage++, pageType, pf, null, fontScale, printBorder);
		                    pageProcessors.add(p);
		                    curPageElements = new m((float)pf.getImageableX(),(float)pf.getImageableY(),(float)pf.getImageableHeight());
		                }
		                continue;
		            }
		            
		            
		            
		            
		            com.selnorio.print.a_2 pe = (a_2)obj;
		            if(curPageElements.if__2(pe)){
		                continue;
		            }else{
//		                check if can add pe without considering the page
		                if(curPageElements.a(pe)){
		                    // At this point pe did not fit on the current page. If the page is
		                    // still empty, pe is forced onto it so that it is never carried over
		                    // to another empty page. Otherwise the page is closed and pe starts a
		                    // fresh one.
		                    if(curPageElements.if_()==0){
		                        //this special page adding is for the case in which
		                        //curPageElements is whole page occupied, and the pe can
		                        //not be added into curPageElements.
		                        curPageElements.do_(pe);
		                        // The forced page's for_ grows by both values from pe, just as if
		                        // pe had fit.
		                        curPageElements.for_+=pe.new_();
		                        curPageElements.for_+=pe.try_();
		                        //add page
		                        curPageElements.if_=true;
		                        pageElements.add(curPageElements);
		                        v p = new v(curPageElements, 	currentPage++,pageType, pf, null,fontScale, printBorder);
		                        pageProcessors.add(p);
		                        
		                        //generate new page
		                        curPageElements = new m((float)pf.getImageableX(),
		                        									(float)pf.getImageableY(),
		                        									(float)pf.getImageableHeight());
		                    }else{
		                        //generate new page
		                        curPageElements.if_=true;
		                        pageElements.add(curPageElements);
		                        v p = new v(curPageElements, currentPage++,pageType, pf, null,fontScale, printBorder);
		                        pageProcessors.add(p);
		                        curPageElements = new m((float)pf.getImageableX(),
															(float)pf.getImageableY(),
															(float)pf.getImageableHeight());
		                        curPageElements.if__2(pe);
		                    }
		                    
		                }else{
		                    pageElements.add(curPageElements);
		                    v p = new v(curPageElements,currentPage++,pageType, pf, null,fontScale, printBorder);
		                    pageProcessors.add(p);
		                    curPageElements = new m((float)pf.getImageableX(),
															(float)pf.getImageableY(),
															(float)pf.getImageableHeight());
		                    curPageElements.if__2(pe);
		                }
		            }
		            
		        }
		        
		        // if_ is true when the page was already added inside the loop, so the last page is
		        // added only if it was not closed and is not empty.
		        if(!curPageElements.if_&&curPageElements.if_()>0){
		            pageElements.add(curPageElements);
		            //add page
		            v p = new v(curPageElements,currentPage++,pageType, pf, null, fontScale, printBorder);
			        pageProcessors.add(p);
		        }
		        
		        return pageElements;
			}
			
			/**
	         * This func is used to get the alignment hint for table.
	         *  1. check if there is a customized renderer
	         *  2. if the renderer is a JLabel, return the value of this
	         *     JLabel's horizontal alignment
	         *  3. for any other component, use its alignmentX
	         *  4. if there is no renderer component, return left align  
	         * @param table JTable
	         * @param isHeader whether is header
	         * @param row row number
	         * @param column column number
	         * @param value original value(just value, should convert to string first)
	         * @return new alignment
	         */
	        static int cellAlignment(JTable table,boolean isHeader, int row, int column,Object value){
	            TableCellRenderer renderer = null;
	            Component c = null;
	            if(isHeader){
	                // Columns without their own header renderer return null here, which makes the
	                // method fall through to 10.
	                renderer = ((JTable)table).getTableHeader().getColumnModel()
	                    .getColumn(column).getHeaderRenderer();
	                if(renderer!=null) c = renderer.getTableCellRendererComponent((JTable)table, value, false,false, 0, column);
	            }else{
	                renderer = ((JTable)table).getCellRenderer(row, column);
	                if(renderer!=null){
	                    c = renderer.getTableCellRendererComponent((JTable)table, value, false, false, row, column);
	                }
	            }
	            if(c!=null){ //has found the component
	                if(c instanceof JLabel){
	                    int alignment = ((JLabel)c).getHorizontalAlignment();
	                    // Mapping: CENTER gives 11, LEFT or LEADING gives 10, RIGHT or TRAILING
	                    // gives 12, and any other value gives 10. LEADING and TRAILING ignore
	                    // component orientation.
	                    switch(alignment){
	                        case SwingConstants.CENTER:
	                            return 11;
	                        case SwingConstants.LEFT:
	                        case SwingConstants.LEADING:
	                            return 10;
	                        case SwingConstants.TRAILING:
	                        case SwingConstants.RIGHT:
	                            return 12;
	                        default:
	                            return 10;
	                    }
	                }else{
	                    float alignmentX = c.getAlignmentX();
	                    // Only an exact 0.5 counts as centered. For example, 0.0 gives 10, 0.5
	                    // gives 11 and 1.0 gives 12.
	                    if(alignmentX==0.5f){
	                        return 11;
	                    }else if(alignmentX<0.5f){
	                        return 10;
	                    }else{
	                        return 12;
	                    }
	                }
	            }else{
	                return 10;
	            }
	        }
			
			/**
			 * Returns the width of a label or button computed from its text and icon,
			 * otherwise the component's current width.
			 */
			static int componentWidth(Component comp){
				// A null component gives -1, the same value used when no width is known.
				if(comp==null) return -1;
				int width = -1;
				if(comp instanceof JLabel){
					width = labelWidth((JLabel)comp);
				}else if(comp instanceof AbstractButton){
					AbstractButton b = (AbstractButton)comp;
					// A button is measured through a temporary label built from its text and icon,
					// using the same padding as a label.
					width = labelWidth(new JLabel(b.getText(), b.getIcon(), SwingConstants.LEADING));
				}else{
					width = comp.getWidth();
				}
				return width;
			}
			
			static int labelWidth(JLabel label){
				// Base padding is 6. An icon adds 3 + its width + 3, and text adds its width + 3.
				// For example, a 16-pixel icon with 40-pixel text gives 6 + 3 + 16 + 3 + 40 + 3 =
				// 71.
				int textLength = 6;
				Icon icon = label.getIcon();
				if(icon!=null){
					textLength+=3;
					textLength+=icon.getIconWidth();
					textLength+=3;
				}
				String text = label.getText();
				if(text!=null){
					FontMetrics fm = label.getFontMetrics(label.getFont());
					textLength += fm.stringWidth(text);
					//give the pad for the border 
					textLength+=3;
				}
				return textLength;
			}
	        
			/**
			 * This func is used to get the max row height in one row(including header).
			 * 1. search in all columns which renderer is used
			 * 2. for this renderer, use its PrintableCell height, or the value's
			 * 		or component's height
			 *  
			 * @param table JTable
			 * @param originalFont
			 * @param scaleFactor
			 * @param row
			 * @param isHeader whether is header
			 * @return the max row height(pixel value)
			 */
			static int maxRowHeight(JTable table, final Font originalFont,double scaleFactor, int row, boolean isHeader){
				int maxHeight = 0;
				int columnCount = table.getColumnCount();
				// fm comes from the unscaled font. String, Number and some null cells keep the
				// full line height at any scale, while icons, images and components are scaled.
				// For example, a 15-pixel line stays 15, but a 20-pixel icon at 0.5 becomes 10.
				FontMetrics fm = table.getFontMetrics(originalFont);
				for(int j = 0; j<columnCount; j++){
					Object val = null;
					if(isHeader){
						val = table.getColumnModel().getColumn(j).getHeaderValue();
						AtDebug.debug(new StringBuffer("calculateMaxRowHeight()...header cell value for col: ")
									.append(j).append(": ")
									.append(val).toString());
					}else{
						val = table.getValueAt(row,j);
					}
					int cellHeight = 0;
					TableCellRenderer renderer = null;
					if(isHeader){
						renderer = table.getColumnModel().getColumn(j).getHeaderRenderer();
					}else{
						renderer = table.getCellRenderer(row, j);
					}
					//check if this renderer is PrintableCell
					Component component = null;
					if(renderer!=null){
						if(isHeader){
							// Header renderers are called with row -1 here, but with row 0 in the
							// null-value branch and in cellAlignment.
							component = renderer.getTableCellRendererComponent(table, val, false, false, -1, j);
						}else{
							component = renderer.getTableCellRendererComponent(table,val,false,false,row,j);
						}
					}
					if(component!=null && (component instanceof PrintableCell)){//custom cell height
				        PrintableCell pc = (PrintableCell)component;
				        // The PrintableCell height is scaled and truncated. For example, 25 at 0.9
				        // gives 22.
				        cellHeight = (int) ((pc.getCellHeight())*scaleFactor);
					}else if(val==null){
						Component comp = null;
						if(isHeader){
							TableColumn col = table.getTableHeader().getColumnModel().getColumn(j);
							TableCellRenderer rndr = col.getHeaderRenderer();
							if(rndr!=null) comp = rndr.getTableCellRendererComponent(table, val, false, false, 0, j);
						}else{
							// For a non-header cell, the table is expected to always return a
							// renderer.
							comp = table.getCellRenderer(row, j).getTableCellRendererComponent(table,val,false,false,row,j);
						}
						if(comp!=null){
							cellHeight = (int) (comp.getHeight()*scaleFactor);
						}else{
							cellHeight = fm.getHeight();
						}
					}else if(val instanceof String){
						cellHeight = fm.getHeight();
					}else if(val instanceof Number){
						cellHeight = fm.getHeight();
					}else if(val instanceof Icon){
						cellHeight = (int)(((Icon)val).getIconHeight()*scaleFactor);
					}else if(val instanceof Image){
						// Image.getHeight returns -1 while the height is not yet known. That gives
						// a negative value, which never raises maxHeight.
						cellHeight = (int)(((Image)val).getHeight(table)*scaleFactor);
					}else{
						TableCellRenderer renderer1 = table.getCellRenderer(row, j);
						Component comp = renderer1.getTableCellRendererComponent(table,val,false,false,row,j);
						if(comp==null){
							cellHeight = fm.getHeight();
						}else{
							cellHeight = comp.getHeight();
						}
						cellHeight = (int) (cellHeight*scaleFactor);
					}
					// maxHeight starts at 0, so negative heights are ignored. A table with no
					// columns yields 0 + 2 = 2.
					if(cellHeight > maxHeight) maxHeight = cellHeight;
				}
				//based the max row height, plus 2
				return maxHeight+2;
			}

			/**
			 * 
			 * @param component can not be null
			 * @param extension
			 * @param description
			 * @return PrintStream
			 */
			static OutputStream chooseOutputStream(Component component,String extension, String description){
				String[] exts = {extension};
				String selectFromFiles = AtCommonResource.MESSAGE_RESOURCE.getText("SELECT_OR_ENTER_A_FILE_NAME");
				String buttonName = AtCommonResource.MESSAGE_RESOURCE.getText("SELECT");
				char tm = AtCommonResource.MESSAGE_RESOURCE.getMnemonic("SELECT");
				String dialogTitle = c.a.getText("SELECT_A_FILE");
				String aaExtension = description;
				//displays a "File Open" dialog, rooted at the user's home directory
				String userDir = ".";
				try {
					// If reading user.home throws, the dialog starts in the current directory
					// instead.
					userDir = System.getProperty("user.home");
				} catch (Throwable ex) {
				}
				File userDirFile = new File(userDir);

				AtFileChooser aafc = new AtFileChooser(userDirFile,selectFromFiles,buttonName,tm,dialogTitle,exts,aaExtension, false);
				// A cancelled dialog returns null before any file is touched.
				File selFile = aafc.showDialog(1, component);
				if (selFile==null) {
				    return null;
				} else {
				   String filename = selFile.toString();
				   AtDebug.debug(new StringBuffer("Selected file's absolute path name: ").append(selFile.getAbsolutePath()).toString());
				   AtDebug.debug(new StringBuffer("Filename before adding extension: ").append(filename).toString());
				   // The extension is appended only when its text occurs nowhere in the path. For
				   // example, with "ps", "out" becomes "out.ps", while "report.ps" is left
				   // unchanged.
				   if(filename!=null && filename.lastIndexOf(exts[0])<0){
					   //try to append it with the extension
					   filename = new StringBuffer(filename).append('.').append(exts[0]).toString();
					   AtDebug.debug(new StringBuffer("filename after adding extension: ").append(filename).toString());
				   }
				   selFile = new File(filename);

				   //use a yes/no confirm dialog
					String afileName = AtCommonResource.MESSAGE_RESOURCE.getText("A_FILE_NAME");
					String isAlready = AtCommonResource.MESSAGE_RESOURCE.getText("IS_ALREADY_EXISTING");
					String doU = AtCommonResource.MESSAGE_RESOURCE.getText("DO_YOU_WANT_TO_OVERWRITE_IT");
					String confirmDlgTitle = AtCommonResource.MESSAGE_RESOURCE.getText("CONFIRM");
					// Overwriting needs an explicit YES. Any other answer, including closing the
					// dialog, returns null.
					if(selFile.exists()){
						if ((JOptionPane.showConfirmDialog(component,
						    afileName+" \""+selFile.getAbsolutePath()+"\" "+isAlready+"\n\n"+doU, confirmDlgTitle, JOptionPane.YES_NO_OPTION,
						    JOptionPane.INFORMATION_MESSAGE))
						    != JOptionPane.YES_OPTION) {
						    	return null;
						}
					}
					
					String errMsg = AtCommonResource.MESSAGE_RESOURCE.getText("COULD_NOT_SAVE_INTO");
					String pleaseSelect = AtCommonResource.MESSAGE_RESOURCE.getText("ENTER_A_VALID_FILENAME");
					String errTitle = AtCommonResource.MESSAGE_RESOURCE.getText("FILE_CREATION_ERROR");

					//trying to create this file
					FileOutputStream out = null;
					// Any failure while opening the file is shown to the user and turned into
					// null. Callers get null both for a cancelled dialog and for a failed open.
					try{
						out = new FileOutputStream(selFile);
					}catch(Throwable th){
						String ls = th.getMessage();
						JOptionPane.showMessageDialog(component, errMsg+" \""+selFile.getAbsoluteFile()+"\".\n\n"+ls+"\n\n" +
								pleaseSelect+"\n\n", errTitle, JOptionPane.ERROR_MESSAGE);
						return null;
					}
					// The PrintStream wraps the open file stream, and closing it is left to the
					// caller.
					return new PrintStream(out);
				}
			}
		}
		
	}
}
