package com.wm.util.codec;

import com.wm.io.codec.IDecodeContainer;
import com.wm.io.codec.IObjectReference;
import com.wm.io.codec.IObjectReferer;

import java.util.Hashtable;

/**
 * Utility class that stores objects and manages references with a Hashtable
 * instance.
 */
public final class SimpleReferenceManager implements IObjectReferer {
	private Hashtable hash;
	/**
	 * Each side numbers every object in visit order, nulls and references included, so encode and
	 * decode ids line up.
	 */
	private int nextEnc, nextDec;
	
	/***************************************************************************
	 * Creates a SimpleReferenceManager with the default Hashtable capacity.
	 */
	public SimpleReferenceManager() {
		hash = new Hashtable();
	}
	
	/***************************************************************************
	 * Creates a SimpleReferenceManager with specified initial capacity.
	 * @param size the approximate size of this reference manager.
	 */
	public SimpleReferenceManager(int size) {
		hash = new Hashtable(size);
	}
	
	public IObjectReference beginEncode(Object toEncode) {
		// The counter moves even for null, matching beginDecode, which counts every object.
		nextEnc++;
		if(toEncode == null) return null;  // nulls are never referenced
		// Hashtable matches by equals and hashCode, so equal values such as two equal Strings
		// share one reference. It rejects null keys, which is why null returns first.
		IObjectReference sub = (IObjectReference)hash.get(toEncode);
		if(sub != null) return sub;
		// The first occurrence is recorded under its id, and the returned null tells the codec to
		// write the value in full.
		hash.put(toEncode, new REF(nextEnc));
		return null;
	}
	
	public IDecodeContainer beginDecode() {
		nextDec++;
		return new DEC(nextDec);
	}
	
	/***************************************************************************
	 * Clear this reference manager object for reuse elsewhere.  It is
	 * possible to (re)use this reference manager instance if the next
	 * objects encoded have no references with previously coded objects.
	 */
	public void clear() {
		hash.clear();
		nextEnc = 0;
		nextDec = 0;
	}
	
	/**
	 * Inner class for using during decoding.  This allows access to local
	 * information in this reference manager.
	 */
	private final class DEC implements IDecodeContainer {
		private Object ref;
		
		DEC(int id) { ref = new Integer(id); }
		public void setDecodedValue(Object obj) {
			// Nulls are not stored because Hashtable rejects null values; getValue then yields
			// null.
			if(obj != null) hash.put(ref, obj);
		}
		/**
		 * The lookup key switches to the earlier object's id, an Integer matched by equals.
		 */
		public void setReferenceValue(Object obj) { ref = obj; }
		public Object getValue() { return hash.get(ref); }
	} /* class DEC */
	
	/**
	 * Inner class for using during encoding.  This allows access to local
	 * information in this reference manager.
	 */
	private final class REF implements IObjectReference {
		private Integer ref;
		
		REF(int id) { ref = new Integer(id); }
		public Object getReferenceValue() { return ref; }
		
		public String toString() { return "(ref:" + ref + ")"; }
	}

} /* class SimpleReferenceManager */
