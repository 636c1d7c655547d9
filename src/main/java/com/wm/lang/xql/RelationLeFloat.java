/*
 * Float at-most test; RelationSpec clones this for each use and attaches both casters.
 */
package com.wm.lang.xql;

/**
 * LE comparison of two float values.
 */
final class RelationLeFloat extends Relation
{
	boolean holds()
	{
		// Unparsable text casts to NaN, which makes this false.
		return lvalue.getFloat() <= rvalue.getFloat();
	}

	Relation getClone()
	{
		return new RelationLeFloat();
	}

	int getRelationType()
	{
		return Relation.TYPE_LE;
	}

	int getComparedType()
	{
		return TypedValue.TYPE_FLOAT;
	}
}
