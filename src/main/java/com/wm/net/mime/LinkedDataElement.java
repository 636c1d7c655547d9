package com.wm.net.mime;

/**
 * A key, a value and the links of the doubly linked list that a document keeps from
 * <code>first</code> to <code>last</code>. DataElement (of a MimeData) and MimePartDataElement (of a
 * MimePartData) reach their own document's first, last and size.
 */
abstract class LinkedDataElement<E extends LinkedDataElement<E>> {

	String key;
	Object value;
	E prev;
	E next;

	LinkedDataElement(String key, Object value) {
		this.key = key;
		this.value = value;
	}

	/**
	 * Returns this typed as E, so the base class can store itself in E links without a cast.
	 */
	abstract E self();

	/** A new entry of the same document, not linked in yet. */
	abstract E create(String key, Object value);

	abstract E first();

	abstract void first(E e);

	abstract E last();

	abstract void last(E e);

	/** Adds by to the document's size. */
	abstract void resize(int by);

	void setKey(String key) {
		this.key = key;
	}

	/** Links e in after the given entry; the caller keeps first, last and size. */
	void insert(E e, E after) {
		e.prev = after;
		e.next = after.next;
		if (after.next != null)
			after.next.prev = e;
		after.next = e;
	}

	/** Links this entry in as the first of the document. */
	void addToFront() {
		prev = null;
		// On an empty document next is null, so this entry becomes last as well as first.
		next = first();
		if (next != null)
			next.prev = self();
		else
			last(self());
		first(self());
		resize(1);
	}

	/** Links this entry in as the last of the document. */
	void addToEnd() {
		next = null;
		prev = last();
		if (prev != null)
			prev.next = self();
		else
			first(self());
		last(self());
		resize(1);
	}

	/** Links a new entry in before this one and returns it. */
	E insertBefore(String key, Object value) {
		// The neighbours are pointed at e before this entry's prev moves, so no link is lost.
		E e = create(key, value);
		e.next = self();
		e.prev = prev;
		if (prev != null)
			prev.next = e;
		else
			first(e);
		prev = e;
		resize(1);
		return e;
	}

	/** Links a new entry in after this one and returns it. */
	E insertAfter(String key, Object value) {
		E e = create(key, value);
		e.prev = self();
		e.next = next;
		if (next != null)
			next.prev = e;
		else
			last(e);
		next = e;
		resize(1);
		return e;
	}

	/** Unlinks this entry; next is kept so that a cursor on it can still step on. */
	void delete() {
		// Deleting the only entry sets both first and last to null.
		if (prev != null)
			prev.next = next;
		else
			first(next);
		if (next != null)
			next.prev = prev;
		else
			last(prev);
		resize(-1);
	}
}
