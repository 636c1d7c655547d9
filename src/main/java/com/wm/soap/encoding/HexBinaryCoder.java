package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;

/**
 * Maps byte[] to schema <code>hexBinary</code> text (two hex digits a byte) and back.
 */
public class HexBinaryCoder extends BaseTypeCoder implements ISimpleTypeCoder {

	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	public boolean isSimpleTypeCoder() {
		return true;
	}

	public boolean isComplexTypeCoder() {
		return false;
	}

	/**
	 * byte[] is written as upper case hex digits; any other object as its toString.
	 */
	public String encode(Object data) {
		// Any object other than byte[] is written as its toString.
		if (!(data instanceof byte[])) {
			return data.toString();
		}
		byte[] bytes = (byte[]) data;
		StringBuffer sb = new StringBuffer(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			// The mask drops the sign bits that the shift brings in. For byte 0xF5 (-11), -11 >> 4
			// is -1, masked to 15, so the output is "F5".
			sb.append(DIGITS[(bytes[i] >> 4) & 0xF]);
			sb.append(DIGITS[bytes[i] & 0xF]);
		}
		return sb.toString();
	}

	/**
	 * Surrounding whitespace is dropped; an odd number of digits or a character that is not a hex
	 * digit throws NumberFormatException.
	 */
	public Object decode(String data) {
		data = data.trim();
		// After trimming, an empty string gives an empty array. Every byte needs exactly two
		// digits.
		if (data.length() % 2 != 0) {
			throw new NumberFormatException("hexBinary needs an even number of digits: " + data);
		}
		byte[] bytes = new byte[data.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Character.digit accepts upper and lower case, so "0aFF" decodes to {0x0A, 0xFF}.
			int hi = Character.digit(data.charAt(2 * i), 16);
			int lo = Character.digit(data.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new NumberFormatException("Invalid hexBinary: " + data);
			}
			bytes[i] = (byte) ((hi << 4) | lo);
		}
		return bytes;
	}

	public Class getJavaClass() {
		return byte[].class;
	}
}
