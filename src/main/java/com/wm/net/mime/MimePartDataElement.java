package com.wm.net.mime;

/**
 * One entry of a {@link MimePartData}: the list links are LinkedDataElement's, kept in the
 * MimePartData's <code>first</code>, <code>last</code> and <code>size</code>.
 */
final class MimePartDataElement extends LinkedDataElement<MimePartDataElement> {

	/**
	 * The document whose first, last and size this entry's list operations change.
	 */
	MimePartData data;

	MimePartDataElement(MimePartData data, String key, Object value) {
		super(key, value);
		this.data = data;
	}

	MimePartDataElement self() {
		return this;
	}

	/**
	 * Keeps the same MimePartData, so the new entry's links update this part's list.
	 */
	MimePartDataElement create(String key, Object value) {
		return new MimePartDataElement(data, key, value);
	}

	MimePartDataElement first() {
		return data.first;
	}

	void first(MimePartDataElement e) {
		data.first = e;
	}

	MimePartDataElement last() {
		return data.last;
	}

	void last(MimePartDataElement e) {
		data.last = e;
	}

	void resize(int by) {
		data.size += by;
	}
}
