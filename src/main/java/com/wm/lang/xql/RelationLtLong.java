/*
 * Strict long less-than; getCommonType yields long for long with long, or long with integer.
 */
package com.wm.lang.xql;

/**
 * LT comparison of two long values.
 */
final class RelationLtLong extends Relation
{
	boolean holds()
	{
		return lvalue.getLong() < rvalue.getLong();
	}

	Relation getClone()
	{
		return new RelationLtLong();
	}

	int getRelationType()
	{
		return Relation.TYPE_LT;
	}

	int getComparedType()
	{
		return TypedValue.TYPE_LONG;
	}
}
