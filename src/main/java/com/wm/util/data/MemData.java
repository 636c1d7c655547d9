/*
 * Stores an ordered sequence of string-keyed values as a doubly linked list of Element nodes, with
 * duplicate keys allowed, and exposes it through IDataCursor and IDataSharedCursor
 * implementations. A cursor holds only its current element, with null meaning the home position,
 * and calls Element methods that relink nodes and keep the outer first, last and size fields
 * current. Once size exceeds hash_min, the first keyed next or previous search builds a
 * MemDataIndex. This is a TreeMap from each key to that key's elements in list order, and every
 * later insert, delete and key change updates it alongside the links. Subclasses supply
 * newInstance for nested data.
 */
package com.wm.util.data;

import com.wm.data.DataException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataHashCursor;
import com.wm.data.IDataIndexCursor;
import com.wm.data.IDataSharedCursor;
import com.wm.data.IDataTreeCursor;
import com.wm.txn.ITransaction;
import com.wm.txn.TransactionException;
import com.wm.util.BasisRuntimeException;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;

/**
* An abstract base for in memory data buffers.  The abstract framework
* provided handles most of the simple first, next, etc. operations that should be common.  
* Subclasses supply new instances through newInstance().
*/
public abstract class MemData implements IData, Serializable {

	static final long serialVersionUID = -1671214344935862567L;

  // -------------------------------------------------------------------------

	/** Key index over the elements, built once the list grows large */
	private transient MemDataIndex index = null;
	/**
	 * Ends of the list, both null when it is empty and changed only through Element methods. The
	 * index field is transient, so a deserialized instance starts without one and builds it again
	 * on the next keyed search once size passes hash_min.
	 */
	private Element first;
	private Element last;

	/** The size of the linked list */
	private int size;
	
  // size above which a key index is built for keyed lookups
  protected int hash_min = 10000;

  // -------------------------------------------------------------------------

  /**
   *  Guards toString against recursing into itself
   */
  private transient boolean recursed = false;


  // -------------------------------------------------------------------------

  private static final boolean debug = false;

  // -------------------------------------------------------------------------

	public abstract MemData newInstance();

	/**
	 * A new cursor starts at home, so its first next() lands on the first element and its first
	 * previous() lands on the last.
	 */
	public IDataCursor getCursor() {
		return new Cursor(null);
	}

  public IDataSharedCursor getSharedCursor() {
    // The shared cursor delegates every move to a plain Cursor and adds DataException checks
    // around it.
    return new SharedCursor((Cursor)this.getCursor());
  }

  public IDataIndexCursor getIndexCursor() {
    // These cursor kinds are not provided by this class; each of the three getters throws.
    throw new BasisRuntimeException("BAC.0001.0033", new String[]{"IDataIndexCursor"});
  }

  public IDataTreeCursor getTreeCursor() {
    throw new BasisRuntimeException("BAC.0001.0033", new String[]{"IDataTreeCursor"});
  }

  public IDataHashCursor getHashCursor() {
    throw new BasisRuntimeException("BAC.0001.0033", new String[]{"IDataHashCursor"});
  }

	/**
	 * The comparison is strict: with hash_min 10000, a list of 10000 elements stays unindexed and
	 * 10001 elements qualify.
	 */
	private boolean useIndex() {
		return size > this.hash_min;
	}

	private boolean isIndexed() {
		return index != null;
	}

	private int getHashValue(String key) {
		if (key != null)
			return (key.hashCode() * 1918469687);
		else
			return 1;
	}

	/**
	 * Provide a human readable representation of the data
	 */
  public synchronized String toString() {
    // A value that is, or contains, this same MemData would call back into toString; the flag
    // turns that re-entry into a marker string instead of endless recursion. Because the method is
    // synchronized and Java locks are reentrant, only same-thread re-entry can see the flag set.
    if (recursed) {
      return " {*MemData "+this.hashCode()+" recursed*} ";
    }
    recursed = true;
    Element de = first;
		StringBuffer sb = new StringBuffer();
		sb.append("{MemData:");
		while (de != null) {
			sb.append(de.key);
			sb.append("=");
			sb.append(de.value);
			de = de.next;
      // The loop breaks before appending a separator after the last entry, giving for example
      // {MemData:a=1,b=2}.
      if (de == null)
        break;
			sb.append(",");
		}
		sb.append("}");
    recursed = false;
		return sb.toString();
	}

