/*
 * Turns one field's entries into a map of named attributes. parse handles each group in turn:
 * flags, type, rectangle, names and values, list options, default appearance, appearance
 * characteristics, border and actions. Most attributes are set only when their entry exists. Array
 * and string texts are split by items and decoded by text. color builds colours from 1, 3 or 4
 * components, and readAppearance scans the default appearance string.
 */
package com.selnorio.pdfprint.forms;

import com.selnorio.pdfprint.GlyphOutline;
import com.selnorio.pdfprint.objects.AtPdfReadUtil;
import com.selnorio.pdfprint.objects.PdfDictionary;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JTextField;

/**
 * Turns the entries of a widget annotation, as FormFieldList keeps them (FT as "type" without
 * the slash, T as "fieldName", TM as "mapName", V as "value", Rect without brackets), into the
 * attributes that FormFieldManager builds and places a component from.
 */
public class FormAttributeParser {

    /**
     * Used to resolve the Rect and Opt values before they are parsed.
     */
    private final PdfDictionary formData;

    public FormAttributeParser(PdfDictionary formData, GlyphOutline context, ResourceReader listener) {
        this.formData = formData;
    }

    /**
     * A missing Ff, type or F entry still yields flags, type and characteristic attributes, all
     * false or 0.
     */
    public Map parse(HashMap field) {
        Map attrs = new HashMap();

        // flags[i] is bit i + 1 of the field flags Ff
        int fieldFlags = field.get("Ff") == null ? 0 : (int) (long) Double.parseDouble(field.get("Ff").toString());
        // Ff is parsed as a double so a value like 4096.0 is accepted; Ff 6 sets flags[1] and
        // flags[2].
        boolean[] flags = new boolean[32];
        for (int i = 0; i < flags.length; i++)
            flags[i] = (fieldFlags & (1 << i)) != 0;
        attrs.put("flags", flags);

        String fieldType = (String) field.get("type");
        // Index 0 is button, 1 text, 2 choice and 3 signature; an unknown or absent type leaves
        // all four false.
        attrs.put("type", new boolean[] {"Btn".equals(fieldType), "Tx".equals(fieldType),
                "Ch".equals(fieldType), "Sig".equals(fieldType)});

        String box = formData.resolve((String) field.get("Rect"));
        if (box != null) {
            StringTokenizer values = new StringTokenizer(AtPdfReadUtil.removeArrayDeleminators(box));
            float x1 = Float.parseFloat(values.nextToken()), y1 = Float.parseFloat(values.nextToken());
            float x2 = Float.parseFloat(values.nextToken()), y2 = Float.parseFloat(values.nextToken());
            // Corners may come in either order: Rect 100 200 50 180 gives x 50, y 180, width 50,
            // height 20, with fractions truncated.
            attrs.put("rect", new Rectangle((int) Math.min(x1, x2), (int) Math.min(y1, y2),
                    (int) Math.abs(x2 - x1), (int) Math.abs(y2 - y1)));
        }

        String name = (String) field.get("fieldName");
        attrs.put("field", name);
        // Without a mapping name the field name serves as one.
        attrs.put("mapName", field.get("mapName") != null ? field.get("mapName") : name);
        if (field.get("DV") != null)
            attrs.put("defaultValue", field.get("DV"));
        if (field.get("value") != null) {
            // The same value is stored under both keys.
            attrs.put("textValue", field.get("value"));
            attrs.put("selectedItem", field.get("value"));
        }
        if (field.get("MaxLen") != null)
            attrs.put("maxTextLength", new Integer((int) number(field.get("MaxLen"), 0)));
        if (field.get("TI") != null)
            attrs.put("topIndex", new Integer((int) number(field.get("TI"), 0)));
        int[] alignments = {JTextField.LEFT, JTextField.CENTER, JTextField.RIGHT};
        if (field.get("Q") != null)
            attrs.put("alignment", new Integer(alignments[(int) number(field.get("Q"), 0) % 3]));
        attrs.put("characteristic", new Integer((int) number(field.get("F"), 0)));

        Object options = field.get("Opt");
        if (options != null) {
            // Opt is resolved, then split into its top-level items.
            List items = items(formData.resolve(options.toString()));
            String[] list = new String[items.size()];
            for (int i = 0; i < list.length; i++) {
                String item = (String) items.get(i);
                // a pair [(export) (shown)] shows its second string
                if (item.startsWith("[")) {
                    List pair = items(item);
                    item = (String) pair.get(pair.size() - 1);
                }
                // Literal and hex strings are decoded; other items are kept as written.
                list[i] = text(item);
            }
            attrs.put("listOfItems", list);
        }

        readAppearance((String) field.get("DA"), attrs);

        Object characteristics = field.get("MK");
        // MK is read only when it is already a map; BC and BG are array texts, CA a string.
        if (characteristics instanceof Map) {
            Map mk = (Map) characteristics;
            if (mk.get("BC") != null)
                attrs.put("borderColor", color(items((String) mk.get("BC"))));
            if (mk.get("BG") != null)
                attrs.put("backgroundColor", color(items((String) mk.get("BG"))));
            if (mk.get("CA") != null)
                attrs.put("normalCaption", text((String) mk.get("CA")));
        }
        if (field.get("BS") != null)
            attrs.put("border", field.get("BS"));

        // Actions are kept as the maps they arrive in; only the E and X entries of AA are taken.
        if (field.get("A") instanceof Map)
            attrs.put("activateAction", field.get("A"));
        if (field.get("AA") instanceof Map) {
            Map actions = (Map) field.get("AA");
            if (actions.get("E") != null)
                attrs.put("enteredAction", actions.get("E"));
            if (actions.get("X") != null)
                attrs.put("exitedAction", actions.get("X"));
        }
        return attrs;
    }

