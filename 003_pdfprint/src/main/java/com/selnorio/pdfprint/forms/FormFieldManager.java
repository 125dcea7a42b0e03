/*
 * Builds Swing components for the form items of a PDF page, positions them over the page view for
 * a given zoom and rotation, and paints them into a Graphics2D. initialize must run first to size
 * the per-item and per-page tables. On the first visit to a page, showPage parses that page's
 * items, creates components into consecutive slots and records the page's first slot; later visits
 * reuse those slots. setZoom and showPage lay the current page's run of slots out again, stopping
 * at the first slot whose recorded page differs. paint lays each field out at zoom 1.0, paints it
 * into a flipped graphics, then calls showPage to restore the on-screen layout.
 */
package com.selnorio.pdfprint.forms;

import com.selnorio.pdfprint.objects.PdfDictionary;
import com.selnorio.utils.AtDebug;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

/**
 * FormFieldManager is responsible for drawing all the acroform components on the
 * pdf document page;
 */
public class FormFieldManager implements
        com.selnorio.pdfprint.forms.FormRenderer {
    private boolean readOnly = false;
    
    /**
     * Page geometry source (height, width, span and edges per page) used to turn PDF rectangles
     * into Swing bounds.
     */
    private com.selnorio.pdfprint.objects.PageBox pageLayout;
    /**
     * Pixel margins are added to every position after zooming, so they never scale.
     */
    private int marginX;
    private int marginY;
    /**
     * Starts at -1 so the first setZoom with a real zoom differs and triggers a layout.
     */
    private double lastZoom = -1;
    private int lastRotation = 0;

    /**
     * Each element is a HashMap of raw attributes whose "PageNumber" value is a decimal string.
     */
    private List formItems;
    private int itemCount = 0;
    /**
     * Next free slot; slots are filled in the order pages are first visited, so each page's
     * components form one contiguous run.
     */
    private int nextIndex = 0;
    /**
     * Slot-indexed tables: components, bounds ([minX, minY, maxX, maxY] in PDF units), fontSizes
     * (-1 when absent) and pageNumbers all share the slot index, not the item index.
     */
    private Component[] components;
    private float[][] bounds;
    private int[] fontSizes;    
    private int[] pageNumbers;
    /**
     * Per page, the first slot of its run, or -1 while the page has not been built.
     */
    private int[] firstIndexForPage;   
    /**
     * Page last shown with a container; layoutComponent reads all page geometry from this page,
     * not from its arguments.
     */
    private int currentPage;
    /**
     * First slot of currentPage, used by setZoom to walk the page's run.
     */
    private int firstIndex;

    /**
     * Height used by paint to flip the y axis.
     */
    private int pageHeight;
    private JComponent container;
    /**
     * Kept so paint can restore the on-screen layout at the zoom last shown.
     */
    private double zoom;
    /**
     * Vertical shift computed by showPage; layoutComponent subtracts it for rotations 0 and 270
     * and paintComponent adds it back.
     */
    private int rotationOffset;
    /**
     * Maps each field name to its position in formItems; a repeated name keeps only the last
     * position.
     */
    private Map fieldIndexes;
    private PdfDictionary formData;
    private com.selnorio.pdfprint.GlyphOutline context;
    private ResourceReader listener;
    /**
     * Indexed by position in formItems, unlike the slot-indexed tables.
     */
    private String[] defaultValues;

    /** the document whose panel holds the fields of the page shown */
    public void setDocument(com.selnorio.pdfprint.PdfDocument document) {
        // Assignment requires PdfDocument to be a JComponent; a later showPage with a non-null
        // container replaces it.
        container = document;
    }

    public void clearContainer(JComponent theContainer) {
        // Removes every child; invalidate marks the container so the next layout pass runs after
        // showPage re-adds fields.
        theContainer.removeAll();
        theContainer.invalidate();
    }

    /**
     * Prepares the per-item and per-page tables for the given form items.
     */
    public void initialize(List theFormItems, int thePageCount,
        int theMarginX, int theMarginY, com.selnorio.pdfprint.objects.PageBox theLayout,
        PdfDictionary theFormData,
        com.selnorio.pdfprint.GlyphOutline theContext,
        ResourceReader theListener) {

        // The parser inputs are only stored here; showPage hands them to a new FormAttributeParser
        // per item.
        formData = theFormData;
        context = theContext;
        listener = theListener;
        marginX = theMarginX;
        marginY = theMarginY;
        pageLayout = theLayout;
        formItems = theFormItems;
        itemCount = theFormItems.size();
        nextIndex = 0;
        // Every item table gets itemCount + 1 entries, and the page table gets thePageCount + 1 so
        // page numbers 0 through thePageCount index it directly; for 3 pages it holds entries 0 to
        // 3.
        components = new Component[itemCount + 1];
        pageNumbers = new int[itemCount + 1];
        fontSizes = new int[itemCount + 1];
        fieldIndexes = new HashMap(itemCount + 1);
        defaultValues = new String[itemCount + 1];
        bounds = new float[itemCount + 1][4];
        firstIndexForPage = new int[thePageCount + 1];

        // Marks every page as not yet built, so the next showPage for any page takes the build
        // path.
        for (int thePage = 0; thePage < thePageCount + 1; thePage++) {
            firstIndexForPage[thePage] = -1;
        }
    }

    /**
     * Certain pages have a shifted origin (the page height differs from the span
     * height plus the bottom edge); that difference is kept as an offset.
     */
    public void showPage(final int thePageNumber,
        final JComponent theContainer, double theZoom, int theRotation) {
        // Example: height 792, span height 700 and bottom edge 50 give proposedBottom 750 and a
        // rotationOffset of 42; when they match the offset stays 0.
        int height = pageLayout.getHeight(thePageNumber);
        int proposedBottom = pageLayout.getSpanHeight(thePageNumber) + pageLayout.getBottomEdge(thePageNumber);
        rotationOffset = 0;

        if (height != proposedBottom) {
            rotationOffset = height - proposedBottom;
        }
        
        // With a null container only the offset is updated; currentPage, zoom and pageHeight keep
        // the values of an earlier call.
        if (theContainer != null) {
            pageHeight = height;
            container = theContainer;
            zoom = theZoom;           
            currentPage = thePageNumber;
        }

        // Without a prior initialize there are no tables, so nothing is built or added.
        if (firstIndexForPage == null) {
            return;
        }

        int firstFIdx = firstIndexForPage[thePageNumber];

        // First visit: every item of this page is parsed and given a slot starting at nextIndex.
        if (firstFIdx == -1) {
            // firstIndex is set even when no component ends up created, so setZoom starts at this
            // slot.
            firstIndex = nextIndex;
            firstIndexForPage[thePageNumber] = nextIndex;

            Component tmpComponent;

            // Scans all items on each first visit; an item with no PageNumber gets -1 and matches
            // no page numbered 0 or above.
            for (int ii = 0; ii < itemCount; ++ii)  {
                HashMap attr = (HashMap) formItems.get(ii);
                Map attrs = null;
                int pageNum = -1;
                Object pageNumObj = attr.get("PageNumber");

                if (pageNumObj != null) {
                    // A PageNumber that is not a decimal string throws NumberFormatException out
                    // of showPage.
                    pageNum = Integer.parseInt((String) pageNumObj);
                }

                if (pageNum == thePageNumber) {
                    FormAttributeParser parser
                        = new FormAttributeParser(formData, context, listener);
                    attrs = parser.parse(attr);
                    // A null result (push buttons, signatures, untyped items) takes no slot, so
                    // later slots stay contiguous.
                    tmpComponent = createComponent(attrs);

                    if (tmpComponent != null) {
                        AtDebug.debug("form Component..."
                            + tmpComponent.getClass().getName());

                        if (attrs.containsKey("defaultValue")) {
                            // The default value is stored without a leading slash, at the item's
                            // formItems position.
                            defaultValues[ii] = stripLeadingSlash((String)
                                attrs.get("defaultValue"));
                        }

                        fieldIndexes.put(attrs.get("field"), new Integer(ii));

                        int fontSize = -1;
                        Object fontSizeObj = attrs.get("textSize");

                        // textSize must be an Integer; -1 marks the size as absent and
                        // layoutComponent then uses 8.
                        if (fontSizeObj != null) {
                            fontSize = ((Integer) fontSizeObj).intValue();
                        }

                        if (tmpComponent != null) {
                            Rectangle rect = (Rectangle) attrs.get("rect");

                            // Without a rect the slot keeps its earlier bounds, which are zeros
                            // right after initialize.
                            if (rect != null) {
                                float minX = (float) rect.x;
                                float minY = (float) rect.y;
                                float maxX = (float) (rect.width + rect.x);
                                float maxY = (float) (rect.height + rect.y);
                                bounds[nextIndex][0] = minX;
                                bounds[nextIndex][1] = minY;
                                bounds[nextIndex][2] = maxX;
                                bounds[nextIndex][3] = maxY;
                            }

                            components[nextIndex] = tmpComponent;
                            fontSizes[nextIndex] = fontSize;
                            // Laid out before being added, so it enters the container already
                            // sized for theZoom and theRotation.
                            layoutComponent(theZoom, theRotation,
                                            nextIndex, tmpComponent, true);

                            if (theContainer != null) {
                                theContainer.add(tmpComponent);
                            }
                        }

                        // The recorded page lets later loops detect where this page's run ends.
                        pageNumbers[nextIndex] = pageNum;
                        ++nextIndex;
                    }  else {
                        AtDebug.debug("NULL form Component");
                    }
                }
            }

            return;
        }

        // Revisit: each slot of the run is laid out again and re-added; nothing happens when
        // theContainer is null.
        if (theContainer != null) {
            firstIndex = firstFIdx;

            int ii = firstFIdx;
            do {
                // The run ends at the first slot recorded for another page or at the end of the
                // table.
                if (pageNumbers[ii] != thePageNumber) {
                    break;
                }

                if (components[ii] != null) {
                    layoutComponent(theZoom, theRotation, ii,
                        components[ii], true);
                    theContainer.add(components[ii]);
                }
                ++ii;
            } while (ii != pageNumbers.length);
        }
    }

    /**
     * Maps the parsed "type" and "flags" boolean arrays to a component: a text field becomes a
     * text field, text area or password field, and a choice becomes a combo or list; push buttons,
     * signatures and anything else give null. A read-only flag makes text and combo components
     * non-editable. The flags array must hold at least 26 entries and the types array at least 4,
     * or indexing throws.
     */
    private Component createComponent(Map theAttrs) {
        boolean multiLine = false;
        boolean isPassword = false;
        boolean reqSelect = false;
        boolean dontSpellcheck = false;
        boolean isRichText = false;
        boolean isCombo = false;
        boolean isEditable = false;
        // Local flag read from flags[1]; it hides the field of the same name.
        boolean readOnly = false;
        boolean noToggleToOff = false;
        boolean radioInUnison = false;
        boolean isNoExport = false;
        int type = 0;
        int flag = 0;
        int sort = 0;
        int hScroll = 0;
        int vScroll = 0;
        int wScroll = 0;
        int align = 0;
        int defOpt = 0;
        int max = 0;

        boolean[] flags = (boolean[]) theAttrs.get("flags");

        if (flags != null) {
            multiLine = flags[12];
            isPassword = flags[13];
            reqSelect = flags[14];
            dontSpellcheck = flags[15];
            isRichText = flags[16];
            isCombo = flags[17];
            isEditable = flags[18];
            readOnly = flags[1];
            noToggleToOff = flags[2];
            boolean isSorted = flags[19];
            radioInUnison = flags[20];
            boolean isMultiSelect = flags[21];
            isNoExport = flags[23];
            boolean commitOnChange = flags[25];
        }

        boolean isPushButton = false;
        boolean isRadio = false;
        boolean isCheckBox = false;
        boolean isTextField = false;
        boolean isChoice = false;
        boolean isSignature = false;

        // Type order: 0 push button, 1 text, 2 choice, 3 signature.
        boolean[] types = (boolean[]) theAttrs.get("type");

        if (types != null) {
            isPushButton = types[0];
            isTextField = types[1];
            isChoice = types[2];
            isSignature = types[3];
        }

        Component theComponent = null;

        if (isPushButton) {
        } else if (isTextField) {
            // Multi-line password fields go to the column-limited password builder; the plain
            // password builder is for single-line fields.
            if (multiLine) {
                if (isPassword) {
                    theComponent = createLimitedPasswordField(theAttrs);
                }  else {
                    theComponent = createTextArea(theAttrs);
                }
            }  else {
                if (isPassword) {
                    theComponent = createPasswordField(theAttrs);
                }  else {
                    theComponent = createTextField(theAttrs);
                }
            }

            // Applied after creation so read-only overrides whatever the builder set.
            if (readOnly) {
                ((JTextComponent) theComponent).setEditable(false);
            }
        }  else if (isChoice) {
            if (isCombo) {
                theComponent = createComboBox(theAttrs, isEditable);
                // Read-only wins over the editable flag passed to the builder.
                if (readOnly) ((JComboBox)theComponent).setEditable(false);
            } else {
                theComponent = createListBox(theAttrs);
            }
        }

        return theComponent;
    }

    /** Create a border for the item component */
    public Border createBorder(Object theBorderAttr, Color theBorderColor, Color theButtonColor) {
        // A null attribute means a solid, 1-pixel border; a Map attribute is used as is.
        Map borderAttr = new HashMap();
        if (theBorderAttr == null) {
            borderAttr.put("S", "/S");
            borderAttr.put("W", "1");
        } else if (theBorderAttr instanceof Map) {
            borderAttr = (Map)theBorderAttr;
        }

        // No border color, no border
        if (theBorderColor == null) {
            return null;
        }

        Border outcome = null;
        // W is a numeric string parsed only for the U and S styles; "/S" with W "2" gives a
        // 2-pixel line border.
        String borderWidth = (String)borderAttr.get("W");
        // Style names are compared after one leading slash is removed, so "/B" and "B" match the
        // same case.
        String borderStyleStr = stripLeadingSlash((String)borderAttr.get("S"));

        if (borderStyleStr.equals("U")) {
            // U draws only a bottom line of width W.
            outcome = BorderFactory.createMatteBorder(0, 0, Integer.parseInt(borderWidth), 0,
                    theBorderColor);
            //Includes bottom line
        } else if (borderStyleStr.equals("I")) {
            //Inset border
            outcome = BorderFactory.createEtchedBorder(theBorderColor, theButtonColor);
        } else if (borderStyleStr.equals("B")) {// Beveled
            outcome = BorderFactory.createBevelBorder(BevelBorder.LOWERED,
                    theBorderColor,
                    theButtonColor);
        } else if (borderStyleStr.equals("S")) {// solid
            outcome = BorderFactory.createLineBorder(theBorderColor, Integer.parseInt(borderWidth));
        } else if (borderStyleStr.equals("D")) {//Dashed
            // D reads the dash entry but leaves the result null, so dashed fields show no border,
            // as do unknown styles.
            Object val = borderAttr.get("D");
            if (val instanceof String || val instanceof Map) {
                // dash pattern is not applied
            }
        }

        return outcome;
    }

    /** Retrieve list component */
    private Component createListBox(Map theItemAttrs) {
        // listOfItems is a String array; without it the list starts empty.
        String[] list = (String[])theItemAttrs.get("listOfItems");
        javax.swing.JList outcome;

        if (list != null) {
            outcome = new javax.swing.JList(list);
        }  else {
            outcome = new javax.swing.JList();
        }

        outcome.setName((String)theItemAttrs.get("mapName"));
        Integer selection = (Integer)theItemAttrs.get("topIndex");
        // topIndex selects by position and needs listOfItems present and the index inside it;
        // otherwise the value of selectedItem is selected.
        if (selection != null) {
            outcome.setSelectedValue(list[selection.intValue()], true);
        } else {
            outcome.setSelectedValue((String)theItemAttrs.get("selectedItem"), true);
        }

        if (theItemAttrs.get("textFont") !=  null) {
            outcome.setFont((Font)theItemAttrs.get("textFont"));
        }

        if (theItemAttrs.get("textColor") !=  null) {
            outcome.setForeground((Color)theItemAttrs.get("textColor"));
        }

        // A null borderColor gives no border; white is passed as the second colour for the etched
        // and bevel styles.
        outcome.setBorder(createBorder(theItemAttrs.get("border"),
                (Color)theItemAttrs.get("borderColor"), Color.white));

        if (theItemAttrs.containsKey("backgroundColor")) {
            // A background colour also turns opacity on, so the colour is actually painted.
            outcome.setBackground((Color)theItemAttrs.get("backgroundColor"));
            outcome.setOpaque(true);
        }

        // actions are read but not attached
        int characteristic = ((Integer)theItemAttrs.get("characteristic")).intValue();
        Map enteredAction = (Map)theItemAttrs.get("enteredAction");
        Map exitedAction = (Map)theItemAttrs.get("exitedAction");
        Map activateAction = (Map)theItemAttrs.get("activateAction");
        return outcome;
    }

    /** Retrieve combo component */
    private Component createComboBox(Map theItemAttrs, boolean isEditable) {
        String[] list = (String[])theItemAttrs.get("listOfItems");
        javax.swing.JComboBox outcome;

        // Same attribute keys as the list box; characteristic must be present as an Integer or
        // unboxing throws.
        if (list == null) {
            outcome = new javax.swing.JComboBox();
        } else {
            outcome = new javax.swing.JComboBox(list);
        }

        outcome.setName((String)theItemAttrs.get("mapName"));
        // Transparent by default so the page shows through unless a backgroundColor is given.
        outcome.setOpaque(false);
        if (isEditable) {//Editable combo
            outcome.setEditable(true);
        } else {
            outcome.setEditable(false);
        }

        // This selection is applied after the editable flag is set, so an editable combo keeps a
        // value missing from the list.
        outcome.setSelectedItem((String)theItemAttrs.get("selectedItem"));

        if (theItemAttrs.get("textFont") !=  null) {
            outcome.setFont((Font)theItemAttrs.get("textFont"));
        }

        if (theItemAttrs.get("textColor") !=  null) {
            outcome.setForeground((Color)theItemAttrs.get("textColor"));
        }

        outcome.setBorder(createBorder(theItemAttrs.get("border"),
                (Color)theItemAttrs.get("borderColor"), Color.white));

        if (theItemAttrs.containsKey("backgroundColor")) {
            outcome.setBackground((Color)theItemAttrs.get("backgroundColor"));
            outcome.setOpaque(true);
        }

        // actions are read but not attached
        int characteristic = ((Integer)theItemAttrs.get("characteristic")).intValue();
        Map enteredAction = (Map)theItemAttrs.get("enteredAction");
        Map exitedAction = (Map)theItemAttrs.get("exitedAction");
        Map activateAction = (Map)theItemAttrs.get("activateAction");
        return outcome;
    }

    /** Retrieve text component */
    private Component createTextField(Map theItemAttrs) {
        // textValue becomes the initial text; characteristic must be present below, or unboxing
        // throws NullPointerException.
        String text = (String)theItemAttrs.get("textValue");
        javax.swing.JTextField outcome = new javax.swing.JTextField(text);
        outcome.setName((String)theItemAttrs.get("mapName"));
        outcome.setOpaque(false);

        if (theItemAttrs.get("textFont") !=  null) {
            outcome.setFont((Font)theItemAttrs.get("textFont"));
        }

        if (theItemAttrs.get("textColor") !=  null) {
            outcome.setForeground((Color)theItemAttrs.get("textColor"));
        }

        // maxTextLength sets the column count, which shapes preferred width rather than limiting
        // input; -1 means leave it unset.
        if (theItemAttrs.get("maxTextLength") !=  null) {
            int maxColumns = ((Integer)theItemAttrs.get("maxTextLength")).intValue();

            if (maxColumns != -1) {
                outcome.setColumns(maxColumns);
            }
        }

        outcome.setBorder(createBorder(theItemAttrs.get("border"),
                (Color)theItemAttrs.get("borderColor"), Color.white));

        if (theItemAttrs.containsKey("backgroundColor")) {
            outcome.setBackground((Color)theItemAttrs.get("backgroundColor"));
            outcome.setOpaque(true);
        }

        int characteristic = ((Integer)theItemAttrs.get("characteristic")).intValue();
        Map enteredAction = (Map)theItemAttrs.get("enteredAction");
        Map exitedAction = (Map)theItemAttrs.get("exitedAction");
        Map activateAction = (Map)theItemAttrs.get("activateAction");
        // Alignment is applied last and only for JTextField subclasses, which is why text areas
        // skip it.
        applyAlignment(theItemAttrs, outcome);
        return outcome;
    }

    /** Retrieve password component */
    private Component createPasswordField(Map theItemAttrs) {
        String text = (String)theItemAttrs.get("textValue");
        JPasswordField outcome = new JPasswordField(text);
        outcome.setName((String)theItemAttrs.get("mapName"));
        // Echoes '*' for each typed character.
        outcome.setEchoChar('*');
        outcome.setOpaque(false);

        if (theItemAttrs.get("textFont") != null) {
            outcome.setFont((Font)theItemAttrs.get("textFont"));
        }

        if (theItemAttrs.get("textColor") !=  null) {
            outcome.setForeground((Color)theItemAttrs.get("textColor"));
        }

        Object maxTextLen = theItemAttrs.get("maxTextLength");
        if (maxTextLen != null) {
            int maxColumns = ((Integer)maxTextLen).intValue();
            if (maxColumns != -1) {
                outcome.setColumns(maxColumns);
            }
        }

        outcome.setBorder(createBorder(theItemAttrs.get("border"),
                (Color)theItemAttrs.get("borderColor"), Color.white));

        if (theItemAttrs.containsKey("backgroundColor")) {
            outcome.setBackground((Color)theItemAttrs.get("backgroundColor"));
            outcome.setOpaque(true);
        }

        int characteristic = ((Integer)theItemAttrs.get("characteristic")).intValue();
        Map enteredAction = (Map)theItemAttrs.get("enteredAction");
        Map exitedAction = (Map)theItemAttrs.get("exitedAction");
        Map activateAction = (Map)theItemAttrs.get("activateAction");
        applyAlignment(theItemAttrs, outcome);
        return outcome;
    }

    /** Retrieve multi-line text component */
    private Component createTextArea(Map theItemAttrs) {
        String text = (String)theItemAttrs.get("textValue");
        // JTextArea is not a JTextField, so no alignment is applied here.
        javax.swing.JTextArea outcome = new javax.swing.JTextArea(text);
        outcome.setName((String)theItemAttrs.get("mapName"));
        outcome.setOpaque(false);

        if (theItemAttrs.get("textFont") !=  null) {
            outcome.setFont((Font)theItemAttrs.get("textFont"));
        }

        if (theItemAttrs.get("textColor") !=  null) {
            outcome.setForeground((Color)theItemAttrs.get("textColor"));
        }

        // Same column rule as the single-line field: -1 or a missing key leaves columns unset.
        if (((Integer)theItemAttrs.get("maxTextLength")) != null) {
            int maxColumns = ((Integer)theItemAttrs.get("maxTextLength")).intValue();
            if (maxColumns != -1) {
                outcome.setColumns(maxColumns);
            }
        }

        outcome.setBorder(createBorder(theItemAttrs.get("border"),
                (Color)theItemAttrs.get("borderColor"), Color.white));

        if (theItemAttrs.containsKey("backgroundColor")) {
            outcome.setBackground((Color)theItemAttrs.get("backgroundColor"));
            outcome.setOpaque(true);
        }

        int characteristic = ((Integer)theItemAttrs.get("characteristic")).intValue();
        Map enteredAction = (Map)theItemAttrs.get("enteredAction");
        Map exitedAction = (Map)theItemAttrs.get("exitedAction");
        Map activateAction = (Map)theItemAttrs.get("activateAction");
        return outcome;
    }

    /** Retrieve limited password component */
    private Component createLimitedPasswordField(Map theItemAttrs) {
        // This reads the key maxTextLength, which must be present. A value of -1 means no column
        // count.
        int max = ((Integer)theItemAttrs.get("maxTextLength")).intValue();
        String text = (String)theItemAttrs.get("textValue");
        JPasswordField outcome;

        // The two-argument constructor uses max as the column count, for example 20 columns for a
        // maxTextLength of 20.
        if (max != -1) {
            outcome = new JPasswordField(text, max);
        } else {
            outcome = new JPasswordField(text);
        }

        outcome.setEchoChar('*');
        outcome.setOpaque(false);

        outcome.setName((String)theItemAttrs.get("mapName"));
        outcome.setBorder(createBorder(theItemAttrs.get("border"),
                (Color)theItemAttrs.get("borderColor"), Color.white));

        if (theItemAttrs.containsKey("backgroundColor")) {
            outcome.setBackground((Color)theItemAttrs.get("backgroundColor"));
            outcome.setOpaque(true);
        }

        if (theItemAttrs.get("textFont") !=  null) {
            outcome.setFont((Font)theItemAttrs.get("textFont"));
        }

        if (theItemAttrs.get("textColor") !=  null) {
            outcome.setForeground((Color)theItemAttrs.get("textColor"));
        }

        int characteristic = ((Integer)theItemAttrs.get("characteristic")).intValue();
        Map enteredAction = (Map)theItemAttrs.get("enteredAction");
        Map exitedAction = (Map)theItemAttrs.get("exitedAction");
        Map activateAction = (Map)theItemAttrs.get("activateAction");
        applyAlignment(theItemAttrs, outcome);
        return outcome;
    }

    /** Retrieve checkbox component */
    private Component createCheckBox(Map theItemAttrs) {
        // Checkbox builder: unlike the text builders, characteristic may be absent here.
        String caption = (String)theItemAttrs.get("normalCaption");
        JCheckBox outcome = new JCheckBox(caption);
        outcome.setName((String)theItemAttrs.get("mapName"));
        outcome.setOpaque(false);

        if (theItemAttrs.get("textFont") != null) {
            outcome.setFont((Font)theItemAttrs.get("textFont"));
        }

        // Foreground comes from the all-lowercase key textcolor.
        if (theItemAttrs.get("textcolor") !=  null) {
            outcome.setForeground((Color)theItemAttrs.get("textcolor"));
        }

        if (theItemAttrs.get("characteristic") != null) {
            int characteristic = ((Integer)theItemAttrs.get("characteristic")).intValue();
            Map enteredAction = (Map)theItemAttrs.get("enteredAction");
            Map exitedAction = (Map)theItemAttrs.get("exitedAction");
            Map activateAction = (Map)theItemAttrs.get("activateAction");
        }

        outcome.setBorder(createBorder(theItemAttrs.get("border"),
                (Color)theItemAttrs.get("borderColor"), Color.white));

        if (theItemAttrs.containsKey("backgroundColor")) {
            outcome.setBackground((Color)theItemAttrs.get("backgroundColor"));
            outcome.setOpaque(true);
        }

        return outcome;
    }

    /** Retrieve radiobutton component */
    private Component createRadioButton(Map theItemAttrs, boolean isSelected) {
        // Radio builder: characteristic is required here, unlike the checkbox builder.
        String caption = (String)theItemAttrs.get("normalCaption");
        JRadioButton outcome = new JRadioButton(caption);
        outcome.setName((String)theItemAttrs.get("mapName"));
        outcome.setOpaque(false);

        if (theItemAttrs.get("textFont") != null) {
            outcome.setFont((Font)theItemAttrs.get("textFont"));
        }

        if (theItemAttrs.get("textColor") != null) {
            outcome.setForeground((Color)theItemAttrs.get("textColor"));
        }

        int characteristic = ((Integer)theItemAttrs.get("characteristic")).intValue();
        Map enteredAction = (Map)theItemAttrs.get("enteredAction");
        Map exitedAction = (Map)theItemAttrs.get("exitedAction");
        Map activateAction = (Map)theItemAttrs.get("activateAction");
        outcome.setBorder((Border)createBorder(theItemAttrs.get("border"),
                (Color)theItemAttrs.get("borderColor"), Color.white));

        if (theItemAttrs.containsKey("backgroundColor")) {
            outcome.setBackground((Color)theItemAttrs.get("backgroundColor"));
            outcome.setOpaque(true);
        }

        // Zero margins so the caption sits at the component's edge.
        outcome.setMargin((Insets) new Insets(0, 0, 0, 0));
        return outcome;
    }

    /** Retrieve pushbutton*/
    private Component createPushButton(Map theItemAttrs) {
        
        String caption = (String)theItemAttrs.get("normalCaption");
        // Writes the caption to standard output each time a push button is built.
        System.out.println("pushButton()...text=[" + caption + "]");
        JButton outcome = new JButton(caption);

        outcome.setName((String)theItemAttrs.get("mapName"));
        outcome.setOpaque(false);

        if (theItemAttrs.get("textFont") != null) {
            outcome.setFont((Font)theItemAttrs.get("textFont"));
        }

        if (theItemAttrs.get("textColor") !=  null) {
            outcome.setForeground((Color)theItemAttrs.get("textColor"));
        }

        if (theItemAttrs.get("characteristic") != null) {
            int characteristic = ((Integer)theItemAttrs.get("characteristic")).intValue();
            Map enteredAction = (Map)theItemAttrs.get("enteredAction");
            Map exitedAction = (Map)theItemAttrs.get("exitedAction");
            Map activateAction = (Map)theItemAttrs.get("activateAction");
        }

        outcome.setBorder((Border)createBorder(theItemAttrs.get("border"),
                (Color)theItemAttrs.get("borderColor"), Color.white));

        if (theItemAttrs.containsKey("backgroundColor")) {
            outcome.setBackground((Color)theItemAttrs.get("backgroundColor"));
            outcome.setOpaque(true);
        }

        outcome.setMargin((Insets) new Insets(0, 0, 0, 0));
        return outcome;
    }

    /**
     * Copies the alignment Integer to the field; JTextField accepts only LEFT, CENTER, RIGHT,
     * LEADING or TRAILING and throws IllegalArgumentException for other values.
     */
    private void applyAlignment(Map theItemAttrs, JTextField theText) {
        Object value = theItemAttrs.get("alignment");

        if (value != null) {
            theText.setHorizontalAlignment(((Integer)value).intValue());
        }
    }

    // FormRenderer implementation

    public Component[] getComponents(int pageNumber) {
        // Returns the whole slot table for any page number; callers locate the page's run through
        // firstIndexForPage and pageNumbers.
        return components;
    }

    /**
     * The zoom is stored on every call, but the current page is laid out again only when zoom or
     * rotation differs from the last call. The walk needs a built page numbered above 0 and stops
     * at the first slot of another page.
     */
    public void setZoom(double theZoom, int theRotation) {
        zoom = theZoom;

        if (theZoom != lastZoom || theRotation != lastRotation) {
            lastRotation = theRotation;
            lastZoom = theZoom;
            int fieldIndex = firstIndex;

            if (components != null && currentPage > 0 && firstIndex != -1) {
                for (;;) {
                    if (pageNumbers[fieldIndex] != currentPage) {
                        break;
                    }
                    layoutComponent(theZoom, theRotation, fieldIndex,
                        components[fieldIndex], true);
                    ++fieldIndex;
                }
            }
        }
    }

    /**
     * Turns the slot's PDF rectangle into Swing bounds for rotations 0, 90, 180 and 270; any other
     * rotation leaves the bounds unchanged but still sets the font. toForm true means on-screen
     * placement, with invalidate and repaint; false is paint's unzoomed placement, which adds the
     * left edge back.
     */
    private void layoutComponent(double theZoom, int theRotation,
        int theFieldIndex, Component theField, boolean toForm) {

        if (theField == null) {
            return;
        }

        float newBottom;
        float newLeft;
        float fldW;
        float fldH;
        // Space to the right of the span: width 612, span width 600 and left edge 10 give a boxW
        // of 2.
        int boxW = pageLayout.getWidth(currentPage) - pageLayout.getSpanWidth(currentPage)  
            - pageLayout.getLeftEdge(currentPage);
        float boxH = 0;

        if (theRotation == 0) {
            boxH = pageLayout.getLeftEdge(currentPage);
            // Example at rotation 0, with a getLeftEdge value of 0, minX 100, marginX 10 and zoom
            // 2: newLeft is 110, and the screen x is (110-10)*2+10 = 210. Margins stay unscaled.
            newLeft = (bounds[theFieldIndex][0] - boxH) + marginX;//origin
            // When painting, the getLeftEdge shift is added back, so only the on-screen position
            // has it subtracted.
            if (!toForm) {
                newLeft += boxH;
            }
            // Flips y from PDF bottom-up to Swing top-down: height 792, maxY 700, offset 0 and
            // marginY 10 give 102, and at zoom 2 the screen y is (102-10)*2+10 = 194.
            newBottom = pageLayout.getHeight(currentPage) -
                bounds[theFieldIndex][3] - rotationOffset + marginY;
            fldW = (bounds[theFieldIndex][2] - bounds[theFieldIndex][0]);
            fldH = (bounds[theFieldIndex][3] - bounds[theFieldIndex][1]);
            theField.setBounds((int) ((newLeft - marginX) * theZoom + marginX),
                (int) ((newBottom - marginY) * theZoom + marginY),
                (int) (fldW * theZoom), (int) (fldH * theZoom));
        } else if (theRotation == 90) {
            // At 90 degrees the PDF y distance from the bottom edge becomes the screen x, and
            // width and height swap.
            newBottom = (bounds[theFieldIndex][1] -
                pageLayout.getBottomEdge(currentPage))
                + marginX;
            boxH = pageLayout.getLeftEdge(currentPage);
            newLeft = (bounds[theFieldIndex][0] - boxH) + marginY;//origin
            fldW = (bounds[theFieldIndex][3] - bounds[theFieldIndex][1]);
            fldH = (bounds[theFieldIndex][2] - bounds[theFieldIndex][0]);
            theField.setBounds((int) ((newBottom - marginY) * theZoom + marginY),
                (int) ((newLeft - marginX) * theZoom + marginX),
                (int) (fldW * theZoom), (int) (fldH * theZoom));
        } else if (theRotation == 180) {
            // At 180 degrees x is mirrored against the page width; values are truncated to int
            // before zooming, so fractional PDF units are lost.
            int left = (int) (pageLayout.getWidth(currentPage) - bounds[theFieldIndex][2] - boxW)
                + marginX;
            int bottom = (int) (bounds[theFieldIndex][1] -
                pageLayout.getBottomEdge(currentPage)) +
                marginY;
            int width = (int) (bounds[theFieldIndex][2] - bounds[theFieldIndex][0]);
            int height = (int) (bounds[theFieldIndex][3] - bounds[theFieldIndex][1]);
            theField.setBounds((int) ((float) (left - marginX) * theZoom + marginX),
                (int) ((float) (bottom - marginY) * theZoom + marginY),
                (int) ((float) width * theZoom), (int) ((float) height * theZoom));
        } else if (theRotation == 270) {
            // At 270 degrees the flipped y becomes the screen x and the mirrored x becomes the
            // screen y, with width and height swapped.
            newLeft = pageLayout.getHeight(currentPage) -
                bounds[theFieldIndex][3] - rotationOffset + marginX;//origin
            newBottom = pageLayout.getWidth(currentPage) -
                bounds[theFieldIndex][2] - boxW + marginY;
            fldW = (bounds[theFieldIndex][3] - bounds[theFieldIndex][1]);
            fldH = (bounds[theFieldIndex][2] - bounds[theFieldIndex][0]);
            theField.setBounds((int) ((newLeft - marginY) * theZoom + marginY),
                (int) ((newBottom - marginX) * theZoom + marginX),
                (int) (fldW * theZoom), (int) (fldH * theZoom));
        }

        Font theFont = theField.getFont();
        int fontSize = fontSizes[theFieldIndex];

        // A missing (-1) or zero size falls back to 8 points; size 10 at zoom 1.5 becomes 15.
        if (fontSize == -1) {
            fontSize = 8;
        }

        if (fontSize == 0) {
            fontSize = 8;
        }

        // Keeps the current font name and style; the scaled size is truncated, so size 8 below
        // zoom 0.125 gives 0.
        theField.setFont(new Font(theFont.getFontName(), theFont.getStyle(),
                (int) ((float) fontSize * theZoom)));

        if (toForm) {
            theField.invalidate();
        }

        if (toForm) {
            theField.repaint();
        }
    }

    public void paint(java.awt.Graphics2D g, int pageNum, double theZoom, int theRotation) {
        // Flips y and shifts it by pageHeight + marginY: with 792 and 10, user y 0 lands at 802
        // and y 802 at 0.
        AffineTransform theTransform = g.getTransform();
        theTransform.scale(1.0, -1.0);
        theTransform.translate(0.0, -pageHeight - marginY);
        g.setTransform(theTransform);

        // Fields are removed from the visible container because each is parented to a temporary
        // panel while painted; showPage re-adds them below.
        if (currentPage == pageNum && container != null) {
            clearContainer(container);
        }

        // For a page not yet shown this is -1, the first table access throws, and the catch below
        // logs it, so nothing is painted.
        int fieldIndex = firstIndexForPage[pageNum];

        try {
            Component[] formFields = getComponents(pageNum);
            if (formFields != null) {
                // Each field is given a throwaway parent only while it paints and is removed right
                // after.
                JPanel tmp = new JPanel();
                int pageIndex = fieldIndex;

                do {
                    if (pageNumbers[pageIndex] != pageNum) {
                        break;
                    }

                    Component theField = formFields[pageIndex];

                    if (theField != null && theField.isVisible()) {
                        tmp.add(theField);
                        paintComponent(g, pageIndex, theField, theRotation);
                        tmp.remove(theField);
                    }

                    ++pageIndex;
                } while (pageIndex != pageNumbers.length);
            }
        } catch (Throwable e) {
            // Any error, including index errors, is logged and painting continues with the restore
            // step.
            AtDebug.debug(e);
        }

        // Put the form components back on screen
        if (currentPage == pageNum && container != null) {
            // The revisit path of showPage lays the fields out again at the stored zoom and
            // re-adds them; fields of other pages keep their zoom-1.0 bounds until they are shown
            // again.
            showPage(pageNum, container, zoom, theRotation);
            container.invalidate();
        }
    }

    // Paints one field into the graphics at its unzoomed position
    private void paintComponent(java.awt.Graphics2D g, int theFieldIndex, Component theField,
        int theRotation) {

        if (theField == null) {
            return;
        }

        // Editable combos are made non-editable for painting and made editable again at the end.
        boolean needsReset = false;

        if (theField instanceof JComboBox) {
            if (((JComboBox) theField).isEditable()) {
                needsReset = true;
                ((JComboBox) theField).setEditable(false);
            }

            // The combo's first child is painted on its own first, through the same method.
            if (((JComboBox) theField).getComponentCount() > 0) {
                paintComponent(g, theFieldIndex,
                    ((JComboBox) theField).getComponent(0), theRotation);
            }
        }

        // This overwrites the live component's bounds and font with zoom 1.0 values. paint relies
        // on showPage to restore them afterwards. The field is laid out unturned, since the
        // graphics it is painted on is already turned for the page.
        layoutComponent(1.0, 0, theFieldIndex, theField, false);

        // Moves the origin to the field's unzoomed position, with rotationOffset added back, and
        // restores the transform afterwards so later fields are not shifted.
        AffineTransform saved = g.getTransform();
        g.translate(theField.getBounds().x - marginX,
            theField.getBounds().y + rotationOffset);
        theField.paint(g);
        g.setTransform(saved);

        if (needsReset) {
            ((JComboBox) theField).setEditable(true);
        }
    }

    /** Scaled Image Icon */
    class ScaledImageIcon extends ImageIcon implements Icon {
        /**
         * Both sizes are -1 until setSize, and the getters return these values unchanged.
         */
        private int width = -1;
        private int height = -1;
        private Image image = null;

        public ScaledImageIcon(Image theImage) {
        }

        public void setSize(int theWidth, int theHeight) {
            width = theWidth;
            height = theHeight;
        }

        public int getIconHeight() {
            return height;
        }

        public int getIconWidth() {
            return width;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            // Without an image nothing is drawn.
            if (image == null) {
                return;
            }

            //Paint w, h, if available, o.w image width/height
            if (c.isEnabled()) {
                g.setColor(c.getBackground());
            } else {
                g.setColor(Color.gray);
            }

            // Draws at the given size only when both sizes are positive; otherwise at the image's
            // own size.
            if (width > 0 && height > 0) {
                g.drawImage(image, 0, 0, width, height, null);
            } else {
                g.drawImage(image, 0, 0, null);
            }

            g.translate(-x, -y);
        }
    }

    /** Utility Scrubs leading '/' from String
     *return String without '/'
     */
    String stripLeadingSlash(String theString) {
        int firstChar = theString.indexOf("/");// support '/' ie '/Tx'. Also may be no slash such as arrays

        // Only one slash at index 0 is removed: "/Tx" gives "Tx", "//A" gives "/A", and "A/B" is
        // unchanged; a null argument throws NullPointerException.
        if (firstChar == 0) {
            return theString.substring(1);
        }

        return theString;
    }
}
