/*
 * Models an XML Schema any wildcard: a qualifier (any namespace, none of the listed namespaces, or
 * only the listed ones), a set of namespace URIs and a processContents mode. computeLFGrammar
 * turns it into a shared AnySymbol terminal, and validate accepts everything. The two flatten
 * methods describe it as a single wildcard entry that may be repeatable or required.
 * setValues/getValues and setFromData/getAsData read and write the same three keys, and equals
 * lets the model be compared directly against a QName.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.util.HashSet;
import com.wm.util.QName;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Refer to <code>W3CKeys</code> for keys.
 */
public class Any extends Model implements ValuesCodable, W3CKeys
{

	int _qualifier;
	HashSet _uris;
	int _processContents;

	public static final int Q_ANY = 0;
	public static final int Q_NOT = 1;
	public static final int Q_SPECIFIC = 2;

	public static final int PC_STRICT = 0;
	public static final int PC_SKIP = 1;
	public static final int PC_LAX = 2;

	/**
	 * Key used in place of a null namespace during matching, so a URI list can name elements that
	 * have no namespace.
	 */
	public static final String UNQUALIFIED = "$$unqualified";

	static final String KEY_ANY_QUALIFIER = "qualifier";
	static final String KEY_ANY_URIS = "uris";
	static final String KEY_ANY_PROCESS_CONTENTS = "processContents";


	Any(int min, int max, ComplexType owner)
	{
		super(SYMBOL_ANY, min, max, MODEL_ANY, owner);
	}



	Any(ComplexType owner)
	{
		this(0, 1, owner);
	}


	public static final Any createAny(IData values, ComplexType owner)
	{
		Any any = new Any(owner);

		any.setFromData(values);

		return any;
	}


	public static final Any createAny(int min, int max)
	{
		return new Any(min, max, null);	
	}



	/* Validator methods ************************************************************************************/



	/**
	* <code>Model</code> cannot contribute to other models of the same type.
	*/
	void pushProduction(NodeWorkspace workspace)
	{
		return;
	}


	/**
	* <code>this</code> child cannot keep product assumptions to itself.
	*/
	boolean pushProduction(QName child, NonTerminal parent, NodeWorkspace workspace)
	{
		return true;
	}


	@Override
	protected int computeLFGrammar(Vector productions, Hashtable terminals, Vector wildCardTerminals, int suffix)
	{
		int localSuffix = suffix;

		// reuse an equal wildcard terminal if one already exists
		Symbol any = AnySymbol.createAny("s" + suffix + " [Any]",  _qualifier, _uris, _processContents);

		Symbol temp = null;

		// Vector.indexOf calls any.equals on each entry. AnySymbol equality compares qualifier,
		// processContents and URI sets but not the id, so an identical wildcard declared elsewhere
		// returns the existing terminal.
		int indexOf = wildCardTerminals.indexOf(any);

		if (indexOf > -1)
			temp = (Symbol) wildCardTerminals.get(indexOf);

		if (temp == null)
		{
			// doesn't exist...add it
			temp = any;
			wildCardTerminals.addElement(temp);
			// The suffix advances only when a new terminal is added, because only then was the "s"
			// plus suffix id used.
			localSuffix++;
	 
		}

		return createProductions(productions, localSuffix, temp);
	}


	@Override
	void validate(QName[] input, NodeWorkspace workspace, String currentLocation)
	{
		// <code>Any</code> model automatically passes validation here.
	}

	@Override
	protected Flat[] getFlattenedModel()
	{	
		
		Flat[] flatArray=new Flat[1];
		FlatImpl flatImpl = new FlatImpl();

		flatImpl.setAny(true);
		flatImpl.setSymbol(null);

		int minO = getMinOccurs();
		int maxO = getMaxOccurs();

		// A maxOccurs above 1 or unbounded makes the entry repeatable, and a minOccurs above 0
		// makes it required. The symbol is null here, whereas the compliant form below uses the
		// *any name.
		if (maxO > 1 || maxO == Model.ASTERISK)
			flatImpl.setRepeatable(true);

		if (minO > 0)
			flatImpl.setRequired(true);
		else
			flatImpl.setRequired(false);

		flatArray[0]= flatImpl;

		return flatArray;
		
	}
	
	@Override
	Flat[] getFlattenedCompliantModel(CompliantModel c)
	{	
		
		Flat[] flatArray=new Flat[1];
		FlatImpl flatImpl = new FlatImpl();

		flatImpl.setAny(true);
 		flatImpl.setSymbol(QName.create(null, "*any"));

		int minO = getMinOccurs();
		int maxO = getMaxOccurs();

		flatImpl.setMin(minO);
		flatImpl.setMax(maxO);

		if (maxO > 1 || maxO == Model.ASTERISK)
			flatImpl.setRepeatable(true);

		if (minO > 0)
			flatImpl.setRequired(true);
		else
			flatImpl.setRequired(false);

		flatArray[0]= flatImpl;

		// The entry keeps a reference to this model, so its users can read the qualifier, URIs and
		// processContents.
		flatImpl.setAnyInfo(this);

		return flatArray;
		
	}
	
