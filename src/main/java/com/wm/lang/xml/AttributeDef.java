package com.wm.lang.xml;

import com.wm.util.Name;

/**
 * One attribute definition of an ATTLIST declaration. Definitions of an element are chained
 * through next.
 */
public class AttributeDef
{
	// attribute types; compared by reference
	public static final Name TYPE_CDATA       = Name.create("CDATA");
	/**
	 * The TYPE_* names are compared with ==, so a type has to be one of these instances to be
	 * recognised.
	 */
	public static final Name TYPE_ID          = Name.create("ID");
	public static final Name TYPE_NOTATION    = Name.create("NOTATION");
	/** an enumerated type, such as (a|b|c); the list is kept in enumeration */
	public static final Name TYPE_ENUMERATION = Name.create("ENUMERATION");

	// default declarations
	public static final int DEFAULT_VALUE    = 0;
	/**
	 * DEFAULT_VALUE (0) is a plain default: a quoted value with no keyword.
	 */
	public static final int DEFAULT_REQUIRED = 1;
	public static final int DEFAULT_IMPLIED  = 2;
	public static final int DEFAULT_FIXED    = 3;

	Name         nsPrefix;
	Name         localName;
	Name         type;
	String       enumeration;
	int          defaultType;
	String       defaultValue;
	/**
	 * Links to the next definition of the same element; it is null at the end of the chain.
	 */
	AttributeDef next;

	public AttributeDef(Name nsPrefix, Name localName, Name type, String enumeration,
			int defaultType, String defaultValue)
	{
		this.nsPrefix = nsPrefix;
		this.localName = localName;
		this.type = type;
		this.enumeration = enumeration;
		this.defaultType = defaultType;
		this.defaultValue = defaultValue;
	}

	public Name getNSPrefix()
	{
		return nsPrefix;
	}

	public Name getLocalName()
	{
		return localName;
	}

	public Name getType()
	{
		return type;
	}

	/**
	 * Returns the enumerated values, such as "(a|b)", or null.
	 */
	public String getEnumeration()
	{
		return enumeration;
	}

	public int getDefaultType()
	{
		return defaultType;
	}

	public boolean isRequired()
	{
		return defaultType == DEFAULT_REQUIRED;
	}

	public boolean isFixed()
	{
		return defaultType == DEFAULT_FIXED;
	}

	/**
	 * Returns the declared default value, or null for #REQUIRED and #IMPLIED attributes.
	 */
	public String getDefaultValue()
	{
		return defaultValue;
	}

	public AttributeDef getNext()
	{
		return next;
	}

	public void setNext(AttributeDef next)
	{
		this.next = next;
	}

	/**
	 * Writes the definition in ATTLIST syntax, for example: id ID #REQUIRED, kind (a|b) "a", ver
	 * CDATA #FIXED "1.0".
	 */
	public void append(StringBuffer sb)
	{
		sb.append(new XmlName(nsPrefix, localName));
		sb.append(' ');
		// An enumerated type writes only its list, with no type keyword.
		if (type == TYPE_ENUMERATION)
			sb.append(enumeration);
		else
		{
			sb.append(type);
			// A type with an enumeration, such as NOTATION, writes the type and then the list:
			// NOTATION (x|y).
			if (enumeration != null)
			{
				sb.append(' ');
				sb.append(enumeration);
			}
		}
		switch (defaultType)
		{
		case DEFAULT_REQUIRED:
			sb.append(" #REQUIRED");
			break;
		case DEFAULT_IMPLIED:
			sb.append(" #IMPLIED");
			break;
		case DEFAULT_FIXED:
			// #FIXED carries on into the default case, so its value follows the keyword.
			sb.append(" #FIXED");
			// fall through to the value
		default:
			sb.append(" \"");
			// A null value is written as "" so the quotes always pair up.
			sb.append(defaultValue == null ? "" : defaultValue);
			sb.append('"');
		}
	}
}
