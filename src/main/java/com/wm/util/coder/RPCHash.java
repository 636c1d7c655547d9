/*
 * Maps keys to int values in a chained hash table, matching String keys by equals and all other
 * keys by identity. put overwrites a matching entry or prepends a new one to its bucket, and get
 * scans the same bucket. The table grows at most once, when the entry count reaches the table
 * length.
 */
package com.wm.util.coder;

final class RPCHash
{
	RPCHashEntry[] hash;
	int count;

	RPCHash()
	{
		hash = new RPCHashEntry[113];
		count = 0;
	}

	boolean rehashed = false;

	void put(Object key, int value)
	{
		RPCHashEntry[] h = hash;
		int hc = key.hashCode();
		int idx = (hc & 0x7fffffff) % h.length;
		boolean useEqMethod = false;
		if (key instanceof String)
			useEqMethod = true;
		RPCHashEntry e;

		/*
		 * before we add it, see if it's in there...
		 */
		if (useEqMethod)
		{
			for (e = h[idx]; e != null; e = e.next)
			{
				if ((e.hc == hc) && e.key.equals(key))
				{
					e.value = value;
					return;
				}
			}
		}
		else
		{
			for (e = h[idx]; e != null; e = e.next)
			{
				if ((e.hc == hc) && (e.key == key))
				{
					e.value = value;
					return;
				}
			}
		}

		// The rehashed flag limits growth to one time; after that, new entries just lengthen the
		// bucket chains.
		if ((count >= h.length) && (!rehashed))
		{
			rehash();
			rehashed = true;
			// the table has grown, so the bucket index must be recomputed
			idx = (hc & 0x7fffffff) % hash.length;
		}

		e= new RPCHashEntry();
		e.hc = hc;
		e.key = key;
		e.value = value;
		e.next = hash[idx];
		hash[idx] = e;
		count++;
	}

	int get(Object key)
	{
		RPCHashEntry[] h = hash;
		int hc = key.hashCode();
		int idx = (hc & 0x7fffffff) % h.length;

		for (RPCHashEntry e = h[idx]; e != null; e = e.next)
		{
			if ((e.hc == hc) && ((e.key == key) || ((key instanceof String) && e.key.equals(key))))
				return e.value;
		}

		// A miss returns -1, so a stored value of -1 cannot be told apart from an absent key.
		return -1;
	}

	protected void rehash()
	{
		int oldCapacity = hash.length;
		RPCHashEntry[] oldTable = hash;

		// 113 buckets grow to 113*16+1 = 1809.
		int newCapacity = (oldCapacity << 4) + 1;
		RPCHashEntry[] newTable = new RPCHashEntry[newCapacity];
		hash = newTable;

		RPCHashEntry old, e;
		for (int i = oldCapacity; i-- > 0; )
		{
			for (old = oldTable[i]; old != null; )
			{
				e = old;
				old = old.next;
				// Each entry object is reused and relinked at the index for the new capacity.
				int index = (e.key.hashCode() & 0x7fffffff) % newCapacity;
				e.next = newTable[index];
				newTable[index] = e;
			}
		}
	}
}
