package com.wm.lang.xql;

/**
 * Dumb wrapper around a single index subscript argument.
 * <br>
 */
class SingleIndex implements SubscriptArgument {

	/** Index argument. */
	int index;

	/** Constructs a single index subscript argument from an int. */
	SingleIndex(int index) {
		this.index = index;
	}

	////////////////////////////////////////////////////////////////////////////////

	/** Adds the referenced members of the input set to the output set. */
	public int addToResults(int prevMaxIndex, ResultSet leftSet, ResultSet results) {
		// A negative index counts from the end. For a set of 4, -1 gives 3. An index still below
		// zero after this is ignored.
		int actualIndex = (index >= 0) ? index : index + leftSet.getSize();
		// Indexes at or below the previous maximum are skipped, so a repeated or overlapping index
		// adds nothing.
		if ((actualIndex >= 0) && (actualIndex > prevMaxIndex)) {
			results.addValue(leftSet, actualIndex);
			prevMaxIndex = actualIndex;
		}
		return (prevMaxIndex);
	}

	/** Returns the boolean value of the referenced members of the input set. */
	public boolean getBoolean(ResultSet leftSet) {
		if (index >= 0) {
			return (index < leftSet.getSize());
		}
		else {
			// This is true when the index reaches back no further than the first member. For a set
			// of 3, -3 holds and -4 does not.
			return (index + leftSet.getSize() >= 0);
		}
	}

	public int getFirstIndex() {
		return (index);
	}

	public String toXmlString() {
		return ("<index>" + index + "</index>\n");
	}

	public String toXqlString() {
		return ("" + index);
	}
}
