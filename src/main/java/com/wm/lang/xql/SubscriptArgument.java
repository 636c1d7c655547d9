package com.wm.lang.xql;

/**
 * One argument of a subscript, such as [2] or [1 $to$ 3]: it selects members of the result set
 * of the subscripted expression by index. Negative indexes count from the end of the set.
 */
interface SubscriptArgument
{
	/**
	 * Adds the selected members of leftSet whose index is above prevMaxIndex to results, in
	 * ascending order, and returns the highest index added (or prevMaxIndex if none).
	 */
	public int addToResults(int prevMaxIndex, ResultSet leftSet, ResultSet results);

	/** Returns true if this argument selects at least one member of leftSet. */
	public boolean getBoolean(ResultSet leftSet);

	/** Returns the first index selected, as written (negative if it counts from the end). */
	public int getFirstIndex();

	/**
	 * Renders this argument for the XML form of the query.
	 */
	public String toXmlString();

	/**
	 * Renders this argument in query syntax, such as 1 $to$ 3.
	 */
	public String toXqlString();
}
