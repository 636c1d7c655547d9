/*
 * Looks up a keystore or truststore alias among the wrappers ISKeyStoresHelper lists, matching the
 * configured name without regard to case. It then reads from that alias a private key entry, the
 * trusted certificates, or settings such as the store type and provider name. Key passwords come
 * from the password manager, under the handle that the keystore settings give for the key alias.
 * Each failure is raised as a ServerException with an ISKeyStoreBundle key.
 */
package com.wm.security.keystore;

import com.webmethods.sc.WmSecureString;
import com.webmethods.sc.security.keystoreaccessor.api.config.KeyStoreConfig;
import com.webmethods.sc.security.keystoreaccessor.api.config.TrustStoreConfig;
import com.webmethods.sc.security.passman.PasswordManager;
import com.wm.security.OutboundPasswordStore;
import com.wm.security.keystore.resources.ISKeyStoreBundle;
import com.wm.util.ServerException;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

/**
 * Reads keys and certificates out of the keystore and truststore aliases that ISKeyStoresHelper
 * has loaded. Passwords come from the outbound password store under the handles of the alias
 * settings.
 */
public final class ISKeyStoreAccessorUtil {

	private ISKeyStoreAccessorUtil() {
	}

	/** The password manager that keeps the store and key passwords. */
	public static PasswordManager getKeystorePasswordManager() {
		return OutboundPasswordStore.getSCPasswordManager();
	}

	/**
	 * Returns the first wrapper whose settings name equals the alias, ignoring case. Wrappers
	 * without settings are skipped, so every wrapper returned has a non-null config. A null alias
	 * finds nothing.
	 */
	private static ISKeyStoreWrapper find(Collection<ISKeyStoreWrapper> stores, String alias) {
		if (alias == null)
			return null;
		for (ISKeyStoreWrapper w : stores)
			if (w.getConfig() != null && alias.equalsIgnoreCase(w.getConfig().getName()))
				return w;
		return null;
	}

	/**
	 * A wrapper whose store failed to load is turned down here with its saved error message, so
	 * callers can use getKeyStore() without a null check.
	 */
	private static ISKeyStoreWrapper keyStore(String alias) throws ServerException {
		ISKeyStoreWrapper w = find(ISKeyStoresHelper.getInstance().listKeyStores(), alias);
		if (w == null)
			throw new ServerException(ISKeyStoreBundle.class, ISKeyStoreBundle.KEY_STORE_NOT_FOUND, "", alias);
		if (w.getKeyStore() == null)
			throw new ServerException(ISKeyStoreBundle.class, ISKeyStoreBundle.KEY_STORE_NOT_FOUND_1, "",
					new Object[] { alias, w.getErrorMessage() });
		return w;
	}

	/**
	 * For truststores only the alias has to exist. The callers that read certificates check for a
	 * loaded store themselves, so the type and provider name can be read from an alias that did
	 * not load.
	 */
	private static ISKeyStoreWrapper store(String alias, boolean isKeyStore) throws ServerException {
		if (isKeyStore)
			return keyStore(alias);
		ISKeyStoreWrapper w = find(ISKeyStoresHelper.getInstance().listTrustStores(), alias);
		if (w == null)
			throw new ServerException(ISKeyStoreBundle.class, ISKeyStoreBundle.TRUST_STORE_NOT_FOUND, "", alias);
		return w;
	}

	/** The private key and chain of the key alias in the keystore alias. */
	public static KeyStore.PrivateKeyEntry getPrivateKeyEntry(String keyStoreAlias, String keyAlias) throws ServerException {
		ISKeyStoreWrapper w = keyStore(keyStoreAlias);
		TrustStoreConfig config = w.getConfig();
		// Only keystore settings map key aliases to password handles. Other settings, an unmapped
		// key alias or a missing password manager leave the password null, and getKey is then
		// called with null.
		String handle = config instanceof KeyStoreConfig ? ((KeyStoreConfig) config).lookupAliasHandle(keyAlias) : null;
		char[] pw = null;
		try {
			PasswordManager pm = getKeystorePasswordManager();
			WmSecureString s = handle == null || pm == null ? null : pm.retrievePassword(handle);
			pw = s == null ? null : s.getChars();
		} catch (Exception e) {
			// Any lookup failure is reported without its cause, naming only the store alias and
			// the key alias.
			throw new ServerException(ISKeyStoreBundle.class, ISKeyStoreBundle.KEY_STORE_PWD_LOOKUP_ERROR, "",
					new Object[] { keyStoreAlias, keyAlias });
		}
		try {
			KeyStore ks = w.getKeyStore();
			// Checked before getKey, so a missing alias or a certificate-only entry gives
			// INVALID_KEY_ALIAS instead of a null key.
			if (!ks.isKeyEntry(keyAlias))
				throw new ServerException(ISKeyStoreBundle.class, ISKeyStoreBundle.INVALID_KEY_ALIAS, "", keyAlias);
			PrivateKey key = (PrivateKey) ks.getKey(keyAlias, pw);
			return new KeyStore.PrivateKeyEntry(key, ks.getCertificateChain(keyAlias));
		} catch (ServerException e) {
			throw e;
		} catch (Exception e) {
			throw new ServerException(ISKeyStoreBundle.class, ISKeyStoreBundle.PRIVATE_KEY_RETRIEVAL_ERROR, "", e, new Object[] { keyAlias, keyStoreAlias });
		}
	}

