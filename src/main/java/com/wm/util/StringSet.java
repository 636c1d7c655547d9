package com.wm.util;

import com.wm.util.coder.Codable;

import java.util.Enumeration;
import java.util.Vector;

/**
 * a set of strings
 * @see StringSetEnumerator
 */
public class StringSet implements Codable
{
	/**
	 * the hash buckets
	 */
	private StringSetEntry[]	table;
	/**
	 * the number of entries
	 */
	private int					count;
	/**
	 * the entry count at which the table is grown
	 */
	private int					threshold;
	/**
	 * the load factor used to compute the threshold
	 */
	private float				loadFactor	= 0.75f;
	/**
	 * the number of hash buckets
	 */
	private int					capacity	= 101;

	/**
	 * create an empty set
	 */
	public StringSet()
	{
		this.table = new StringSetEntry[this.capacity];
		this.threshold = (int) (this.capacity * this.loadFactor);
	}

	/**
	 * return an enumeration of the elements contained in the hashmap
	 */
	public Enumeration elements()
	{
		return new StringSetEnumerator(this.table);
	}

	/**
	 * convenience method for inserting (String versus Name)
	 * 
	 * @param s
	 */
	public void insert(String s)
	{
		insert(Name.create(s));
	}

	/**
	 * insert an item
	 */
	public void insert(Name n)
	{
		synchronized(this)
		{
		// Duplicates are ignored; membership is by reference identity of the Name, as in contains.
		if(contains(n)) return;
		// Grows before adding once count reaches threshold: 101 buckets give a threshold of 75,
		// then 203 buckets give 152.
		if(this.count >= this.threshold) rehash();
		int hash = n.hashCode();
		// Clearing the sign bit keeps the index non-negative for negative hash codes.
		int index = (hash & 0x7FFFFFFF) % this.capacity;
		StringSetEntry e = new StringSetEntry();
		e.name = n;
		e.next = this.table[index];
		this.table[index] = e;
		this.count++;
		}
	}

	/**
	 * return the number of items 
	 */
	public int size()
	{
		return this.count;
	}

	/**
	 * remove an item in the hashmap convenience method for removing a String
	 * 
	 * @param s
	 * @return the removed string or null if it was not contained
	 */
	public String remove(String s)
	{
		Name removed = remove(Name.create(s));
		return removed == null ? null : removed.toString();
	}

	/**
	 * remove an item in the hashmap
	 */
	public Name remove(Name n)
	{
		synchronized(this)		
		{
		int hash = n.hashCode();
		int index = (hash & 0x7FFFFFFF) % this.capacity;
		StringSetEntry e = this.table[index];
		StringSetEntry prev = null;
		for(; e != null; e = e.next)
		{
			// Reference comparison: a Name that is not the same instance is not found.
			if(e.name == n)
			{
				if(prev != null)
					prev.next = e.next;
				else
					this.table[index] = e.next;
				this.count--;
				return n;
			}
			prev = e;
		}
		return null;
		}
	}

	/**
	 * return if an item is contained within the hashmap
	 * 
	 * @param s
	 */
	public boolean contains(String s)
	{
		return contains(Name.create(s));
	}

	/**
	 * return if an item is contained within the hashmap
	 * 
	 * @param key
	 */
	public boolean contains(Name key)
	{
		synchronized(this)
		{
		int hash = key.hashCode();
		int index = (hash & 0x7FFFFFFF) % this.capacity;
		StringSetEntry e = this.table[index];
		for(; e != null; e = e.next)
		{
			if(e.name == key)
			{
				return true;
			}
		}
		return false;
		}
	}

	/** grow the table and redistribute the entries */		
	private void rehash()
	{
		int oldcap = this.capacity;
		// Capacity stays odd (2n+1); every entry's bucket is recomputed because the modulus
		// changes.
		this.capacity = ((oldcap * 2) + 1);
		StringSetEntry[] newTable = new StringSetEntry[this.capacity];
		this.threshold = (int) (this.capacity * this.loadFactor);
		StringSetEntry old;
		for(int i = oldcap; i-->0;)
		{
			old = this.table[i];
			while(old != null)
			{
				StringSetEntry e = old;
				old = old.next;
				int hash = e.name.hashCode();
				int index = (hash & 0x7FFFFFFF) % this.capacity;
				e.next = newTable[index];
				newTable[index] = e;
			}
		}
		this.table = newTable;
	}

	/**
	 * gets a value - bean-style
	 * 
	 * @see com.wm.util.coder.Codable#getValue(String)
	 */
	@Override
	public Object getValue(String k)
	{
		// Only the key "elements" is served; the Vector holds the strings in bucket order, not
		// insertion order.
		if(!k.equals("elements")) return null;
		Vector elements = new Vector();
		StringSetEntry e;
		for(int i = this.capacity; i-->0;)
		{
			e = this.table[i];
			while(e != null)
			{
				elements.addElement(e.name.toString());
				e = e.next;
			}
		}
		return elements;		
	}

	/**
	 * sets a value - bean-style
	 * 
	 * @see com.wm.util.coder.Codable#setValue(String, Object)
	 */
	@Override
	public void setValue(String k, Object v)
	{
		if(!k.equals("elements")) return;
		// Adds to the current contents without clearing them; every element must be a String or
		// the cast throws.
		if(!(v instanceof Vector)) return;
		Vector t = (Vector)v;
		int l = t.size();
		for(int i=0;i<l;i++)
		{
			insert((String)t.elementAt(i));
		}
	}

	/**
	 * return the value keys
	 * 
	 * @see com.wm.util.coder.Codable#getValueKeys()
	 */
	@Override
	public String[] getValueKeys()
	{
		String s[] =
			{
					"elements"
			};
		return s;
	}

}
