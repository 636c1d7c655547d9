/*
 * Base for validators that check either an IData document against an NSRecord or an XML element
 * against a schema, returning an IData with isValid, errors and, optionally, message. The create
 * factories dispatch on the runtime types of their two arguments and return null for any pairing
 * they do not support. Most setters and getters write through to _workspace, so it must be set
 * before they are called; setLocale and getLocale alone tolerate a null workspace.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.Namespace;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Values;

import java.util.Locale;

public 
abstract
class Validator
{

	public static final int DEFAULT_MAXIMUM_ERRORS=1;

	/**
	 * Sentinel that setMaximumErrors accepts alongside positive counts.
	 */
	public static final int ALL_ERRORS=-1;

	ValidationWorkspace	_workspace;

	Namespace	_ns;

	public static final String	IS_VALID = "isValid";

	public static final String	ERRORS = "errors";

	public static final String	MESSAGE = "message";

	static final ValidatorOptions _defaultVOptions = new ValidatorOptions(2);

	static final int TYPE_IDATA = 1;

	static final int TYPE_NODE = 2;

	protected void Validator()
	{
	}

	public static final Validator create(Object primary, Object object)
	{
		return Validator.create(primary, object, (String)null);
	}

	/**
	 * IData with an NSRecord gives a ValuesValidator with default options; an element Node with an
	 * NSSchema gives a NodeValidator for that one schema. An element Node with a null object gives
	 * a NodeValidator with no schema supplied. A null primary, a non-NSNode object or any other
	 * pairing gives null, and the domain label reaches node validators only.
	 */
	public static final Validator create(Object primary, Object object, String xmlSchemaDomainLabel)
	{
		int objectType = 0;

		if(primary==null)
		{
			return null;
		}
		else
		{
			if(primary instanceof Node)
			{
				objectType = TYPE_NODE;
			}
			else if(primary instanceof IData)
			{
				objectType = TYPE_IDATA;
			}
		}

		if(object!=null)
		{
			if(object instanceof NSNode)
			{
				NSType nodeType = ((NSNode)object).getNodeTypeObj();
				if(objectType==TYPE_IDATA && nodeType.equals(NSRecord.TYPE))
				{
					return Validator.createValidator((IData)primary, (NSRecord)object);
				}
				else if(objectType==TYPE_NODE && nodeType.equals(NSSchema.TYPE))
				{
					return Validator.createValidator((Node)primary, (NSSchema)object, xmlSchemaDomainLabel);
				}
				else
				{
					return null;
				}
			}
			else
			{
				return null;
			}
		}
		else
		{
			if(objectType==TYPE_NODE)
			{
				return Validator.createValidator((Node)primary, xmlSchemaDomainLabel);
			}
			else
			{
				return null;
			}
		}
	}

	/**
	 * Options are applied after creation, so they override any defaults; this overload passes no
	 * schema domain label.
	 */
	public static final Validator create(Object primary, Object object, ValidatorOptions options)
	{
		Validator v = Validator.create(primary, object);
		if(v!=null)
		{
			v.setOptions(options);
		}
		return v;
	}

	static final Validator createValidator(IData rtObject, NSRecord nsr)
	{
		Validator v = new ValuesValidator(rtObject, nsr);
		v.setOptions(getDefaultOptions());
		return v;
	}

	/**
	 * Non-element nodes yield null.
	 */
	static final Validator createValidator(Node node, NSSchema nsSchema, String xmlSchemaDomainLabel)
	{
		NSSchema[] schemas = new NSSchema[1];
		schemas[0] = nsSchema;
		if(node instanceof ElementNodeBase)
		{
			return new NodeValidator((ElementNodeBase)node, schemas, xmlSchemaDomainLabel);
		}
		return null;
	}

	static final Validator createValidator(Node node, String xmlSchemaDomainLabel)
	{
		if(node instanceof ElementNodeBase)
		{
			return new NodeValidator((ElementNodeBase)node, xmlSchemaDomainLabel);
		}
		return null;
	}

	public abstract IData validate()
	throws WMDocumentException;

	public int getMaximumErrors()
	{
		return _workspace.maximumErrors;
	}

	public boolean getIgnoreContent()
	{
		return _workspace.ignoreContent;
	}

	public static final ValidatorOptions getDefaultOptions()
	{
		return Validator._defaultVOptions;
	}

	/**
	 * Counts of 0 or below, other than ALL_ERRORS, are ignored: 0 keeps the previous limit, while
	 * -1 is stored.
	 */
	public void setMaximumErrors(int maximumErrors)
	{
		if(maximumErrors>0 || maximumErrors==ALL_ERRORS)
		{
			_workspace.maximumErrors = maximumErrors;
		}
	}

	public void setIgnoreContent(boolean ignoreContent)
	{
		_workspace.ignoreContent = ignoreContent;
	}

   public void setNamespace(Namespace ns)
   {
	  _ns = ns;
   }
   
	public void setVerbose(boolean isVerbose)
	{
		_workspace.verbose = isVerbose;
	}

	public void setLocale(Locale locale) {
		if (_workspace != null) {
			_workspace.setLocale(locale);
		}

	}

	/**
	 * Without a workspace, returns a locale with an empty language and country instead of null.
	 */
	public Locale getLocale() {
		if (_workspace == null) {
			return new Locale("", "");
		}
		return _workspace.getLocale();

	}
	
	/**
	 * Null options change nothing; the error count goes through setMaximumErrors, so invalid
	 * counts are dropped.
	 */
	public void setOptions(ValidatorOptions validatorOptions)
	{
		if(validatorOptions!=null)
		{
			setMaximumErrors(validatorOptions.getMaximumErrors());
			setIgnoreContent(validatorOptions.getIgnoreContent());
		}
	}

	/**
	 * isValid is stored as the string "true" or "false", not as a Boolean, and the message key is
	 * added only when message is non-null.
	 */
	final static Values createResult(boolean isValid, Object errors, String message)
	{
		Values result = new Values(3);
		result.put(IS_VALID, new Boolean(isValid).toString());
		result.put(ERRORS, errors);
		if(message!=null)
		{
			result.put(MESSAGE, message);
		}

		return result;
	}
}
