package com.wm.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Security helpers.
 */
public class Util {

	/** The SHA-256 digest of the bytes. */
	public static byte[] getDigest(byte[] data) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
