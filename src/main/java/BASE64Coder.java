/*
 * Converts bytes to Base64 text and back. encode turns each group of three input bytes into four
 * 6-bit indexes into ALPHABET, then handles a one- or two-byte tail and pads with '='. decode uses
 * the codes table, built once by the static block from the same ALPHABET, to validate and count
 * the input before rebuilding bytes from each group of four symbols.
 */
import java.io.ByteArrayOutputStream;

public class BASE64Coder 
{
	/**
	 * Index 64 holds the padding symbol, so the static block maps '=' to 64, which decode treats
	 * as a padding marker.
	 */
	private static final byte ALPHABET[]= "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".getBytes();
	private static final int THIRD_TO_FOURTH_BITS_MASK = 0x30;
	private static final int THIRD_TO_SIXTH_BITS_MASK = 0x3c;
	private static final int FIRST_2_BITS_MASK = 0xc0;
	private static final int FIRST_4_BITS_MASK = 0xf0;
	private static final int FIRST_6_BITS_MASK = 0xfc;
	
	private static final int LAST_2_BITS_MASK = 0x03;
	private static final int LAST_4_BITS_MASK = 0x0f;
	private static final int LAST_6_BITS_MASK = 0x3f;	
	
	private BASE64Coder (){}
	
	public static byte[] encode(byte [] inBytes)
	{
		int inByteIndex = 0;
		int remainder = inBytes.length % 3;
		int groupedBy3 = inBytes.length - remainder;
		// Four output bytes per started group of three: a 4-byte input gives remainder 1 and
		// (1+1)*4 = 8 output bytes, the last two filled with '='.
		int outLength = (inBytes.length / 3 + (remainder!=0?1:0)) * 4;
		byte [] outBytes = new byte[outLength];
		int outByteIndex = 0;
		// Masking after each shift drops the sign-extension bits of negative bytes. For "Man" (77,
		// 97, 110) the indexes are 19, 16|6 = 22, 4|1 = 5 and 46, giving "TWFu".
		while(inByteIndex < groupedBy3)
		{
			outBytes[outByteIndex++] = ALPHABET[(inBytes[inByteIndex] >>> 2) & LAST_6_BITS_MASK];//upload first 6 bits into first byte
			outBytes[outByteIndex++] = ALPHABET[THIRD_TO_FOURTH_BITS_MASK & (inBytes[inByteIndex] << 4) | ((inBytes[inByteIndex+1] >>> 4) & LAST_4_BITS_MASK )];
			outBytes[outByteIndex++] = ALPHABET[THIRD_TO_SIXTH_BITS_MASK & (inBytes[inByteIndex+1] << 2) | ((inBytes[inByteIndex+2] >>> 6) & LAST_2_BITS_MASK)]; 
			outBytes[outByteIndex++] = ALPHABET[LAST_6_BITS_MASK & inBytes[inByteIndex+2]];
			inByteIndex += 3;
		}
		switch(remainder)
		{
			case 1:
				outBytes[outByteIndex++] = ALPHABET[(inBytes[inByteIndex] >>> 2) & LAST_6_BITS_MASK];//upload first 6 bits into first byte
				outBytes[outByteIndex++] = ALPHABET[THIRD_TO_FOURTH_BITS_MASK & (inBytes[inByteIndex] << 4)];
				break;
			case 2:
				outBytes[outByteIndex++] = ALPHABET[(inBytes[inByteIndex] >>> 2) & LAST_6_BITS_MASK];
				outBytes[outByteIndex++] = ALPHABET[THIRD_TO_FOURTH_BITS_MASK & (inBytes[inByteIndex] << 4) | ((inBytes[inByteIndex+1] >>>4) & LAST_4_BITS_MASK)];
				outBytes[outByteIndex++] = ALPHABET[THIRD_TO_SIXTH_BITS_MASK & (inBytes[inByteIndex+1] << 2) ];
				break;
		}	
		while(outByteIndex < outBytes.length)
		{
			outBytes[outByteIndex++] = (byte)'=';
		}
		return outBytes;
	}
    
    // 线性表法进行解码
    private static byte []codes = new byte[128];
    
    /**
     * Slots outside the alphabet stay -1 so decode can reject them; each ALPHABET byte maps to its
     * index.
     */
    static
    {
    	for(int i = 0; i < 128; i++)
    	{
    		codes[i] = -1;
    	}
    	for(int i = 0; i < ALPHABET.length; i++)
    	{
    		codes[ALPHABET[i]] = (byte)i;
    	}
    }
    
    public static byte [] decode(byte[] inData)		//将 inData 进行 BASE64 解码
    {
    	int byteCount = 0;
    	for(int i = 0; i < inData.length; i++)
    	{
    		// Negative bytes fail the first test before codes is indexed; CR and LF are skipped,
    		// and any other byte outside the table makes the result null.
    		if(inData[i] >= 0 && codes[inData[i]] >= 0)
    			byteCount++;
    		else if( inData[i] != (byte)'\n' && inData[i] != (byte)'\r' )
    			return null;
    	}
    	
    	if( (byteCount % 4) != 0 )
    		return null;
    	ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream( (byteCount/4)*3 );
    
    	byte []byteBuf = new byte[4];		//缓冲区，正好4个字节
    	int bufFilledSize = 0;		//指向byteBuf的下一个未填充字节
    	for(int i = 0; i < inData.length; ++i)
    	{
    		byte byteValue = codes[inData[i]];
    		if(byteValue >= 0)
    		{
    			// Padding is stored as -1 so the checks below drop the bytes it stands for: "TQ=="
    			// gives 19, 16, -1, -1 and writes only (19<<2)|(16>>>4) = 77.
    			byteBuf[bufFilledSize++] = (byteValue == 0x40) ? (byte)-1 : byteValue;
    			if(bufFilledSize == 4)
    			{
	    			//写出第一个字节
	    			byteValue = (byte)( FIRST_6_BITS_MASK&(0xff&byteBuf[0]<<2) | (LAST_2_BITS_MASK&(0xff&byteBuf[1]>>>4)) );
	    			byteOutStream.write(byteValue);
	    			//写出第二个字节
	    			if(byteBuf[2] >= 0)
	    			{
	    				byteValue = (byte)( FIRST_4_BITS_MASK&(0xff&byteBuf[1]<<4) | (LAST_4_BITS_MASK&(0xff&byteBuf[2]>>>2)) );
	        			byteOutStream.write(byteValue);
	        			//写出第三个字节
	        			if(byteBuf[3] >= 0)
	        			{
	        				byteValue = (byte)( FIRST_2_BITS_MASK&(0xff&byteBuf[2]<<6) | (LAST_6_BITS_MASK&byteBuf[3]) );
	            			byteOutStream.write(byteValue);
	        			}
	    			}
	    			bufFilledSize = 0;
    			}
    		}
    	}
    	return byteOutStream.toByteArray();
    }
}
