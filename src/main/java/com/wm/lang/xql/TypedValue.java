package com.wm.lang.xql;

/**
 * Typed Int (Term used in DOM Struct.) value.
 * <br>
 */
public final class TypedValue {

	////////////////////////////////////////////////////////////////////////////

	/** Value type indicator. */
	public static final int TYPE_UNKNOWN =  -1;

	/** Value type indicator. */
	public static final int TYPE_BOOLEAN =   0;

	/** Value type indicator. */
	public static final int TYPE_INTEGER =   1;

	/** Value type indicator. */
	public static final int TYPE_FLOAT   =   2;

	/** Value type indicator. */
	public static final int TYPE_STRING  =   3;

	/** Value type indicator. */
	public static final int TYPE_LONG    =   4;

	/** Value type indicator. */
	public static final int TYPE_NODE    =   5;

	/** Value type indicator. */
	public static final int TYPE_ATTRIBUTE = 6;

	/** Number of primitives. */
	public static final int NUM_PRIMITIVES = 5;

	/** Number of Types. */
	public static final int NUM_TYPES = 7;

	/** Debugging and XML output strings. */
	public static final String[] typeStrings
		= {"BOOLEAN", "INTEGER", "FLOAT", "LONG", "STRING", "NODE", "ATTRIBUTE"};

	/** Map index to debugging and XML strings. */
	static String getTypeString(int type) {
		return type >= 0 && type < typeStrings.length ? typeStrings[type] : "UNKNOWN";
	}

	////////////////////////////////////////////////////////////////////////////

	/** Boolean value. */
	boolean booleanValue;

	/** Integer value. */
	int integerValue;

	/** Float value. */
	float floatValue;

	/** Long value. */
	long longValue;

	/** String value. */
	String stringValue;

	/** Node value. */
	Object nodeValue;

	////////////////////////////////////////////////////////////////////////////

	/** Retrieve boolean value of this Typed Value by primitive. */
	boolean getBoolean() {
		return (booleanValue);
	}

	/** Retrieve integer value of this Typed Value by primitive. */
	int getInteger() {
		return (integerValue);
	}

	/** Retrieve float value of this Typed Value by primitive. */
	float getFloat() {
		return (floatValue);
	}

	/** Retrieve String value of this Typed Value by primitive. */
	String getString() {
		return (stringValue);
	}

	/** Retrieve long value of this Typed Value by primitive. */
	long getLong() {
		return (longValue);
	}

	/** Retrieve node value of this Typed Value by reference. */
	Object getNode() {
		return (nodeValue);
	}

	////////////////////////////////////////////////////////////////////////////

	/** Set the boolean value of this Typed Value by primitive. */
	void setBoolean(boolean booleanValue) {
		this.booleanValue = booleanValue;
	}

	/** Set the integer value of this Typed Value by primitive. */
	void setInteger(int integerValue) {
		this.integerValue = integerValue;
	}

	/** Set the float value of this Typed Value by primitive. */
	void setFloat(float floatValue) {
		this.floatValue = floatValue;
	}

	/** Set the String value of this Typed Value by primitive. */
	void setString(String stringValue) {
		this.stringValue = stringValue;
	}

	/** Set the long value of this Typed Value by primitive. */
	void setLong(long longValue) {
		this.longValue = longValue;
	}

	/** Set the node value of this Typed Value by reference. */
	void setNode(Object nodeValue) {
		this.nodeValue = nodeValue;
	}

	////////////////////////////////////////////////////////////////////////////

	/** Set the value of this Typed Value using a specified type and input. */
	void setValue(int type, Object value) {
		// The value must already be the boxed class matching the type, or a ClassCastException
		// results. Unknown types leave every field unchanged, and only the field for the given
		// type is written.
		switch (type) {
			case TYPE_BOOLEAN:
				booleanValue = ((Boolean) value).booleanValue();
				break;
			case TYPE_INTEGER:
				integerValue = ((Integer) value).intValue();
				break;
			case TYPE_FLOAT:
				floatValue = ((Float) value).floatValue();
				break;
			case TYPE_STRING:
				stringValue = (String) value;
				break;
			case TYPE_LONG:
				longValue = ((java.lang.Long) value).longValue();
				break;
			case TYPE_NODE:
			case TYPE_ATTRIBUTE:
				nodeValue = value;
				break;
		}
	}

	////////////////////////////////////////////////////////////////////////////
}