	// -------------------------------------------------------------------------

	/**
	 * Internal class used to implement the linked list of data elements.
	 * This class handles most of the linked list/index activity, allowing the Cursor to handle only
	 * cursor movement
	 */
	final class Element implements Serializable {

		static final long serialVersionUID = -3811989298497138477L;

		// ----------------------------------------------------------------------

		/** The previous entry */
		private Element prev;
		/** The next entry */
		private Element next;
		/** The entry key */
		private String key;
		/** The entry value */
		private Object value;

		// -------------------------------------------------

		/**
		 * Create a new element with a given key/value
		 * @param key
		 * @param value
		 */
		Element(String key, Object value) {
			// The new element is unlinked and not counted; addAsFirst, addAsLast or insertAfter
			// link it and adjust size and index.
			this.key = key;
			this.value = value;
		}

		/**
		 * Delete the current Element in the list.
		 */
		public boolean delete() {
			// Neighbours or the list ends are patched around this node, and the index entry is
			// removed. Only prev is cleared afterwards, so callers needing the predecessor must
			// read it before calling.
			size--;
			if (prev == null)
				first = next;
			else
				prev.next = next;
			if (next == null)
				last = prev;
			else
				next.prev = prev;
			if (index != null) {
				index.delete(this);
			}
			prev = null;
			return true;
		}

		/**
		 * Insert a new element before this entry in the list.  This managed the insert
		 * by consructing the new object, then calling the base insert mechanism.
		 * @param key
		 * @param value
		 */
		public Element insertBefore(String key, Object value) {
			// Inserting after prev places the item before this node; when this is the first
			// element, prev is null and the item becomes the new first.
			Element item = new Element(key, value);
			insertAfter(prev, item);
			return item;
		}

		/**
		 * Insert a new element after this entry in the list.  This managed the insert
		 * by consructing the new object, then calling the base insert mechanism.
		 * @param key
		 * @param value
		 */
		public Element insertAfter(String key, Object value) {
			Element item = new Element(key, value);
			insertAfter(this, item);
			return item;
		}

		private void insertAfter(Element previous, Element element) {
			// With no predecessor the element becomes first, and after the last element it is
			// appended; both helpers update size and index themselves, so only the middle case
			// below does that here.
			if (previous == null) {
				element.addAsFirst();
			} else if (previous == last) {
				element.addAsLast();
			} else {
				// The index is updated after relinking; MemDataIndex.insertAfter places the
				// element right after previous within its key's list.
				element.next = previous.next;
				element.prev = previous;
				previous.next = element;
				if (element.next != null)
					element.next.prev = element;
				if (index != null) {
					// When the keys differ, the index falls back to insert(), which walks
					// element.prev backwards, so the links set above must already be in place.
					index.insertAfter(previous, element);
				}
				size++;
			}
		}

		/**
		 * This add the element as the last element in the current list.
		 */
		void addAsLast() {
			// An empty list drops any index left over from earlier deletes; a new one is built
			// only after size again passes hash_min.
			if (size == 0) {
				first = this;
				last = this;
				next = null;
				prev = null;
				index = null;
			} else {
				// A non-empty list with a null last means the links are inconsistent, so this
				// throws with the current size in the message.
				if (last == null)
					throw new BasisRuntimeException("BAC.0001.0053", new String[] { "" + size });
				if (index != null) {
					// The element becomes the overall last, so appending it to its key's list
					// keeps that list in list order; the index needs only the key, so updating it
					// before relinking is fine.
					index.addAsLast(this);
				}
				prev = last;
				next = null;
				last.next = this;
				last = this;
			}
			size++;
		}