	@Override
	CompliantModel getCompliantModel() {
		
		// A wildcard has no compliant model of its own.
		return null;
		
	}

	@Override
	public void setValues(Values values)
	{
		super.setValues(values);

		// Missing keys default to any namespace and strict processing, and a missing URI array
		// leaves _uris null.
		_qualifier = values.getInt(KEY_ANY_QUALIFIER, Q_ANY);
		
		String[] uris = values.getStringArray(KEY_ANY_URIS);

		if (uris != null)
		{
			_uris = new HashSet();

			for (int i = 0; i < uris.length; i++)
				_uris.add(uris[i]);
		}
		else
			_uris = null;

		_processContents = values.getInt(KEY_ANY_PROCESS_CONTENTS, PC_STRICT);
	}


	@Override
	public Values getValues()
	{
		// toStringArray turns an empty set into null, so an empty URI set is read back as null.
		Object o[][] = 
		{
			{KEY_ANY_QUALIFIER, Integer.toString(_qualifier)},
			{KEY_ANY_URIS, toStringArray(_uris)},
			{KEY_ANY_PROCESS_CONTENTS, Integer.toString(_processContents)},
		};

		return super.getValues().copyFrom(new Values(o));
	}


	@Override
	public void setFromData(IData values)
	{
		super.setFromData(values);

		IDataCursor ic = values.getCursor();

		_qualifier = IDataUtil.getInt(ic, KEY_ANY_QUALIFIER, Q_ANY);
		String[] uris = (String[]) IDataUtil.get(ic, KEY_ANY_URIS);

		if (uris != null)
		{
			_uris = new HashSet();

			for (int i = 0; i < uris.length; i++)
				_uris.add(uris[i]);
		}
		else
			_uris = null;

		_processContents = IDataUtil.getInt(ic, KEY_ANY_PROCESS_CONTENTS, PC_STRICT);

		ic.destroy();
	}


	@Override
	public IData getAsData()
	{
		IData values = super.getAsData();
		IDataCursor ic = values.getCursor();

		ic.insertAfter(KEY_ANY_QUALIFIER, Integer.toString(_qualifier));
		ic.insertAfter(KEY_ANY_URIS, toStringArray(_uris));
		ic.insertAfter(KEY_ANY_PROCESS_CONTENTS, Integer.toString(_processContents));

		ic.destroy();

		return values;
	}


	public int getQualifier()
	{
		return _qualifier;
	}


	public HashSet getURIs()
	{
		return _uris;
	}


	public int getProcessContents()
	{
		return _processContents;
	}


	public void setQualifier(int qualifier)
	{	
		_qualifier = qualifier;
	}


	public void setURIs(HashSet uris)
	{
		_uris = uris;
	}


	public void setProcessContents(int processContents)
	{
		_processContents = processContents;
	}




	@Override
	public boolean equals(Object lhs)
	{
		if (lhs == null)
			return false;

		if (this == lhs)
			return true;

		// Any object other than a QName, including another Any, is unequal unless it is this same
		// instance.
		if (lhs instanceof QName)
		{
			QName name = (QName) lhs;
			return matches(name);
		}

		return false;
	}


	private boolean matches(QName name)
	{
		if (_qualifier == Q_ANY)
		{
			// support any is easy
			return true;
		}

		// A null namespace is looked up as UNQUALIFIED. Example: with Q_NOT and URIs
		// {UNQUALIFIED}, an element with no namespace is rejected, while any namespaced one
		// matches.
		String ns = name.getNamespace();

		if (ns == null)
		{
			ns = UNQUALIFIED;
		}

		// With Q_NOT a null URI set excludes nothing, while with Q_SPECIFIC it admits nothing; an
		// unrecognised qualifier never matches.
		if (_qualifier == Q_NOT)
		{
			// support not case -- the namespace cannot be in the list
			return (_uris == null || !_uris.contains(ns));
		}
		else
		{
			if (_qualifier == Q_SPECIFIC)
			{
				// support specific case -- the namespace must be in the list
				return (_uris != null && _uris.contains(ns));
			}
		}

		return false;
	}


	String[] toStringArray(HashSet uris)
	{
		// Null and empty sets both become null, so the stored form never holds an empty array.
		if (uris == null || uris.size() == 0)
			return null;
		else
		{
			String[] array = new String[uris.size()];

			uris.toArray(array);
			return array;
		}
	}

}
