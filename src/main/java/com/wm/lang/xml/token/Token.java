package com.wm.lang.xml.token;

import com.wm.util.Name;

/**
 * Token holds one parsed unit; the tokenizer reuses one instance, so fields persist until clear()
 * resets them and attribute nodes are recycled through a free list.
 */
public final class Token {
	// XML Content-related tokens
	public static final int STARTELEMENT   = 0;
	public static final int TEXT           = 1;
	public static final int CDATA          = 2;
	public static final int ENTITYREF      = 3;
	public static final int ENDELEMENT     = 4;
	public static final int EMPTYELEMENT   = 5;

	//NOTE: if you add new type constants after this point be sure to do three things!
	//  1) increase UNKNOWN!!!
	//  2) implement clear() to clear any new instance members
	//  3) add new type constant to typeNameMap 

    // Markup decl-related tokens (placed in a metadata token)
    public static final int FIRST_METADATA = 100;

    public static final int DOCTYPEDECL    = 101; // DTD declaration
    public static final int ATTLISTDECL    = 102; // ATTLIST declaration
    public static final int DOCTYPESTART   = 103; // DTD declaration start
    public static final int DOCTYPEEND     = 104; // DTD declaration end

	// Tokens for markup that is ignored
	public static final int FIRST_IGNORED      = 200;

	public static final int COMMENT            = 200;
	public static final int ELEMENTDECL        = 201;
	public static final int NOTATIONDECL       = 202;
	public static final int PE                 = 203;	// parameter-entity declaration
	public static final int PI                 = 204;
	public static final int ENTITYDECL         = 205;
	public static final int START_INCLUDE_SECTION = 206;
	public static final int START_IGNORE_SECTION  = 207;
	public static final int END_SECTION        = 208;
	
	// unknown/bad token
	public static final int UNKNOWN = 999;

	/**
	 * getTypeName() scans this table until it meets the UNKNOWN entry, so UNKNOWN must stay last;
	 * types missing from it, such as DOCTYPESTART or END_SECTION, yield null.
	 */
	public static final TypeNameMapEntry typeNameMap[] = {
		new TypeNameMapEntry(TEXT          ,"TEXT"),
		new TypeNameMapEntry(STARTELEMENT  ,"STARTELEMENT"),
		new TypeNameMapEntry(ENDELEMENT    ,"ENDELEMENT"),
		new TypeNameMapEntry(EMPTYELEMENT  ,"EMPTYELEMENT"),
		new TypeNameMapEntry(COMMENT       ,"COMMENT"),
		new TypeNameMapEntry(ENTITYDECL    ,"ENTITYDECL"),
		new TypeNameMapEntry(CDATA         ,"CDATA"),
		new TypeNameMapEntry(PI            ,"PI"),
		new TypeNameMapEntry(ENTITYREF     ,"ENTITYREF"),
		new TypeNameMapEntry(DOCTYPEDECL	,"DOCTYPEDECL"),
		new TypeNameMapEntry(ELEMENTDECL	,"ELEMENTDECL"),
		new TypeNameMapEntry(ATTLISTDECL	,"ATTLISTDECL"),
		new TypeNameMapEntry(NOTATIONDECL	,"NOTATIONDECL"),
		new TypeNameMapEntry(PE				,"PE"),
		new TypeNameMapEntry(UNKNOWN       ,"**UNKNOWN**")
	};

	// firstFreeAttribute points to a linked list of free attribute tokens
	// available for reuse
	TokenAttribute	firstFreeAttribute;

	public int type = STARTELEMENT;

	/**
	 * -1 marks an offset that has not been set yet; clear() restores -1 for the start offsets
	 * only.
	 */
	public long 	startSourceOffset=-1L;
	public long 	endSourceOffset  =-1L;

	public Name		localName;
	public Name		nsPrefix;