		/**
		 * This add the element as the first element in the current list.
		 */
		void addAsFirst() {
			if (size == 0) {
				first = this;
				last = this;
				next = null;
				prev = null;
				index = null;
			} else {
				if (first == null)
					throw new BasisRuntimeException("BAC.0001.0054", new String[] { "" + size });
				if (index != null) {
					// The element becomes the overall first, so it also goes to the front of its
					// key's list.
					index.addAsFirst(this);
				}
				prev = null;
				next = first;
				first.prev = this;
				first = this;
			}
			size++;
		}

    /**
     * Determine if the current element has the same key
     * @param k1
     */
    public boolean keyMatch(String k1) {
      // Compares by identity first, then equals; the stored key is expected to be non-null because
      // cursor inserts and setKey reject null keys. A null argument therefore returns false.
      if (key == k1)
        return true;
      else
        return key.equals(k1);
    }

    /**
     * Determine if the current element has the same key
     * @param e
     */
    public boolean keyMatch(Element e) {
      if (key == e.key)
        return true;
      else
        return key.equals(e.key);
    }

    /**
     * Determine if the two keys are the same
     * @param k1
     * @param k2
     */
    private boolean keyMatch(String k1, String k2) {
      // Null-tolerant comparison used by the scans below: two nulls match, and a null k1 against a
      // non-null k2 does not.
      if (k1 == k2)
        return true;
      else if (k1 == null)
        return false;
      else
        return k1.equals(k2);
    }

		/**
		 * Get the next element in the list which has a matching key
		 * @param skey
		 */
		public Element next(String skey) {
			// The index is built lazily from the whole list on the first keyed search after size
			// exceeds hash_min, not at insert time.
			if ((index == null) && (useIndex())) {
				index = new MemDataIndex(first);
			}
			// The index can only step from the current element within the current key's list, so
			// it is used only when this element itself has the searched key. Otherwise, for
			// example when searching for b from an element keyed a, the list is scanned.
			if ((index != null) && (keyMatch(key, skey))) {
				return index.seek(this, true);
			} else {
	      // The scan starts at the successor, so the current element is never returned even when
	      // its key matches.
	      for (Element ne = next; ne != null; ne = ne.next) {
					if (keyMatch(ne.key, skey))
						return ne;
	      }
			}
			return null;
		}

		/**
		 * Get the previous element in the list which has a matching key
		 * @param skey
		 */
		public Element previous(String skey) {
			if ((index == null) && (useIndex())) {
				index = new MemDataIndex(first);
			}
			if ((index != null) && (keyMatch(key, skey))) {
				// Steps to the preceding element of the same key through the index, or null at the
				// start of that key's list.
				return index.seek(this, false);
			} else {
	      for (Element ne = prev; ne != null; ne = ne.prev) {
					if (keyMatch(ne.key, skey))
						return ne;
	      }
			}
			return null;
		}

		public String toString() {
			return key + ":" + value;
		}
	}

	// ----------------------------------------------------------------------

	final class Cursor implements IDataCursor {

		// ----------------------------------------------------------------------
  
		private Element now;

		// ----------------------------------------------------------------------

		Cursor(Element now) {
			// A null element means the home position, before the first and after the last element.
			init(now);
		}

		// ----------------------------------------------------------------------

		Element getElement() {
		  return now;
		}

	  // -------------------------------------------------------------------------
	
	  void init(Element now) {
			this.now = now;
	  }
	
    // -------------------------------------------------------------------------
  
    /**
     * In memory data items do not produce errors.
     */
    public void setErrorMode(int m) {
    }

    /**
     * In memory data items do not produce errors.
     */
    public DataException getLastError() {
      // No errors are ever recorded here, so getLastError returns null and hasMoreErrors returns
      // false.
      return null;
    }

    /**
     * In memory data items do not produce errors.
     */
    public boolean hasMoreErrors() {
      return false;
    }

    // -------------------------------------------------------------------------
  
