package com.wm.net.socket;

/**
 * The body of an HTTP request, kept so that digest authentication (qop auth-int) can hash it, and
 * whether it can be sent again.
 */
public class HTTPEntity {
	/**
	 * Held as given, not copied, so changes to the caller's array change the body that is hashed.
	 */
	private byte[] body;
	private boolean repeatable;

	public HTTPEntity(byte[] body, boolean repeatable) {
		this.body = body;
		this.repeatable = repeatable;
	}

	public byte[] getBody() {
		return body;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}

	public boolean isRepeatable() {
		return repeatable;
	}

	public void setRepetable(boolean repeatable) {
		this.repeatable = repeatable;
	}
}
