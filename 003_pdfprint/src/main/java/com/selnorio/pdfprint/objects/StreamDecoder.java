/*
 * Decodes PDF stream data through the chain of filters named in a filter string such as
 * [/FlateDecode /ASCII85Decode]. decode builds a parameter table from DecodeParms, strips the
 * brackets, and splits the names with splitFilters. It then runs each filter in order, feeding
 * each result into the next. Flate and LZW output passes through applyPredictor, which reads the
 * same table, and CCITT data goes either to an external decoder or to ccittDecode. A name that
 * matches no branch leaves the data unchanged.
 */
package com.selnorio.pdfprint.objects;

import com.selnorio.pdfprint.decoders.CcittFaxDecoder;
import com.selnorio.pdfprint.decoders.FaxScanlineDecoder;
import com.selnorio.pdfprint.lzw.PredictorUnpacker;
import com.selnorio.pdfprint.lzw.ScanlineDecoder;
import com.selnorio.utils.AtDebug;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.zip.Inflater;

public class StreamDecoder extends PdfFileReader {
	// for ASCII85Decode----------------
	private static final long[] base85Powers={
			85*85*85*85,
			85*85*85,
			85*85,
			85,
			1
		};
	/**
	 * Divisors that take the four output bytes out of a group value, most significant byte first;
	 * base85Powers weights the five digits of a group the same way.
	 */
	private static final long[] base256Divisors={
		256*256*256,
		256*256,
		256,
		1
	};


	public final byte[] decode(byte[] streamData,String filterName,Map pdfObject,int defaultColumns, int defaultRows, boolean decodeJbig2) throws Exception{
		Hashtable decParms=new Hashtable();
		if(pdfObject!=null){
			Object decodeParmsObj=pdfObject.get("DecodeParms");
			if(decodeParmsObj!=null){
				// String parameters are split into tokens, and each /Key takes the next token as
				// its value. The tokens <</Predictor 12 /Columns 5>> give Predictor=12 and
				// Columns=5. A key that is the last token makes nextToken throw.
				if(decodeParmsObj instanceof String){
					String decodeParmsStr=(String)decodeParmsObj;
					decodeParmsStr=AtPdfReadUtil.removeArrayDeleminators(decodeParmsStr);
					StringTokenizer tokens=new StringTokenizer(decodeParmsStr);
					while(tokens.hasMoreTokens()){
						String token=tokens.nextToken();
						if(token.startsWith("<<")) token=token.substring(2).trim();
						if(token.startsWith("/")){
							String key=token.substring(1);
							String value;
							value=tokens.nextToken();
							if(value.endsWith(">>")) value=value.substring(0,value.length()-2).trim();
							decParms.put(key,value);
						}
					}
				}else{
					// Any other DecodeParms value must already be a Hashtable, or the cast throws
					// ClassCastException.
					decParms=(Hashtable)decodeParmsObj;
				}
			}
		}
		// Brackets are removed from either end, so [/Fl /A85] becomes /Fl /A85.
		if(filterName.startsWith("["))
			if(filterName.endsWith("]")) filterName=filterName.substring(1,filterName.length()-1);
			else filterName=filterName.substring(1);
		else if(filterName.endsWith("]")) filterName=filterName.substring(0,filterName.length()-1);
		if(filterName==null || filterName.length()==0) return null;

		AtDebug.debug("compression algorithm="+filterName);
		String[] compressions=splitFilters(filterName);
		if(compressions!=null) AtDebug.debug("compressions..."+compressions.length);
		else AtDebug.debug("[ERROR] no compression algorithms are found.");

		for (int count=0;(compressions!=null && count<compressions.length);count++) {
			String compression=compressions[count];
			AtDebug.debug("compression="+compression);
			if(compression.startsWith("/")==false){
				AtDebug.debug("[ERROR] continuing for the next compression algorithm...invalid compression (did not start with /)..."+compression);
				continue;
			}
			if((compression.equals("/FlateDecode"))|(compression.equals("/Fl"))) {
				streamData=flateDecode(streamData,decParms);
			}

			else if((compression.equals("/ASCII85Decode"))|(compression.equals("/A85"))) {
				streamData=ascii85Decode(streamData);
			}

			else if ((compression.startsWith("/CCITT"))|(compression.startsWith("/CCF"))) {
				// decodeJbig2 chooses between CcittFaxDecoder and the local ccittDecode; both
				// receive the parameter table and the default sizes.
				if(decodeJbig2){
					streamData=new CcittFaxDecoder(defaultColumns,defaultRows,decParms,streamData).decode();
				}else streamData= ccittDecode(streamData,decParms,defaultColumns,defaultRows);
			}

			else if ((compression.equals("/LZW"))|(compression.equalsIgnoreCase("/LZWDecode")))
				streamData=predictorDecode(streamData,decParms,defaultColumns,defaultRows);
			else if ((compression.equals("/RunLengthDecode"))|(compression.equals("/RL")))
				streamData=runLengthDecode(streamData);
			else if ((compression.equals("/ASCIIHexDecode"))|(compression.equals("/AHx"))) {
				streamData=asciiHexDecode(streamData);
			}
			else if((compression.equals("/DCTDecode"))&& compression.equals("/JPXDecode")){
				AtDebug.debug("Unsupported decompression algorithm: ["+compression+"]");
				streamData=null;
			}

		}
		return streamData;
	}

