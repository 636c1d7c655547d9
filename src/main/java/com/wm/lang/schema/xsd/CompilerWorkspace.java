package com.wm.lang.schema.xsd;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.util.HashSet;
import com.wm.util.LocalizedMessage;
import com.wm.util.Values;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Per-compilation state: the target namespace and package, the option flags, the schemas built so
 * far keyed by target namespace, and the errors and warnings reported along the way.
 * packageResults turns it into the output record.
 */
public class CompilerWorkspace
	{


	NSName b2bQName;

	/**
	* Namespace for which the schema file is being compiled.
	*/
	public Namespace ns;

	NSPackage pkg;

	/** Flags indicating what kind of results to return, 
	 * 	createTransientSchemas to create all XML schemas as transient
	 */
	boolean createTransientSchemas;

	/** Verbose console output
	 * */
	boolean verbose;

	/** Indicate whether the compiler should return schema definitions 
	 * */
	boolean returnSchemas;

	/** Locale for error/warning display.
	 */
	Locale locale;

	/**
	* List of element names that are to be defined in the target namespace.
	*/
	HashSet elementsToBeDefined;

	/**
	 * Maps a target namespace string to the schema built for it. Every value must be a Schema, and
	 * an NSSchema by the time createSchemaArray runs, or the casts there fail.
	 */
	Hashtable uriSchemaPairs;

	private Vector _errors;

	private Vector _warnings;


	CompilerWorkspace()
		{

		uriSchemaPairs  = new Hashtable(11);
		_errors = new Vector(10);
		_warnings = new Vector(10);

		}// end constructor

	public void addError(String identifier, String errorCode, String errorMessage)
		{

		Values error = new Values(4);
		error.put("identifier", identifier);
		error.put("errorCode", errorCode);
		error.put("errorMessage", errorMessage);

		_errors.addElement(error);

		}// end addError(String, String, String)

	public void addError(String identifier, String source, String errorCode, String errorMessage)
		{

		Values error = new Values(4);
		error.put("identifier", identifier);
		error.put("source", source);
		error.put("errorCode", errorCode);
		error.put("errorMessage", errorMessage);

		_errors.addElement(error);

		}// end addError(String, String, String, String)

	public void addError(String identifier, String errorCode, LocalizedMessage errorMessage)
		{

		Values error = new Values(4);
		error.put("identifier", identifier);
		error.put("errorCode", errorCode);
		// The text is localized when the entry is added, so a later change to locale does not
		// affect entries already recorded.
		error.put("errorMessage", errorMessage.getLocalizedMessage(locale));

		_errors.addElement(error);

		}// end addError(String, String, LocalizedMessage)

	public void addError(String identifier, String source, String errorCode, LocalizedMessage errorMessage)
		{

		Values error = new Values(4);
		error.put("identifier", identifier);
		error.put("source", source);
		error.put("errorCode", errorCode);
		error.put("errorMessage", errorMessage.getLocalizedMessage(locale));

		_errors.addElement(error);

		}// end addError(String, String, String, LocalizedMessage)

	/**
	 * Returns null rather than an empty array when nothing was reported; getWarnings does the
	 * same.
	 */
	Values[] getErrors()
		{

		int size = _errors.size();

		if (size > 0)
			{

			Values result[] = new Values[size];

			_errors.copyInto(result);

			return result;

			}// end if

		return null;

		}// end getErrors()

	void addWarning(String identifier, String warningCode, String warningMessage)
		{

		Values warning = new Values(4);
		warning.put("identifier", identifier);
		warning.put("warningCode", warningCode);
		warning.put("warningMessage", warningMessage);

		_warnings.addElement(warning);

		}// end addWarning(String, String, String)

	public void addWarning(String identifier, String source, String warningCode, String warningMessage)
		{

		Values warning = new Values(4);
		warning.put("identifier", identifier);
		warning.put("source", source);
		warning.put("warningCode", warningCode);
		warning.put("warningMessage", warningMessage);

		_warnings.addElement(warning);

		}// end addWarning(String, String, String, String)

	void addWarning(String identifier, String warningCode, LocalizedMessage warningMessage)
		{

		Values warning = new Values(4);
		warning.put("identifier", identifier);
		warning.put("warningCode", warningCode);
		warning.put("warningMessage", warningMessage.getLocalizedMessage(locale));

		_warnings.addElement(warning);

		}// end addWarning(String, String, LocalizedMessage)

	public void addWarning(String identifier, String source, String warningCode, LocalizedMessage warningMessage)
		{

		Values warning = new Values(4);
		warning.put("identifier", identifier);
		warning.put("source", source);
		warning.put("warningCode", warningCode);
		warning.put("warningMessage", warningMessage.getLocalizedMessage(locale));



		_warnings.addElement(warning);

		}// end addWarning(String, String, String, LocalizedMessage)

	Values[] getWarnings()
		{

		int size = _warnings.size();

		if (size > 0)
			{

			Values result[] = new Values[size];

			_warnings.copyInto(result);

			return result;

			}// end if

		return null;

		}// end getWarnings()

	Values packageResults()
		{

		Values result = new Values(4);

		// Success depends on errors only; warnings never fail the compilation.
		boolean success = _errors.size() > 0 ? false : true;

		// Stored as the string "true" or "false", not as a Boolean.
		result.put("isSuccessful", Boolean.valueOf(success).toString());
		result.put("warnings", getWarnings());
		result.put("errors", getErrors());

		// If requested, add the schema array to the output
		if (returnSchemas) {
			result.put("schemaArray", createSchemaArray());
		}

		return result;

		}// end packageResults()

	void cleanupURISchemaPairs()
		{

		int size = uriSchemaPairs.size();

		if (size < 1)
			{

			return;

			}// end if

		// Keys of empty schemas are collected first and removed after the walk, so the table is
		// not changed while it is being enumerated.
		Enumeration keys = uriSchemaPairs.keys();

		Vector tobeRemoved = new Vector();

		while (keys.hasMoreElements())
			{

			String targetNS = (String)keys.nextElement();

			com.wm.lang.schema.Schema schema = (com.wm.lang.schema.Schema)uriSchemaPairs.get(targetNS);

			if (schema.isEmpty())
				{

				tobeRemoved.addElement(targetNS);

				}// end if

			}// end while

		size = tobeRemoved.size();

		for (int i = 0; i < size; ++i)
			{

			uriSchemaPairs.remove(tobeRemoved.elementAt(i));

			}// end for

		}// end cleanupURISchemaPairs()

	Schema _schemaArray[] = null;
	static final String NULL_TARGETNS = "$$NULL";
	
	public Schema[] createSchemaArray()
		{

		// The array is built once and cached, so schemas added or removed afterwards are not
		// reflected. An empty table returns null without caching, so a later call tries again.
		if (_schemaArray != null)
			{

			return _schemaArray;

			}// end if

		IData uriReferencePrefixPairs = createURIReferencePrefixPairs();

		Enumeration elements = uriSchemaPairs.elements();

		int size = uriSchemaPairs.size();

		if (size < 1)
			{

			return null;

			}// end if

		// Order follows Hashtable enumeration, not the order in which schemas were added.
		NSSchema result[] = new NSSchema[size];

		int i = 0;

		while (elements.hasMoreElements())
			{

			result[i] = (NSSchema)elements.nextElement();

			// All schemas share the one pairs object built above.
			result[i++].setURIReferencePrefixPairs(uriReferencePrefixPairs);

			}// end while

		_schemaArray = result;

		return _schemaArray;

		}// end createSchemaArray()

	
	/**
	 * Returns null here, so every schema gets null pairs unless a subclass supplies them.
	 */
	protected IData createURIReferencePrefixPairs()
		{


		return null;

		}// end createURIReferencePrefixPairs()

	public Locale getLocale()
		{

		return locale;

		}// end getLocale()

	}// end CompilerWorkspace
