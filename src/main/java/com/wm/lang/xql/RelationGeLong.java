/*
 * Holds when the left long value is greater than or equal to the right; getClone returns a fresh
 * instance.
 */
package com.wm.lang.xql;

/**
 * GE comparison of two long values.
 */
final class RelationGeLong extends Relation
{
	boolean holds()
	{
		return lvalue.getLong() >= rvalue.getLong();
	}

	Relation getClone()
	{
		return new RelationGeLong();
	}

	int getRelationType()
	{
		return Relation.TYPE_GE;
	}

	int getComparedType()
	{
		return TypedValue.TYPE_LONG;
	}
}
