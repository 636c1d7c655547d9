package com.wm.util;

import java.util.Enumeration;

/**
 * A FastHash class, optimized for performance without synchronization.
 */
public class FastHash implements Cloneable {
	
    /**
     * The hash table data.
     */
    transient com.wm.util.FastHashEntry table[];

    /**
     * The total number of mappings in the hash table.
     */
    transient int count;
	
	/**
     * The value of this field is (int)(capacity * loadFactor).
     *
     * @serial
     */
    int threshold;
	
	/**
     * The load factor for the hashtable.
     *
     * @serial
     */
    float loadFactor;
	
	
	/**
	 * The number of buckets is fixed at construction because put never enlarges the table. Chains
	 * grow longer once size() exceeds the capacity.
	 */
	public FastHash(int initialCapacity) {
		this(initialCapacity, 0.75f);
	} // FastHash
	
	/**
	 * Gives a threshold of (int)(101 * 0.75) = 75.
	 */
	public FastHash() {
        this(101, 0.75f);
    }
	
	/**
	 * Builds a set-like table: bucket count equals the array length, and each element becomes a
	 * key mapped to null. Duplicate elements collapse into one key.
	 */
	public FastHash(Object[] o) {
		int len = (o!=null)?o.length:0;
		loadFactor = 1f;
        // A null or empty array gives a zero-length table, on which get, put, containsKey and
        // remove throw ArithmeticException from the modulo.
        table = new com.wm.util.FastHashEntry[len];
        threshold = (int)(len * loadFactor);
		if(o != null) {
			for(int i = 0; i < o.length; i++) {
				put(o[i], null);
			}
		}
	}
	
	public FastHash(int initialCapacity, float loadFactor) {
        // Rejects zero or negative capacity, which would otherwise fail later as a modulo by zero.
        if (initialCapacity<=0 || loadFactor<=0.0) {
            throw new IllegalArgumentException();
		}
        this.loadFactor = loadFactor;
        table = new com.wm.util.FastHashEntry[initialCapacity];
        threshold = (int)(initialCapacity * loadFactor);
    } // FastHash
	
	public int size() {
        return count;
    }
	
    public boolean isEmpty() {
        return count == 0;
	}
	
	
     /**
     * Returns an enumeration of the keys in this hashtable.
     *
     * @return  an enumeration of the keys in this hashtable.
     * @see     java.util.Enumeration
     * @see     #elements()
     */
	 public Enumeration keys() {
        return new FastHashEnumerator(table, true);
    }
	
	/**
     * Returns an enumeration of the values in this hashtable.
     * Use the Enumeration methods on the returned object to fetch the elements
     * sequentially.
     *
     * @return  an enumeration of the values in this hashtable.
     * @see     java.util.Enumeration
     * @see     #keys()
     */
    public Enumeration elements() {
        return new FastHashEnumerator(table, false);
    }
	/**
     * Tests if some key maps into the specified value in this hashtable.
     * This operation is more expensive than the containsKey method.
     *
     * @param value a value to search for.
     * @return  <code>true</code> if and only if some key maps to the
     *          <code>value</code> argument in this hashtable as
     *          determined by the equals method;
     *          <code>false</code> otherwise.
     * @exception NullPointerException  if the value is <code>null</code>.
     * @see     #containsKey(Object)
     * @see     #equals(Object)
     */
    public boolean contains(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }

