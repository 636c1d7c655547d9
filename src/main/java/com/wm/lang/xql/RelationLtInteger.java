/*
 * Strict integer less-than, so equal operands fail it; integer casts arise only when both sides
 * are integer-typed.
 */
package com.wm.lang.xql;

/**
 * LT comparison of two integer values.
 */
final class RelationLtInteger extends Relation
{
	boolean holds()
	{
		return lvalue.getInteger() < rvalue.getInteger();
	}

	Relation getClone()
	{
		return new RelationLtInteger();
	}

	int getRelationType()
	{
		return Relation.TYPE_LT;
	}

	int getComparedType()
	{
		return TypedValue.TYPE_INTEGER;
	}
}
