package com.wm.security;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;

/**
 * Security helpers.
 */
public class Util {

	/** The SHA-256 digest of the bytes. */
	public static byte[] getDigest(byte[] data) {
		try {
			// A new MessageDigest is made on each call, so concurrent callers share no digest
			// state.
			return MessageDigest.getInstance("SHA-256").digest(data);
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must support SHA-256, so this is not expected to be reached.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The X.509 certificates of a file (DER or PEM, one or a chain), in file order.
	 */
	public static X509Certificate[] loadCertificateFromFile(String fileName) throws CertificateException, IOException {
		try (InputStream in = new FileInputStream(fileName)) {
			Collection<? extends Certificate> certs = CertificateFactory.getInstance("X.509").generateCertificates(in);
			// The array keeps the factory's order, with the first certificate of the file at index
			// 0.
			return certs.toArray(new X509Certificate[certs.size()]);
		}
	}
}
