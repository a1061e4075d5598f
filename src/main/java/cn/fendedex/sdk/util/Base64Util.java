/*
 * Standard Base64 encoder and decoder (A–Z, a–z, 0–9, '+', '/', with '=' padding) built on two
 * lookup tables filled in the static block. encode turns each three input bytes into four table
 * characters and pads the tail. decode accumulates six bits per character and emits a byte each
 * time eight are available. AppDownloader and ZipUtil use encode for the text they produce.
 */
package cn.fendedex.sdk.util;

/**
 * Base64编码工具箱
 */
public final class Base64Util {
	private static final byte[] decodeTable = new byte[128];
	private static final char[] encodeTable = new char[64];

	static {
		// Every ASCII code outside the alphabet stays -1, which decode rejects.
		for(int i=0; i<decodeTable.length; i++) decodeTable[i] = -1;
		for(int i = 'Z'; i >= 'A'; i--) 	decodeTable[i] = (byte)(i - 'A');
		for(int i = 'z'; i >= 'a'; i--) 	decodeTable[i] = (byte)(i - 'a' + 26);
		for(int i = '9'; i >= '0'; i--) 	decodeTable[i] = (byte)(i - '0' + 52);
		decodeTable['+'] = 62;
		decodeTable['/'] = 63;

		for(int i=0; i<=25; i++) encodeTable[i] = (char)('A' + i);
		for(int i=26, j=0; i<=51; i++, j++) encodeTable[i] = (char)('a' + j);
		for(int i=52, j=0; i<=61; i++, j++)	encodeTable[i] = (char)('0' + j);
		encodeTable[62] = '+';
		encodeTable[63] = '/';
	}

	/*
	 * encode
	 */
	public static String encode(byte[] binaryData){
		if(binaryData==null){
			return null;
		}
		// Example: 5 bytes are 40 bits, giving one full triplet and 16 leftover bits, hence two
		// quartets, 8 characters and one '='.
		int lengthDataBits = binaryData.length * 8;
		if(lengthDataBits==0){
			return "";
		}
		int fewerThan24bits = lengthDataBits % 24;
		int numberTriplets = lengthDataBits / 24;

		int numberQuartet = fewerThan24bits != 0? numberTriplets + 1 : numberTriplets;
		char[] encodedData = new char[numberQuartet*4];

		byte k, l, b1, b2, b3, val1, val2, val3;
		int encodedIndex = 0;
		int dataIndex = 0;
		for(int i=0; i<numberTriplets; i++){
			b1 			= binaryData[dataIndex++];
			b2 			= binaryData[dataIndex++];
			b3 			= binaryData[dataIndex++];

			l 			= (byte)(b2 & 0x0f); 	// 00001111
			k 			= (byte)(b1 & 0x03); 	// 00000011

			// Java's >> sign-extends, so for a byte with the top bit set the XOR clears the copied
			// sign bits: (byte)0xFF >> 2 is -1, and -1 ^ 0xc0 cast to byte is 0x3F, the six high
			// bits.
			val1		= (b1 	& 0x80) == 0 ? (byte)(b1 >> 2) 	: (byte)((b1 >> 2) ^ 0xc0);
			val2 		= (b2 	& 0x80) == 0 ? (byte)(b2 >> 4) 	: (byte)((b2 >> 4) ^ 0xf0);
			val3 		= (b3 	& 0x80) == 0 ? (byte)(b3 >> 6) 	: (byte)((b3 >> 6) ^ 0xfc);
		 	encodedData[encodedIndex++] = encodeTable[val1];
		 	// k supplies b1's low two bits as bits 4–5 of the second index; l supplies b2's low
		 	// four bits as bits 2–5 of the third.
		 	encodedData[encodedIndex++] = encodeTable[val2 | (k << 4)];
		 	encodedData[encodedIndex++] = encodeTable[(l << 2) | val3];
		 	encodedData[encodedIndex++] = encodeTable[b3 & 0x3f];
		}
		//Encode the fewer than 24 bits
		if(fewerThan24bits == 8){
			b1			= binaryData[dataIndex];
			k	 		= (byte)(b1 & 0x03); 	// 00000011
			val1		= (b1 	& 0x80) == 0 ? (byte)(b1 >> 2) : (byte)((b1 >> 2) ^ 0xc0);
		 	encodedData[encodedIndex++]= encodeTable[val1];
		 	encodedData[encodedIndex++]= encodeTable[k << 4];
		 	encodedData[encodedIndex++]= '=';
		 	encodedData[encodedIndex]= '=';
		}
		else if(fewerThan24bits == 16){
			b1			= binaryData[dataIndex];
			b2 			= binaryData[dataIndex + 1];

			l	 		= (byte)(b2 & 0x0f); 	// 00001111
			k	 		= (byte)(b1 & 0x03); 	// 00000011

			val1		= (b1 	& 0x80) == 0 ? (byte)(b1 >> 2) : (byte)((b1 >> 2) ^ 0xc0);
			val2 		= (b2 	& 0x80) == 0 ? (byte)(b2 >> 4) : (byte)((b2 >> 4) ^ 0xf0);

		 	encodedData[encodedIndex++]= encodeTable[val1];
		 	encodedData[encodedIndex++]= encodeTable[val2 | (k << 4)];
		 	encodedData[encodedIndex++]= encodeTable[l << 2];
		 	encodedData[encodedIndex]= '=';
		}
		return new String(encodedData);
	}

	/*
	 * decode: Base64 text bytes back to binary; '=' padding ends the data
	 */
	public static byte[] decode(byte[] base64Data){
		if(base64Data==null){
			return null;
		}
		// Upper bound on the output size; the exact count is copied into result at the end.
		byte[] decoded = new byte[base64Data.length * 3 / 4];
		int decodedIndex = 0;
		int bits = 0;
		int bitCount = 0;
		for(int i=0; i<base64Data.length; i++){
			byte c = base64Data[i];
			// Anything after the first '=' is ignored.
			if(c == '='){
				break;
			}
			// c < 0 catches non-ASCII bytes before they index the 128-entry table.
			if(c < 0 || decodeTable[c] == -1){
				throw new IllegalArgumentException("Invalid Base64 character: " + (char)c);
			}
			// Only the low bitCount bits of bits are unread, and the byte cast keeps the eight
			// just completed. Example: "TW" maps to 19 and 22; bits becomes 1238, bitCount goes
			// from 12 to 4, and 1238 >> 4 = 77, 'M'.
			bits = (bits << 6) | decodeTable[c];
			bitCount += 6;
			if(bitCount >= 8){
				bitCount -= 8;
				decoded[decodedIndex++] = (byte)(bits >> bitCount);
			}
		}
		byte[] result = new byte[decodedIndex];
		System.arraycopy(decoded, 0, result, 0, decodedIndex);
		return result;
	}

}