    /** the font, size and colour of a default appearance such as "/Helv 12 Tf 0 g" */
    private void readAppearance(String appearance, Map attrs) {
        if (appearance == null)
            return;
        // Tokens gather as operands until Tf, g, rg or k reads the last ones before it and clears
        // the list. "/Helv 12 Tf 0 g" gives textSize 12, a SansSerif 12 font and a black
        // textColor.
        List operands = new ArrayList();
        String fontName = null;
        StringTokenizer tokens = new StringTokenizer(appearance);
        while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken();
            if (token.equals("Tf") && operands.size() >= 2) {
                fontName = (String) operands.get(operands.size() - 2);
                int size = (int) number(operands.get(operands.size() - 1), 0);
                attrs.put("textSize", new Integer(size));
                // Font names starting /Co map to Monospaced, /Ti to Serif, all others to
                // SansSerif.
                String family = fontName.startsWith("/Co") ? "Monospaced" : fontName.startsWith("/Ti") ? "Serif" : "SansSerif";
                // A size of 0 stays 0 in textSize, but the Font is built at 12.
                attrs.put("textFont", new Font(family, Font.PLAIN, size == 0 ? 12 : size));
            } else if (token.equals("g") || token.equals("rg") || token.equals("k")) {
                int count = token.equals("g") ? 1 : token.equals("rg") ? 3 : 4;
                attrs.put("textColor", color(operands.subList(Math.max(0, operands.size() - count), operands.size())));
            }
            if (token.equals("Tf") || token.equals("g") || token.equals("rg") || token.equals("k"))
                operands.clear();
            else
                operands.add(token);
        }
    }

    /**
     * Components are clamped to 0..1; one is gray, three RGB, and four CMYK turned to RGB by (1 -
     * c)(1 - k) per channel, so 1 0 0 0 gives cyan; any other count gives null.
     */
    private static Color color(List components) {
        float[] c = new float[components.size()];
        for (int i = 0; i < c.length; i++)
            c[i] = Math.max(0, Math.min(1, number(components.get(i), 0)));
        if (c.length == 1)
            return new Color(c[0], c[0], c[0]);
        if (c.length == 3)
            return new Color(c[0], c[1], c[2]);
        if (c.length == 4)
            return new Color((1 - c[0]) * (1 - c[3]), (1 - c[1]) * (1 - c[3]), (1 - c[2]) * (1 - c[3]));
        return null;
    }

    /**
     * A missing value gives the default; a non-numeric one throws NumberFormatException.
     */
    private static float number(Object value, float defaultValue) {
        return value == null ? defaultValue : Float.parseFloat(value.toString());
    }

    /** the items of an array text "[a (b c) [d e]]", strings and inner arrays kept whole */
    private static List items(String array) {
        // "[(a b) /N [1 2]]" gives the items "(a b)", "/N" and "[1 2]".
        List result = new ArrayList();
        String body = array.trim();
        if (body.startsWith("["))
            body = body.substring(1, body.lastIndexOf(']'));
        int i = 0;
        while (i < body.length()) {
            char c = body.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            int start = i;
            if (c == '(' || c == '[') {
                char open = c, close = c == '(' ? ')' : ']';
                // Only the opening character adds depth, and a backslash inside a string skips the
                // next character, so "(a\) b)" stays one item.
                int depth = 0;
                for (; i < body.length(); i++) {
                    char d = body.charAt(i);
                    if (d == '\\' && open == '(')
                        i++;
                    else if (d == open)
                        depth++;
                    else if (d == close && --depth == 0)
                        break;
                }
                // Steps past the closing character; an unclosed group runs to the end, which the
                // Math.min below allows for.
                i++;
            } else {
                // Plain tokens end at whitespace or at the start of a string or array, so "/N(x)"
                // gives two items.
                while (i < body.length() && !Character.isWhitespace(body.charAt(i)) && "([".indexOf(body.charAt(i)) == -1)
                    i++;
            }
            result.add(body.substring(start, Math.min(i, body.length())));
        }
        return result;
    }

    /** the text of a string "(...)" with its escapes, or of a hex string "<...>" */
    private static String text(String value) {
        StringBuffer text = new StringBuffer();
        // "<4869>" gives "Hi", two hex digits per character.
        if (value.startsWith("<")) {
            String hex = value.substring(1, value.indexOf('>'));
            for (int i = 0; i + 1 < hex.length(); i += 2)
                text.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
            return text.toString();
        }
        // Values that are not strings are returned unchanged.
        if (!value.startsWith("("))
            return value;
        // The bounds skip the enclosing parentheses.
        for (int i = 1; i < value.length() - 1; i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length() - 1) {
                c = value.charAt(++i);
                // Up to three octal digits make one character, so \051 gives ')'; i steps back one
                // because the loop's own i++ then moves past the last digit.
                if (c >= '0' && c <= '7') {
                    int code = 0;
                    for (int n = 0; n < 3 && i < value.length() - 1 && value.charAt(i) >= '0' && value.charAt(i) <= '7'; n++)
                        code = code * 8 + value.charAt(i++) - '0';
                    i--;
                    c = (char) code;
                } else if ("nrtbf".indexOf(c) != -1) {
                    // \n, \r, \t, \b and \f become control characters; any other escaped
                    // character, such as \( or \\, is kept as itself.
                    c = "\n\r\t\b\f".charAt("nrtbf".indexOf(c));
                }
            }
            text.append(c);
        }
        return text.toString();
    }
}
