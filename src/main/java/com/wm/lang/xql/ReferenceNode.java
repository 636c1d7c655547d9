package com.wm.lang.xql;

import java.io.Serializable;

/**
 * A cursor on one entry of a result set: the node that an expression is evaluated relative to,
 * and its position. Query contexts pool reference nodes; getMembers and setMembers save and
 * restore the cursor while a sub-expression moves it.
 */
final class ReferenceNode implements Serializable
{
	ResultSet resultSet;
	int index;
	/**
	 * Only setPooled and isPooled touch this flag; nothing else in this class reads it.
	 */
	boolean pooled;

	ReferenceNode()
	{
	}

	ReferenceNode(ResultSet resultSet, int index)
	{
		assign(resultSet, index);
	}

	/** Points this reference node at entry index of the result set. */
	void assign(ResultSet resultSet, int index)
	{
		this.resultSet = resultSet;
		this.index = index;
	}

	Object getNode()
	{
		// assign must run first, because a node built with the no-argument constructor has a null
		// resultSet.
		return resultSet.getValue(index);
	}

	int getPosition()
	{
		return resultSet.getPosition(index);
	}

	/** Returns the index of the referenced entry within its result set. */
	int getIndex()
	{
		return index;
	}

	/** Returns the size of the result set the referenced entry belongs to. */
	int getSetSize()
	{
		return resultSet.getSize();
	}

	/** Copies this reference node's state into target. */
	void getMembers(ReferenceNode target)
	{
		// Copies the reference, not the set, so target shares the same result set.
		target.resultSet = resultSet;
		target.index = index;
	}

	/** Takes over the state of source. */
	void setMembers(ReferenceNode source)
	{
		resultSet = source.resultSet;
		index = source.index;
	}

	boolean isPooled()
	{
		return pooled;
	}

	void setPooled(boolean pooled)
	{
		this.pooled = pooled;
	}
}
