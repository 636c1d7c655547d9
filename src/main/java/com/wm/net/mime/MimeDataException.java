package com.wm.net.mime;

import com.wm.data.IData;
import com.wm.util.LocalizedIOException;

import java.io.InputStream;

/**
 * MIME data that could not be built or parsed. When the input was S/MIME (signed or encrypted),
 * the exception carries its headers, decoded content and kind; it always carries a stream over
 * the original input so that the caller can process the raw message.
 */
public class MimeDataException extends LocalizedIOException {

	/**
	 * signed and encrypted tell which kind of S/MIME the input was; smime says it was S/MIME at
	 * all.
	 */
	private boolean smime;
	private boolean signed;
	private boolean encrypted;
	private String contentType;
	private IData headers;
	private InputStream content;
	/**
	 * The stream over the original input, as opposed to content, which holds the decoded content.
	 */
	private InputStream inputStream;

	public MimeDataException() {
	}

	public MimeDataException(String message) {
		super(message);
	}

	public MimeDataException(Class bundleClass, String bundleKey, String sourceID) {
		super(bundleClass, bundleKey, sourceID);
	}

	public MimeDataException(Class bundleClass, String bundleKey, String sourceID, String substitution) {
		super(bundleClass, bundleKey, sourceID, substitution);
	}

	/**
	 * One-way: there is no setter that clears it on this exception.
	 */
	public void setSMime() {
		smime = true;
	}

	public boolean isSMime() {
		return smime;
	}

	public void setSigned(boolean signed) {
		this.signed = signed;
	}

	public boolean isSigned() {
		return signed;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public void setContentype(String contentType) {
		this.contentType = contentType;
	}

	public void setHeaders(IData headers) {
		this.headers = headers;
	}

	public IData getHeaders() {
		return headers;
	}

	public void setContent(InputStream content) {
		this.content = content;
	}

	public InputStream getContent() {
		return content;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public InputStream getInputStream() {
		return inputStream;
	}
}
