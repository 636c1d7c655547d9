/*
 * Integer inequality test: it holds for 3 and 4 and fails for 5 and 5; clones get their casters
 * from RelationSpec.
 */
package com.wm.lang.xql;

/**
 * NE comparison of two integer values.
 */
final class RelationNeInteger extends Relation
{
	boolean holds()
	{
		return lvalue.getInteger() != rvalue.getInteger();
	}

	Relation getClone()
	{
		return new RelationNeInteger();
	}

	int getRelationType()
	{
		return Relation.TYPE_NE;
	}

	int getComparedType()
	{
		return TypedValue.TYPE_INTEGER;
	}
}
