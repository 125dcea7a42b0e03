package com.selnorio.pdfprint.objects;

import com.selnorio.utils.AtDebug;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Evaluate a PostScript calculator function
 */
public class PostScriptFunction extends PdfFunction  {
    
    // Boolean results are kept on the stack as these two Integer instances
    static final Integer FALSE_MARKER=new Integer(0);
    /**
     * logical and not test booleans with ==, so only these two instances count as booleans; any
     * other Integer 0 or 1 is treated as a number.
     */
    static final Integer TRUE_MARKER=new Integer(1);
    static final Character OPEN_BRACE = new Character('{'); // a handy token
    static final Character CLOSE_BRACE = new Character('}');
    static final Map OPERATORS;

    // init the operator names map
    static {
        // Each opcode is the word's position in this list, e.g. if is 34 and ifelse is 35. The
        // execute switch and parseProcedure rely on this order, so reordering or inserting names
        // breaks them.
        String p="abs add atan ceiling cos cvi cvr div exp floor idiv ln log mod mul neg sin sqrt sub round truncate and bitshift eq false ge gt le lt ne not or true xor if ifelse copy exch pop dup index roll";
        String [] names=p.split("\\s+");
        
        OPERATORS=new HashMap(names.length*2);
        for (int i=0,limit=names.length; i<limit; i++){
            OPERATORS.put(names[i],new Integer(i));
        }
    }
    
    class PostScriptOperator{
        /**
         * The name of the operator.
         */
        public String name;
        public int opcode;
        public Object[] ifBranch;
        public Object[] elseBranch;

        public String toString(){
            return name+'/'+opcode;
        }
        
        public PostScriptOperator(String nm,int op){
            this.name=nm;
            this.opcode=op;
        }
    }
    /**
     * The contents of the braces, as objects (as opposed to tokens). They
     * are either numbers (as java.lang.Number objects) or procedures
     * (as Object[] arrays) or operators
     */
    Object[] program;
    private float[] domain;
    private float[] range;
    
    PostScriptFunction(
                byte[] contents,
                float[] domain,
                float[] range){
    	this.range=range;
    	this.domain=domain;
    	PostScriptInput ps=new PostScriptInput(contents);
    	try{
    		// The first token is taken to be the opening brace and is not checked.
    		nextToken(ps); // skip the opening brace
    		// Parse errors are only logged, in which case program keeps its earlier value.
    		program=parseProcedure(ps);
    	}catch(Exception e){AtDebug.debug(e);}
    }
    
    public String[] evaluateToStrings(float[] input){
        // One output per min/max pair, e.g. a range of 6 floats gives 3 outputs.
        int rangeCount=range.length/2;
        float[] result=new float[rangeCount];
        String[] val=new String[rangeCount];

        try{
            evaluateInto(input, result);
            for(int count=0;count<rangeCount;count++)
                val[count]=new StringBuffer().append("").append(result[rangeCount-count-1]).toString();
        }catch(Exception e){AtDebug.debug(e);}

        return val;
    }
    /**
     * One output per min/max pair of this class's own range.
     */
    public int getOutputCount(){
        return range.length/2;
    }

    public void compute(float[] input, float[] output){
        evaluateInto(input, output);
    }

    public String[] evaluate(float[] input){
        return evaluateToStrings(input);
    }

    /**
     * Clamps values into the min/max pairs of ranges, as clamp does.
     */
    void clip(float[] values, float[] ranges){
        clamp(values, ranges);
    }

    /**
     * Evaluate the function at the supplied input values. The result values are
     * placed in the output array. 
     * @param input The input values
     * @param output The output values
     */
    public void evaluateInto(float[] input, float[] output){
        clip(input,domain);
        // The program can never hold more than 100 operands at once.
        Number[] st=new Number[100]; // fixed-size operand stack
        int stp=0;
        // One input is pushed per domain pair, in order, so input needs at least domain.length/2
        // values.
        for(int count=0,limit=domain.length/2;count<limit;count++){
            st[stp++]=new Double(input[count]);
        }
        execute(program,st,stp);
        int range= this.range.length/2;
        for(int count=0;count<range;count++){
            // Outputs are taken from the bottom of the stack, st[0] upward.
            output[count]=st[count].floatValue();
        }
        clip(output,this.range);
    }