	// firstAssignedAttribute points to a linked list of attribute tokens that
	// have been set using the addAttribute() method.
	public TokenAttribute	firstAssignedAttribute;
	public TokenAttribute	lastAssignedAttribute;

	public long 	startTextOffset;
	public long 	endTextOffset;

	public String	text;

	/**
	 * Set by the tokenizer.
	 */
	public boolean	ignore;	// true if token isn't normalized raw text

	public AttListDecl attListDecl;
	public Name		idAttributeNSPrefix;
	public Name		idAttributeLocalName;

	/**
	 * Returns a copy of the token that is completely independent from
	 * the token source that was generating tokens. It is safe to hold
	 * onto this token for as long as desired. Note that this is a
	 * potentially much more expensive call than duplicating the token.
	 */
	public Token getClone() {
		// The clone shares Name and String references, which are only reassigned, but copies every
		// attribute node so the clone's list is separate from the free-list recycling in clear().
		Token			copy;
		TokenAttribute	oldAttr;
		TokenAttribute	newAttr;

		copy = new Token();
		copy.type               = type;
		copy.startSourceOffset  = startSourceOffset;
		copy.endSourceOffset    = endSourceOffset;
		copy.localName          = localName;
		copy.nsPrefix           = nsPrefix;
		copy.startTextOffset    = startTextOffset;
		copy.endTextOffset      = endTextOffset;
		copy.text               = text;
		copy.idAttributeNSPrefix   = idAttributeNSPrefix;
		copy.idAttributeLocalName  = idAttributeLocalName;
		copy.ignore             = ignore;
		copy.attListDecl        = attListDecl;

		// copy the attribute list, if present
		if ((oldAttr=firstAssignedAttribute) != null) {
			newAttr = oldAttr.getClone();
			copy.firstAssignedAttribute = newAttr;
			// The copy keeps the original list order, and lastAssignedAttribute then points at the
			// copy's tail.
			for (oldAttr=oldAttr.next; oldAttr != null; oldAttr = oldAttr.next) {
				newAttr.next = oldAttr.getClone();
				newAttr = newAttr.next;
			}
			copy.lastAssignedAttribute = newAttr;
		}

		return copy;
	}
	/**
	 * Adds an attribute to the list of assigned attributes.
	 */
	public void addAttribute(
		Name	nsPrefix,
		Name	localName,
		String	val)
	{
		TokenAttribute	attr;
		
		//if there are no free attributes to use, create a new one
		//add it to the assigned list
		if (firstFreeAttribute == null) {
			attr = new TokenAttribute(nsPrefix, localName, val);
		// if there is a free attribute, take it off of the free list,
		// update it, and add it to the assigned list
		} else {
			// Reuse a node from the free list; actual and next are reset so no stale link or
			// resolved attribute carries over.
			attr = firstFreeAttribute;
			attr.nsPrefix  = nsPrefix;
			attr.localName = localName;
			attr.value     = val;
			attr.actual    = null;
			firstFreeAttribute = attr.next;
			attr.next = null;
		}

		// The single-argument overload pushes at the head, so the assigned list ends up in reverse
		// order of addition.
		addAttribute(attr);
	}

	/**
	 * Returns the integer type of the token.
	 * @returns One of the constants specified in this interface. */
	public int getType() {
			return type;   
	}

	public void setType(int intype) {
		type = intype;
	}
	/**
	 * Returns the text of the token. Valid only for tokens of type
	 * TEXT, CDATA, START_ELEMENT, PI, and COMMENT.
	 * @returns A string containing the text of the token. */
	public String getText() {
		return text;   
	}

	public void setText(String intext) {
		text = intext;
	}
	
