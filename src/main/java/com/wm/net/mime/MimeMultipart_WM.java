package com.wm.net.mime;

import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.ParameterList;

/**
 * A javax.mail multipart that DataContentHandler_WM makes for multipart content, so MimeData can
 * tell its own parts from others; it can also be built with the content-type parameters of the
 * original message.
 */
public class MimeMultipart_WM extends MimeMultipart {

	public MimeMultipart_WM() {
		super();
	}

	public MimeMultipart_WM(String subtype) {
		super(subtype);
	}

	/** A multipart of the subtype whose content type carries the parameters (a new boundary if none). */
	public MimeMultipart_WM(String subtype, ParameterList params) {
		super(subtype);
		if (params != null) {
			try {
				// contentType already holds the new boundary that MimeMultipart(subtype) made.
				ContentType ct = new ContentType(contentType);
				String boundary = ct.getParameter("boundary");
				// Parsed from its string form, so the caller's list is not changed.
				ParameterList pl = new ParameterList(params.toString());
				// A boundary in params wins, so parts keep the original message's boundary.
				if (pl.get("boundary") == null)
					pl.set("boundary", boundary);
				ct.setParameterList(pl);
				contentType = ct.toString();
			} catch (Exception e) {
				// keep the plain content type
			}
		}
	}

	public MimeMultipart_WM(DataSource ds) throws MessagingException {
		super(ds);
	}
}
