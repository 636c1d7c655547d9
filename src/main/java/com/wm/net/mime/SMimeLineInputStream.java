package com.wm.net.mime;

import iaik.utils.LineInputStream;

import java.io.IOException;

/**
 * The line reader that SMimeCanonicalizer reads S/MIME content with: it reads the lines of the
 * given reader and keeps the bytes of each line and of its delimiter.
 */
public class SMimeLineInputStream extends LineInputStream {

	/**
	 * All reading is LineInputStream's; this type only names the reader SMimeCanonicalizer uses.
	 */
	public SMimeLineInputStream(LineInputStream in) {
		super(in);
	}
}