		public void home() {
			// Moving home lets the next next() start at first and the next previous() start at
			// last.
			now = null;
		}

		public String getKey() {
			if (now == null)
				return null;
			return now.key;
		}

		public Object getValue() {
			if (now == null) 
				return null;
			return now.value;
		}

		public void setKey(String key) {
			// Rejecting null keeps the non-null key invariant that Element.keyMatch relies on. At
			// home the call has no effect.
			if (key == null)
				throw new BasisRuntimeException("BAC.0001.0060");
			if (now != null) {
				String oldkey = now.key;
				now.key = key;
				// The element must be filed again in the index under its new key, otherwise keyed
				// lookups would still find it under the old one.
				if (index != null)
					index.updateKey(now, oldkey);
			}
		}

		public void setValue(Object value) {
			// At home the value is silently ignored.
			if (now != null)
				now.value = value;
		}

    // -------------------------------------------------------------------------
  
		public boolean delete() {
			// At home nothing is deleted and false is returned.
			if (now == null)
				return false;
			Element tmp = now;
			// The cursor moves to the successor when there is one, else to the predecessor, or to
			// home when the list had one element. The return value reports only whether a
			// successor existed, so deleting the last of [a,b] returns false even though b was
			// removed and the cursor now sits on a.
			boolean more = tmp.next != null;
			if (more)
				now = tmp.next;
			else
				now = tmp.prev;
			// The new position is chosen before this call because Element.delete clears tmp.prev.
			tmp.delete();
			return more;
		}

		public void insertBefore(String key, Object value) {
			if (key == null)
				throw new BasisRuntimeException("BAC.0001.0060");
			// The cursor moves onto the new element. At home, insertBefore puts it at the front of
			// the list.
			if (now != null) {
				now = now.insertBefore(key, value);
			} else {
				now = new Element(key, value);
				now.addAsFirst();
			}
		}

		public void insertAfter(String key, Object value) {
			if (key == null)
				throw new BasisRuntimeException("BAC.0001.0060");
			// At home, insertAfter appends at the end of the list; otherwise the new element
			// follows the current one and becomes current.
			if (now != null) {
				now = now.insertAfter(key, value);
			} else {
				now = new Element(key, value);
				now.addAsLast();
			}
		}

		public IData insertDataBefore(String key) {
			if (key == null)
				throw new BasisRuntimeException("BAC.0001.0060");
			// newInstance lets the subclass choose the type of the nested container. The child is
			// inserted like any value, and the cursor ends on it.
			IData nd = newInstance();
			insertBefore(key, nd);
			return nd;
		}

		public IData insertDataAfter(String key) {
      if (key == null)
        throw new BasisRuntimeException("BAC.0001.0060");
			IData nd = newInstance();
			insertAfter(key, nd);
			return nd;
		}

    // -------------------------------------------------------------------------
  
    public boolean next() {
			// From home this moves to first. On the last element it returns false and stays there
			// rather than returning home.
			if (now == null)
				now = first;
			else if (now.next == null)
				return false;
			else
				now = now.next;
			return now != null;
		}

		public boolean next(String key) {
			if (now == null)
				return first(key);
			else {

				Element next = now.next(key);
				if (next == null)
					return false;
				else {
	        now = next;
					return true;
				}
			}
		}

		public boolean previous() {
			// Mirrors next(): from home it goes to last, and at the first element it returns false
			// without moving.
			if (now == null)
				now = last;
			else if (now.prev == null)
				return false;
			else
				now = now.prev;
			return now != null;
		}

		public boolean previous(String key) {
			if (now == null)
				return last(key);
			else {
				Element prev = now.previous(key);
				if (prev == null)
					return false;
				else {
	        now = prev;
					return true;
				}
			}
		}

    // -------------------------------------------------------------------------
  
		public boolean first() {
			now = first;
			return now != null;
		}