    /**
     * Read a procedure. Return an array of objects (the primitives, or further
     * arrays for subprocedures)
     * The procedure is enclosed in curly braces, so recursively call nextToken() until
     * we find a CLOSE_BRACE token.
     */
    Object[] parseProcedure(PostScriptInput stream) throws IOException{
        ArrayList program=new ArrayList(100);
        for(;;){
            Object token=nextToken(stream);
            // nextToken returns the shared brace constants, so identity comparison is enough here.
            if(token==OPEN_BRACE)
                program.add(parseProcedure(stream));
            else if(token==CLOSE_BRACE)
                return program.toArray();
            else if(token instanceof Number)
                program.add(token);
            else if(token instanceof PostScriptOperator){
                PostScriptOperator op=(PostScriptOperator)token;
                // if and ifelse take their procedures from the tokens just before them at parse
                // time. ifelse removes the else procedure first because it was added last.
                if(op.opcode==34) // if
                    op.ifBranch=(Object[])program.remove(program.size()-1);
                else if(op.opcode==35){ // ifelse
                    op.elseBranch=(Object[])program.remove(program.size()-1);
                    op.ifBranch=(Object[])program.remove(program.size()-1);
                }
            	
                program.add(token);
            }
        }
    }
    Object nextToken(PostScriptInput stream){
        int ch;
        // skip the spaces. They are irrelevant
        while (((ch = stream.read()) != -1) && Character.isWhitespace((char) ch));
        if(ch=='{')
        	return OPEN_BRACE;
        // End of input counts as a closing brace, so parsing a truncated program still ends.
        if(ch=='}' || ch==-1)
        	return CLOSE_BRACE;
        
        // Any character that is not a lowercase letter starts a number, including a sign, e.g.
        // "-0.5" gives a Double and "3" an Integer.
        if(ch<'a' || ch>'z'){
        	StringBuffer number=new StringBuffer(10);
        	number.append((char)ch);
	        boolean isDecimal=false;
	        for(;;){
		        ch=stream.read();
		        if(ch<'0' || ch>'9'){
                    if (ch== '.') {
                        isDecimal = true;
                        number.append((char)ch);
                        continue;
                    }
			        // The character that ended the number is pushed back so the next call sees it,
			        // e.g. a "}" right after a digit.
			        stream.unread(ch);
			        if(isDecimal)
				        return new Double(number.toString());
			        
			        return new Integer(number.toString());
		        }
		        number.append((char)ch);
	        }
        } else {
	        StringBuffer keyword=new StringBuffer(10);
	        keyword.append((char)ch);
	        for(;;){
		        ch=stream.read();
		        if(ch<'a' || ch>'z')
			        break;
		        
		        keyword.append((char)ch);
	        }
	        
	        stream.unread(ch);
	        String text=keyword.toString();
	        Object opcode=OPERATORS.get(text);
	        // A word missing from OPERATORS has no opcode here and fails with an exception.
	        return new PostScriptOperator(text,((Integer)opcode).intValue());
        }
    }
    private static Number logical(Number a, Number b, int v){
        // A boolean marker comes back only when both operands are markers; otherwise the bitwise
        // result is an Integer, e.g. true and 5 gives 1.
        boolean bools=(a==TRUE_MARKER||a==FALSE_MARKER)&&(b==TRUE_MARKER||b==FALSE_MARKER);
        if(bools)
            return v!=0?TRUE_MARKER:FALSE_MARKER;
        return new Integer(v);
    }

