/*
 * Holds the message patterns for TokenException keys. Each public constant is a key, and each row
 * of contents pairs it with its text. The keys run from 101 to 111, so they differ from the keys 1
 * to 8 of WMDocumentExceptionBundle, which reports the same facility.
 */
package com.wm.lang.xml.token.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Messages of the XML tokenizer and tree builders (facility 42, "XML Parser").
 */
public class TokenExceptionBundle extends B2BListResourceBundle {

	/**
	 * A new key needs a number not used here and a matching row in contents.
	 */
	public static final String ELEMENT_MISSING_END_TAG = String.valueOf(101);
	public static final String ERROR_IN_TREE_STRUCTURE = String.valueOf(102);
	public static final String EXPECTING_GOT = String.valueOf(103);
	public static final String HTML_USE_3RD_PARTY_XML_PARSER = String.valueOf(104);
	public static final String NOT_SUPPORT_EXT_GENERAL_ENTITIES = String.valueOf(105);
	public static final String NOT_SUPPORT_REF_EXT_ENTITIES = String.valueOf(106);
	public static final String NO_HTML = String.valueOf(107);
	public static final String NS_NOT_DEFINED_ATTRIBUTE = String.valueOf(108);
	public static final String NS_NOT_DEFINED_ELEMENT = String.valueOf(109);
	public static final String UNEXPECTED_EOF = String.valueOf(110);
	public static final String SYNTAX_ERROR = String.valueOf(111);

	/**
	 * Placeholders are numbered from zero in the order of the substitutions.
	 * NS_NOT_DEFINED_ELEMENT uses {0} twice, so one substitution for the prefix shows both alone
	 * and inside the tag.
	 */
	static final Object[][] contents = {
		{ ELEMENT_MISSING_END_TAG, "Element <{0}> is missing its end tag" },
		{ ERROR_IN_TREE_STRUCTURE, "Error in tree structure: content found after the document was closed" },
		{ EXPECTING_GOT, "Expecting </{0}>, got </{1}>" },
		{ HTML_USE_3RD_PARTY_XML_PARSER, "The document is HTML, which the configured third-party XML parser cannot read" },
		{ NOT_SUPPORT_EXT_GENERAL_ENTITIES, "External general entities are not supported: {0}" },
		{ NOT_SUPPORT_REF_EXT_ENTITIES, "References to external entities are not supported: {0}" },
		{ NO_HTML, "Can''t configure SAX for HTML" },
		{ NS_NOT_DEFINED_ATTRIBUTE, "Namespace prefix {0} of attribute {1} of element <{2}:{3}> is not defined" },
		{ NS_NOT_DEFINED_ELEMENT, "Namespace prefix {0} of element <{0}:{1}> is not defined" },
		{ UNEXPECTED_EOF, "Unexpected end of input in {0}" },
		{ SYNTAX_ERROR, "Syntax error at offset {0}: {1}" },
	};

	public int getFacility() {
		return 42;
	}

	public Object[][] getContents() {
		return contents;
	}
}