		public boolean first(String key) {
			// Checks the first element directly, then uses the index if one exists, and otherwise
			// scans forward from first.
			if (first == null)
				return false;
			else if (first.keyMatch(key)) {
				now = first;
				return true;
			} else {
				Element el = null;
				if (index != null) {
					el = index.first(key);
					if (el != null) {
						now = el;
						return true;
					} else
						return false;
				} else {
					// first.next excludes first itself, which was already checked above; this scan
					// may also build the index.
					el = first.next(key);
					if (el != null) {
						now = el;
						return true;
					} else
						return false;
				}
			}
		}

		public boolean last() {
			now = last;
			return now != null;
		}

		public boolean last(String key) {
			// Mirror of first(key), checking the last element and then searching backwards.
			if (last == null)
				return false;
			else if (last.keyMatch(key)) {
				now = last;
				return true;
			} else {
				Element el = null;
				if (index != null) {
					el = index.last(key);
					if (el != null) {
						now = el;
						return true;
					} else
						return false;
				} else {
					el = last.previous(key);
					if (el != null) {
						now = el;
						return true;
					} else
						return false;
				}
			}
		}

    // -------------------------------------------------------------------------
      
		public void destroy() {
		}

    // -------------------------------------------------------------------------
  
		public boolean hasMoreData() {
			// From home, more data exists whenever the list is non-empty; otherwise it depends on
			// whether the current element has a successor.
			if (now == null)
				return first != null;
			else
				return now.next != null;
		}

		// -------------------------------------------------------------------------

	  public IDataCursor getCursorClone() {
			Cursor ret = null;
			// The clone starts on the same element but moves independently of this cursor.
			ret = new Cursor(now);
			return ret;
	  }

    // -------------------------------------------------------------------------
  
		public String toString() {
			if (now == null)
				return "Cursor:null";
			else
				return "Cursor:" + now.key;
		}

		// ----------------------------------------------------------------------

	}

	// ----------------------------------------------------------------------

	final class SharedCursor implements IDataSharedCursor {
	
	  private Cursor dc;
	
    // ----------------------------------------------------------------------
  
		SharedCursor(Cursor dc) {
	    // Every call goes through this plain cursor; the methods below add position checks and
	    // error propagation.
	    this.dc = dc;
	  }
	
	  // -------------------------------------------------------------------------
	
	  public void home() 
				throws DataException 
	  {
	    this.dc.home();
	    this.errorCheck();
	  }
	
	  // -------------------------------------------------------------------------
	
	  public String getKey() 
				throws DataException 
	  {
	    // Reading or changing the current entry at home throws DataException instead of returning
	    // null as the plain cursor does.
	    if (this.dc.getElement() == null) {
	      throw new DataException("BAC.0004.0012");
	    }
	    return this.errorCheck(this.dc.getKey());
	  }
	
	  // -------------------------------------------------------------------------
	
	  public Object getValue() 
				throws DataException 
	  {
	    if (this.dc.getElement() == null) {
	      throw new DataException("BAC.0004.0013");
	    }
	    return this.errorCheck(this.dc.getValue());
	  }
	
	  // -------------------------------------------------------------------------
	
	  public Object getValueReference()
				throws DataException 
	  {
	    if (this.dc.getElement() == null) {
	      throw new DataException("BAC.0004.0014");
	    }
	    // Returns the same stored value as getValue.
	    return this.errorCheck(this.dc.getValue());
	  }
	
	  // -------------------------------------------------------------------------
	
	  public void setKey(String key) 
				throws DataException 
	  {
	    if (this.dc.getElement() == null) {
	      throw new DataException("BAC.0004.0015");
	    }
	    this.dc.setKey(key); 
	    this.errorCheck();
	  }
	
	  // -------------------------------------------------------------------------
	
	  public void setValue(Object value) 
				throws DataException 
	  {
	    if (this.dc.getElement() == null) {
	      throw new DataException("BAC.0004.0015");
	    }
	    this.dc.setValue(value); 
	    this.errorCheck();
	  }
	
	  // -------------------------------------------------------------------------
	
