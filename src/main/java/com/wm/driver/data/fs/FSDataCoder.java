/*
 * Encodes objects to bytes and decodes them back through a PCodec taken from a shared static pool,
 * wrapping any failure in FSDataCoderException.
 */
package com.wm.driver.data.fs;

final class FSDataCoder {
    private static CPool pool = new CPool(3, 50);

    /////////////////////////////////////////////////////////////////////////
    public static Object decode(byte[] b) throws FSDataCoderException {
        // When decoding fails, it prints the stack trace and the input's length and text to stdout
        // before rethrowing.
        try {
	    return ((PCodec) pool.allocate()).decode(b);
	} catch (Exception e) {
	    e.printStackTrace();
	    System.out.println("b=" + b);
	    System.out.println("b.len=" + b.length);
	    System.out.println("b.str=" + new String(b));
	    throw new FSDataCoderException(e);
	}
    }

    /////////////////////////////////////////////////////////////////////////
    public static byte[] encode(Object obj) throws FSDataCoderException {
        try {
	    return ((PCodec) pool.allocate()).encode(obj);
	} catch (Exception e) {
	    throw new FSDataCoderException(e);
	}
    }
}
