package com.wm.util.coder;

import com.wm.data.IData;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Name;
import com.wm.util.coder.resources.CoderExceptionBundle;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This wrapper class determines the type of XML document
 * and returns the decoded data.
 */
public class XMLCoderWrapper
{
	static final int TYPE_UNKNOWN = 0;
	static final int TYPE_XMLCODER = 1;
	static final int TYPE_IDATAXMLCODER = 2;

	static Name idataRootTag = Name.create("IDataXMLCoder");
	static Name valuesRootTag = Name.create("Values");
	/**
	 * Read once, at class load. Used for any document whose header does not declare UTF-8.
	 */
	static String fileEncoding = System.getProperty("file.encoding");

	int type = TYPE_UNKNOWN;
	XMLCoder xmlCoder;
	IDataXMLCoder idataCoder;
	Document doc = null;

	/**
	 * Create an XMLCoderWrapper instance.
	 */
	public XMLCoderWrapper() 
	{
		type = TYPE_UNKNOWN;
	}

	/**
	 * Get the decoded file type.
	 * @return type of file.
	 */
	public int getFileType() {
		return type;
	}

	private void setFileType() throws WMDocumentException
	{
		if (doc == null)
		{
			type = TYPE_UNKNOWN;
		}
		else
		{
			Node root = doc.getFirstChildWm();

			// The first top-level child named IDataXMLCoder or Values decides the type. Any others
			// after it are ignored.
			for ( ; root != null; root = doc.getNextSiblingOfChild(root)) 
			{
				Name localName = root.getLocalNameWm();

				// Names are compared with ==, so this matches only when the node returns the same
				// instance that Name.create produced.
				if (idataRootTag == localName)
				{
					type = TYPE_IDATAXMLCODER;
					return;
				}
				else if (valuesRootTag == localName)
				{
					type = TYPE_XMLCODER;
					return;
				}
			}
			
			type = TYPE_UNKNOWN;
		}
	}
	
	/**
	 * Decode the XML file based on the type.
	 * Use the XMLCoder to decode a file with root &lt;Values&gt;.<br>
	 * Use the IDataXMLCoder to decode an XML file with root &lt;IDataXMLCoder&gt;.
	 * @param is InputStream of XML document.
	 * @exception IOException
	 * @exception InvalidDatatypeException
	 */
	public IData decode(InputStream is) 
		throws IOException, InvalidDatatypeException 
	{
		// Only the first 64 bytes are checked for an encoding declaration. This size must match
		// the buffer and mark limit below, or reset() can fail.
		byte bhdr[] = new byte[64];
		try
		{
			// Wrap the stream in a BufferedInputStream so the header can be
			// read and the stream reset before creating the Document.
			is = new BufferedInputStream(is, 64);
			is.mark(64);
			// One read may return fewer than 64 bytes. Only the bytes it returns are searched.
			int i = is.read(bhdr);
			is.reset();
			// ISO-8859-1 maps each byte to one char, so the ASCII declaration can be found
			// whatever the real encoding is.
			String hdr = new String(bhdr, 0, i, "8859_1");
			String encoding;
			
			// This is an exact match. Single quotes or lower-case "utf-8" fall back to
			// fileEncoding.
			if (hdr.indexOf("encoding=\"UTF-8\"") != -1)
				encoding = "UTF8";
			else
				encoding = fileEncoding;
			
			// create a Document instance of the stream to be used to evaluate 
			// the root tag of the XML document and decoding. 
			doc = new Document(is, "XMLCoderFile", encoding, false, true);

			setFileType();

			if (type == TYPE_XMLCODER) 
			{
				// The root tag is <Values> so use the XMLCoder to decode
				// the XML document.
				xmlCoder = new XMLCoder(true);
				return xmlCoder.decode(doc);
			} 
			else if (type == TYPE_IDATAXMLCODER) 
			{
				// The root tag is <IDataXMLCoder> so use the 
				// IDataXMLCoder to decode the XML document.
				idataCoder = new IDataXMLCoder();
				return idataCoder.decode(doc);
			} 
			else 
			{
				// neither type, throw an exception.
				throw new InvalidDatatypeException(CoderExceptionBundle.class, CoderExceptionBundle.XMLCODERWRAPPER_FILE, "");
			}				 
		}
		catch (WMDocumentException we)
		{
			// Document parse errors reach the caller as InvalidDatatypeException, carrying only
			// the message text.
			throw new InvalidDatatypeException(we.toString());
		}
	}
}
