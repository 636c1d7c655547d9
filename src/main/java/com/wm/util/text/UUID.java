package com.wm.util.text;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Generates unique ids of 32 lowercase hex digits: a random (version 4) UUID without its
 * dashes. Strong ids take their bits from a SecureRandom, which can be slow, so
 * {@link UUIDManager} keeps a queue of them filled in the background; {@link #generate} takes
 * from that queue while the manager has it in use.
 */
public class UUID {

	private static final SecureRandom strong = new SecureRandom();
	private static final Random fast = new Random();

	/** Returns a new strong id. */
	public static String generate() {
		UUIDManager mgr = UUIDManager.current();
		if (mgr.useQueue()) {
			String uuid = mgr.generate();
			if (uuid != null)
				return uuid;
		}
		return _generate(true);
	}

	/**
	 * Makes an id.
	 * @param secure true to take the random bits from a SecureRandom, false from a plain Random
	 */
	static String _generate(boolean secure) {
		byte[] b = new byte[16];
		if (secure) {
			synchronized (strong) {
				strong.nextBytes(b);
			}
		} else {
			synchronized (fast) {
				fast.nextBytes(b);
			}
		}
		b[6] = (byte) ((b[6] & 0x0f) | 0x40); // version 4
		b[8] = (byte) ((b[8] & 0x3f) | 0x80); // IETF variant
		StringBuffer sb = new StringBuffer(32);
		for (int i = 0; i < b.length; i++) {
			int v = b[i] & 0xff;
			if (v < 0x10)
				sb.append('0');
			sb.append(Integer.toHexString(v));
		}
		return sb.toString();
	}
}
