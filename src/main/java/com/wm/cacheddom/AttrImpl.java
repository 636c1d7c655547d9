package com.wm.cacheddom;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.TypeInfo;

/**
 * <p>
 * Overview</br>
 * Read-only attribute of a cached element.
 * </p>
 */
public class AttrImpl extends CachedNodeImpl implements Attr {

	AttrImpl() {
	}

	@Override
	public short getNodeType() {
		return ATTRIBUTE_NODE;
	}

	public String getName() {
		return qname();
	}

	@Override
	public String getNamespaceURI() {
		return uri();
	}

	@Override
	public String getPrefix() {
		return qnamePrefix();
	}

	@Override
	public String getLocalName() {
		return qnameLocal();
	}

	public String getValue() {
		return readText();
	}

	@Override
	public String getNodeValue() {
		return getValue();
	}

	public boolean getSpecified() {
		// Always true: no cached attribute is reported as a default.
		return true;
	}

	public void setValue(String value) throws DOMException {
		// Cached nodes are read-only, so every change fails this way.
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, READ_ONLY_IMPL);
	}

	public Element getOwnerElement() {
		// R_PARENT holds the owning element, although getParentNode returns null.
		return (Element) node(prop(R_PARENT));
	}

	/**
	 * Attributes have no parent in the DOM; getOwnerElement gives their element.
	 */
	@Override
	public Node getParentNode() {
		return null;
	}

	@Override
	public Node getNextSibling() {
		return null;
	}

	@Override
	public Node getPreviousSibling() {
		return null;
	}

	/**
	 * Returns the next attribute of the same element, or null.
	 */
	public AttrImpl getNext() {
		int next = prop(R_NEXT);
		// 0 marks the end of the element's attribute list.
		return next == 0 ? null : (AttrImpl) node(next);
	}

	public TypeInfo getSchemaTypeInfo() {
		return null;
	}

	public boolean isId() {
		// Decided by local name alone, whatever the namespace.
		return docOwner.isIdAttribute(getLocalName());
	}
}
