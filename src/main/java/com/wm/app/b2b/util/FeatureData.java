/*
 * Keeps the values in a plain inner IData and the name in a field beside it. Only getCursor adds
 * the name, by wrapping the inner cursor in NamedCursor. The shared, index, tree and hash cursors
 * come straight from the inner data and never show the name.
 */
package com.wm.app.b2b.util;

import com.wm.data.DataException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataHashCursor;
import com.wm.data.IDataIndexCursor;
import com.wm.data.IDataSharedCursor;
import com.wm.data.IDataTreeCursor;

/**
 * The IData of a Feature: the feature's values, named by the feature. A new cursor stands on the
 * name, before the first value: there getKey and setKey read and write the name, and an insert
 * goes in front of the values. The name itself is not one of the values.
 */
public class FeatureData implements IData
{
	private String name;
	private final IData data = IDataFactory.create();

	public static IData create() {
		return new FeatureData();
	}

	public IDataCursor getCursor() {
		return new NamedCursor(data.getCursor());
	}

	public IDataSharedCursor getSharedCursor() {
		return data.getSharedCursor();
	}

	public IDataIndexCursor getIndexCursor() {
		return data.getIndexCursor();
	}

	public IDataTreeCursor getTreeCursor() {
		return data.getTreeCursor();
	}

	public IDataHashCursor getHashCursor() {
		return data.getHashCursor();
	}

	/**
	 * The name goes straight in front of the inner data's text with no separator, and a null name
	 * prints as null.
	 */
	public String toString() {
		return name + data;
	}

	/**
	 * A cursor over the values that starts on the name.
	 */
	class NamedCursor implements IDataCursor
	{
		private final IDataCursor c;
		private boolean onName = true;

		NamedCursor(IDataCursor c) {
			this.c = c;
		}

		/**
		 * Any forward or keyed move leaves the name, even when nothing is found, so after a failed
		 * next getKey no longer returns the name.
		 */
		private boolean moved(boolean found) {
			onName = false;
			return found;
		}

		public void setErrorMode(int mode) { c.setErrorMode(mode); }
		public DataException getLastError() { return c.getLastError(); }
		public boolean hasMoreErrors() { return c.hasMoreErrors(); }

		public void home() {
			onName = true;
			c.home();
		}

		public String getKey() {
			return onName ? name : c.getKey();
		}

		/**
		 * On the name there is no value: getValue gives null, setValue does nothing and delete
		 * removes nothing.
		 */
		public Object getValue() {
			return onName ? null : c.getValue();
		}

		public void setKey(String key) {
			if (onName)
				name = key;
			else
				c.setKey(key);
		}

		public void setValue(Object value) {
			if (!onName)
				c.setValue(value);
		}

		public boolean delete() {
			return onName ? false : c.delete();
		}

		public void insertBefore(String key, Object value) {
			c.insertBefore(key, value);
			onName = false;
		}

		public void insertAfter(String key, Object value) {
			c.insertAfter(key, value);
			onName = false;
		}

		public IData insertDataBefore(String key) {
			onName = false;
			return c.insertDataBefore(key);
		}

		public IData insertDataAfter(String key) {
			onName = false;
			return c.insertDataAfter(key);
		}

		public boolean next() { return moved(c.next()); }
		public boolean next(String key) { return moved(c.next(key)); }
		public boolean first() { return moved(c.first()); }
		public boolean first(String key) { return moved(c.first(key)); }
		public boolean last() { return moved(c.last()); }
		public boolean last(String key) { return moved(c.last(key)); }

		/**
		 * A failed step back sets the flag, so a cursor on the first value returns to the name.
		 */
		public boolean previous() {
			boolean found = c.previous();
			onName = !found;
			return found;
		}

		public boolean previous(String key) {
			boolean found = c.previous(key);
			onName = !found;
			return found;
		}

		public boolean hasMoreData() {
			return c.hasMoreData();
		}

		public void destroy() {
			c.destroy();
		}

		/**
		 * The clone copies the flag, and because both cursors share this object, setKey on either
		 * changes the same name.
		 */
		public IDataCursor getCursorClone() {
			NamedCursor clone = new NamedCursor(c.getCursorClone());
			clone.onName = onName;
			return clone;
		}
	}
}
