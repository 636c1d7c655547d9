package com.wm.lang.wsdl;

/**
 * A section number such as 2.1.3: increment steps the last level, incrementSection opens a
 * level below starting at 1, decrementSection closes it.
 */
public class DeweyNumber
{
	/**
	 * Room for 8 levels at first; incrementSection doubles the array when it is full.
	 */
	private int[] _levels = new int[8];
	private int _depth = 1;

	public DeweyNumber()
	{
		_levels[0] = 1;
	}

	public void increment()
	{
		// Steps the deepest open level: 2.1 becomes 2.2.
		_levels[_depth - 1]++;
	}

	public void incrementSection()
	{
		if (_depth == _levels.length)
		{
			int[] levels = new int[_levels.length * 2];
			System.arraycopy(_levels, 0, levels, 0, _levels.length);
			_levels = levels;
		}
		// A new or reopened level always restarts at 1: after 2.3.4, closing the last level and
		// opening a new one gives 2.3.1.
		_levels[_depth++] = 1;
	}

	/** Closing the top level does nothing. */
	public void decrementSection()
	{
		// The depth never drops below 1, so toString always prints at least one number.
		if (_depth > 1)
		{
			_depth--;
		}
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < _depth; i++)
		{
			if (i > 0)
			{
				sb.append('.');
			}
			sb.append(_levels[i]);
		}
		return sb.toString();
	}
}
