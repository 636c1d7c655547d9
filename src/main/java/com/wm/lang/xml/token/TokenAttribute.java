package com.wm.lang.xml.token;

import com.wm.lang.xml.Attribute;
import com.wm.lang.xml.AttributeDef;
import com.wm.util.Name;

import java.io.IOException;

/**
 * One attribute of a token; next chains it into the owning token's assigned list or free list.
 */
public final class TokenAttribute {
	public Name				localName;
	public Name				nsPrefix;
	public String			value;
	public String			notationValue;
	public Attribute		actual;
	public TokenAttribute	next;   // next attribute in linked list
	// whether the attribute was specified
	private boolean         specified;

	TokenAttribute () {	}

	/**
	 * The copy constructors do not take over notationValue, actual or next; the one-argument form
	 * leaves specified false.
	 */
	public TokenAttribute(
		TokenAttribute attr)
	{
		this.localName = attr.localName;
		this.nsPrefix  = attr.nsPrefix;
		this.value     = attr.value;
	}

	public TokenAttribute(
		TokenAttribute attr, boolean specified)
	{
		this.localName = attr.localName;
		this.nsPrefix  = attr.nsPrefix;
		this.value     = attr.value;
		this.specified = specified;
	}

	public TokenAttribute(
		Name		nsPrefix,
		Name		localName,
		String	value)
	{
		this.nsPrefix  = nsPrefix;
		this.localName = localName;
		this.value     = value;
	}

	public TokenAttribute(
		Name		nsPrefix,
		Name		localName,
		String	value,
		String	notationValue)
	{
		this.nsPrefix       = nsPrefix;
		this.localName      = localName;
		this.value          = value;
  		this.notationValue  = notationValue; 
	}

	/**
	 * next is nulled so the caller links the copy into its own list; notationValue and specified
	 * are not copied.
	 */
	public TokenAttribute getClone() {
		TokenAttribute	copy;

		copy = new TokenAttribute();
		copy.localName = localName;
		copy.nsPrefix  = nsPrefix;
		copy.value     = value;
		copy.actual    = actual;
		copy.next      = null;
		return copy;
	}

	//this method normalizes the value of the attribute. The normalization
	//varies according to the attribute type.
	//
	// For non-CDATA types, the characters up to the first non-space character
	//are removed, as are all character up to the last non-space character.  Each
	//internal sequence of space characters is replaced with one space character (#x20).
	public void normalize(
		Name			type,
		EntityTable	entityTable,
		boolean		expandGeneralEntities)
		throws IOException, TokenException
	{
		if (value != null) {
			// Name is compared by reference, so the type must be the same AttributeDef.TYPE_CDATA
			// instance.
			boolean isCDATA       = (type == AttributeDef.TYPE_CDATA);
			String	valueStr       = EntityTable.expandString(
													value,
													entityTable,
													(entityTable != null),
													expandGeneralEntities
												);

			// Cache the length of the attribute value in order to
			// reduce the number of calls to length().
			if (!isCDATA) {
				// Only non-CDATA values are trimmed; CDATA keeps leading and trailing whitespace
				// as spaces.
				valueStr = valueStr.trim();
			}
			int length = valueStr.length();
			
			// Create a StringBuffer of the appropriate size upfront
			// in order to reduce resizing calls when the capacity of the
			// StringBuffer is reached.
			StringBuffer sb = new StringBuffer(length);
			
			char ch   = 0;
			boolean prevWasSpace = false;
			boolean valueChanged = false;			
						
			for(int i=0;i<length;i++) {
				char prevCh  = ch;
				ch = valueStr.charAt(i);
				switch (ch) {
					// carriage return
					case '\r':
					//Tab
					case '\t':
						// CDATA maps every whitespace character to one space; other types collapse
						// runs. Example: non-CDATA "a\t\t b" gives "a b".
						if (isCDATA || !prevWasSpace) {
							prevWasSpace = true;
							sb.append(' ');
						}
						valueChanged = true;
						break;
					// line feed
					case '\n':
						// CR LF counts as one whitespace character, because the CR before it has
						// already produced the space.
						if (prevCh != '\r') {
							if (isCDATA || !prevWasSpace) {
								prevWasSpace = true;
								sb.append(' ');
							}
						}
						valueChanged = true;
						break;
					case ' ':
						if (isCDATA || !prevWasSpace) {
							prevWasSpace = true;
							sb.append(' ');
						} else {
							valueChanged = true;
						}
						break;
					default:
						prevWasSpace = false;
						sb.append(ch);
				}
			}
			
			// If the value has changed, toString() the StringBuffer
			// and assign it to the attribute value. Otherwise, keep the
			// expanded String value.
			if (valueChanged) {
				value = sb.toString();
			} else {
				value = valueStr;
			}
		}		
	}

	public boolean isSpecified() {
		return specified;
	}

	public void setSpecified(boolean isSpecified) {
		specified = isSpecified;
	}

}
