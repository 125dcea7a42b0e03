/*
 * Compiles a brace-delimited program of numbers and lowercase operator names, written in the
 * PostScript calculator language, into a nested Object array once at construction. It then runs
 * that array on a fresh Number stack for each evaluation. readToken splits the source into brace
 * sentinels, Operator objects and Integer or Double literals. parseBlock assembles these and
 * attaches the preceding one or two blocks to each if and ifelse, and execute walks the array
 * through a switch on the operator code, recursing into those blocks. evaluate and
 * evaluateToStrings clamp the inputs to their domain pairs, push them, run the program, and read
 * the outputs from the bottom of the stack, clamping each to its range pair.
 */
package com.selnorio.pdfprint.function;

import com.selnorio.common.utils.AtDebug;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CalculatorFunction
        extends PdfFunction
{
    /**
     * Parsed program: Number literals and Operator tokens in source order, with the blocks of if
     * and ifelse held on their Operator. It stays null if parsing threw, and in that case execute
     * returns the stack untouched.
     */
    Object[] program;
    private float[] domain;
    private float[] range;
    /**
     * Boolean results are these two shared instances. logical and not test for them by reference,
     * so a literal 1 or 0 parsed from the program is never treated as a boolean.
     */
    static final Integer FALSE = new Integer(0);
    static final Integer TRUE = new Integer(1);

    /**
     * Sentinel tokens returned by readToken and compared by identity in parseBlock. End of input
     * also yields BRACE_CLOSE, so a missing closing brace still ends every open block.
     */
    static final Character BRACE_OPEN = new Character('{');
    static final Character BRACE_CLOSE = new Character('}');
    static final Map OPERATORS;

    public String getType() {
        return "CALCULATOR";
    }

    static
    {
        // Each name's position in this list is its opcode: abs is 0, if is 34, ifelse is 35 and
        // roll is 41. The switch in execute and the checks in parseBlock use these numbers, so
        // reordering or inserting a name shifts every later case.
        String[] operators = "abs add atan ceiling cos cvi cvr div exp floor idiv ln log mod mul neg sin sqrt sub round truncate and bitshift eq false ge gt le lt ne not or true xor if ifelse copy exch pop dup index roll"
                .split("\\s+");

        OPERATORS = new HashMap(operators.length * 2);

        int i = 0; for (int len = operators.length; i < len; i++) {
            OPERATORS.put(operators[i], new Integer(i));
        }
    }

    /**
     * Token for one operator name. code is the name's OPERATORS index, and parseBlock fills
     * trueBlock and falseBlock only for if and ifelse.
     */
    class Operator
    {
        public String name;
        public int code;
        public Object[] trueBlock;
        public Object[] falseBlock;

        public Operator(String name, int code)
        {
            this.name = name;
            this.code = code;
        }

        public String toString()
        {
            return name + "/" + code;
        }
    }

    /**
     * Parse errors are logged and swallowed, leaving program null. domain and range are kept as
     * given and hold consecutive min/max pairs.
     */
    public CalculatorFunction(byte[] source, float[] domain, float[] range)
    {
        this.range = range;
        this.domain = domain;
        PushbackReader reader = new PushbackReader(source);
        try
        {
            // skip the opening brace of the program
            readToken(reader);
           // Reads up to the matching close brace or end of input. An unknown operator name
           // unboxes a null opcode and throws NullPointerException, which lands in the catch
           // below.
           program = parseBlock(reader);
        } catch (Exception e) {
            AtDebug.debug("ERROR: Calculator function");
            AtDebug.debug(e);
        }
    }

    /**
     * Same computation as evaluate, but each clamped output becomes its decimal string and is
     * stored in reverse order: with two outputs, stack[0] goes to array[1] and stack[1] to
     * array[0]. range is read before the try, so a null range throws to the caller; a failure
     * inside the try leaves the unfilled slots null.
     */
    public String[] evaluateToStrings(float[] input) {
        int outputLength = range.length / 2;
        float[] results = new float[outputLength];
        String[] array = new String[outputLength];
        try {
            // Fixed 100-slot stack for the whole run, nested blocks included. A deeper program
            // throws ArrayIndexOutOfBoundsException, which is logged below.
            Number[] stack = new Number[100];
            int top = 0;
            int len = domain.length / 2;
            for (int i = 0; i < len; i++)
            {
                // Clamps the input into its domain pair and writes the clamped value back into the
                // caller's array. Example: with domain [0 1], an input of 1.4 becomes 1.0.
                input[i] = min(max(input[i], domain[(i * 2)]), domain[(i * 2 + 1)]);
                stack[(top++)] = new Double(input[i]);
            }
            // The returned height is not used. Outputs are read from slot 0 upward, so the results
            // must sit at the bottom of the stack; anything above them is ignored.
            execute(program, stack, top);
            if (domain.length / 2 == 1) {
                int count = range.length / 2;
                for (int i = 0; i < count; i++)
                {
                    results[i] = stack[i].floatValue();
                    array[(outputLength - i - 1)] = (min(max(results[i], range[(i * 2)]), range[(i * 2 + 1)]) + "");
                }
            }
            else
            {
                int count = range.length / 2;
                for (int i = 0; i < count; i++)
                {
                    results[i] = stack[i].floatValue();
                    array[(outputLength - i - 1)] = (min(max(results[i], range[(i * 2)]), range[(i * 2 + 1)]) + "");
                }
            }
        }
        catch (Exception e) {
            AtDebug.debug(e);
        }
        return array;
    }

    /**
     * Returns one float per range pair, each clamped to that pair; if execution throws, the
     * entries not yet filled stay 0. Example: range [0 1 0 1] and a final stack of 1.3, 0.4 give
     * [1.0, 0.4].
     */
    public float[] evaluate(float[] input) {
        int outputLength = range.length / 2;
        float[] array = new float[outputLength];
        float[] results = new float[outputLength];
        try {
            // Same stack size and overflow behaviour as in evaluateToStrings.
            Number[] stack = new Number[100];
            int top = 0;
            int len = domain.length / 2;
            for (int i = 0; i < len; i++)
            {
                // The input array is modified in place, as in evaluateToStrings.
                input[i] = min(max(input[i], domain[(i * 2)]), domain[(i * 2 + 1)]);
                stack[(top++)] = new Double(input[i]);
            }
            execute(program, stack, top);
            if (domain.length / 2 == 1) {
                int count = range.length / 2;
                for (int i = 0; i < count; i++)
                {
                    array[i] = stack[i].floatValue();
                    results[i] = 
                            min(max(array[i], range[(i * 2)]), range[(i * 2 + 1)]);
                }
            }
            else {
                int count = range.length / 2;
                for (int i = 0; i < count; i++)
                {
                    array[i] = stack[i].floatValue();
                    results[i] = 
                            min(max(array[i], range[(i * 2)]), range[(i * 2 + 1)]);
                }
            }
        }
        catch (Exception e) {
            AtDebug.debug(e);
        }
        return results;
    }

    /**
     * Reads one token after skipping leading whitespace. '{' and '}' (codes 123 and 125) give the
     * brace sentinels, a run of lowercase letters gives an Operator, and anything else starts a
     * number.
     */
    Object readToken(PushbackReader r)
    {
        Object ret;

        int ch;

        while (((ch = r.read()) != -1) && (Character.isWhitespace((char)ch))) {}

        if (ch == 123)
        {
            ret = BRACE_OPEN;
        }
        else
        {
            // End of input counts as a closing brace.
            if ((ch == 125) || (ch == -1)) {
                ret = BRACE_CLOSE;
            }
            else
            {
                int ch2;

                // Letters stop at the first character that is not lowercase, and that character is
                // handed back for the next call. So 'add1' reads as add followed by the number 1.
                if ((ch >= 97) && (ch <= 122))
                {
                    StringBuffer s = new StringBuffer(10);
                    s.append((char)ch);
                    while (((ch2 = r.read()) >= 97) && (ch2 <= 122)) {
                        s.append((char)ch2);
                    }
                    r.unread(ch2);
                    String opstr = s.toString();
                    Integer opNumb = (Integer)OPERATORS.get(opstr);
                    ret = new Operator(opstr, opNumb);
                }
                else
                {
                    // The first character is taken as is, which lets a leading minus sign through.
                    // Digits and dots follow, and any dot makes the literal a Double. Example:
                    // '-0.5' gives Double -0.5, while '12' gives Integer 12.
                    StringBuffer s = new StringBuffer(10);
                    s.append((char)ch);

                    boolean real = false;
                    while (true)
                    {
                        while (((ch2 = r.read()) >= 48) && (ch2 <= 57)) {
                            s.append((char)ch2);
                        }
                        if (ch2 != 46)
                        {
                            break;
                        }
                        s.append((char)ch2);
                        real = true;
                    }
                    r.unread(ch2);
                    String num = s.toString();
                    ret = real ? (Object) new Double(num) : new Integer(num);
                }
            }
        }
        return ret;
    }

    /**
     * Collects tokens until a closing brace or end of input, and each '{' recurses and adds the
     * nested block as an Object[] element. Because if and ifelse follow their blocks, the blocks
     * already collected are taken back off the list. For '{1} {2} ifelse' the list holds [1] and
     * [2], so [2] becomes falseBlock and [1] becomes trueBlock.
     */
    Object[] parseBlock(PushbackReader r)
            throws IOException
    {
        ArrayList array = new ArrayList(100);
        while (true)
        {
            Object token = readToken(r);
            if (token == BRACE_OPEN)
            {
                array.add(parseBlock(r));
            }
            else
            {
                if (token == BRACE_CLOSE) {
                    break;
                }
                if ((token instanceof Number)) {
                    array.add(token);
                }
                else if ((token instanceof Operator))
                {
                    Operator op = (Operator)token;
                    if (op.code == 34)
                    {
                        // The element just before must be a block. Otherwise the cast throws
                        // ClassCastException, or remove throws on an empty list, and the parse
                        // ends.
                        op.trueBlock = ((Object[])array.remove(array.size() - 1));
                    }
                    else if (op.code == 35)
                    {
                        op.falseBlock = ((Object[])array.remove(array.size() - 1));
                        op.trueBlock = ((Object[])array.remove(array.size() - 1));
                    }
                    array.add(op);
                }
            }
        }
        return array.toArray();
    }

    // two booleans give the TRUE/FALSE constant, any other operands an integer
    private static Number logical(Number a, Number b, int v)
    {
        if ((a == TRUE || a == FALSE) && (b == TRUE || b == FALSE)) {
            return v != 0 ? TRUE : FALSE;
        }
        return new Integer(v);
    }

    /**
     * Runs one block on the shared stack from height top and returns the new height, so if and
     * ifelse can recurse and carry on with whatever their branch left. A null block changes
     * nothing. Too few operands surface as NullPointerException or ArrayIndexOutOfBoundsException
     * to the evaluate caller.
     */
    int execute(Object[] operators, Number[] stack, int top)
    {
        if (operators == null) {
            return top;
        }
        // Last value duplicated by dup. It is consulted only by gt, when the slot below the top
        // operand is null.
        Number prev = null;
        for (int i = 0; i < operators.length; i++)
        {
            Object token = operators[i];
            if ((token instanceof Number))
            {
                stack[(top++)] = ((Number)token);
            }
            else
            {
                Operator op = (Operator)token;

                // Top operand, or null on an empty stack. true, false and pop do not read it.
                Number s0 = top <= 0 ? null : stack[(top - 1)];
                switch (op.code)
                {
                    case 0:
                        stack[(top - 1)] = new Double(Math.abs(s0.doubleValue()));
                        break;
                    case 1:
                        stack[(top - 2)] = new Double(stack[(top - 2)].doubleValue() + s0.doubleValue());
                        top--;
                        break;
                    case 2:
                        // The lower operand is the numerator and s0 the denominator. The angle is
                        // in degrees and shifted into 0..360: atan2(-1, 0) is -90, which is pushed
                        // as 270.
                        double angle = Math.toDegrees(Math.atan2(stack[(top - 2)].doubleValue(), s0.doubleValue()));
                        stack[(top - 2)] = new Double(angle < 0 ? angle + 360.0D : angle);
                        top--;
                        break;
                    case 3:
                        stack[(top - 1)] = new Double(Math.ceil(s0.doubleValue()));
                        break;
                    case 4:
                        // cos and sin take degrees: 90 cos gives about 0 and 90 sin gives 1.
                        stack[(top - 1)] = new Double(Math.cos(Math.toRadians(s0.doubleValue())));
                        break;
                    case 5:
                        // intValue truncates toward zero, so -2.7 gives -2.
                        stack[(top - 1)] = new Integer(s0.intValue());
                        break;
                    case 6:
                        stack[(top - 1)] = new Double(s0.doubleValue());
                        break;
                    case 7:
                        stack[(top - 2)] = new Double(stack[(top - 2)].doubleValue() / s0.doubleValue());
                        top--;
                        break;
                    case 8:
                        stack[(top - 2)] = new Double(Math.pow(stack[(top - 2)].doubleValue(), s0.doubleValue()));
                        top--;
                        break;
                    case 9:
                        stack[(top - 1)] = new Double(Math.floor(s0.doubleValue()));
                        break;
                    case 10:
                        // idiv and mod work on truncated ints. A zero divisor throws
                        // ArithmeticException, which the evaluate methods log.
                        stack[(top - 2)] = new Integer(stack[(top - 2)].intValue() / s0.intValue());
                        top--;
                        break;
                    case 11:
                        stack[(top - 1)] = new Double(Math.log(s0.doubleValue()));
                        break;
                    case 12:
                        // Base-10 logarithm as a ratio of natural logarithms: 100 gives 2.
                        stack[(top - 1)] = new Double(Math.log(s0.doubleValue()) / Math.log(10.0D));
                        break;
                    case 13:
                        stack[(top - 2)] = new Integer(stack[(top - 2)].intValue() % s0.intValue());
                        top--;
                        break;
                    case 14:
                        stack[(top - 2)] = new Double(stack[(top - 2)].doubleValue() * s0.doubleValue());
                        top--;
                        break;
                    case 15:
                        stack[(top - 1)] = new Double(-s0.doubleValue());
                        break;
                    case 16:
                        stack[(top - 1)] = new Double(Math.sin(Math.toRadians(s0.doubleValue())));
                        break;
                    case 17:
                        stack[(top - 1)] = new Double(Math.sqrt(s0.doubleValue()));
                        break;
                    case 18:
                        stack[(top - 2)] = new Double(stack[(top - 2)].doubleValue() - s0.doubleValue());
                        top--;
                        break;
                    case 19:
                        // Math.round on the float rounds halves upward: 2.5 gives 3 and -2.5 gives
                        // -2.
                        stack[(top - 1)] = new Integer(Math.round(s0.floatValue()));
                        break;
                    case 20:
                        // The cast truncates toward zero, the same as cvi.
                        stack[(top - 1)] = new Integer((int)s0.doubleValue());
                        break;
                    case 21:
                        stack[(top - 2)] = logical(stack[(top - 2)], s0, stack[(top - 2)].intValue() & s0.intValue());
                        top--;
                        break;
                    case 22:
                        // Uses Java's left shift on ints: 1 3 bitshift gives 8.
                        stack[(top - 2)] = new Integer(stack[(top - 2)].intValue() << s0.intValue());
                        top--;
                        break;
                    case 23:
                        // Comparisons push the shared TRUE or FALSE instance, and the lower
                        // operand is on the left. For example, 3 2 gt yields TRUE.
                        stack[(top - 2)] = (stack[(top - 2)].doubleValue() != s0.doubleValue() ? FALSE : TRUE);

                        top--;
                        break;
                    case 24:
                        stack[(top++)] = FALSE;
                        break;
                    case 25:
                        stack[(top - 2)] = (stack[(top - 2)].doubleValue() < s0.doubleValue() ? FALSE : TRUE);

                        top--;
                        break;
                    case 26:
                        if (stack[(top - 2)] == null)
                        {
                            if (prev != null)
                                stack[(top - 2)] = (prev.doubleValue() <= s0.doubleValue() ? FALSE : TRUE);

                        }
                        else {
                            stack[(top - 2)] = (stack[(top - 2)].doubleValue() <= s0.doubleValue() ? FALSE : TRUE);

                        }

                        top--;
                        break;
                    case 27:
                        stack[(top - 2)] = (stack[(top - 2)].doubleValue() > s0.doubleValue() ? FALSE : TRUE);

                        top--;
                        break;
                    case 28:
                        stack[(top - 2)] = (stack[(top - 2)].doubleValue() >= s0.doubleValue() ? FALSE : TRUE);

                        top--;
                        break;
                    case 29:
                        stack[(top - 2)] = (stack[(top - 2)].doubleValue() == s0.doubleValue() ? FALSE : TRUE);

                        top--;
                        break;
                    case 30:
                        // Booleans flip, and any other value gets a bitwise complement, so 5
                        // becomes -6.
                        stack[(top - 1)] = (s0 == TRUE ? FALSE : s0 == FALSE ? TRUE : new Integer(~s0.intValue()));
                        break;
                    case 31:
                        stack[(top - 2)] = logical(stack[(top - 2)], s0, stack[(top - 2)].intValue() | s0.intValue());
                        top--;
                        break;
                    case 32:
                        stack[(top++)] = TRUE;
                        break;
                    case 33:
                        stack[(top - 2)] = logical(stack[(top - 2)], s0, stack[(top - 2)].intValue() ^ s0.intValue());
                        top--;
                        break;
                    case 34:
                        // Pops the condition; any nonzero int runs trueBlock, so both TRUE and a
                        // literal 1 qualify.
                        top--;
                        if (s0.intValue() != 0) {
                            top = execute(op.trueBlock, stack, top);
                        }

                        break;
                    case 35:
                        top--;
                        // Pops the condition and runs exactly one branch, chosen by its int value.
                        top = execute(s0.intValue() == 0 ? op.falseBlock : op.trueBlock, stack, top);

                        break;
                    case 36:
                        // Pops n and then duplicates the top n items: a b c 2 copy leaves a b c b
                        // c.
                        int s0Int = s0.intValue();
                        top--;
                        System.arraycopy(stack, top - s0Int, stack, top, s0Int);
                        top += s0Int;
                        break;
                    case 37:
                        // s0 was captured before the overwrite, which makes this a swap.
                        stack[(top - 1)] = stack[(top - 2)];
                        stack[(top - 2)] = s0;
                        break;
                    case 38:
                        top--;
                        break;
                    case 39:
                        stack[(top++)] = s0;
                        prev = s0;
                        break;
                    case 40:
                        int n = s0.intValue();
                        top--;
                        // Copies the item n places below the popped count. a b c 1 index gives a b
                        // c b, and 0 index acts like dup.
                        stack[top] = stack[(top - n - 1)];
                        top++;
                        break;
                    case 41:
                        // roll: the operands are read but the stack is left unchanged
                        stack[(top - 2)].intValue();
                        s0.intValue();
                        break;
                }
            }
        }
        return top;
    }
}
