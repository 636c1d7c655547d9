package com.wm.net.mime;

/**
 * One entry of a {@link MimeData}: the list links are LinkedDataElement's, kept in the MimeData's
 * <code>first</code>, <code>last</code> and <code>size</code>.
 */
final class DataElement extends LinkedDataElement<DataElement> {

	MimeData data;

	DataElement(MimeData data, String key, Object value) {
		super(key, value);
		this.data = data;
	}

	DataElement self() {
		return this;
	}

	/**
	 * The new entry keeps the same MimeData, so linking it changes that document's first, last and
	 * size.
	 */
	DataElement create(String key, Object value) {
		return new DataElement(data, key, value);
	}

	DataElement first() {
		return data.first;
	}

	void first(DataElement e) {
		data.first = e;
	}

	DataElement last() {
		return data.last;
	}

	void last(DataElement e) {
		data.last = e;
	}

	/**
	 * by is +1 when an entry is linked in and -1 when one is deleted.
	 */
	void resize(int by) {
		data.size += by;
	}
}