	/** The certificates of the truststore alias (null when it has none). */
	public static X509Certificate[] getTrustedCertifcates(String trustStoreAlias) throws ServerException {
		ISKeyStoreWrapper w = store(trustStoreAlias, false);
		KeyStore ks = w.getKeyStore();
		if (ks == null)
			throw new ServerException(ISKeyStoreBundle.class, ISKeyStoreBundle.TRUST_STORE_NOT_FOUND_1, "",
					new Object[] { trustStoreAlias, w.getErrorMessage() });
		try {
			List<X509Certificate> certs = new ArrayList<X509Certificate>();
			for (Enumeration<String> e = ks.aliases(); e.hasMoreElements();) {
				Certificate c = ks.getCertificate(e.nextElement());
				// Entries that are not X.509 are skipped. For a key entry, getCertificate gives
				// the first certificate of its chain.
				if (c instanceof X509Certificate)
					certs.add((X509Certificate) c);
			}
			// A store with no X.509 certificates gives null rather than an empty array, so callers
			// must check for null.
			return certs.isEmpty() ? null : certs.toArray(new X509Certificate[certs.size()]);
		} catch (Exception e) {
			throw new ServerException(ISKeyStoreBundle.class, ISKeyStoreBundle.CERTS_RETRIEVAL_ERROR, "", e, new Object[] { trustStoreAlias });
		}
	}

	/** The certificate as an IAIK certificate. */
	public static iaik.x509.X509Certificate getIaikCertificate(X509Certificate cert) throws ServerException {
		// Null passes through as null, and an IAIK certificate is returned unchanged. Any other
		// certificate is parsed again from its DER encoding.
		if (cert == null || cert instanceof iaik.x509.X509Certificate)
			return (iaik.x509.X509Certificate) cert;
		try {
			return new iaik.x509.X509Certificate(cert.getEncoded());
		} catch (CertificateException e) {
			throw new ServerException(ISKeyStoreBundle.class, ISKeyStoreBundle.USUPPORTED_CERTIFICATE_TYPE, "", e, new Object[] { cert.getType() });
		}
	}

	/** The chain as IAIK certificates. */
	public static iaik.x509.X509Certificate[] getIaikCertificates(Certificate[] chain) throws ServerException {
		if (chain == null)
			return null;
		iaik.x509.X509Certificate[] out = new iaik.x509.X509Certificate[chain.length];
		for (int i = 0; i < chain.length; i++) {
			// One non-X.509 entry fails the whole chain. Converted entries keep their order.
			if (!(chain[i] instanceof X509Certificate))
				throw new ServerException(ISKeyStoreBundle.class, ISKeyStoreBundle.USUPPORTED_CERTIFICATE_TYPE, "", chain[i].getType());
			out[i] = getIaikCertificate((X509Certificate) chain[i]);
		}
		return out;
	}

	/**
	 * The keystore has to be loaded, since keyStore throws otherwise.
	 */
	public static boolean isHsm(String keyStoreAlias) throws ServerException {
		return keyStore(keyStoreAlias).isHsm();
	}

	public static String getKeyStoreType(String alias, boolean isKeyStore) throws ServerException {
		// The config is never null here, because find skips wrappers that have none.
		return store(alias, isKeyStore).getConfig().getKeyStoreType();
	}

	public static String getProviderName(String alias, boolean isKeyStore) throws ServerException {
		return store(alias, isKeyStore).getConfig().getKeyStoreProviderName();
	}
}
