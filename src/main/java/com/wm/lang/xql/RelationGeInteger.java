/*
 * Holds when the left integer value is greater than or equal to the right; getClone returns a
 * fresh instance.
 */
package com.wm.lang.xql;

/**
 * GE comparison of two integer values.
 */
final class RelationGeInteger extends Relation
{
	boolean holds()
	{
		return lvalue.getInteger() >= rvalue.getInteger();
	}

	Relation getClone()
	{
		return new RelationGeInteger();
	}

	int getRelationType()
	{
		return Relation.TYPE_GE;
	}

	int getComparedType()
	{
		return TypedValue.TYPE_INTEGER;
	}
}