	  public boolean delete()
  			throws DataException 
	  {
	    if (this.dc.getElement() == null) {
	      throw new DataException("BAC.0004.0015");
	    }
	    return this.errorCheck(this.dc.delete());
	  }
	
	  // -------------------------------------------------------------------------
	
	  public void insertBefore(String key, Object value) 
				throws DataException 
	  {
	    // No home check is needed because the plain cursor defines inserts at home, placing them
	    // at the front or at the end.
	    this.dc.insertBefore(key, value);
	    this.errorCheck();
	  }
	
	  // -------------------------------------------------------------------------
	
	  public void insertAfter(String key, Object value)
				 throws DataException 
	  {
	    this.dc.insertAfter(key, value);
	    this.errorCheck();
	  }
	
	  // -------------------------------------------------------------------------
	
	  public IData insertDataBefore(String key)
				 throws DataException 
	  {
	    return this.errorCheck(this.dc.insertDataBefore(key));
	  }
	
	  // -------------------------------------------------------------------------
	
	  public IData insertDataAfter(String key)
				 throws DataException 
	  {
	    return this.errorCheck(this.dc.insertDataAfter(key));
	  }
	
	  // -------------------------------------------------------------------------
	
	  public boolean next()
				 throws DataException 
	  {
	    return this.errorCheck(this.dc.next());
	  }
	
	  // -------------------------------------------------------------------------
	
	  public boolean previous()
				 throws DataException 
	  {
	    return this.errorCheck(this.dc.previous());
	  }
	
	  // -------------------------------------------------------------------------
	
	  public boolean first()
				 throws DataException 
	  {
	    return this.errorCheck(this.dc.first());
	  }
	
	  // -------------------------------------------------------------------------
	
	  public boolean last()
				 throws DataException 
	  {
	    return this.errorCheck(this.dc.last());
	  }
	
	  // -------------------------------------------------------------------------
	
	  public boolean hasMoreData()
				 throws DataException 
	  {
	    return this.errorCheck(this.dc.hasMoreData());
	  }
	  
	  // -------------------------------------------------------------------------
	
	  public void destroy()
				 {
	    // The null check makes repeated destroy calls harmless.
	    if (this.dc != null) {
        this.dc.destroy();
      }
      this.dc = null;
	  }
	
	  // -------------------------------------------------------------------------
	
	  public IDataSharedCursor getCursorClone()
				 throws DataException 
	  {
	    // Wraps a clone of the plain cursor, so the new shared cursor keeps its own position.
	    return this.errorCheck(new SharedCursor((Cursor) this.dc.getCursorClone()));
	  }
	
	  // -------------------------------------------------------------------------
	
	  public boolean first(String key)
				throws DataException 
	   {
	     return this.errorCheck(this.dc.first(key));
	   }
	
	  // -------------------------------------------------------------------------
	
	  public boolean last(String key)
				throws DataException {
	
	     return this.errorCheck(this.dc.last(key));
	   }
	
	  // -------------------------------------------------------------------------
	
	  public boolean next(String key)
				throws DataException {
	
	     return this.errorCheck(this.dc.next(key));
	   }
	
	  // -------------------------------------------------------------------------
	
	  public boolean previous(String key)
				throws DataException {
	
	     return this.errorCheck(this.dc.previous(key));
	   }
	
	  // ------------------------------------------------------------------------- 

	  public boolean isTXNSupported() {
	    // Transactions are not provided: startTXN and txnJoin throw, and the commit and abort
	    // callbacks do nothing.
	    return false;
	  }

	  // ------------------------------------------------------------------------- 

	  public ITransaction startTXN()
				throws TransactionException 
		{
	    throw new TransactionException("BAC.0003.0029");
	  }
	
	  // ------------------------------------------------------------------------- 

	  public void txnJoin(ITransaction txn)
				throws TransactionException 
	   {
	    throw new TransactionException("BAC.0003.0029");
	  }
	
	  // -------------------------------------------------------------------------
	
	  public void txnCommitted() {
	  }

	  // ------------------------------------------------------------------------- 

