/*
 * Wraps one SOAP/JMS binding property, a name and an optional text value, and turns it into a
 * wsdl4j UnknownExtensibilityElement. Each call builds a new DOM document whose root is the
 * property element in the binding transport namespace.
 */
package com.wm.lang.websvc;

import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A SOAP/JMS binding property of a WSDL binding, such as
 * &lt;soapjms:priority&gt;7&lt;/soapjms:priority&gt;. WSBinder reads these back from the DOM element
 * of an UnknownExtensibilityElement.
 */
public class WSJMSElement
{
	private final String name;
	private final String value;

	public WSJMSElement(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	/** The property as a wsdl4j extensibility element. */
	public ExtensibilityElement getExtensibilityElement()
	{
		Document doc;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			doc = factory.newDocumentBuilder().newDocument();
		}
		catch (ParserConfigurationException e)
		{
			// A failed parser setup is rethrown unchecked, so callers of getExtensibilityElement
			// need not declare ParserConfigurationException.
			throw new IllegalStateException(e);
		}
		Element element = doc.createElementNS(JMSConstants.BINDING_TRANSPORT, JMSConstants.SOAPJMS_PREFIX + ":" + name);
		// The prefix is declared on the element itself, so the element names its namespace when
		// serialized alone; DOM requires the xmlns namespace URI for such attributes.
		element.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:" + JMSConstants.SOAPJMS_PREFIX, JMSConstants.BINDING_TRANSPORT);
		// A null value gives an empty element; for example, name "priority" with a null value
		// gives <soapjms:priority/>.
		if (value != null)
		{
			element.appendChild(doc.createTextNode(value));
		}
		doc.appendChild(element);
		UnknownExtensibilityElement ext = new UnknownExtensibilityElement();
		// The element type carries only the local name, while the DOM element's qualified name
		// also carries the prefix.
		ext.setElementType(new QName(JMSConstants.BINDING_TRANSPORT, name));
		ext.setElement(element);
		return ext;
	}
}
