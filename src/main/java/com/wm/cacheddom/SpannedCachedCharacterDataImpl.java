/*
 * Character data whose text is split into segments held in several partitions. getData rebuilds
 * the string by fetching each partition named in refs and joining the segments, while getLength
 * answers from the stored total. Every modifying DOM method throws NO_MODIFICATION_ALLOWED_ERR,
 * and substringData throws NOT_SUPPORTED_ERR.
 */
package com.wm.cacheddom;

import org.w3c.dom.DOMException;

/**
 * <p>
 * Overview</br>
 * Concrete Node implementation for character data spanning several partitions.
 * </br></br>
 * Implementation</br>
 * Spanned nodes are read only.
 * </p>
 */
public class SpannedCachedCharacterDataImpl extends CachedCharacterDataImpl  {
	 int count;
	 // pairs of partition index and offset
	 int [] refs;
	 // total length
	 int len;


	
	@Override
	public void appendData(String text) throws DOMException {
		throw new DOMException(
				DOMException.NO_MODIFICATION_ALLOWED_ERR,
				READ_ONLY_IMPL);
	}

	/**
	 * Goes through getData, so each call fetches every segment's partition again.
	 */
	@Override
	public String getNodeValue() {
		return getData();
	}

	@Override
	public void setNodeValue(String nodeValue) {
		throw new DOMException(
				DOMException.NO_MODIFICATION_ALLOWED_ERR,
				READ_ONLY_IMPL);
	}

	@Override
	public void deleteData(int offset, int length) throws DOMException {
		throw new DOMException(
				DOMException.NO_MODIFICATION_ALLOWED_ERR,
				READ_ONLY_IMPL);
	}

	/**
	 * Reads refs two entries at a time, partition index then offset, and holds a lock on the
	 * node's own partition while fetchBuffer loads the others, because loading can push unlocked
	 * partitions out to the store.
	 */
	@Override
	public String getData() throws DOMException {
		StringBuilder sb = new StringBuilder();
		ourBuffer.addLock();
		for (int i = 0; i < refs.length; i+=2) {
			int bref = refs[i];
			int offset = refs[i + 1];
			CachedPartitionImpl cbi = docOwner.ptable.fetchBuffer(bref);
			int segLen = getCodedLength(cbi.buffer, offset);
			// The segment's chars begin two positions past offset, after its coded length: for
			// offset 10 the text is read from 12 for segLen chars.
			sb.append(cbi.buffer, offset + 2, segLen);
		}
		ourBuffer.removeLock();
		return sb.toString();
	}

	/**
	 * Returns the stored total without fetching any partition.
	 */
	@Override
	public int getLength() {
		return len;
	}

	@Override
	public String getTextContent() {
		return getNodeValue();
	}

	@Override
	public void insertData(int offset, String text) throws DOMException {
		throw new DOMException(
				DOMException.NO_MODIFICATION_ALLOWED_ERR,
				READ_ONLY_IMPL);
	}

	@Override
	public void replaceData(int offset, int length, String text) throws DOMException {
		throw new DOMException(
				DOMException.NO_MODIFICATION_ALLOWED_ERR,
				READ_ONLY_IMPL);
	}

	@Override
	public void setData(String data) throws DOMException {
		throw new DOMException(
				DOMException.NO_MODIFICATION_ALLOWED_ERR,
				READ_ONLY_IMPL);
	}

	@Override
	public String substringData(int offset, int count) throws DOMException {
		throw new DOMException(
				DOMException.NOT_SUPPORTED_ERR,
				MISSING_IMPL);
	}

	
	

	
}
