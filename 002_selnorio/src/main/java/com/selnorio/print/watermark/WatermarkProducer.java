/*
 * Builds a Swing panel for making a watermark image. The user picks one of two preview items from
 * shapeOptions, each shown as a card in cardPanel, then edits its text, font and colours or loads
 * an icon into it, applies transforms, and picks stroke, fill and paint styles. The panel listens
 * to its own controls, and every handler acts on the shared currentItem and scroll fields, which
 * the shapes combo keeps in step. The constructor must set currentItem before it builds FontPanel,
 * because FontPanel reads it, and must create every component before setupContentPane lays them
 * out. Done renders currentItem into a Watermark and hides the enclosing window; isOkPressed and
 * getWatermark then report the outcome.
 */
package com.selnorio.print.watermark;

import com.selnorio.interfaces.AtColorSelectionChangeListener;
import com.selnorio.resource.AtImageList;
import com.selnorio.swing.AtColorChooser;
import com.selnorio.swing.AtColorSelectionChangeEvent;
import com.selnorio.swing.AtImageCellWidget;
import com.selnorio.swing.AtInsetsPanel;
import com.selnorio.swing.AtMouseWheelScrollListener;
import com.selnorio.utils.AtComponentUtil;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * The panel is its own ItemListener for the four style combos and its own ActionListener for every
 * button and the checkbox. Handlers branch on the event source or action command, and most
 * branches end with the same refresh of currentItem, scroll and this panel.
 */
