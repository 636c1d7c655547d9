package com.wm.lang.schema;

import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.util.Iterator;
import com.wm.util.QName;
import com.wm.util.QNameComparable;

/**
* Custom <code>Symbol</code> implementation that is derived from the
* QName "Any" symbol.
*/
class AnySymbol extends Symbol implements QNameComparable
{

	int _qualifier;
	HashSet _uris;
	int _processContents;

	protected AnySymbol(Object id, int qualifier, HashSet uris, int processContents)
	{
		super(id, true);

		_qualifier = qualifier;
		_uris = uris;
		_processContents = processContents;
	}


	/**
	* Returns <code>true</code> because this is a wildcard terminal symbol.
	*/
	@Override
	public boolean isWildCard()
	{
		return true;
	}


	@Override
	public boolean equals(Object lhs)
	{
		if (this == lhs)
			return true;

  	if (lhs instanceof QName)
		{
			// The END marker never matches, even a Q_ANY wildcard, so input end is not consumed as
			// a wildcard element.
			if(lhs == QName.END)
				return false;
			
			QName name = (QName) lhs;
			return matches(name);
		}
		else if (lhs instanceof AnySymbol)
		{
			AnySymbol symbol = (AnySymbol) lhs;

			// compare the values
			if (symbol._qualifier == _qualifier 
				&& symbol._processContents == _processContents
				&& areTheyEqual(symbol._uris, _uris))
				{
					return true;
				}
		}
		else if (lhs instanceof Symbol)
		{
			// we are a symbol, and other object is symbol -- we are matching by ID
			Symbol symbol = (Symbol) lhs;
			QName id = (QName) symbol.getID();
			return this.equals(id);
		}

		return false;
	}


	private boolean matches(QName name)
	{
		if (_qualifier == Any.Q_ANY)
		{
			// support any is easy
			return true;
		}

		String ns = name.getNamespace();

		if (ns == null)
		{
			ns = Any.UNQUALIFIED;
		}

		if (_qualifier == Any.Q_NOT)
		{
			// support not case -- the namespace cannot be in the list
			return (_uris == null || !_uris.contains(ns));
		}
		else if (_qualifier == Any.Q_SPECIFIC)
		{
			// support specific case -- the namespace must be in the list
			return (_uris != null && _uris.contains(ns));
		}

		return false;
	}


	/**
	 * A null set is given size -1, so null is equal only to null. When the sizes match, both sets
	 * are non-null, and checking that every element of a is in b is enough.
	 */
	private boolean areTheyEqual(HashSet a, HashSet b)
	{
		if (a == b)
			return true;

		int sizeOfA = -1;
		int sizeOfB = -1;

		if (a != null)
			sizeOfA = a.size();

		if (b != null)
			sizeOfB = b.size();

		if (sizeOfA == sizeOfB)
		{
			Iterator it = a.iterator();

			while (it.hasNext())
			{
				Object str = it.next();

				if (!b.contains(str))
				{
					// not equal
					return false;
				}
			}

			// same
			return true;
		}

		return false;
	}


	static final Symbol createAny(Object id, int qualifier, HashSet uris, int processContents)
	{
		return
		new AnySymbol(id, qualifier, uris, processContents);
	}


	/**
	 * Marks the matched input packet as taken by a wildcard and carries this wildcard's
	 * processContents onto it for later processing.
	 */
	@Override
	void contribute(QName name)
	{
		// matching QName for the terminal symbol was an "Any"
		QNamePacket pkt = (QNamePacket) name;

		// stash away some extra data
		pkt.setMatchedByAny(true);
		pkt.setProcessContents(_processContents);
	}

}
