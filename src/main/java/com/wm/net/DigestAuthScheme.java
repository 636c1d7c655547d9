/*
 * Computes the Authorization value for HTTP Digest authentication from a parsed challenge and the
 * request's user, password, URL, method and body. The constructor and setters hold the request
 * data. getAuthHeader parses a new challenge with parse, picks a qop with chooseQop, then hashes
 * through digest and md and formats the reply. The stored challenge, nonce count and client nonce
 * persist between calls: a later call with null reuses the challenge and advances the count, while
 * a challenge with a different nonce restarts it. The URL, method and body must be set before
 * getAuthHeader for them to count in the reply.
 */
package com.wm.net;

import com.wm.net.resources.NetExceptionBundle;
import com.wm.net.socket.HTTPEntity;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP Digest access authentication (RFC 2617): answers a "Digest" challenge with the
 * Authorization value for a request, with qop auth or auth-int and the MD5 or MD5-sess algorithm.
 * The last challenge is kept, so later requests can answer it again with the next nonce count.
 */
public class DigestAuthScheme {

	/**
	 * One generator shared by all instances; it is used only for the 8-byte client nonces.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	private String user;
	private String password;
	private URL url;
	private String httpMethod;
	private String contentType;
	private HTTPEntity entity;

	/**
	 * The parameters of the last challenge, keyed by lower-cased name; null until the first
	 * challenge arrives.
	 */
	private Map<String, String> challenge;
	/**
	 * Counts the requests answered under the current nonce.
	 */
	private int nonceCount;
	private String cnonce;

	public DigestAuthScheme(String user, String password, URL url, String httpMethod, String contentType, HTTPEntity entity) {
		this.user = user;
		this.password = password;
		this.url = url;
		this.httpMethod = httpMethod;
		this.contentType = contentType;
		this.entity = entity;
	}

	public void setUrl(URL url) {
		this.url = url;
	}

