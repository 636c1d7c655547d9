/*
 * Holds only when the left long value is strictly greater than the right; getClone returns a fresh
 * instance.
 */
package com.wm.lang.xql;

/**
 * GT comparison of two long values.
 */
final class RelationGtLong extends Relation
{
	boolean holds()
	{
		return lvalue.getLong() > rvalue.getLong();
	}

	Relation getClone()
	{
		return new RelationGtLong();
	}

	int getRelationType()
	{
		return Relation.TYPE_GT;
	}

	int getComparedType()
	{
		return TypedValue.TYPE_LONG;
	}
}
