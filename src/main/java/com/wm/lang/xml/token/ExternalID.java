package com.wm.lang.xml.token;

/**
 * The PUBLIC and SYSTEM identifiers of a document type, entity or notation.
 */
public class ExternalID {
	public String publicID;
	public String systemID;

	/**
	 * Either id may be null: SYSTEM gives no public id, and PUBLIC may lack a system id.
	 */
	public ExternalID(String publicID, String systemID) {
		this.publicID = publicID;
		this.systemID = systemID;
	}
}
