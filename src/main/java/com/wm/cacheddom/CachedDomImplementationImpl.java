/*
 * Reports support for the Core and XML features at levels 1.0 and 2.0. Creation of documents and
 * document types passes through to the plain implementation held in one field.
 */
package com.wm.cacheddom;

import com.wm.dom.DOMImplementationImpl;

import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;

/**
 * <p>
 * Overview</br>
 * DOMImplementation of cached documents. Cached documents are only made by parsing, so new
 * documents and document types are plain, writable com.wm.dom ones.
 * </p>
 */
public class CachedDomImplementationImpl implements DOMImplementation {

	private final DOMImplementationImpl plain = new DOMImplementationImpl();

	public boolean hasFeature(String feature, String version) {
		if (feature == null)
			return false;
		// A leading "+" is dropped, so "+XML" with version "2.0" counts as supported.
		if (feature.startsWith("+"))
			feature = feature.substring(1);
		boolean known = feature.equalsIgnoreCase("Core") || feature.equalsIgnoreCase("XML");
		// Feature names match case-insensitively. A null or empty version means any version, while
		// "3.0" gives false.
		return known && (version == null || version.length() == 0 || version.equals("1.0") || version.equals("2.0"));
	}

	public DocumentType createDocumentType(String qualifiedName, String publicId, String systemId)
			throws DOMException {
		return plain.createDocumentType(qualifiedName, publicId, systemId);
	}

	public Document createDocument(String namespaceURI, String qualifiedName, DocumentType doctype)
			throws DOMException {
		return plain.createDocument(namespaceURI, qualifiedName, doctype);
	}

	public Object getFeature(String feature, String version) {
		// No feature object is returned, even for features hasFeature reports as supported.
		return null;
	}
}
