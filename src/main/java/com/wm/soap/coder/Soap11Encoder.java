/*
 * Writes one value as an XML element in the SOAP 1.1 encoding, recursing into array items and into
 * the children of complex values. Type coders and schema types come from the registry for the SOAP
 * 1.1 encoding namespace. A fixed table gives the prefixes of the schema, SOAP encoding and
 * WEBM_SOAP_NS namespaces. _depth tracks nesting, so only the outermost element declares those
 * namespaces along with xsi.
 */
package com.wm.soap.coder;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.Name;
import com.wm.util.QName;

import java.io.IOException;
import java.io.Writer;
import java.util.Hashtable;

/**
 * Writes values in the SOAP 1.1 encoding (section 5), the counterpart of SOAP11Decoder: simple
 * values as text with an xsi:type, complex values as their broken up children, Object arrays as
 * SOAP-ENC:Array with an arrayType, null as xsi:nil. The outermost element declares the
 * namespaces used.
 */
public class Soap11Encoder extends StyleEncoder
{
	static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";
	static final String ITEM = "item";

	private EncodingRegistry _er;
	private Hashtable _prefixes;
	private int _depth;

	public Soap11Encoder(Writer writer, Context context)
	{
		super(writer);
		_er = EncodingStyles.current().getEncodingRegistry(SoapConstants.SOAP_ENCODING_11_NS);
		_prefixes = new Hashtable();
		_prefixes.put(SoapConstants.SCHEMA_10_NS, "xsd");
		_prefixes.put(SoapConstants.SOAP_ENCODING_11_NS, SoapConstants.PREFIX_FOR_SOAP_ENCODING_11.toString());
		_prefixes.put(SoapConstants.WEBM_SOAP_NS, "wm");
	}

	public void encode(String accessor, Object value) throws IOException, SoapCoderException
	{
		_writer.write('<');
		_writer.write(accessor);
		// Only the outermost call declares namespaces. Hashtable order leaves the order of the
		// xmlns attributes unspecified.
		if (_depth == 0)
		{
			_writer.write(" xmlns:xsi=\"" + XSI_NS + "\"");
			for (java.util.Enumeration e = _prefixes.keys(); e.hasMoreElements();)
			{
				Name ns = (Name)e.nextElement();
				_writer.write(" xmlns:" + _prefixes.get(ns) + "=\"" + ns + "\"");
			}
		}
		// Null becomes an empty element with xsi:nil and no type. _depth is not changed, since no
		// children follow.
		if (value == null)
		{
			_writer.write(" xsi:nil=\"true\"/>");
			return;
		}
		_depth++;
		if (value instanceof Object[])
		{
			Object[] array = (Object[])value;
			ArrayType arrayType = ArrayTypeParser.parse(array, _er, null, null);
			int[] dims = arrayType.getDimensions();
			// Only the last brackets carry a size, the item count. With one dimension and three
			// items the result is the item type followed by "[3]"; with two dimensions an extra
			// "[]" comes first, giving "[][3]".
			_writer.write(" xsi:type=\"" + prefixed(QName.create(SoapConstants.SOAP_ENCODING_11_NS, Name.create("Array")))
					+ "\" " + SoapConstants.PREFIX_FOR_SOAP_ENCODING_11 + ":arrayType=\"" + prefixed(arrayType.getItemType())
					+ "[]".repeat(dims.length - 1) + "[" + array.length + "]\">");
			for (int i = 0; i < array.length; i++)
			{
				encode(ITEM, array[i]);
			}
		}
		else
		{
			ITypeCoder coder = coderFor(value);
			if (coder == null)
			{
				throw new SoapCoderException(com.wm.soap.coder.resources.SoapCoderExceptionBundle.class,
						com.wm.soap.coder.resources.SoapCoderExceptionBundle.UNREGISTERED_JAVA_TYPE, "",
						value.getClass().toString());
			}
			// The schema type of the coder's Java class is tried first, then the value's own
			// class, so a value coded by the IData fallback coder is typed as IData. When neither
			// has a schema type, no xsi:type is written.
			QName type = _er.getSchemaType(coder.getJavaClass());
			if (type == null)
			{
				type = _er.getSchemaType(value.getClass());
			}
			if (type != null)
			{
				_writer.write(" xsi:type=\"" + prefixed(type) + "\"");
			}
			_writer.write('>');
			if (coder.isComplexTypeCoder())
			{
				IData children = ((IComplexTypeCoder)coder).breakup(value);
				IDataCursor cursor = children.getCursor();
				while (cursor.next())
				{
					encode(cursor.getKey(), cursor.getValue());
				}
				cursor.destroy();
			}
			else
			{
				_writer.write(((ISimpleTypeCoder)coder).encode(value));
			}
		}
		// Restored before the end tag. Once it is back at 0, the next top-level encode declares
		// the namespaces again.
		_depth--;
		_writer.write("</");
		_writer.write(accessor);
		_writer.write('>');
	}

	private ITypeCoder coderFor(Object value)
	{
		// Looks up the exact class. Only IData values fall back to the IData coder; other
		// subclasses of registered classes find no coder.
		ITypeCoder coder = _er.getTypeCoder(value.getClass());
		if (coder == null && value instanceof IData)
		{
			coder = _er.getTypeCoder(IData.class);
		}
		return coder;
	}

	private String prefixed(QName type)
	{
		// A namespace missing from the table gives the bare local name, with no prefix and no
		// declaration.
		Object prefix = _prefixes.get(type.getNamespaceName());
		return prefix == null ? type.getLocalName().toString() : prefix + ":" + type.getLocalName();
	}
}
