/*
 * Pairs a notation name with its optional external identifiers. The ID getters return null when
 * the declaration had no ExternalID.
 */
package com.wm.lang.xml.token;

import com.wm.util.Name;

/**
 * A NOTATION declaration of a DTD.
 */
public class Notation {
	Name name;
	ExternalID externalID;

	public Notation(Name name, ExternalID externalID) {
		this.name = name;
		this.externalID = externalID;
	}

	public Name getName() {
		return name;
	}

	public String getPublicID() {
		return externalID == null ? null : externalID.publicID;
	}

	public String getSystemID() {
		return externalID == null ? null : externalID.systemID;
	}
}