public class WatermarkProducer extends JPanel
    implements ItemListener, ActionListener, Serializable
{
    /**
     * Non-static inner panel, so it reads and writes the outer currentItem and scroll directly. It
     * must be built after currentItem is assigned, because its constructor calls
     * currentItem.if_(). Each of its three colour choosers sits inside a popup that the matching
     * widget opens.
     */
    class FontPanel extends JPanel
        implements ActionListener
    {
        class GradientBeginListener
            implements AtColorSelectionChangeListener
        {

            /**
             * The popup is hidden first so it closes as soon as a colour is picked. The colour
             * goes to whichever currentItem is selected when the event fires, so switching shapes
             * while the popup is open sends it to the new item.
             */
            public void colorSelectionChanged(AtColorSelectionChangeEvent atcolorselectionchangeevent)
            {
                gradientBeginPopup.setVisible(false);
                Color color = atcolorselectionchangeevent.getNewColor();
                // Passes the colour to currentItem.a(Color), then runs the shared refresh:
                // updateUI on the item, validate and updateUI on scroll, then repaint.
                currentItem.a(color);
                currentItem.updateUI();
                scroll.validate();
                scroll.updateUI();
                repaint();
            }

            GradientBeginListener()
            {
            }
        }

        class GradientEndListener
            implements AtColorSelectionChangeListener
        {

            /**
             * Same flow as the gradient-begin listener, but the new colour goes to
             * currentItem.if__3.
             */
            public void colorSelectionChanged(AtColorSelectionChangeEvent atcolorselectionchangeevent)
            {
                gradientEndPopup.setVisible(false);
                Color color = atcolorselectionchangeevent.getNewColor();
                currentItem.if__3(color);
                currentItem.updateUI();
                scroll.validate();
                scroll.updateUI();
                repaint();
            }

            GradientEndListener()
            {
            }
        }

        class TextColorListener
            implements AtColorSelectionChangeListener
        {

            /**
             * Same flow again; here the chosen colour goes to currentItem.do__2.
             */
            public void colorSelectionChanged(AtColorSelectionChangeEvent atcolorselectionchangeevent)
            {
                textColorPopup.setVisible(false);
                Color color = atcolorselectionchangeevent.getNewColor();
                currentItem.do__2(color);
                currentItem.updateUI();
                scroll.validate();
                scroll.updateUI();
                repaint();
            }

            TextColorListener()
            {
            }
        }


        /**
         * These vectors back the size and font combos. The constructor fills them once, before the
         * combos are built on them.
         */
        Vector fontSizes;
        Vector fontNames;
        JComboBox fontCombo;
        JComboBox sizeCombo;
        AtColorChooser textColorChooser;
        AtColorChooser gradientBeginChooser;
        AtColorChooser gradientEndChooser;
        AtImageCellWidget textColorWidget;
        AtImageCellWidget gradientBeginWidget;
        AtImageCellWidget gradientEndWidget;
        /**
         * Each popup holds exactly one colour chooser. actionPerformed shows it at offset 0,0, the
         * top-left corner of the widget that opened it.
         */
        JPopupMenu textColorPopup;
        JPopupMenu gradientBeginPopup;
        JPopupMenu gradientEndPopup;
        FontPanel parent;

        /**
         * Wraps an icon as a clickable cell. s becomes the action command and s1 the tooltip, and
         * the listener is attached here.
         */
        private AtImageCellWidget createWidget(ActionListener actionlistener, ImageIcon imageicon, String s, String s1)
        {
            AtImageCellWidget atimagecellwidget = new AtImageCellWidget(imageicon);
            atimagecellwidget.setToolTipText(s1);
            atimagecellwidget.setRequestFocusEnabled(true);
            atimagecellwidget.setFocusEnabled(true);
            atimagecellwidget.setActionCommand(s);
            atimagecellwidget.addActionListener(actionlistener);
            return atimagecellwidget;
        }

        /**
         * Dispatches on source identity. The two combos push their value into currentItem and then
         * call else_(). The three colour widgets only open their popup. The refresh at the end
         * runs in every case, even when only a popup opened.
         */
        public void actionPerformed(ActionEvent actionevent)
        {
            Object obj = actionevent.getSource();
            if(obj == fontCombo)
            {
                String s = (String)fontCombo.getSelectedItem();
                currentItem.a(s);
                currentItem.else_();
            } else
            if(obj == sizeCombo)
            {
                obj = sizeCombo.getSelectedItem();
                // An editable combo can hand back a String instead of an Integer. Any selection
                // that is not an Integer is ignored, and the item keeps its current size.
                if(obj instanceof Integer)
                {
                    int i = ((Integer)obj).intValue();
                    currentItem.if__2(i);
                    currentItem.else_();
                }
            } else
            if(obj == textColorWidget)
                textColorPopup.show(textColorWidget, 0, 0);
            else
            if(obj == gradientBeginWidget)
                gradientBeginPopup.show(gradientBeginWidget, 0, 0);
            else
            if(obj == gradientEndWidget)
                gradientEndPopup.show(gradientEndWidget, 0, 0);
            currentItem.updateUI();
            scroll.validate();
            scroll.updateUI();
            repaint();
        }

        /**
         * Toggles only the font name combo, the size combo and the text-colour widget; the two
         * gradient widgets keep their current state.
         */
        public void setControlsEnabled(boolean flag)
        {
            fontCombo.setEnabled(flag);
            sizeCombo.setEnabled(flag);
            textColorWidget.setEnabled(flag);
        }

        public FontPanel()
        {
            fontSizes = new Vector();
            fontNames = new Vector();
            fontCombo = null;
            sizeCombo = null;
            textColorPopup = new JPopupMenu();
            gradientBeginPopup = new JPopupMenu();
            gradientEndPopup = new JPopupMenu();
            parent = this;
            // getAllFonts returns one Font per installed face, so styled variants of a family
            // appear as separate names, in the order the environment lists them.
            Font font[] = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
            for(int i = 0; i < font.length; i++)
                fontNames.add(font[i].getFontName());

            fontCombo = new JComboBox(fontNames);
            fontCombo.setFocusable(false);
            // Runs before setEditable(true). If the name from currentItem.if_() is not in the
            // list, the call is ignored and the first font stays selected; an empty font list
            // leaves nothing selected.
            fontCombo.setSelectedItem(currentItem.if_());
            fontCombo.setEditable(true);
            // Sizes 6 through 150 inclusive make 145 Integer entries. They are boxed as Integer so
            // the instanceof check in actionPerformed accepts them.
            for(int j = 6; j <= 150; j++)
                fontSizes.add(new Integer(j));

            sizeCombo = new JComboBox(fontSizes);
            sizeCombo.setFocusable(false);
            sizeCombo.setEditable(true);
            sizeCombo.setSelectedItem("80");
            textColorChooser = new AtColorChooser();
            textColorChooser.addSelectionChangeListener(new TextColorListener());
            gradientBeginChooser = new AtColorChooser();
            gradientBeginChooser.addSelectionChangeListener(new GradientBeginListener());
            gradientEndChooser = new AtColorChooser();
            gradientEndChooser.addSelectionChangeListener(new GradientEndListener());
            // Titled border with justification 2 (centre) and position 2 (top).
            setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), com.selnorio.print.c.a.getText("FONT_SELECTION"), 2, 2));
            setLayout(new GridBagLayout());
            // Row 0 of the grid: the font combo fills both ways and the size combo fills
            // horizontally, each with weightx 1 so they share extra width. The colour widgets in
            // columns 2 to 4 fill only vertically.
            add(fontCombo, new GridBagConstraints(0, 0, 1, 1, 1.0D, 0.0D, 17, 1, new Insets(0, 0, 0, 0), 0, 0));
            add(sizeCombo, new GridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D, 17, 2, new Insets(0, 5, 0, 0), 0, 0));
            String s = com.selnorio.print.c.a.getText("SELECT_TEXT_COLOR");
            textColorWidget = createWidget(this, AtImageList.IMAGE_LIST.FONT_COLOR, "Color", s);
            textColorPopup.add(textColorChooser);
            add(textColorWidget, new GridBagConstraints(2, 0, 1, 1, 0.0D, 0.0D, 17, 3, new Insets(0, 5, 0, 0), 0, 0));
            // Listeners are attached after the initial selections, so the selections made during
            // construction do not reach actionPerformed or push values into currentItem.
            fontCombo.addActionListener(this);
            sizeCombo.addActionListener(this);
            textColorWidget.addActionListener(this);
            s = com.selnorio.print.c.a.getText("GRADIENT_COLOR");
            gradientBeginWidget = createWidget(this, AtImageList.IMAGE_LIST.FONT_COLOR, "GradientBeginColor", s);
            gradientBeginPopup.add(gradientBeginChooser);
            add(gradientBeginWidget, new GridBagConstraints(3, 0, 1, 1, 0.0D, 0.0D, 17, 3, new Insets(0, 5, 0, 0), 0, 0));
            s = com.selnorio.print.c.a.getText("GRAD_END_COLOR");
            gradientEndWidget = createWidget(this, AtImageList.IMAGE_LIST.FONT_COLOR, "GradientEndColor", s);
            gradientEndPopup.add(gradientEndChooser);
            add(gradientEndWidget, new GridBagConstraints(4, 0, 1, 1, 0.0D, 0.0D, 17, 3, new Insets(0, 5, 0, 0), 0, 0));
            // Both combos end up non-editable, so only entries from the lists can be chosen.
            fontCombo.setEditable(false);
            sizeCombo.setEditable(false);
        }
    }


    /**
     * actionPerformed compares commands against literal strings with these same values, so a
     * change to a constant must be matched there.
     */
    private static final String IDENTITY_COMMAND = "IDENTITY";
    private static final String ROTATE_COMMAND = "ROTATE";
    private static final String SHEAR_COMMAND = "SHEAR";
    private static final String APPLY_TEXT_COMMAND = "APPLY_TEXT_CMD";
    private static final String OK_COMMAND = "OK";
    private static final String CANCEL_COMMAND = "CANCEL";
    private static final String LOAD_ICON_COMMAND = "LOAD_ICON";
    /**
     * A single-value dash pattern: 3 units drawn, then 3 units skipped, repeating.
     */
    public static final float dash1[] = {
        3F
    };
    /**
     * Index-aligned with strokeNames; itemStateChanged maps a selected name to the stroke at the
     * same index. The dashed stroke has width 1, butt cap (0), miter join (0), miter limit 2 and
     * dash phase 0.
     */
    public static final BasicStroke strokeOptions[] = {
        new BasicStroke(2.0F), new BasicStroke(3F), new BasicStroke(1.0F, 0, 0, 2.0F, dash1, 0.0F)
    };
    /**
     * Label text is fetched once, when the class initialises. strokeNames and paintOptions both
     * use the "Normal" key for their first entry.
     */
    public static final String strokeNames[] = {
        com.selnorio.print.c.a.getText("Normal"), com.selnorio.print.c.a.getText("Wider"), com.selnorio.print.c.a.getText("Dashed")
    };
    /**
     * The selected label string is stored as-is in currentFilling and returned by
     * getCurrentFilling; paintOptions works the same way for currentPaint.
     */
    public static final String fillingOptions[] = {
        com.selnorio.print.c.a.getText("Draw"), com.selnorio.print.c.a.getText("Fill"), com.selnorio.print.c.a.getText("DRAW_AND_FILL")
    };
    public static final String paintOptions[] = {
        com.selnorio.print.c.a.getText("Normal"), com.selnorio.print.c.a.getText("Gradient"), com.selnorio.print.c.a.getText("Texture")
    };
    /**
     * The same 500 by 250 size is used as this panel's minimum and preferred size and is passed to
     * both shape constructors.
     */
    protected Dimension size;
    /**
     * Two entries whose positions matter: index 0 is a c and receives text from Apply, and index 1
     * is an a and receives loaded icons.
     */
    protected b shapeOptions[];
    protected JComboBox shapes;
    protected JComboBox strokes;
    protected JComboBox fillingStyles;
    protected JComboBox paints;
    protected JPanel cardPanel;
    protected CardLayout cardLayout;
    protected BasicStroke currentStroke;
    protected String currentFilling;
    protected String currentPaint;
    /**
     * The selected entry of shapeOptions, with scroll meant to be its long_() result. The shapes
     * handler reassigns both together, and every refresh uses both.
     */
    protected b currentItem;
    protected JScrollPane scroll;
    protected JButton identityButton;
    protected JButton rotateButton;
    protected JButton shearButton;
    protected FontPanel fontPanel;
    protected JTextField textField;
    protected JButton applyTextButton;
    protected JButton okButton;
    protected JButton cancelButton;
    /**
     * Becomes true only on Done and false on Cancel; it stays false until Done is pressed.
     */
    protected boolean okPressed;
    /**
     * Stays null until the first Done, and keeps its last value after a later Cancel.
     */
    protected Watermark watermark;
    protected JButton loadIconButton;
    protected JTextField iconFileField;
    protected JCheckBox enableWatermark;

    public WatermarkProducer()
    {
        size = new Dimension(500, 250);
        shapeOptions = null;
        cardPanel = new JPanel();
        cardLayout = new CardLayout(3, 3);
        textField = new JTextField();
        okPressed = false;
        iconFileField = new JTextField();
        setMinimumSize(size);
        setPreferredSize(size);
        shapeOptions = new b[2];
        shapeOptions[0] = new c(this, size);
        shapeOptions[1] = new a(this, size);
        new AtMouseWheelScrollListener(shapeOptions[0].long_(), 25);
        new AtMouseWheelScrollListener(shapeOptions[1].long_(), 25);
        // Each style starts at the first option, matching the first entry each combo shows.
        currentStroke = strokeOptions[0];
        currentFilling = fillingOptions[0];
        currentPaint = paintOptions[0];
        currentItem = shapeOptions[0];
        cardPanel.setLayout(cardLayout);
        strokes = new JComboBox(strokeNames);
        strokes.addItemListener(this);
        shapes = new JComboBox(shapeOptions);
        shapes.setEditable(false);
        shapes.addItemListener(this);
        shapes.setSelectedItem(shapeOptions[0]);
        fillingStyles = new JComboBox(fillingOptions);
        fillingStyles.setEditable(false);
        fillingStyles.addItemListener(this);
        fillingStyles.setSelectedItem(fillingOptions[0]);
        paints = new JComboBox(paintOptions);
        paints.setEditable(false);
        paints.addItemListener(this);
        paints.setSelectedItem(paintOptions[0]);
        // Each card is registered under its item's toString(). itemStateChanged shows cards by the
        // same string, so the two names must differ.
        for(int i = 0; i < shapeOptions.length; i++)
        {
            cardPanel.add(scroll = shapeOptions[i].long_(), shapeOptions[i].toString());
        }

        identityButton = new JButton(com.selnorio.print.c.a.getText("Normal"));
        identityButton.setMnemonic(com.selnorio.print.c.a.getMnemonic("Normal"));
        identityButton.setActionCommand("IDENTITY");
        identityButton.addActionListener(this);
        rotateButton = new JButton(com.selnorio.print.c.a.getText("Rotate"));
        rotateButton.setMnemonic(com.selnorio.print.c.a.getMnemonic("Rotate"));
        rotateButton.setActionCommand("ROTATE");
        rotateButton.addActionListener(this);
        shearButton = new JButton(com.selnorio.print.c.a.getText("Shear"));
        shearButton.setMnemonic(com.selnorio.print.c.a.getMnemonic("Shear"));
        shearButton.setActionCommand("SHEAR");
        shearButton.addActionListener(this);
        // Must come after currentItem is set, because the FontPanel constructor reads
        // currentItem.if_().
        fontPanel = new FontPanel();
        // The text field starts with shapeOptions[0].char_(), and nothing changes the item until
        // Apply is pressed.
        textField.setText(shapeOptions[0].char_());
        iconFileField.setEditable(false);
        applyTextButton = new JButton(com.selnorio.print.c.a.getText("Apply"));
        applyTextButton.setMnemonic(com.selnorio.print.c.a.getMnemonic("Apply"));
        applyTextButton.setActionCommand("APPLY_TEXT_CMD");
        applyTextButton.addActionListener(this);
        // Fixes the button width at 80 while keeping its natural height; the icon button below
        // gets the same treatment.
        applyTextButton.setPreferredSize(new Dimension(80, applyTextButton.getPreferredSize().height));
        okButton = new JButton(com.selnorio.print.c.a.getText("DONE"));
        okButton.setMnemonic(com.selnorio.print.c.a.getMnemonic("DONE"));
        okButton.setActionCommand("OK");
        okButton.addActionListener(this);
        cancelButton = new JButton(com.selnorio.print.c.a.getText("Cancel"));
        cancelButton.setMnemonic(com.selnorio.print.c.a.getMnemonic("Cancel"));
        cancelButton.setActionCommand("CANCEL");
        cancelButton.addActionListener(this);
        loadIconButton = new JButton(com.selnorio.print.c.a.getText("LOAD_ICON"));
        loadIconButton.setMnemonic(com.selnorio.print.c.a.getMnemonic("LOAD_ICON"));
        loadIconButton.setActionCommand("LOAD_ICON");
        loadIconButton.addActionListener(this);
        loadIconButton.setPreferredSize(new Dimension(80, loadIconButton.getPreferredSize().height));
        // The checkbox starts selected, so isWatermarkEnabled reports true until the user or
        // setWatermarkEnabled changes it.
        enableWatermark = new JCheckBox(com.selnorio.print.c.a.getText("ENABLED"), true);
        enableWatermark.addActionListener(this);
        // Layout runs last because setupContentPane places fields that must already exist.
        setupContentPane();
        addKeyListener(new KeyAdapter() {
        });
    }

    /**
     * Left column, top to bottom: the icon file row, the text row, the style grid and the font
     * panel. A right column spans all three rows and holds the transform buttons, the enable
     * checkbox and Done/Cancel. All of these sit north of the card panel, which takes the
     * remaining space.
     */
    protected void setupContentPane()
    {
        JPanel jpanel = new JPanel(new GridBagLayout());
        // Anchor 18 is NORTHWEST and fill 1 is BOTH. The path field takes all extra width (weightx
        // 1), while its button stays at preferred width.
        jpanel.add(iconFileField, new GridBagConstraints(0, 0, 1, 1, 1.0D, 0.0D, 18, 1, new Insets(0, 0, 0, 0), 0, 0));
        jpanel.add(loadIconButton, new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, 18, 1, new Insets(0, 5, 0, 0), 0, 0));
        JPanel jpanel1 = new JPanel(new GridBagLayout());
        jpanel1.add(textField, new GridBagConstraints(0, 0, 1, 1, 1.0D, 0.0D, 18, 1, new Insets(5, 0, 0, 0), 0, 0));
        jpanel1.add(applyTextButton, new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, 18, 1, new Insets(5, 5, 0, 0), 0, 0));
        JPanel jpanel2 = new JPanel(new GridBagLayout());
        jpanel2.add(jpanel, new GridBagConstraints(0, 0, 4, 1, 1.0D, 0.0D, 18, 1, new Insets(0, 0, 0, 0), 0, 0));
        jpanel2.add(jpanel1, new GridBagConstraints(0, 1, 4, 1, 1.0D, 0.0D, 18, 1, new Insets(0, 0, 0, 0), 0, 0));
        JPanel jpanel3 = new JPanel(new GridBagLayout());
        jpanel3.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), com.selnorio.print.c.a.getText("STYLE_SELECTION"), 2, 2));
        jpanel3.add(new JLabel(com.selnorio.print.c.a.getText("SHAPES")), new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 18, 1, new Insets(5, 0, 0, 0), 0, 0));
        jpanel3.add(shapes, new GridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D, 18, 1, new Insets(5, 5, 0, 0), 0, 0));
        jpanel3.add(new JLabel(com.selnorio.print.c.a.getText("STROKES")), new GridBagConstraints(2, 0, 1, 1, 0.0D, 0.0D, 18, 1, new Insets(5, 5, 0, 0), 0, 0));
        jpanel3.add(strokes, new GridBagConstraints(3, 0, 1, 1, 1.0D, 0.0D, 18, 1, new Insets(5, 5, 0, 0), 0, 0));
        jpanel3.add(new JLabel(com.selnorio.print.c.a.getText("FILLING")), new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, 18, 1, new Insets(5, 0, 0, 0), 0, 0));
        jpanel3.add(fillingStyles, new GridBagConstraints(1, 1, 1, 1, 1.0D, 0.0D, 18, 1, new Insets(5, 5, 0, 0), 0, 0));
        jpanel3.add(new JLabel(com.selnorio.print.c.a.getText("PAINTS")), new GridBagConstraints(2, 1, 1, 1, 0.0D, 0.0D, 18, 1, new Insets(5, 5, 0, 0), 0, 0));
        jpanel3.add(paints, new GridBagConstraints(3, 1, 1, 1, 1.0D, 0.0D, 18, 1, new Insets(5, 5, 0, 0), 0, 0));
        JPanel jpanel4 = new JPanel(new GridBagLayout());
        jpanel4.add(okButton, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 13, 1, new Insets(0, 0, 0, 0), 0, 0));
        jpanel4.add(cancelButton, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, 13, 1, new Insets(5, 0, 2, 0), 0, 0));
        JPanel jpanel5 = new JPanel(new GridBagLayout());
        jpanel5.add(new JLabel(com.selnorio.print.c.a.getText("WATERMARK")), new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 13, 1, new Insets(0, 0, 0, 0), 0, 0));
        jpanel5.add(enableWatermark, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, 13, 1, new Insets(5, 0, 2, 0), 0, 0));
        JPanel jpanel6 = new JPanel(new GridBagLayout());
        jpanel6.add(identityButton, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 13, 1, new Insets(0, 0, 0, 0), 0, 0));
        jpanel6.add(rotateButton, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, 13, 1, new Insets(5, 0, 0, 0), 0, 0));
        jpanel6.add(shearButton, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, 13, 1, new Insets(5, 0, 0, 0), 0, 0));
        JPanel jpanel7 = new JPanel(new GridBagLayout());
        // The right column stacks three groups with anchors 11 (NORTH), 15 (SOUTH) and 10
        // (CENTER). Each has weighty 1, so they split the vertical space evenly.
        jpanel7.add(jpanel6, new GridBagConstraints(0, 0, 1, 1, 0.0D, 1.0D, 11, 2, new Insets(0, 0, 0, 0), 0, 0));
        jpanel7.add(jpanel5, new GridBagConstraints(0, 1, 1, 1, 0.0D, 1.0D, 15, 2, new Insets(5, 0, 0, 0), 0, 0));
        jpanel7.add(jpanel4, new GridBagConstraints(0, 2, 1, 1, 0.0D, 1.0D, 10, 2, new Insets(5, 0, 0, 0), 0, 0));
        JPanel jpanel8 = new JPanel(new GridBagLayout());
        jpanel8.add(jpanel2, new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, 17, 1, new Insets(0, 0, 0, 0), 0, 0));
        jpanel8.add(jpanel3, new GridBagConstraints(0, 1, 1, 1, 1.0D, 1.0D, 17, 1, new Insets(0, 0, 0, 0), 0, 0));
        jpanel8.add(fontPanel, new GridBagConstraints(0, 2, 1, 1, 1.0D, 1.0D, 17, 1, new Insets(2, 0, 0, 0), 0, 0));
        // The right column spans three rows with weightx 0, so any extra width goes to the left
        // column.
        jpanel8.add(jpanel7, new GridBagConstraints(1, 0, 1, 3, 0.0D, 1.0D, 13, 1, new Insets(0, 10, 0, 0), 0, 0));
        AtInsetsPanel atinsetspanel = new AtInsetsPanel(new BorderLayout(5, 5));
        atinsetspanel.setInsets(new Insets(4, 4, 4, 4));
        // Controls go north and cardPanel goes in the centre, so the preview grows with the window
        // while the controls keep their height.
        atinsetspanel.add(jpanel8, "North");
        atinsetspanel.add(cardPanel, "Center");
        setLayout(new BorderLayout(0, 0));
        add(atinsetspanel, "Center");
    }

    /**
     * Sets only the text field; the shape receives the text when Apply is pressed.
     */
    public void setText(String s)
    {
        textField.setText(s);
    }

    public String getText()
    {
        return textField.getText();
    }

    /**
     * JComboBox fires a DESELECTED and a SELECTED event for each change. This handler ignores the
     * state and rereads the current selection, so the second call repeats the same assignment.
     */
    public void itemStateChanged(ItemEvent itemevent)
    {
        Object obj = itemevent.getSource();
        if(obj == shapes)
        {
            currentItem = (b)shapes.getSelectedItem();
            scroll = currentItem.long_();
            // Shows the card whose name matches the toString() used when the cards were registered
            // in the constructor.
            cardLayout.show(cardPanel, currentItem.toString());
        } else
        if(obj == strokes)
        {
            String s = (String)strokes.getSelectedItem();
            // Matches by string against strokeNames; a string that matches no entry leaves
            // currentStroke unchanged.
            if(s.equals(strokeNames[0]))
                currentStroke = strokeOptions[0];
            else
            if(s.equals(strokeNames[1]))
                currentStroke = strokeOptions[1];
            else
            if(s.equals(strokeNames[2]))
                currentStroke = strokeOptions[2];
        } else
        if(obj == fillingStyles)
            currentFilling = (String)fillingStyles.getSelectedItem();
        else
        if(obj == paints)
            currentPaint = (String)paints.getSelectedItem();
        repaint();
    }

    /**
     * Branches mostly on the action command. The checkbox is matched by its source, before the OK
     * and CANCEL tests, so its label text never reaches them.
     */
    public void actionPerformed(ActionEvent actionevent)
    {
        String s = actionevent.getActionCommand();
        // Identity calls currentItem.do__3(), Rotate passes 15 to currentItem.a(int), and Shear
        // passes 0.5 and 0.0 to currentItem.a(double, double).
        if(s.equals("IDENTITY"))
            currentItem.do__3();
        else
        if(s.equals("ROTATE"))
            currentItem.a(15);
        else
        if(s.equals("SHEAR"))
            currentItem.a(0.5D, 0.0D);
        else
        if(s.equals("APPLY_TEXT_CMD"))
        {
            // The text always goes to shapeOptions[0], whichever item is current, and else_()
            // follows just as after font changes.
            shapeOptions[0].if__4(textField.getText());
            shapeOptions[0].else_();
            // If another shape was showing, this selection fires itemStateChanged, which switches
            // currentItem and the card to index 0 before the refresh below.
            shapes.setSelectedIndex(0);
        } else
        if(s.equals("LOAD_ICON"))
        {
            // The chooser opens in the working directory. Its return code is ignored; only the
            // selected file is checked.
            JFileChooser jfilechooser = new JFileChooser(".");
            jfilechooser.showOpenDialog(this);
            File file = jfilechooser.getSelectedFile();
            // A null file means nothing was chosen. The early return skips the refresh at the end.
            if(file == null)
                return;
            // A directory or an unreadable path loads nothing, and control falls through to the
            // refresh.
            if(file.canRead() && file.isFile())
            {
                Object obj = null;
                try
                {
                    // The path is shown before the image loads, so it stays in the field even if
                    // loading throws.
                    iconFileField.setText(file.getAbsolutePath());
                    ImageIcon imageicon = new ImageIcon(file.getAbsolutePath());
                    ((a)shapeOptions[1]).a(imageicon.getImage());
                    // Switches to the icon card; as with Apply, itemStateChanged updates
                    // currentItem when the index changes.
                    shapes.setSelectedIndex(1);
                }
                catch(Throwable throwable)
                {
                    // Catches any Throwable, errors included, shows an information dialog (type 1)
                    // and returns without the refresh.
                    JOptionPane.showMessageDialog(this, com.selnorio.print.c.a.getText("UNKNOWN_ICON_FILE"), com.selnorio.print.c.a.getText("UNKNOWN_ICON_TITLE"), 1);
                    return;
                }
            }
        } else
        if(actionevent.getSource() == enableWatermark)
            ;
        else
        if(s.equals("OK"))
        {
            // The watermark is built before the window is hidden, so a true okPressed always comes
            // with a watermark from this Done.
            okPressed = true;
            createWatermark();
            AtComponentUtil.getWindowForComponent(this).setVisible(false);
        } else
        if(s.equals("CANCEL"))
        {
            okPressed = false;
            // Cancel leaves any earlier watermark in place; only okPressed changes.
            AtComponentUtil.getWindowForComponent(this).setVisible(false);
        }
        // Shared refresh: repaint the item, then revalidate and repaint its scroll pane and this
        // panel.
        currentItem.updateUI();
        scroll.validate();
        scroll.updateUI();
        repaint();
    }

    /**
     * The enabled flag lives only in the checkbox; no other field copies it.
     */
    public void setWatermarkEnabled(boolean flag)
    {
        enableWatermark.setSelected(flag);
    }

    public boolean isWatermarkEnabled()
    {
        return enableWatermark.isSelected();
    }

    public boolean isOkPressed()
    {
        return okPressed;
    }

    /**
     * Returns the watermark from the most recent Done, which may date from before a later Cancel;
     * check isOkPressed first.
     */
    public Watermark getWatermark()
    {
        return watermark;
    }

    /**
     * Snapshots currentItem at its current on-screen size. For example, a 480 by 200 item gives a
     * 480 by 200 image of type 1 (TYPE_INT_RGB, no alpha). paintAll draws the item and its
     * children. A zero width or height makes the BufferedImage constructor throw
     * IllegalArgumentException, so the item must already be laid out.
     */
    protected void createWatermark()
    {
        Component component = currentItem;
        int i = component.getWidth();
        int j = component.getHeight();
        BufferedImage bufferedimage = new BufferedImage(i, j, 1);
        component.paintAll(bufferedimage.createGraphics());
        watermark = new Watermark(bufferedimage);
    }

    /**
     * Returns the label of the chosen paint option as shown in the combo, not an index.
     */
    public String getCurrentPaint()
    {
        return currentPaint;
    }

    /**
     * Returns one of the three shared strokeOptions instances, so callers share the same objects.
     */
    public BasicStroke getCurrentStroke()
    {
        return currentStroke;
    }

    /**
     * Returns the label of the chosen filling option as shown in the combo.
     */
    public String getCurrentFilling()
    {
        return currentFilling;
    }

}
