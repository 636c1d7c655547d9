/*
 * Holds when both operands' boolean values are equal; getClone builds a new instance without
 * copying operands.
 */
package com.wm.lang.xql;

/**
 * EQ comparison of two boolean values.
 */
final class RelationEqBoolean extends Relation
{
	boolean holds()
	{
		return lvalue.getBoolean() == rvalue.getBoolean();
	}

	Relation getClone()
	{
		return new RelationEqBoolean();
	}

	int getRelationType()
	{
		return Relation.TYPE_EQ;
	}

	int getComparedType()
	{
		return TypedValue.TYPE_BOOLEAN;
	}
}
