package com.wm.soap.encoding;

import com.wm.lang.xml.Document;
import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;
import com.wm.util.xform.StringDT;

/**
 * This coder does not implement the Document marshalling directly, rather, it allows the Document node to be treated as a string.
 *
 */
public class DocumentCoder extends BaseTypeCoder implements ISimpleTypeCoder {

	/**
	 * Determines whether this coder codes for a simple data type.
	 * 
	 * @return true
	 */
	public boolean isSimpleTypeCoder() {
		return true;
	}
    
	/**
	 * Determines whether this coder codes for a complex data type. (List,
	 * Hashtable, IData, etc.)
	 * 
	 * @return false
	 */
    public boolean isComplexTypeCoder() {
    	return false;
    }
    
	/**
	 * Converts the specified Java object into a SOAP compatible encoded string
	 * representation of the data.
	 * 
	 * This method is called as part of the encoding process.
	 * 
	 * @param data
	 *            The Java object to be converted into a string.
	 */
	public String encode(Object data) {
		StringBuffer sb = new StringBuffer();
		// Anything other than a Document encodes as an empty string.
		if (data instanceof Document) {
			Document doc = (Document) data;
			try {
				doc.appendGeneratedMarkup(sb);
			} catch (Exception e) {
				// A markup failure is written as the text "Error" and does not throw.
				sb.append("Error");
			}
		}
		// The markup is HTML-escaped, so the document is carried as text and not as child
		// elements.
		return StringDT.HTMLEncode(sb.toString());
	}

	/**
	 * Converts the specified SOAP encoded string representation of a datum into
	 * its Java object counterpart.
	 * 
	 * This method is called as part of the decoding process.
	 * 
	 * @param data
	 *            The SOAP encoded string representation of a datum to be
	 *            converted into an object.
	 */
	public Object decode(String data) {
		try {
			// Input that will not parse gives null and not an exception.
			return new Document(data, null, "UTF8", false, true);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Gets the Java class of Java object that this coder encodes from and
	 * decodes to.
	 * 
	 * @return The java class.
	 */
	public Class getJavaClass() {
		// Reports String even though decode returns a Document, in line with treating the node as
		// text.
		return String.class;
	}
}
