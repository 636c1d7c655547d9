package com.wm.lang.xql;

/**
 * LT comparison of two string values.
 */
final class RelationLtString extends Relation
{
	boolean holds()
	{
		return compare(lvalue.getString(), rvalue.getString()) < 0;
	}

	Relation getClone()
	{
		return new RelationLtString();
	}

	int getRelationType()
	{
		return Relation.TYPE_LT;
	}

	int getComparedType()
	{
		return TypedValue.TYPE_STRING;
	}

	/** Orders strings, a missing (null) string before any other. */
	static int compare(String left, String right)
	{
		// Two nulls compare equal, so null < null is false; null < "" is true (0 - 1 = -1).
		if (left == null || right == null)
			return (left == null ? 0 : 1) - (right == null ? 0 : 1);
		return left.compareTo(right);
	}
}
