/*
 * Float strict less-than test.
 */
package com.wm.lang.xql;

/**
 * LT comparison of two float values.
 */
final class RelationLtFloat extends Relation
{
	boolean holds()
	{
		// Unparsable text casts to NaN, and any comparison with NaN is false.
		return lvalue.getFloat() < rvalue.getFloat();
	}

	Relation getClone()
	{
		return new RelationLtFloat();
	}

	int getRelationType()
	{
		return Relation.TYPE_LT;
	}

	int getComparedType()
	{
		return TypedValue.TYPE_FLOAT;
	}
}
