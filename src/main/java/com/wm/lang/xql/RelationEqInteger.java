/*
 * Holds when both operands' integer values are equal; getClone builds a new instance without
 * copying any operands.
 */
package com.wm.lang.xql;

/**
 * EQ comparison of two integer values.
 */
final class RelationEqInteger extends Relation
{
	boolean holds()
	{
		return lvalue.getInteger() == rvalue.getInteger();
	}

	Relation getClone()
	{
		return new RelationEqInteger();
	}

	int getRelationType()
	{
		return Relation.TYPE_EQ;
	}

	int getComparedType()
	{
		return TypedValue.TYPE_INTEGER;
	}
}
