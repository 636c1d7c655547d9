/*
 * Holds only when the left integer value is strictly greater than the right; getClone returns a
 * fresh instance.
 */
package com.wm.lang.xql;

/**
 * GT comparison of two integer values.
 */
final class RelationGtInteger extends Relation
{
	boolean holds()
	{
		return lvalue.getInteger() > rvalue.getInteger();
	}

	Relation getClone()
	{
		return new RelationGtInteger();
	}

	int getRelationType()
	{
		return Relation.TYPE_GT;
	}

	int getComparedType()
	{
		return TypedValue.TYPE_INTEGER;
	}
}
