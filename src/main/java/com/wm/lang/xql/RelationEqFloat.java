/*
 * Holds when both operands' float values compare equal with ==; getClone builds a new instance
 * without operands.
 */
package com.wm.lang.xql;

/**
 * EQ comparison of two float values.
 */
final class RelationEqFloat extends Relation
{
	boolean holds()
	{
		return lvalue.getFloat() == rvalue.getFloat();
	}

	Relation getClone()
	{
		return new RelationEqFloat();
	}

	int getRelationType()
	{
		return Relation.TYPE_EQ;
	}

	int getComparedType()
	{
		return TypedValue.TYPE_FLOAT;
	}
}