	  public void txnAborted() {
	  }

	  // -------------------------------------------------------------------------
	
	  private boolean keyMatch(IDataCursor cc, String key) {
	      String k = cc.getKey();
	      
	      return key == null && k == null
	         || key != null && k != null && key.equals(k);
	  }
	
	  // -------------------------------------------------------------------------
	
	  private boolean errorCheck(boolean ret) 
	    throws DataException {
	    // Each errorCheck overload passes its argument through unless the wrapped cursor reports
	    // an error. Because Cursor.hasMoreErrors always returns false, none of them throws here.
	    if (this.dc.hasMoreErrors()) {
	      throw this.dc.getLastError();
	    }
	    return ret;
	  }
	
	  // -------------------------------------------------------------------------
	
	  private IDataSharedCursor errorCheck(IDataSharedCursor ret) 
	    throws DataException {
	    if (this.dc.hasMoreErrors()) {
	      throw this.dc.getLastError();
	    }
	    return ret;
	  }
	
	  // -------------------------------------------------------------------------
	
	  private IData errorCheck(IData ret) 
	    throws DataException {
	    if (this.dc.hasMoreErrors()) {
	      throw this.dc.getLastError();
	    }
	    return ret;
	  }
	
	  // -------------------------------------------------------------------------
	
	  private String errorCheck(String ret) 
	    throws DataException {
	    if (this.dc.hasMoreErrors()) {
	      throw this.dc.getLastError();
	    }
	    return ret;
	  }
	
	  // -------------------------------------------------------------------------
	
	  private Object errorCheck(Object ret) 
	    throws DataException {
	    if (this.dc.hasMoreErrors()) {
	      throw this.dc.getLastError();
	    }
	    return ret;
	  }
	
	  // -------------------------------------------------------------------------
	
	  private void errorCheck() 
	    throws DataException {
	    if (this.dc.hasMoreErrors()) {
	      throw this.dc.getLastError();
	    }
	  }
	
	  // ------------------------------------------------------------------------- 

	}

  // ----------------------------------------------------------------------
     
	final class MemDataIndex {

		// ----------------------------------------------------------------------
		
		// Implemented using a TreeMap which will order the internal list
	  // internally for quick lookup.  
	  private TreeMap map = new TreeMap();
	
    private static final boolean debug = false;
  
    // ----------------------------------------------------------------------
  
		/**
		 * Construct a new index using the passed List of elements to prepopulate the cursor.  This can
		 * used where the Cursor has reached a rather large size, and can be used to optimize cursor
		 * processing.
		 * @param first
		 */
	  public MemDataIndex(Element first) {
	      // Replays the list in order: each element either follows its predecessor's key list
	      // directly or goes through insert(). For keys a,b,a this gives a:[a1,a2] and b:[b].
	      if (first != null) {
					insertNew(first);
	        Element e = first.next;
	        while (e != null) {
	        	insertAfter(e.prev,e);
	        	e = e.next;
	        }
	      }
	  }
	
	  // ----------------------------------------------------------------------
	
		public Element first(String key) {
	    // Lists are removed from the map when they become empty, so a list found here always has a
	    // first element.
	    LinkedList l = (LinkedList)map.get(key);
	    if (l != null)
	      return (Element)l.getFirst();
	    return null;
		}

	  // ----------------------------------------------------------------------
	
		public Element last(String key) {
	    LinkedList l = (LinkedList)map.get(key);
	    if (l != null)
	      return (Element)l.getLast();
	    return null;
		}
	
	  // ----------------------------------------------------------------------
	
		public Element seek(Element current, boolean snext) {
	    // indexOf is linear in the size of that key's list. The result is the neighbour within the
	    // same key's list, or null when current is at either end or not found.
	    LinkedList l = (LinkedList)map.get(current.key);
	    if (l != null) {
		    int idx = l.indexOf(current);
		    if (idx > -1) {
			    if (snext)
			      idx++;
			    else
			      idx--;
			    // For a list [a1,a2], seeking forward from a2 gives index 2, which is out of
			    // range, so null is returned.
			    if ((idx > -1) && (idx < l.size())) {
		        return (Element)l.get(idx);
			    }
		    }
		  }
		  return null;
		}

