package com.wm.dom;

import com.wm.lang.xml.Document;

import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;

public class DOMImplementationImpl implements DOMImplementation {

	/**
	 * hasFeature compares these names and versions case-insensitively.
	 */
	public static String CORE = "core";
	public static String XML = "xml";
	
	// DOM Level 2 WD - Experimental.
	public static String LEVEL2 = "2.0";
	
	// DOM Level 1
	public static String LEVEL1 = "1.0";

	/**
	 * Test if the DOM implementation implements a specific feature.
	 * @param feature The feature to test.
	 * @param version This is the version number of the feature to test.
	 * In Level 2, version 1, this is the string "2.0". If the version is not
     * specified, supporting any version of the feature will cause the
     * method to return true.
	 * 
	 * @return true if the feature is implemented in the specified version,
	 * false otherwise.
	 */
	public boolean hasFeature(String feature, String version) {
		// This implementation returns true if the requested feature is Core or XML
		// and the specified version is:
		// + null
		// + empty
		// + 2.0 (DOM Level 2 WD - Experimental)
		// + 1.0 (DOM Level 1)

		return (((CORE.equalsIgnoreCase(feature)) ||
				 (XML.equalsIgnoreCase(feature)))&&
				((version == null) ||
				 (version.length() == 0)||
				 (LEVEL2.equalsIgnoreCase(version)) ||
				 (LEVEL1.equalsIgnoreCase(version))));
	}

	/**
	 * Create an empty DocumentType node with the given qualifiedName and
	 * publicId and systemId.
	 * @param qualifiedName The qualified name of the document type to be
     * created.
	 * @param publicId The external subset public identifier.
	 * @param systemId The external subset system identifier.
	 * 
	 * @return DocumentType A new DocumentType node with null as it's
	 * ownerDocument, with name set to qualifiedName.
	 * 
	 * @see DOMException
	 */
	public DocumentType createDocumentType(String qualifiedName, String publicId, String systemId)
		throws DOMException
	{
		// The name is checked before anything is created, so an invalid name throws with no side
		// effects.
		Document.checkValidName(qualifiedName);
		// The owner document stays null until the doctype is passed to createDocument.
		return new DocumentTypeImpl(qualifiedName, publicId, systemId, null);

	}

	/**
	 * Create a DOM Document object of the specified type with its document element.
	 * @param namespaceURI The namespace URI of the document element to
	 * create.
	 * @param qualifiedName The qualified name of the document element
	 * to be created.
	 * @param doctype The type of document to be created or null.
	 * When doctype is not null, its Node.ownerDocument attribute is
	 * set to the document being created.
	 * 
	 * @return Document A new Document object with its element set to the
	 * document element.
	 * 
	 * @exception DOMException WRONG_DOCUMENT_ERR:Raised if doctype has
	 * already been used with a different document.
	 */
	public org.w3c.dom.Document createDocument(String namespaceURI, String qualifiedName,
				DocumentType docType)
			throws DOMException
	{
		Document document = new Document();
		Element e = null;
		
		if(docType != null) {
			// A doctype already attached to a document cannot be reused, and trying raises
			// WRONG_DOCUMENT_ERR.
			if(docType.getOwnerDocument() != null) {
				throw new DOMExceptionImpl(DOMException.WRONG_DOCUMENT_ERR, "");
			} else {
				// Only this package's doctype class gets its owner set here. Other implementations
				// are appended as they are.
				if(docType instanceof DocumentTypeImpl) {
					((DocumentTypeImpl) docType).setOwnerDocument(document);
				}
				
				document.appendChild(docType);
			}
		}
		
		// The element is created after the doctype is appended, so the doctype comes first among
		// the document's children.
		e = document.createElementNS(namespaceURI, qualifiedName);
		document.appendChild(e);		
		return document;
	}

	/**
	 * Returns a specialized object implementing the APIs of the given
	 * feature and version.
	 * 
	 * @param feature The name of the feature requested (case-insensitive).
	 * @param version This is the version number of the feature to test.
	 * 
	 * @return Object Always null.
	 */
	public Object getFeature(String feature, String version) {
        // The DOMImplementation doesn't support any custom features. 
		return null;
	}


}
