/*
 * Codec exception tied to the FSData message bundle, built either from a message key or from a
 * causing exception.
 */
package com.wm.driver.data.fs;

import com.wm.io.codec.CodecException;

class FSDataCoderException extends CodecException {
    protected static String BUNDLE = "com.wm.driver.data.fs.resources.FSDataExcpMsgs";

    public FSDataCoderException(String msg) {
        super(msg, FSDataCoderException.BUNDLE);
    }   

    public FSDataCoderException(Exception e) {
        super("BAF.0002.0000", FSDataCoderException.BUNDLE, e);
    }   
}
