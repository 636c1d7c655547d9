package com.wm.soap.coder;

import com.wm.util.QName;

/**
 * The schema type known for a value, which takes priority over the type found from its class.
 */
public class TypeInformation
{
	/**
	 * Set only in the constructor and there is no setter, so the type never changes.
	 */
	private QName _schemaType;

	public TypeInformation(QName schemaType)
	{
		_schemaType = schemaType;
	}

	public QName getSchemaType()
	{
		return _schemaType;
	}
}