        FastHashEntry tab[] = table;
        for (int i = tab.length ; i-- > 0 ;) {
            for (FastHashEntry e = tab[i] ; e != null ; e = e.next) {
                if (e.value != null && equals(e.value, value)) {
                    return true;
                }
            }
        }
        return false;
    }
	
	
	
	
	/**
     * Tests if the specified object is a key in this hashtable.
     *
     * @param   key   possible key.
     * @return  <code>true</code> if and only if the specified object
     *          is a key in this hashtable, as determined by the
     *          equals method; <code>false</code> otherwise.
     * @see     #contains(Object)
     */
	public boolean containsKey(Object key) {
        // A null key throws NullPointerException from hashCode.
        FastHashEntry tab[] = table;
        int hash = key.hashCode();
        // Clearing the sign bit keeps the index non-negative. For example, a hash of -1 becomes
        // 2147483647, which falls in bucket 33 of a 101-bucket table.
        int index = (hash & 0x7FFFFFFF) % tab.length;
        for (FastHashEntry e = tab[index] ; e != null ; e = e.next) {
            // Comparing the cached hash first skips equals for most non-matching entries.
            if ((e.hash == hash) && equals(e.key, key)) {
                return true;
            }
        }
        return false;
    }
	
    /**
     * The caller supplies the hash, which must equal the stored key's hashCode or the search
     * misses. Matching compares the key's toString with name, and the stored key instance is
     * returned.
     */
    public Object findEntry(String name, int hash) {

	      FastHashEntry tab[] = table;
	      int index = (hash & 0x7FFFFFFF) % tab.length;
	      for (FastHashEntry e = tab[index] ; e != null ; e = e.next) {
	          if ((e.hash == hash) && equals(e.key.toString(), name)) {
	              return e.key;
	          }
	      }
	      return null;
	}
	
	
	/**
     * Returns the value to which the specified key is mapped in this hashtable.
     *
     * @param   key   a key in the hashtable.
     * @return  the value to which the key is mapped in this hashtable;
     *          <code>null</code> if the key is not mapped to any value in
     *          this hashtable.
     * @see     #put(Object, Object)
     */
    public Object get(Object key) {
        FastHashEntry tab[] = table;
        int hash = key.hashCode();
        int index = (hash & 0x7FFFFFFF) % tab.length;
        for (FastHashEntry e = tab[index] ; e != null ; e = e.next) {
            if ((e.hash == hash) && equals(e.key, key)) {
                return e.value;
            }
        }
        return null;
    }
	
	
	
	
	/**
     * Maps the specified <code>key</code> to the specified
     * <code>value</code> in this hashtable. The key cannot be
     * <code>null</code>.<p>
     *
     * The value can be retrieved by calling the <code>get</code> method
     * with a key that is equal to the original key.
     *
     * @param      key     the hashtable key.
     * @param      value   the value.
     * @return     the previous value of the specified key in this hashtable,
     *             or <code>null</code> if it did not have one.
     * @exception  NullPointerException  if the key is <code>null</code>.
     * @see     Object#equals(Object)
     * @see     #get(Object)
     */
    public Object put(Object key, Object value) {
        // Keys are compared with the stored key as the receiver of equals, so key equality follows
        // the stored key's class.
        FastHashEntry tab[] = table;
        int hash = key.hashCode();
        int index = (hash & 0x7FFFFFFF) % tab.length;
        for (FastHashEntry e = tab[index] ; e != null ; e = e.next) {
            if ((e.hash == hash) && equals(e.key, key)) {
                Object old = e.value;
                e.value = value;
                return old;
            }
        }

        // New entries are pushed onto the front of their bucket chain.
        FastHashEntry e = new FastHashEntry(hash, key, value, tab[index]);
        tab[index] = e;
        count++;
        return null;
    }

	
	
	/**
     * Removes the key (and its corresponding value) from this
     * hashtable. This method does nothing if the key is not in the hashtable.
     *
     * @param   key   the key that needs to be removed.
     * @return  the value to which the key had been mapped in this hashtable,
     *          or <code>null</code> if the key did not have a mapping.
     */
    public Object remove(Object key) {
        FastHashEntry tab[] = table;
        int hash = key.hashCode();
        int index = (hash & 0x7FFFFFFF) % tab.length;
        FastHashEntry e = tab[index];
        // prev trails e so the match can be unlinked from either the chain head or the middle.
        for (FastHashEntry prev=null; e != null; prev=e, e=e.next) {
            if ((e.hash == hash) && equals(e.key, key)) {
                if (prev != null) {
                    prev.next = e.next;
                } else {
                    tab[index] = e.next;
                }
                count--;
                return e.value;
            }
        }
        return null;
    }
	
	
	/**
     * Clears this hashtable so that it contains no keys.
     */
    public void clear() {
        // Empties the buckets but keeps the table length.
        FastHashEntry tab[] = table;
        for (int index = tab.length; --index >= 0; )
            tab[index] = null;
        count = 0;
    } // clear
	
	
     /**
      * The clone gets its own bucket array, so adding an entry to a bucket of one table does not
      * change the other's head. Each non-empty bucket holds a clone of its head entry.
      */
     public Object clone() {
        try {
            FastHash t = (FastHash)super.clone();
            t.table = new FastHashEntry[table.length];
            for (int i=table.length ; i-- > 0 ; ) {
                t.table[i] = (table[i] != null)
		      ? (FastHashEntry)table[i].clone() : null;
            }
            return t;
        } catch (CloneNotSupportedException e) {
            // this shouldn't happen, since we are Cloneable
            throw new InternalError();
        }
    }

    /**
     * Protected so subclasses can change how keys and values are matched. The first argument is
     * always the stored object.
     */
    protected boolean equals(Object rhs, Object lhs) {
        return rhs.equals(lhs);
    } // equals
	
    /**
     * Returns a rendering of this hashtable as a string just like
     * java.util.Hashtable does.  The string will be in the form
     * of a set of entries, enclosed in braces and separated by the
     * ASCII characters "<code>,&nbsp;</code>" (comma and space). Each
     * entry is rendered as the key, an equals sign = , and the
     * associated element, where the <code>toString</code> method is used
     * to convert the key and element to strings.
     *
     * @return  a string representation of this hashtable in the form of
     *          java.util.Hashtable.
     */
	 public String toString() {
        // This depends on keys() and elements() walking the table in the same order, so the i-th
        // key pairs with the i-th value. An empty table gives "{}", and two entries give "{a=1,
        // b=2}".
        int max = size() - 1;
        StringBuffer buf = new StringBuffer();
        Enumeration k = keys();
        Enumeration e = elements();
        Object o1 = null;
        Object o2 = null;
		
        buf.append("{");

        for (int i = 0; i <= max; i++) {
            o1 = k.nextElement();
            o2 = e.nextElement();
            buf.append((o1!=null?o1.toString():"null") + "=" + ((o2!=null)?o2.toString():"null"));
            if (i < max) { buf.append(", "); }
        }
        buf.append("}");
        return buf.toString();
    }
}