	public void setHttpMethod(String httpMethod) {
		this.httpMethod = httpMethod;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setEntity(HTTPEntity entity) {
		this.entity = entity;
	}

	/**
	 * The Authorization value answering the challenge (a WWW-Authenticate value); with null, the
	 * last challenge is answered again. Null when there is no challenge to answer.
	 */
	public String getAuthHeader(String wwwAuthenticate) throws NetException {
		if (wwwAuthenticate != null) {
			Map<String, String> c = parse(wwwAuthenticate);
			// A new nonce restarts the count, so the next reply carries nc 00000001 and a fresh
			// cnonce; a repeated nonce keeps counting.
			if (challenge == null || !String.valueOf(c.get("nonce")).equals(challenge.get("nonce")))
				nonceCount = 0;
			challenge = c;
		}
		if (challenge == null)
			return null;

		String realm = value("realm");
		String nonce = value("nonce");
		String algorithm = challenge.get("algorithm");
		String qop = chooseQop(challenge.get("qop"));
		// URL.getFile keeps the query, so a path /a with query b=1 gives the uri /a?b=1; an empty
		// path becomes /.
		String uri = url == null ? "/" : url.getFile();
		if (uri == null || uri.length() == 0)
			uri = "/";

		nonceCount++;
		// The count is written as eight lower-case hex digits, so the 26th request gives 0000001a.
		String nc = String.format("%08x", nonceCount);
		// A fresh client nonce of 16 hex characters is made for the first request under each nonce
		// and reused after that.
		if (cnonce == null || nonceCount == 1)
			cnonce = hex(randomBytes());

		String ha1 = digest(user + ":" + realm + ":" + password, algorithm);
		// For MD5-sess, the first hash is hashed again with the server and client nonces, so it
		// changes whenever either nonce does.
		if (algorithm != null && algorithm.equalsIgnoreCase("MD5-sess"))
			ha1 = digest(ha1 + ":" + nonce + ":" + cnonce, algorithm);
		String a2 = httpMethod + ":" + uri;
		if ("auth-int".equals(qop)) {
			// With auth-int, the hash of the body joins A2; a missing entity or body counts as
			// zero bytes.
			byte[] body = entity == null || entity.getBody() == null ? new byte[0] : entity.getBody();
			a2 = a2 + ":" + hex(md(algorithm).digest(body));
		}
		String ha2 = digest(a2, algorithm);
		// Without qop, the older form hash(HA1:nonce:HA2) is used, and nc, cnonce and qop are left
		// out of the header.
		String response = qop == null ? digest(ha1 + ":" + nonce + ":" + ha2, algorithm)
				: digest(ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":" + qop + ":" + ha2, algorithm);

		StringBuilder sb = new StringBuilder("Digest ");
		sb.append("username=\"").append(user).append("\", realm=\"").append(realm)
		  .append("\", nonce=\"").append(nonce).append("\", uri=\"").append(uri)
		  .append("\", response=\"").append(response).append('"');
		if (algorithm != null)
			sb.append(", algorithm=").append(algorithm);
		if (challenge.get("opaque") != null)
			sb.append(", opaque=\"").append(challenge.get("opaque")).append('"');
		if (qop != null)
			sb.append(", qop=").append(qop).append(", nc=").append(nc).append(", cnonce=\"").append(cnonce).append('"');
		return sb.toString();
	}

	/** auth if offered, else auth-int (which needs a body that can be sent again); null without qop. */
	private String chooseQop(String offered) throws NetException {
		if (offered == null)
			return null;
		boolean auth = false, authInt = false;
		for (String q : offered.split(",")) {
			q = q.trim();
			if (q.equalsIgnoreCase("auth"))
				auth = true;
			else if (q.equalsIgnoreCase("auth-int"))
				authInt = true;
		}
		// auth is chosen whenever it is offered, even alongside auth-int, so the body need not be
		// hashed.
		if (auth)
			return "auth";
		if (authInt) {
			// Throws only for an entity that is not repeatable; with no entity at all, auth-int is
			// still chosen and an empty body is hashed.
			if (entity != null && !entity.isRepeatable())
				throw new NetException(NetExceptionBundle.class, NetExceptionBundle.QOP_CANNOTBE_USED, "", "auth-int");
			return "auth-int";
		}
		// A qop list with neither known value is an error rather than a fallback to no qop.
		throw new NetException(NetExceptionBundle.class, NetExceptionBundle.QOP_NOT_SUPPORTED, "", offered);
	}

	private String value(String name) {
		String v = challenge.get(name);
		return v == null ? "" : v;
	}

	/** The name=value pairs of a challenge such as: Digest realm="r", nonce="n", qop="auth,auth-int". */
	static Map<String, String> parse(String header) {
		Map<String, String> m = new HashMap<String, String>();
		String s = header.trim();
		// Strips the scheme word in any letter case, so digest and DIGEST are removed too.
		if (s.regionMatches(true, 0, "Digest", 0, 6))
			s = s.substring(6);
		int i = 0, n = s.length();
		while (i < n) {
			// Skips commas and whitespace before each name.
			while (i < n && (s.charAt(i) == ',' || Character.isWhitespace(s.charAt(i))))
				i++;
			int eq = s.indexOf('=', i);
			// A trailing fragment without = ends parsing, and the pairs read so far are kept.
			if (eq < 0)
				break;
			String name = s.substring(i, eq).trim().toLowerCase();
			i = eq + 1;
			String val;
			// A quoted value may hold commas and backslash escapes, so qop="auth,auth-int" stays
			// one value and \" becomes a quote.
			if (i < n && s.charAt(i) == '"') {
				StringBuilder sb = new StringBuilder();
				i++;
				while (i < n && s.charAt(i) != '"') {
					if (s.charAt(i) == '\\' && i + 1 < n)
						i++;
					sb.append(s.charAt(i++));
				}
				// Steps past the closing quote; an unclosed quote takes the rest of the header as
				// the value.
				i++;
				val = sb.toString();
			} else {
				// An unquoted value, such as algorithm=MD5, runs to the next comma and is trimmed.
				int end = s.indexOf(',', i);
				if (end < 0)
					end = n;
				val = s.substring(i, end).trim();
				i = end;
			}
			// A repeated name keeps its last value.
			m.put(name, val);
		}
		return m;
	}

	private static MessageDigest md(String algorithm) throws NetException {
		// A -sess suffix is dropped because it changes how HA1 is built, not the hash itself; null
		// means MD5, and MD5-sess also becomes MD5.
		String alg = algorithm == null ? "MD5" : algorithm.toUpperCase().endsWith("-SESS")
				? algorithm.substring(0, algorithm.length() - 5) : algorithm;
		// Other names pass through as given, so an unknown one fails with
		// INVALID_MESSAGEDIGEST_ALGO.
		if (alg.equalsIgnoreCase("SHA-256") || alg.equalsIgnoreCase("MD5"))
			alg = alg.toUpperCase();
		try {
			return MessageDigest.getInstance(alg);
		} catch (NoSuchAlgorithmException e) {
			throw new NetException(NetExceptionBundle.class, NetExceptionBundle.INVALID_MESSAGEDIGEST_ALGO, "", alg);
		}
	}

	private static String digest(String s, String algorithm) throws NetException {
		try {
			// Strings are hashed as their ISO-8859-1 bytes.
			return hex(md(algorithm).digest(s.getBytes("ISO-8859-1")));
		} catch (UnsupportedEncodingException e) {
			throw new NetException(NetExceptionBundle.class, NetExceptionBundle.UNSUPPORTED_ENCODING, "", "ISO-8859-1");
		}
	}

	private static byte[] randomBytes() {
		byte[] b = new byte[8];
		RANDOM.nextBytes(b);
		return b;
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++)
			sb.append(String.format("%02x", b[i] & 0xff));
		return sb.toString();
	}
}