	/**
	 * Splits on slashes and puts a slash back on each trimmed piece, so /FlateDecode /A85 gives
	 * /FlateDecode and /A85.
	 */
	protected String[] splitFilters(String filterName){
		String token;
		ArrayList list=new ArrayList();
		StringTokenizer tokens=new StringTokenizer(filterName,"/");
		while(tokens.hasMoreTokens()){
			token=tokens.nextToken();
			list.add(token);
		}
		String[] filters=new String[list.size()];
		for(int i=0;i<list.size();i++){
			token=(String)list.get(i);
			token=token.trim();
			filters[i]="/"+token;
		}
		return filters;
	}


	private byte[] runLengthDecode(byte[] compressedData) throws Exception
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream(compressedData.length);
		int dupAmount=-1;
		for (int i=0;i<compressedData.length;i++)
		{
			int nextByte=0;
			nextByte = compressedData[i];
			// Bytes are widened to 0..255 before the length code is tested.
			if(nextByte<0) nextByte=256+nextByte;
			// a length of 128 indicates end of data
			if (nextByte==128)
				break;
			// A code n below 128 copies the next n+1 bytes, so 02 a b c gives abc.
			if (nextByte<128) // read the next nextByte+1 bytes literally
			{
				int amountToReadLiterally=nextByte+1;
				for (int j=0;j<amountToReadLiterally;j++)
				{
					i++;
					nextByte = compressedData[i];
					if(nextByte<0) nextByte=256+nextByte;
					baos.write(nextByte);
				}
			}
			else // nextByte>128 duplicate the next byte 257-nextByte
			{
				// A code n above 128 repeats the next byte 257-n times, so FE x gives xxx. Input
				// that ends inside a run makes the array read throw.
				dupAmount = 257-nextByte;
				i++;
				nextByte=compressedData[i];
				for (int j=0;j<dupAmount;j++)
				{
					baos.write((byte)nextByte);
				}
			}
		}
		baos.close();
		byte[] uncompressed = baos.toByteArray();
		return uncompressed;
	}


	/**
	 *  Decodes LZW data and applies any predictor.
	 *
	 *  @param streamData
	 *         The encoded stream data.
	 *
	 *  @param decodeParams
	 *         Parameters for the decoding.
	 *
	 *  @return Decoded byte stream.
	 *
	 *  @throws Exception
	 *          If there is an error decoding the stream.
	 *
	 */
	private final byte[] predictorDecode( byte[] streamData, Map decodeParams, int defaultColumns, int defaultRows) throws Exception
	{
		// default values
		int predictor =  1;
		// The caller's defaults are overridden by Columns and Rows. Any parameter that is present
		// must be an integer string, or parseInt throws.
		int columns   =  defaultColumns;
		int bitsPerComponent = 8;

		int numberOfRows = defaultRows;
		String temp = (String)decodeParams.get("Predictor");
		if( temp != null) predictor = Integer.parseInt(temp);
		temp  =(String) decodeParams.get("Rows");
		if( temp != null) numberOfRows = Integer.parseInt(temp);
		temp = (String) decodeParams.get("Columns");
		if ( temp != null) columns = Integer.parseInt(temp);
		temp = (String) decodeParams.get("BitsPerComponent");
		if ( temp != null) bitsPerComponent = Integer.parseInt(temp);
		// Only when Rows times Columns is exactly 1 does PredictorUnpacker fill a buffer of
		// bitsPerComponent*rows*((columns+7)>>3) bytes, which is 8 with the default 8 bits. Every
		// other size goes through ScanlineDecoder into a growing stream.
		if(numberOfRows*columns==1){
			final byte[] unpacked=new byte[bitsPerComponent*numberOfRows*((columns+7)>>3)];
			new PredictorUnpacker(columns,predictor,bitsPerComponent).decode(streamData,unpacked,numberOfRows);
			return applyPredictor(predictor,decodeParams,unpacked);
		}else{
			final ByteArrayOutputStream bo=new ByteArrayOutputStream();
			new ScanlineDecoder().decode(streamData,bo);
			bo.close();
			return applyPredictor(predictor,decodeParams,bo.toByteArray());
		}
	}

	/**
	 * decoder for CCITT algorithms
	 *
	 * @param streamData The encoded stream data.
	 *
	 * @return Decoded byte stream.
	 *
	 * @throws Exception If there is an error decoding the stream.
	 *
	 */
	private final byte[] ccittDecode(byte[] streamData, Map decParms, int defaultColumns, int defaultRows) throws Exception{

		int K=0;
		boolean endOfLine=false; //default value
		boolean blackIs1=false; //default value

		// Here Columns defaults to 1728 rather than to defaultColumns, while rows falls back to
		// defaultRows.
		int columns=1728; //default value
		int rows=defaultRows;
		String temp=(String)decParms.get("K");
		if(temp!=null) K=Integer.parseInt(temp);
		temp=(String)decParms.get("EncodedByteAlign");
		// Boolean.valueOf gives true only for the text true, in any case, so any other text leaves
		// the flag false.
		if(temp!=null) endOfLine=Boolean.valueOf(temp).booleanValue();
		temp=(String)decParms.get("BlackIs1");
		if(temp!=null) blackIs1=Boolean.valueOf(temp).booleanValue();
		temp=(String)decParms.get("Rows");
		if(temp!=null) rows=Integer.parseInt(temp);
		temp=(String)decParms.get("Columns");
		if(temp!=null) columns=Integer.parseInt(temp);
		// One bit per pixel, rounded up per row: 1728 columns take (1728+7)>>3 = 216 bytes a row.
		byte[] bytes=new byte[rows*((columns+7)>>3)];

		try{
			FaxScanlineDecoder fax=new FaxScanlineDecoder(1,columns,rows);

			// K selects the call. A K of 0 uses decodeOneDimensional, a positive K passes 4 or 0
			// from EncodedByteAlign, and a negative K passes that flag as a separate argument.
			if(K==0) fax.decodeOneDimensional(bytes, streamData, 0,rows,endOfLine ? 4L : 0L);
			else if(K>0) fax.decode(bytes, streamData, 0,rows,endOfLine ? 4L : 0L);
			else if(K<0) fax.decode(bytes, streamData, 0,rows,0L,endOfLine);

			// Unless BlackIs1 is true, each byte is replaced by 255 minus itself, so 0 becomes
			// 255.
			if(blackIs1==false){//invert the byte[]
				for(int i=0;i<bytes.length;i++){
					bytes[i]=(byte)(255-bytes[i]);
				}
			}
		}catch(Exception e){AtDebug.debug(e);}
		// After a decoding exception, which is logged, the buffer is returned as filled so far,
		// and the inversion is skipped.
		return bytes;
	}


	private final byte[] ascii85Decode(byte[] compressedData){
		String text="";
		StringBuffer buffer=new StringBuffer();
		try{
			// Lines are joined without their line breaks, so a group may run across lines.
			BufferedReader bR=new BufferedReader(new InputStreamReader(new ByteArrayInputStream(compressedData)));
			if(bR!=null){
				while(true){
					text=bR.readLine();
					if(text!=null) buffer.append(text);
					else break;
				}//while
			}
		}catch (Exception e){ AtDebug.debug(e);}
		int len=buffer.length();
		int chCount=0;//count for z
		for(int i=0;i<len;i++){
			if(buffer.charAt(i)=='z') chCount++;
		}
		// Each group of 5 characters gives at most 4 bytes, and each z gives 4 bytes from one
		// character. So len, plus 3 for each z, plus one, is enough room for the output.
		int asciiCount=len+1;
		asciiCount+=chCount*3;//adjust for chCount
		byte[] ascii=new byte[asciiCount];
		int index=0;
		long b=0;
		int tuple;
		for (int i=0;i<len;i++) {
			b=0;
			if(buffer.charAt(i)=='z') for(int j=0;j<4;j++){ //'z' stands for 4 zero bytes
				ascii[index]=(byte)0;
				index++;
			}else if(buffer.charAt(i)>32 & buffer.charAt(i)<118){
				// Only the characters from ! to u count as digits. Whitespace, ~, > and any other
				// character end a group and are skipped.
				int n=0;
				while(n<5 && i+n<len && buffer.charAt(i+n)>32 && buffer.charAt(i+n)<118) n++;
				// A group of n digits is padded with u to five digits and yields n-1 bytes, so !!
				// gives one byte and !!!!! gives four zero bytes.
				for (int j=0;j<5;j++) { //5 chars, short final group padded with 'u'
					tuple=j<n ? buffer.charAt(i+j) : 'u';
					b=b+((tuple-33)*base85Powers[j]);
				}
				for(int j=0;j<n-1;j++){
					ascii[index]=(byte)(b/base256Divisors[j] & 0xFF);
					index++;
				}
				//increment
				i+=n-1;
			}

		}
		byte[] bytes=new byte[index];
		System.arraycopy(ascii,0,bytes,0,index);
		return bytes;
	}

	private final byte[] asciiHexDecode( byte[] compressedData ) throws IOException
	{
		String text="";
		StringBuffer sBuff1=new StringBuffer();
		StringBuffer sBuff2=new StringBuffer();
		try{
			BufferedReader bR=new BufferedReader(new InputStreamReader(new ByteArrayInputStream(compressedData)));
			if(bR!=null){
				while(true){
					text=bR.readLine();
					if(text!=null) sBuff2.append(text);
					else break;
				}//while
			}
		}catch (Exception e){ AtDebug.debug(e);}
		char ch;
		int first=0;
		int end=0;
		int len=sBuff2.length();
		ByteArrayOutputStream bout=new ByteArrayOutputStream(compressedData.length);
		while(true){
			// Scanning stops at the first > or at the end of the text, and characters that are not
			// hex digits are skipped. Empty input makes charAt(0) throw.
			ch=sBuff2.charAt(first);
			if((ch>='0' & ch<='9')|(ch>='a' & ch<='f')|(ch>='A' & ch<='F')){

				sBuff1.append(ch);
				end++;
				// Each pair of hex digits becomes one byte, so 4F gives 79.
				if(end==2){
					bout.write(Integer.valueOf(sBuff1.toString(),16).intValue());
					end=0;
					sBuff1=new StringBuffer();
				}
			}

			if(ch=='>' || ++first==len) break;
		}//while

		// An odd final digit is padded with 0, so A> gives A0, which is 160.
		if(end==1){
			sBuff1.append('0');
			bout.write(Integer.valueOf(sBuff1.toString(),16).intValue());
		}
		bout.close();
		return bout.toByteArray();
	}




	private final byte[] flateDecode(byte[] compressedData, Map decodeParams) throws Exception
	{
		int predictor = 1;
		String temp = (String) decodeParams.get("Predictor");
		if( temp != null) predictor = Integer.parseInt(temp);

		Inflater inflater = new Inflater();
		inflater.setInput(compressedData);
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(compressedData.length);
		byte[] decompressed = new byte[1024];


		// Inflates in 1024-byte chunks until the stream ends or inflate returns 0. It returns 0
		// when the input runs out or a dictionary is needed, and in that case the bytes gathered
		// so far are kept.
		while( !inflater.finished() )
		{
			int count =inflater.inflate(decompressed);
			if( count<1 ) break;
			buffer.write(decompressed, 0, count);
		}
		buffer.close();

		byte decodedData[] = buffer.toByteArray();
		decodedData=applyPredictor(predictor, decodeParams,decodedData);
		return decodedData;


	}

	private byte[] applyPredictor(
	  	  int predictor,
	  	  Map decodeParams,
	  	  byte[] decodedData) throws Exception{
	  		// Predictor 1 returns the data unchanged. Any other value streams the data byte by
	  		// byte through PredictorInputStream until it reports -1.
	  		if( predictor != 1 )
	  		{
	  			ByteArrayOutputStream out = new ByteArrayOutputStream();

				InputStream in = new ByteArrayInputStream(decodedData);
				PredictorInputStream pIn = new PredictorInputStream(in,predictor,decodeParams);
				int datum = 0;
				while((datum = pIn.readByte()) != -1)
				{
					out.write(datum); // write the next byte which is unfiltered
				}
					decodedData = out.toByteArray();

	  		}
	  		return decodedData;
	  	}

	  	private byte[] lzwDecode(byte[] data){
	  		return null;
	  	}
	  }
