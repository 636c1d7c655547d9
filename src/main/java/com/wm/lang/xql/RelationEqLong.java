/*
 * Holds when both operands' long values are equal; getClone builds a new instance without copying
 * any operands.
 */
package com.wm.lang.xql;

/**
 * EQ comparison of two long values.
 */
final class RelationEqLong extends Relation
{
	boolean holds()
	{
		return lvalue.getLong() == rvalue.getLong();
	}

	Relation getClone()
	{
		return new RelationEqLong();
	}

	int getRelationType()
	{
		return Relation.TYPE_EQ;
	}

	int getComparedType()
	{
		return TypedValue.TYPE_LONG;
	}
}
