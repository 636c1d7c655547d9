/*
 * Long at-most test, true when the values are equal; getClone yields a fresh instance on which
 * RelationSpec sets both casters.
 */
package com.wm.lang.xql;

/**
 * LE comparison of two long values.
 */
final class RelationLeLong extends Relation
{
	boolean holds()
	{
		return lvalue.getLong() <= rvalue.getLong();
	}

	Relation getClone()
	{
		return new RelationLeLong();
	}

	int getRelationType()
	{
		return Relation.TYPE_LE;
	}

	int getComparedType()
	{
		return TypedValue.TYPE_LONG;
	}
}
