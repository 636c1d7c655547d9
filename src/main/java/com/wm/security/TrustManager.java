package com.wm.security;

import iaik.security.ssl.KeyAndCert;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

/**
 * Holds the TrustDeciderManager that TLS client sockets get their trust decider from, and hands
 * the client key and certificate chain of the current request on to it.
 */
public class TrustManager {

	private static TrustDeciderManager manager;

	/** Installs the default manager unless one is set. */
	public static synchronized void init() {
		if (manager == null)
			manager = new wmTrustDeciderManager();
	}

	public static synchronized TrustDeciderManager getManager() {
		return manager;
	}

	public static synchronized void setManager(TrustDeciderManager tdm) {
		manager = tdm;
	}

	/** The client key and chain the manager offers, or null. */
	public static Object getKeyAndChain() {
		TrustDeciderManager tdm = getManager();
		// Does not call init(), so this returns null until a manager is set.
		return tdm == null ? null : tdm.getKeyAndCert();
	}

	public static void setKeyAndChain(Object kac) {
		// init() comes first, so setting a key installs the default manager when none is set, and
		// getManager() is not null here.
		init();
		getManager().setKeyAndCert(kac);
	}

	/**
	 * Reads a private key (PKCS#8, PEM or DER) and its chain of X.509 certificates (PEM or DER,
	 * the end entity first) from files.
	 */
	public static Object loadKeyAndChain(String keyPath, String[] certPaths)
			throws CertificateException, IOException, InvalidKeyException {
		byte[] der = pem(Files.readAllBytes(new File(keyPath).toPath()));
		PrivateKey key = null;
		// The PKCS#8 bytes are given to each key factory in turn, and the first that parses them
		// wins.
		for (String alg : new String[] { "RSA", "EC", "DSA" }) {
			try {
				key = KeyFactory.getInstance(alg).generatePrivate(new PKCS8EncodedKeySpec(der));
				break;
			} catch (Exception e) {
				// try the next algorithm
			}
		}
		if (key == null)
			throw new InvalidKeyException("Not a PKCS#8 private key: " + keyPath);
		// A null certPaths gives an empty chain, not an error.
		X509Certificate[] chain = new X509Certificate[certPaths == null ? 0 : certPaths.length];
		for (int i = 0; i < chain.length; i++) {
			InputStream in = new FileInputStream(certPaths[i]);
			try {
				chain[i] = new iaik.x509.X509Certificate(in);
			} finally {
				in.close();
			}
		}
		return new KeyAndCert(chain, key);
	}

	/** The DER bytes of the first PEM block, or the bytes themselves when not PEM. */
	private static byte[] pem(byte[] data) {
		// ISO-8859-1 maps each byte to one char, so the indexes in s are byte offsets.
		String s = new String(data, java.nio.charset.StandardCharsets.ISO_8859_1);
		int begin = s.indexOf("-----BEGIN ");
		if (begin < 0)
			return data;
		// Skips the BEGIN line; the body runs up to the END line, and its line breaks are ignored
		// by the MIME decoder.
		int start = s.indexOf('\n', begin) + 1;
		int end = s.indexOf("-----END", start);
		return Base64.getMimeDecoder().decode(s.substring(start, end));
	}
}
