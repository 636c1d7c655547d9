/*
 * Holds only when the left float value is strictly greater than the right; getClone returns a
 * fresh instance.
 */
package com.wm.lang.xql;

/**
 * GT comparison of two float values.
 */
final class RelationGtFloat extends Relation
{
	boolean holds()
	{
		return lvalue.getFloat() > rvalue.getFloat();
	}

	Relation getClone()
	{
		return new RelationGtFloat();
	}

	int getRelationType()
	{
		return Relation.TYPE_GT;
	}

	int getComparedType()
	{
		return TypedValue.TYPE_FLOAT;
	}
}