	  // ----------------------------------------------------------------------
	
	  public void delete(Element e) {
	  	delete(e, null);
		}
	
		public void delete(Element e, String key) {
			// An explicit key lets updateKey remove the element from its old key's list after the
			// element already carries the new key.
			if (key == null)
		    key = e.key;
		  LinkedList l = (LinkedList)map.get(key);
		  if (l != null) {
			  l.remove(e);
			  if (l.size() == 0)
			    map.remove(key);
			}
		}
	
	  // ----------------------------------------------------------------------
	
		public void insertAfter(Element prev, Element e) {
			// When the element shares prev's key it goes right after prev in that list; otherwise
			// insert() finds its place.
			if (e.keyMatch(prev)) { // our keys match!
	      LinkedList l = (LinkedList)map.get(prev.key);
	      if (l != null) {
	        int n = l.indexOf(prev);
	        if (n > -1)
	      		l.add(n + 1,e); // add after previous
	        else
	        	l.addFirst(e); // hmm, add to start
	      } else {
	      	insertNew(e); // This shouldn't ever really happen
				}
			} else { 
        insert(e); // otherwise, do a more complex insert
			}
		}
	
	  private void insertNew(Element e) {
      LinkedList l = new LinkedList();
      l.addFirst(e);
      map.put(e.key,l);
    }

	  public void addAsFirst(Element e) {
			LinkedList l = (LinkedList)map.get(e.key);
			if (l != null) {
				l.addFirst(e);
			} else {
        insertNew(e);
			}
		}
	
	  public void addAsLast(Element e) {
			LinkedList l = (LinkedList)map.get(e.key);
			if (l != null) {
				l.addLast(e);
			} else {
        l = new LinkedList();
        l.addLast(e);
        map.put(e.key,l);
			}
		}
	
	  public void updateKey(Element e, String oldKey) {
	  	// Nothing changes when the key is the same; otherwise the element is removed under the old
	  	// key and inserted under the new one.
	  	if (!e.keyMatch(oldKey)) {
				delete(e, oldKey);
				insert(e);
	  	}
		}
	
	  private void insert(Element e) {
      LinkedList l = (LinkedList)map.get(e.key);
      if (l != null) {
        if (l.size() > 0) {         
          // Walks back through the linked list to the nearest earlier element with the same key
          // and files e just after it. If none exists, e precedes every element of that key and
          // goes first. For list a1,b,a2 with e inserted after b as a, the walk finds a1 and
          // yields [a1,e,a2].
          Element k = e.prev;
          boolean found = false;
          while (k != null) {
            if (k.keyMatch(e)) {
              int idx = l.indexOf(k);
              if (idx > -1) {
                l.add(idx + 1,e); // add after me
                found = true;
              } 
              break;
            }
            k = k.prev;
          }
          if (!found)
	        	l.addFirst(e); // add first
	      } else {
	        l.addFirst(e); // add first					
				}
	    } else {
        insertNew(e);
			}
		}
	
	  // ----------------------------------------------------------------------
	
		public String toString() {
		  Iterator lists;
		  Iterator items;
		  StringBuffer sb = new StringBuffer();
	    sb.append(this.getClass().getName());
	    sb.append(": ");
	    // Lists appear in the TreeMap's key order, with each element written between two <
	    // characters.
	    for (lists = map.values().iterator(); lists.hasNext();) {
	      sb.append("[");
	      LinkedList l = (LinkedList)lists.next();
	      for (items = l.iterator(); items.hasNext(); ) {
	        sb.append("<");
	        sb.append(items.next());
	        sb.append("<");
	      }
		    sb.append("] ");
			}
			return sb.toString();
		}
		
		// ---------------------------------------------------------------
		
	}

	// ----------------------------------------------------------------------

}
