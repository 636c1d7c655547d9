/*
 * Checks PasswordUtil's salted hashes in their v2 and v1 forms, an iteration count set by a system
 * property, and the OutboundPasswordStore's storage under handles. A v2 hash is Base64 text after
 * a "{sha-256_v2}" prefix. The last five bytes of the decoded v2 body hold the iteration count as
 * text, and the tests either cut them off or read them directly.
 */
package com.wm.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wm.util.Base64;
import com.wm.util.security.WmSecureString;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;

/** Password hashes and the outbound password store. */
public class PasswordUtilTest {

	@Test
	public void hashesAndChecksPasswords() throws Exception {
		String h = PasswordUtil.getPasswordHash("s3cret", null, null);
		assertTrue(h.startsWith("{sha-256_v2}"));
		assertTrue(PasswordUtil.checkPassword("s3cret", h, null, null));
		// The check is case sensitive, and text without a known prefix never matches.
		assertFalse(PasswordUtil.checkPassword("S3cret", h, null, null));
		assertFalse(PasswordUtil.checkPassword("s3cret", "plain", null, null));
		// An empty password gives no hash at all.
		assertNull(PasswordUtil.getPasswordHash("", null, null));

		// the v1 form is the v2 digest and salt without the iteration count (1000 by default)
		byte[] v2 = Base64.decode(h.substring("{sha-256_v2}".length()).getBytes("UTF8"));
		// Dropping the last five bytes removes the count, which leaves the v1 body under the
		// "{sha-256}" prefix.
		String v1 = "{sha-256}" + new String(Base64.encode(Arrays.copyOf(v2, v2.length - 5)));
		assertTrue(PasswordUtil.checkPassword("s3cret", v1, null, null));
		assertFalse(PasswordUtil.checkPassword_v1("other", v1, null, null));
	}

	@Test
	public void keepsAConfiguredIterationCountAboveTenThousand() throws Exception {
		String h;
		System.setProperty("watt.server.auth.password.hashIterations", "20000");
		try {
			// a fresh copy of the class reads the setting in its static block
			ClassLoader fresh = new ClassLoader(getClass().getClassLoader()) {
				protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
					if (!name.equals(PasswordUtil.class.getName()))
						return super.loadClass(name, resolve);
					try (InputStream in = getResourceAsStream(name.replace('.', '/') + ".class")) {
						byte[] b = in.readAllBytes();
						return defineClass(name, b, 0, b.length);
					} catch (IOException e) {
						throw new ClassNotFoundException(name, e);
					}
				}
			};
			// The fresh class differs from the one compiled against, so its method is reached by
			// reflection.
			h = (String) fresh.loadClass(PasswordUtil.class.getName())
				.getMethod("getPasswordHash", String.class, String.class, String.class).invoke(null, "s3cret", null, null);
		} finally {
			// Clearing the property keeps the setting from reaching other tests.
			System.clearProperty("watt.server.auth.password.hashIterations");
		}
		byte[] v2 = Base64.decode(h.substring("{sha-256_v2}".length()).getBytes("UTF8"));
		// The last five decoded bytes read "20000", the configured count.
		assertEquals("20000", new String(v2, v2.length - 5, 5, "UTF8"));
		// The ordinary class's static block never saw the setting, yet it still checks the hash,
		// so the count is taken from the hash.
		assertTrue(PasswordUtil.checkPassword("s3cret", h, null, null));
	}

	@Test
	public void outboundStoreKeepsPasswordsUnderHandles() throws Exception {
		OutboundPasswordStore.init(new com.webmethods.sc.security.passman.PasswordManager());
		OutboundPasswordStore store = OutboundPasswordStore.getStore();
		assertTrue(store.storePassword("wm.is.admin.proxy", new WmSecureString("pw".toCharArray()), "code"));
		assertTrue(store.handleInUse("wm.is.admin.proxy"));
		// The handle gives back the password and the encryption code that were stored, and after
		// removePassword, retrieval returns null.
		assertEquals("pw", new String(store.retrievePassword("wm.is.admin.proxy").getChars()));
		assertEquals("code", store.retrieveEncryptionCode("wm.is.admin.proxy"));
		assertTrue(store.removePassword("wm.is.admin.proxy"));
		assertNull(store.retrievePassword("wm.is.admin.proxy"));
	}
}
