/*
 * Float inequality test.
 */
package com.wm.lang.xql;

/**
 * NE comparison of two float values.
 */
final class RelationNeFloat extends Relation
{
	boolean holds()
	{
		// NaN from unparsable text makes this true, since NaN differs from every float.
		return lvalue.getFloat() != rvalue.getFloat();
	}

	Relation getClone()
	{
		return new RelationNeFloat();
	}

	int getRelationType()
	{
		return Relation.TYPE_NE;
	}

	int getComparedType()
	{
		return TypedValue.TYPE_FLOAT;
	}
}
