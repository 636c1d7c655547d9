/*
 * Holds when the left float value is greater than or equal to the right; getClone returns a fresh
 * instance.
 */
package com.wm.lang.xql;

/**
 * GE comparison of two float values.
 */
final class RelationGeFloat extends Relation
{
	boolean holds()
	{
		return lvalue.getFloat() >= rvalue.getFloat();
	}

	Relation getClone()
	{
		return new RelationGeFloat();
	}

	int getRelationType()
	{
		return Relation.TYPE_GE;
	}

	int getComparedType()
	{
		return TypedValue.TYPE_FLOAT;
	}
}
