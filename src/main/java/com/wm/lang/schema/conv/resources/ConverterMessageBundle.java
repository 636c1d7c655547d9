package com.wm.lang.schema.conv.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * String resource bundle for schema to document type converter tool
 */
public class ConverterMessageBundle extends B2BListResourceBundle 
{

	/**
	 * Message keys are the decimal text of the message code, so this key is "9101". Each key must
	 * match the first element of exactly one row in contents.
	 */
	public static final String MESSAGE_BUILDER_NOT_FOUND = String
			.valueOf(9101);

	public static final String MESSAGE_DUPLICATE_RECORD = String.valueOf(9102);

	/**
	 * The key is "9103". Its text wraps a message passed in as {0}.
	 */
	public static final String MESSAGE_ANGRY_SERVER = String.valueOf(9103);

	public static final String MESSAGE_MISSING_ROOT_ELEMENT = String
			.valueOf(9104);

	/**
	 * The key is "9105". Its text states that at most two array dimensions are supported.
	 */
	public static final String DIMENSION_OVER_FLOW = String.valueOf(9105);

	public static final String CONTENT_TYPE_RECURSION = String.valueOf(9106);

	public static final String MESSAGE_DUPLICATE_UNIVERSALNAME = String
			.valueOf(9107);
	/**
	 * <code>Message Code:</code> 9108<br>
	 * <code>Message Text:</code> Schema type {0} is already registered with
	 * Document {1}<br>
	 */
	public static final String MESSAGE_DUPLICATE_REGISTRATION = String.valueOf(9108);
	
	/**
	 * The key is "9109". Keys 9109 and 9110 have no javadoc here; their texts are only in the
	 * contents rows.
	 */
	public static final String MESSAGE_UNSUPPORTED_SCHEMA_FEATURE = String.valueOf(9109);

	public static final String MESSAGE_UNSUPPORTED_SCHEMA_FEATURE_2 = String.valueOf(9110);
	
	/**
	 * The facility number groups this bundle's message codes. Changing it changes how every code
	 * here is looked up or reported.
	 */
	public int getFacility ()
	{
		return 82;
	}

	/**
	 * Contents for default (US English) locale.
	 */
	public Object[][] getContents() {
		return contents;
	}

	/**
	 * Each row pairs a key with a text. {0} and {1} are positional arguments filled in by the
	 * caller, so the number of placeholders must match what callers pass.
	 */
	static final Object[][] contents = {

	/**
	 * <code>Message Code:</code> 9101<br>
	 * <code>Message Text:</code> Document Type generation error: {0}<br>
	 */
	{ MESSAGE_BUILDER_NOT_FOUND, "Document Type generation error: {0}" },

			/**
			 * <code>Message Code:</code> 9102<br>
			 * <code>Message Text:</code> {0} - Document Type exists with the
			 * same name<br>
			 */
			{ MESSAGE_DUPLICATE_RECORD,
					"{0} - Document Type exists with the same name" },

			/**
			 * <code>Message Code:</code> 9103<br>
			 * <code>Message Text:</code> Integration Server says - {0}<br>
			 */
			{ MESSAGE_ANGRY_SERVER, "Integration Server says - {0}" },

			/**
			 * <code>Message Code:</code> 9104<br>
			 * <code>Message Text:</code> {0} - unable to locate the root
			 * element<br>
			 */
			{ MESSAGE_MISSING_ROOT_ELEMENT,
					"{0} - unable to locate the root element" },

			/**
			 * <code>Message Code:</code> 9105<br>
			 * <code>Message Text:</code> Cannot process multi-dimensional array
			 * {0}. The maximum supported dimensionality for arrays is 2.<br>
			 */
			{
					DIMENSION_OVER_FLOW,
					"Cannot process multi-dimensional array {0}.  The maximum supported dimensionality for arrays is 2." },

			/**
			 * <code>Message Code:</code> 9106<br>
			 * <code>Message Text:</code> Complex type {0} is recursive. Recursive
			 * types are supported only when selecting the option "Generate
			 * complex types as document types"<br>
			 */
			{
					CONTENT_TYPE_RECURSION,
					"Complex type {0} is recursive. Recursive types are supported only when selecting the option \"Generate complex types as document types\"" },
			/**
			 * <code>Message Code:</code> 9107<br>
			 * <code>Message Text:</code> {0} - Universal naem already assigned<br>
			 */
			{ MESSAGE_DUPLICATE_UNIVERSALNAME,
			"{0} - Universal naem already assigned" },

			/**
			 * <code>Message Code:</code> 9108<br>
			 * <code>Message Text:</code> Schema type {0} is already registered
			 * with Document {1}<br>
			 */
			{ MESSAGE_DUPLICATE_REGISTRATION,
					"Schema type {0} is already registered with Document {1}" },
					
			{ MESSAGE_UNSUPPORTED_SCHEMA_FEATURE,
					"Nested and repeating model groups are not yet supported by strict compliance for the {0} component" },
			{ MESSAGE_UNSUPPORTED_SCHEMA_FEATURE_2,
							"Schema anyAttribute is not yet supported by strict compliance for the {0} component" }
	};
}
