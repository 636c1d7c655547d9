package com.wm.util;

/**
 * The {@link com.wm.util.io.ByteOutputBuffer} under the name the older classes import.
 */
public class ByteOutputBuffer extends com.wm.util.io.ByteOutputBuffer {
}
