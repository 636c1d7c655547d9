package com.wm.lang.xql;

/**
 * Case-insensitive LE comparison of two string values.
 */
final class RelationIleString extends Relation
{
	boolean holds()
	{
		return compareIgnoreCase(lvalue.getString(), rvalue.getString()) <= 0;
	}

	Relation getClone()
	{
		return new RelationIleString();
	}

	int getRelationType()
	{
		return Relation.TYPE_ILE;
	}

	int getComparedType()
	{
		return TypedValue.TYPE_STRING;
	}

	/** Orders strings, a missing (null) string before any other. */
	static int compareIgnoreCase(String left, String right)
	{
		// Example: compareIgnoreCase(null, "a") is -1 and compareIgnoreCase(null, null) is 0. "a"
		// <= "A" holds because case is ignored.
		if (left == null || right == null)
			return (left == null ? 0 : 1) - (right == null ? 0 : 1);
		return left.compareToIgnoreCase(right);
	}
}
