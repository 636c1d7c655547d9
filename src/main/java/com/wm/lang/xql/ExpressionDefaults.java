package com.wm.lang.xql;

import com.wm.util.Values;

/**
 * Defaults that the TreeExpression factories apply to the expressions they create: the
 * namespace declarations (prefix to URI) that XQL queries resolve their prefixes with.
 */
public class ExpressionDefaults
{
	Values namespaceHash;

	public ExpressionDefaults(Values namespaceHash)
	{
		// The Values is kept by reference, and getNamespaceHash returns that same object.
		this.namespaceHash = namespaceHash;
	}

	public Values getNamespaceHash()
	{
		return namespaceHash;
	}
}
