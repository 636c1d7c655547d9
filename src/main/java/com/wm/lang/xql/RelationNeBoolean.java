/*
 * Boolean inequality; against a boolean side, numbers cast to true unless zero, and text is true
 * when it reads "true".
 */
package com.wm.lang.xql;

/**
 * NE comparison of two boolean values.
 */
final class RelationNeBoolean extends Relation
{
	boolean holds()
	{
		return lvalue.getBoolean() != rvalue.getBoolean();
	}

	Relation getClone()
	{
		return new RelationNeBoolean();
	}

	int getRelationType()
	{
		return Relation.TYPE_NE;
	}

	int getComparedType()
	{
		return TypedValue.TYPE_BOOLEAN;
	}
}
