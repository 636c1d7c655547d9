/*
 * Integer at-most test; RelationSpec.getRelation clones it through getClone and sets both casters
 * on that fresh copy.
 */
package com.wm.lang.xql;

/**
 * LE comparison of two integer values.
 */
final class RelationLeInteger extends Relation
{
	boolean holds()
	{
		return lvalue.getInteger() <= rvalue.getInteger();
	}

	Relation getClone()
	{
		return new RelationLeInteger();
	}

	int getRelationType()
	{
		return Relation.TYPE_LE;
	}

	int getComparedType()
	{
		return TypedValue.TYPE_INTEGER;
	}
}
