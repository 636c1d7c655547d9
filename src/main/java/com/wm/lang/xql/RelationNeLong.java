/*
 * Long inequality over exact 64-bit values; long casts arise for a long or an integer paired with
 * a long.
 */
package com.wm.lang.xql;

/**
 * NE comparison of two long values.
 */
final class RelationNeLong extends Relation
{
	boolean holds()
	{
		return lvalue.getLong() != rvalue.getLong();
	}

	Relation getClone()
	{
		return new RelationNeLong();
	}

	int getRelationType()
	{
		return Relation.TYPE_NE;
	}

	int getComparedType()
	{
		return TypedValue.TYPE_LONG;
	}
}
