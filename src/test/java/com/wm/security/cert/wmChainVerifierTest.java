/*
 * Builds a certificate chain with the JDK keytool and checks that wmChainVerifier rejects it
 * because the issuing CA has expired. keytool runs each command against one PKCS12 keystore. The
 * test creates a CA and a leaf key, has the CA sign the leaf's request, and then passes a chain
 * whose middle entry is the leaf's own self-signed certificate.
 */
package com.wm.security.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.Test;

/** wmChainVerifier on certificates made with keytool. */
public class wmChainVerifierTest {

	/**
	 * Adds the keystore, type and store password before the command's own arguments, merges stderr
	 * into stdout and drains it so the process cannot stall on a full pipe, then requires exit
	 * code 0.
	 */
	static void keytool(String ks, String... args) throws Exception {
		String[] cmd = new String[args.length + 7];
		String[] head = { System.getProperty("java.home") + "/bin/keytool", "-keystore", ks, "-storetype", "PKCS12", "-storepass", "changeit" };
		System.arraycopy(head, 0, cmd, 0, 7);
		System.arraycopy(args, 0, cmd, 7, args.length);
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		p.getInputStream().readAllBytes();
		assertEquals(0, p.waitFor());
	}

	@Test
	public void checksTheIssuerOfAReorderedChain() throws Exception {
		File dir = Files.createTempDirectory("chain").toFile();
		String ks = new File(dir, "ks.p12").getPath(), csr = new File(dir, "leaf.csr").getPath(), cer = new File(dir, "leaf.cer").getPath();
		// A start of -3d and a validity of 1 day put the CA's end date two days in the past; bc:c
		// marks it as a certificate authority.
		keytool(ks, "-genkeypair", "-alias", "ca", "-keyalg", "EC", "-dname", "CN=ca", "-ext", "bc:c", "-startdate", "-3d", "-validity", "1");
		keytool(ks, "-genkeypair", "-alias", "leaf", "-keyalg", "EC", "-dname", "CN=leaf");
		keytool(ks, "-certreq", "-alias", "leaf", "-file", csr);
		// Issues the leaf certificate signed by the CA key, while the leaf entry in the keystore
		// keeps its self-signed certificate.
		keytool(ks, "-gencert", "-alias", "ca", "-infile", csr, "-outfile", cer);
		KeyStore store = KeyStore.getInstance("PKCS12");
		X509Certificate leaf;
		try (InputStream in = new FileInputStream(ks); InputStream c = new FileInputStream(cer)) {
			store.load(in, "changeit".toCharArray());
			leaf = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(c);
		}
		// the leaf's own self-signed certificate stands between it and its (expired) issuer
		X509Certificate[] chain = { leaf, (X509Certificate) store.getCertificate("leaf"), (X509Certificate) store.getCertificate("ca") };
		try {
			// Only CertificateExpiredException counts as success; any other exception leaves the
			// method and fails the test.
			new wmChainVerifier().verifyChain(chain, false);
			fail("expired issuer accepted");
		} catch (CertificateExpiredException e) {
			// the rebuilt chain is checked from its start
		}
	}
}
