package com.wm.net.mime;

/**
 * One entry of a {@link MimePartData}: a key, a value and the links of the doubly linked list that the
 * MimePartData keeps from <code>first</code> to <code>last</code>.
 */
final class MimePartDataElement {

	MimePartData data;
	String key;
	Object value;
	MimePartDataElement prev;
	MimePartDataElement next;

	MimePartDataElement(MimePartData data, String key, Object value) {
		this.data = data;
		this.key = key;
		this.value = value;
	}

	void setKey(String key) {
		this.key = key;
	}

	/** Links e in after the given entry; the caller keeps first, last and size. */
	void insert(MimePartDataElement e, MimePartDataElement after) {
		e.prev = after;
		e.next = after.next;
		if (after.next != null)
			after.next.prev = e;
		after.next = e;
	}

	/** Links this entry in as the first of the document. */
	void addToFront() {
		prev = null;
		next = data.first;
		if (next != null)
			next.prev = this;
		else
			data.last = this;
		data.first = this;
		data.size++;
	}

	/** Links this entry in as the last of the document. */
	void addToEnd() {
		next = null;
		prev = data.last;
		if (prev != null)
			prev.next = this;
		else
			data.first = this;
		data.last = this;
		data.size++;
	}

	/** Links a new entry in before this one and returns it. */
	MimePartDataElement insertBefore(String key, Object value) {
		MimePartDataElement e = new MimePartDataElement(data, key, value);
		e.next = this;
		e.prev = prev;
		if (prev != null)
			prev.next = e;
		else
			data.first = e;
		prev = e;
		data.size++;
		return e;
	}

	/** Links a new entry in after this one and returns it. */
	MimePartDataElement insertAfter(String key, Object value) {
		MimePartDataElement e = new MimePartDataElement(data, key, value);
		e.prev = this;
		e.next = next;
		if (next != null)
			next.prev = e;
		else
			data.last = e;
		next = e;
		data.size++;
		return e;
	}

	/** Unlinks this entry; next is kept so that a cursor on it can still step on. */
	void delete() {
		if (prev != null)
			prev.next = next;
		else
			data.first = next;
		if (next != null)
			next.prev = prev;
		else
			data.last = prev;
		data.size--;
	}
}