	/**
	 * Returns the index of a token's first character that is included in
	 * the left-trimmed token text. Right- or left- trimming only occurs
	 * for tag-enclosed tokens. Valid for TEXT, COMMENT, CDATA, and PI
	 * token types.
	 * <p>This method is only intended for reporting token character positions
	 * (as would be done for the SAX DocumentHandler.characters() callback). For 
	 * substring operations, use {@link #getStartSourceIndex}.
	//NOTE: there is an odd case where the startTextIndex could be negative:
	//1) token is processed, changes are committed
	//2) special border condition occurs - reader returns EOF - the production
	//   changes would be deleted, which is fine - everything upto that point has
	//   been processed.
	//   BUT - text is true!
	//   HOWEVER - token text has not been set! (since no token reduction has
	//             taken place).
	//   RESULT - startTextIndex is negative, while text is set.
	 * @return the start character index or -1 if the attibute is not set.
	 */
	public long getStartTextIndex() {
		return startTextOffset;
	}
	/**
	 * Returns the previously set end character index for this token.
	 * <p>This method is only intended for reporting token character positions
	 * (as would be done for the SAX DocumentHandler.characters() callback).
	 * For substring operations, use {@link #getEndSourceIndex}.
	 */
	public long getEndTextIndex() {
		return endTextOffset;
	}

	/**
	 * Return the index of the start of the token in the source.
	 * <p>
	 * Valid for all token types. If the token is enclosed in a tag, the 
	 * start index is for the beginning tag name. Otherwise, the start index is 
	 * the first character of the token. 
	 * </p><p>
	 * This method is intended to be used for substring operations. To report
	 * on the left-trimmed token text use {@link #getStartTextIndex}.
	 * </p>
	 * @return the start character index.
	 * @see #getStartTextIndex
	 */
	public long getStartSourceIndex() {
		return startSourceOffset;
	}
	
	/**
	 * Returns the index of the end of the token in the source
	 * <p>
	 * Valid for all token types. if the token is enclosed in a tag, the end 
	 * index is for the ending tag name. Otherwise, this is the last character 
	 * of the token. 
	 * </p><p>
	 * This method is intended to be used for substring operations. To report
	 * on the left-trimmed text see {@link #getEndTextIndex}.
     * <p>
	 * @return the end character index.
	 * @see #getEndTextIndex
	 */
	public long getEndSourceIndex() {
		return endSourceOffset;
	}
	
	void addAttribute(
		TokenAttribute attr)
	{
		// Both branches prepend; lastAssignedAttribute is not updated here, so after addAttribute
		// it stays whatever it was (null after clear()).
		if (firstAssignedAttribute == null) {
			firstAssignedAttribute = attr;
		} else {
			attr.next = firstAssignedAttribute;
			firstAssignedAttribute = attr;
		}
	}

	
	//unlink the assigned attributes and reset the token's fields
	void clear() {
		TokenAttribute attr;
		TokenAttribute nextAssignedAttribute;
		
		// Each assigned node is pushed onto firstAssignedAttribute in turn, reversing the chain;
		// the result is then never moved to firstFreeAttribute, because the next step sets
		// firstAssignedAttribute to null.
		if (firstAssignedAttribute != null) {
			attr = firstAssignedAttribute;
			do {
				nextAssignedAttribute = attr.next;
				attr.next = firstAssignedAttribute;
				attr.actual = null;
				firstAssignedAttribute = attr;
			} while ((attr=nextAssignedAttribute) != null);
		}

		nsPrefix                = null;
		localName               = null;
		firstAssignedAttribute  = null;
		lastAssignedAttribute   = null;
		text                    = null;
		idAttributeLocalName    = null;
		// endSourceOffset, endTextOffset, type, ignore and idAttributeNSPrefix are not reset here
		// and keep their previous values.
		startSourceOffset       = -1;
		startTextOffset         = -1;
	}

	String getTypeName(int typeID) {
		// The loop stops on the UNKNOWN sentinel, so asking for UNKNOWN itself returns null rather
		// than "**UNKNOWN**".
		for (int i=0; typeNameMap[i].id != UNKNOWN; i++) {
			if (typeNameMap[i].id == typeID) {
				return typeNameMap[i].name;
			}
		}
		return null;
	}
}