    /**
     * Execute the code for the function
     */
    int execute(Object[] func,Number[] stack,int stp){

        int functionSize=func.length;
        for(int funcpc=0;funcpc<functionSize;funcpc++){
            Object token=func[funcpc];
            if(token instanceof Number)
                stack[stp++]=(Number)token;
            else{
                // must be PostScript operator
            	PostScriptOperator op=(PostScriptOperator)token;
            	
            	// peek at the top of the stack; it is the last operand of most operators
            	Number t1=stp<=0?null:stack[stp-1];
            	switch(op.opcode){
            	case 0: // abs
            		stack[stp-1]=new Double(java.lang.Math.abs(t1.doubleValue()));
            		break;
                    case 1: // add
            		stack[stp-2]=new Double(stack[stp-2].doubleValue()+t1.doubleValue());
		    stp--;
            		break;
                    case 2: // atan
            		// The result is in degrees in [0, 360), e.g. -1 0 atan gives -90 + 360 = 270.
            		stack[stp-2]=new Double((java.lang.Math.toDegrees(java.lang.Math.atan2(stack[stp-2].doubleValue(),t1.doubleValue()))+360)%360);
		    stp--;
            		break;
                    case 3: // ceiling
            		stack[stp-1]=new Double(java.lang.Math.ceil(t1.doubleValue()));
            		break;
                    case 4: // cos
            		// Angles are taken in degrees, as with sin below.
            		stack[stp-1]=new Double(java.lang.Math.cos(java.lang.Math.toRadians(t1.doubleValue())));
            		break;
                    case 5: // cvi
            		stack[stp-1]=new Integer(t1.intValue());
            		break;
                    case 6: // cvr
            		stack[stp-1]=new Double(t1.doubleValue());
		        break;
                    case 7: // div
            		stack[stp-2]=new Double(stack[stp-2].doubleValue()/t1.doubleValue());
		    stp--;
            		break;
                    case 8: // exp
            		stack[stp-2]=new Double(java.lang.Math.pow(stack[stp-2].doubleValue(),t1.doubleValue()));
		    stp--;
		    break;
                    case 9: // floor
            		stack[stp-1]=new Double(java.lang.Math.floor(t1.doubleValue()));
            		break;
                    case 10: // idiv
            		// Both operands are cut to int first, and a divisor of 0 throws
            		// ArithmeticException; mod below does the same.
            		stack[stp-2]=new Integer(stack[stp-2].intValue()/t1.intValue());
		    stp--;
            		break;
                    case 11: // ln
            		stack[stp-1]=new Double(java.lang.Math.log(t1.doubleValue()));
            		break;
                    case 12: // log
            		stack[stp-1]=new Double(java.lang.Math.log(t1.doubleValue())/java.lang.Math.log(10));
            		break;
                    case 13: // mod
            		stack[stp-2]=new Integer(stack[stp-2].intValue()%t1.intValue());
		    stp--;
            		break;
                    case 14: // mul
            		stack[stp-2]=new Double(stack[stp-2].doubleValue()*t1.doubleValue());
		    stp--;
            		break;
                    case 15: // neg
            		stack[stp-1]=new Double(-t1.doubleValue());
            		break;
                    case 16: // sin
            		stack[stp-1]=new Double(java.lang.Math.sin(java.lang.Math.toRadians(t1.doubleValue())));
            		break;
                    case 17: // sqrt
            		stack[stp-1]=new Double(java.lang.Math.sqrt(t1.doubleValue()));
            		break;
                    case 18: // sub
            		stack[stp-2]=new Double(stack[stp-2].doubleValue()-t1.doubleValue());
                        stp--;
            		break;
                    case 19: // round
            		// Math.round rounds halves up, e.g. -2.5 gives -2 and 2.5 gives 3.
            		stack[stp-1]=new Integer(java.lang.Math.round(t1.floatValue()));
            		break;
                    case 20: // truncate
            		// C-style conversions convert values towards zero, so that
            		// a positive number is rounded down, and a negative value
            		// is rounded up
            		stack[stp-1]=new Integer((int)t1.doubleValue());
            		break;
                    case 21: // and
            		stack[stp-2]=logical(stack[stp-2],t1,stack[stp-2].intValue()&t1.intValue());
		    stp--;
		    break;
                    case 22: // bitshift
		    stack[stp-2]=new Integer(stack[stp-2].intValue()<<t1.intValue());
		    stp--;
		    break;
                    case 23: // eq
            		// These comparisons use double values and push the boolean markers.
            		stack[stp-2]=(stack[stp-2].doubleValue()!=t1.doubleValue())?FALSE_MARKER:TRUE_MARKER;
		    stp--;
            		break;
                    case 24: // false
            		stack[stp++]=FALSE_MARKER;
            		break;
                    case 25: // ge
            		stack[stp-2]=(stack[stp-2].doubleValue()<t1.doubleValue())?FALSE_MARKER:TRUE_MARKER;
            		stp--;
		        break;
                    case 26: // gt
            		stack[stp-2]=(stack[stp-2].doubleValue()<=t1.doubleValue())?FALSE_MARKER:TRUE_MARKER;
		    stp--;
            		break;
                    case 27: // le
                		stack[stp-2]=(stack[stp-2].doubleValue()>t1.doubleValue())?FALSE_MARKER:TRUE_MARKER;
		    stp--;
            		break;
                    case 28: // lt
                    		stack[stp-2]=(stack[stp-2].doubleValue()>=t1.doubleValue())?FALSE_MARKER:TRUE_MARKER;
		    stp--;
            		break;
                    case 29: // ne
                    		stack[stp-2]=(stack[stp-2].doubleValue()==t1.doubleValue())?FALSE_MARKER:TRUE_MARKER;
                        stp--;
            		break;
                    case 30: // not
                    	// the boolean markers are tested by identity;
                    	// any other value gets a bitwise not
                        
                        t1 = t1 == TRUE_MARKER ? FALSE_MARKER
                             : (t1 == FALSE_MARKER ? TRUE_MARKER
                                : new Integer(~t1.intValue()));

                    	stack[stp-1]=t1;
                        break;
                    case 31: // or
                    	stack[stp-2]=logical(stack[stp-2],t1,stack[stp-2].intValue()|t1.intValue());
		    stp--;
            		break;
                    case 32: // true
            		stack[stp++]=TRUE_MARKER;
            		break;
                    case 33: // xor
            		stack[stp-2]=logical(stack[stp-2],t1,stack[stp-2].intValue()^t1.intValue());
		    stp--;
            		break;
                    case 34: // if
            		// pop the condition
            		stp--;
            		if(t1.intValue()!=0) // 0 == false, anything else is true
            		    stp=execute(op.ifBranch, stack, stp); // just a procedure
                        break;
                    case 35: // ifelse
                            stp--;
                            // A zero condition runs the else procedure; any non-zero value runs
                            // the if procedure.
                            boolean condition=t1.intValue()==0;
                        stp=execute(condition?op.elseBranch:op.ifBranch,stack,stp);
            		break;
                    case 36: // copy
                    	// Copies t1.intValue number of elements from stack
                    	int cp=t1.intValue();
                    	stp--;
                    	// Copies the top cp entries above themselves, e.g. a b c 2 copy gives a b
                    	// c b c; 0 copy copies nothing.
                    	System.arraycopy(stack, stp-cp, stack, stp, cp);
                    	stp+=cp;
            		break;
                    case 37: // exch
                    	stack[stp-1]=stack[stp-2];
                    	stack[stp-2]=t1;
            		break;
                    case 38: // pop
            		stp--;
            		break;
                    case 39: // dup
            		stack[stp++]=t1;
            		break;
                    case 40: // index
                    	int nth=t1.intValue();
                    	stp--;
                    	// Counts down from below the removed count, so 0 index acts as dup, e.g. a
                    	// b c 1 index gives a b c b.
                    	stack[stp]=stack[stp-nth-1];
                    	stp++;
            		break;
                    case 41: // roll
                    	// operands are read but the stack is left unchanged
                    	int n=stack[stp-2].intValue();
                    	int j=t1.intValue();
            		break;
            	}
            }
        }
        
        // Returns the new stack depth so nested if and ifelse calls continue from it.
        return stp;
    }
}
