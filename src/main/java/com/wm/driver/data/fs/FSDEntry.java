package com.wm.driver.data.fs;

import com.wm.data.DataCursorEmulator;
import com.wm.data.DataException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataHashCursor;
import com.wm.data.IDataIndexCursor;
import com.wm.data.IDataSharedCursor;
import com.wm.data.IDataTreeCursor;
import com.wm.io.IBlockDevice;
import com.wm.txn.ITransaction;
import com.wm.txn.TransactionException;
import com.wm.util.BasisRuntimeException;
import com.wm.util.io.ByteOutputBuffer;

import java.io.IOException;
import java.util.Comparator;

/**
 * fs entry object
 *
 * This class represents the basic object entry; it operates similar to
 * a simple persistence model when interacting with FSData
 * (the underlying data store and object repository).
 * In this model, any operation that would alter the local state
 * must first get the operation 'sully' to the repository so it can make
 * the appropriate calls to maintain information for the transaction logging
 * system and for other entries.
 */
public final class FSDEntry extends Debuggable {

	static final String BUNDLE = "com.wm.driver.data.fs.resources.FSDataExcpMsgs" ;

	// file layout in bytes:
	//       index type (1) + r (2) + * (4) + p (4) + n (4) + k (4) + d (4)

	static final int s_size = 23;

	// entry types
	static final byte TYPE_NULL     = 0;
	static final byte TYPE_EMPTY    = 1;
	static final byte TYPE_DATA     = 2;
	static final byte TYPE_DIR_ROOT = 3;
	static final byte TYPE_DIR_NODE = 4;
	static final byte TYPE_HASH_NODE= 5;

	public int
	getDebugMask() {
		return MSK_ENTRY;
	}

	// timer to apply when identifying deadlock for cursor counts.
	private static long tm_deadlock = 500;

	// handle to fs

	private FSData fs;

	// entity data

	private int e_type;
	private int e_refs;
	private int e_int1;
	private int e_int2;
	private int e_int3;
	private int e_int4;
	private int e_int5;

	// temporary reference to the FSDEntry wrapper.

	private FSDEntryRef e_foreign_ref = null;

	// index

	int index;
	private InfoState state;	// state in relation to INDEX.DAT (indicates if entry is dirty)

	// cache signature

	private long _cacheSig = -1;

	// cursor tracking

	private Object cLock = new Object();
	private byte cursors;

	/*
	 * comparators
	 */

	static class ByIndex implements Comparator {
		public int
		compare(Object o1, Object o2) {
			FSDEntry comp1 = (FSDEntry)o1;
			FSDEntry comp2 = (FSDEntry)o2;
			int c1 = comp1.index;
			int c2 = comp2.index;
			if (c1 < c2) return -1;
			if (c1 > c2) return 1;
			return 0;
		}
	}

	static class ByData implements Comparator {
		public int
		compare(Object o1, Object o2) {
			FSDEntry comp1 = (FSDEntry)o1;
			FSDEntry comp2 = (FSDEntry)o2;
			long c1 = comp1.getBlockOffset();
			long c2 = comp2.getBlockOffset();
			if (c1 < c2) return -1;
			if (c1 > c2) return 1;
			return 0;
		}
	}

	static class ByHashValue implements Comparator {
		public int
		compare(Object o1, Object o2) {
			FSDEntry comp1 = (FSDEntry)o1;
			FSDEntry comp2 = (FSDEntry)o2;
			long c1 = comp1.getHashValue();
			long c2 = comp2.getHashValue();
			if (c1 < c2) return -1;
			if (c1 > c2) return 1;
			return 0;
		}
	}

	static Comparator sortByIndex = new ByIndex();
	static Comparator sortByData = new ByData();
	static Comparator sortByHashValue = new ByHashValue();

	// block information
	// states used below: 0 new, 1 cached, 2 modified, 3 logged

	final class Data {
		private byte[] raw;
		InfoState state;
		Data() {
			state = new InfoState();
		}
		Data(Data d) {
			raw = d.copyRaw();
			state = new InfoState();
			state.set(d.state.get());
		}

		/* Get a copy of raw data. */

		byte[] copyRaw() {
			// raw may not have been populated yet
			byte[] r = null;
			if (raw != null) {
				r = new byte[raw.length];
				System.arraycopy(raw, 0, r, 0, raw.length);
			}
			return r;
		}

		public String toString() {
			return state.toString();
		}

		long getLength() {
			long len = 0;
			if (raw != null) len = raw.length;
			return len;
		}

		// load entire block into memory

		private void cacheData() throws IOException {
			// Once raw is loaded it is never reread, so cached or modified contents win over the
			// device.
			if (raw != null) return;

			// create cache volume of sufficient size

			raw = new byte[e_int1];

			// unless the block is new, load its data from the device

			if (! state.matches(InfoState.NEW)) {
				synchronized (fs.dev) {
					fs.dev.setPosition(getBlockOffset());
					fs.dev.readFully(raw);
				}
			}

			// mark normal cache state

			state.change(InfoState.CLEAN);
		}

		/*
		 * writeToLog - add data to transaction log
		 */
		void
		writeToLog(IBlockDevice dev) throws IOException {
			dev.writeInt(raw.length);
			dev.write(raw);
			state.change(InfoState.LOGGED);
			// The bytes are written before the check, so a length mismatch still leaves them in
			// the log before the fatal error is raised.
			if (raw.length != getBlockLength())
				throw fs.fatal("BAF.0001.0061", new String[] {hs(raw.length), FSDEntry.this.toString()});
		}

		/*
		 * readFromLog - read block data from transaction log
		 */
		void
		readFromLog(IBlockDevice dev) throws IOException {
			raw = new byte[dev.readInt()];
			dev.readFully(raw);
			state.change(InfoState.LOGGED);
			setBlockLength(raw.length);
		}

		/**
		 * skipLog. read the length and skip over the data
		 */
		void
		skipLog(IBlockDevice dev) throws IOException {
			int len = dev.readInt();
			dev.seek(len);
			state.change(InfoState.LOGGED);
			// Sets the length from the cached raw rather than the skipped length, so raw must
			// already be loaded or this throws.
			setBlockLength(raw.length);
		}


		/*
		 * writeData - Write data to cache.
		 */

		void
		writeData(int pos, byte[] b, int off, int len) throws FSException, IOException {

			// load block into memory

			cacheData();

			// if entry is not already dirty

			if (! isBlockDirty()) {

				// backup original entry for transaction if necessary

				if (! isEntryDirty()) {
					// A backup or logged state here means the entry was already part of a
					// transaction while not marked dirty; it is only reported, and saveBackup
					// below keeps the existing image.
					if (save != null || state.get() == InfoState.LOGGED) {
						System.out.println("FSDEntry.sully: before image exists " + save + "; or state is logged " + state.get());
						Thread.dumpStack();
					}

					saveBackup();

					fs.addToTXN(thisEntry());
				}

				// Marking the block modified after the backup means later writes in the same
				// transaction skip the backup and registration.
				state.change(InfoState.DIRTY);
			}

			// assign parameter data to cache

			System.arraycopy(b, off, raw, pos, len);
		}

		/*
		 * readData - Read data from cache
		 */

		int
		readData(int pos, byte[] b, int off, int len) throws IOException {
			cacheData();
			System.arraycopy(raw, pos, b, off, len);
			return len;
		}

		/*
		 * readData - Read data from cache
		 */

		byte[]
		readData() throws IOException {
			cacheData();
			return raw;
		}
		/*
		 * readAllData - get all data by stepping through continued entries
		 */
		byte[]
		readAllData() throws IOException, FSException {

			// if there are no continued entries, return a simple entry

			if (e_int3 == index) return readData();

			// accumulate all chunks

			ByteOutputBuffer bob = new ByteOutputBuffer(e_int1 * 2);
			FSDEntry now = thisEntry();
			for (; now != null; now = now.getNext())
				bob.write(now.data().readData());

			return bob.toByteArray();
		}

		/*
		 * writeData - Write data to repository.
		 */
		long
		writeData() throws IOException {
			cacheData();
			synchronized (fs.dev) {
				fs.dev.setPosition(FSDEntry.this.getBlockOffset());
				fs.dev.write(raw);
			}
			state.change(InfoState.CLEAN);
			return raw.length;
		}
	}

	// after image
	private Data data;

	/*
	 * Copy
	 *
	 * This class is responsible for saving the 'before' image
	 * of an entry object.
	 * The state of the before image is also saved.
	 */

	final class Copy {
		private int s_type;
		private int s_refs;
		private int s_int1;
		private int s_int2;
		private int s_int3;
		private int s_int4;
		private int s_int5;
		private int s_state;
		private byte[] s_data;
		private int s_data_state;

		Copy() { save(); }

		Copy(Copy c) {
			s_type = c.s_type;
			s_refs = c.s_refs;
			s_int1 = c.s_int1;
			s_int2 = c.s_int2;
			s_int3 = c.s_int3;
			s_int4 = c.s_int4;
			s_int5 = c.s_int5;
			s_state= c.s_state;

			s_data = null;
			if (c.s_data != null) {
				s_data = new byte[ c.s_data.length ];
				System.arraycopy(c.s_data, 0, s_data, 0, c.s_data.length);
			}
			s_data_state = c.s_data_state;
		}

		/*
		 * save
		 *
		 * backup entry data
		 */

		void
		save() {
			s_type = e_type;
			s_refs = e_refs;
			s_int1 = e_int1;
			s_int2 = e_int2;
			s_int3 = e_int3;
			s_int4 = e_int4;
			s_int5 = e_int5;
			s_state= state.get();
			if (data != null) {
				// The block array is copied, so writes into the cached block do not reach the
				// before image that restore reinstates.
				s_data = data.copyRaw();
				s_data_state = data.state.get();
			}
		}

		/*
		 * restore
		 *
		 * restore the last saved data
		 */

		void
		restore() {

			// disable associated reference object if necessary

			if (e_foreign_ref != null && (e_foreign_ref.getEntry().getType() != s_type || e_foreign_ref.getEntry().getIndex() != index)) {
				e_foreign_ref.disable();
			}

			e_type = s_type;
			e_refs = s_refs;
			e_int1 = s_int1;
			e_int2 = s_int2;
			e_int3 = s_int3;
			e_int4 = s_int4;
			e_int5 = s_int5;
			state.set(s_state);

			if (s_data != null) {
				if (data == null) data = new FSDEntry.Data();
				data.raw = s_data;
				data.state.set(s_data_state);
			} else
				data = null;
		}
	}

	private Copy save;

	/*
	 * constructor
	 */
	// a dummy entry is marked by a negative cursor count.

	FSDEntry(FSData fs, int index, boolean dummy) {
		this(fs, index);
		if (dummy) cursors = (byte)-1;
	}
	FSDEntry(FSData fs, int index) {
		super();
		state = new InfoState();
		this.fs = fs;
		this.index = index;
		cursors = 0;
		data = null;
		_cacheSig = fs._fsdataCacheSig;
	}

	/*
	 * copy constructor
	 *
	 * use this when processing values for an entry that are needed
	 * without triggering reference counting
	 */

	FSDEntry(FSDEntry ent) {
		e_type = ent.e_type;
		e_refs = ent.e_refs;
		e_int1 = ent.e_int1;
		e_int2 = ent.e_int2;
		e_int3 = ent.e_int3;
		e_int4 = ent.e_int4;
		e_int5 = ent.e_int5;
		fs = ent.fs;
		state = new InfoState();
		state.set(ent.state.get());
		index = ent.index;
		_cacheSig = ent._cacheSig;
		// A negative cursor count marks this as a dummy, so sully never registers the copy with
		// the transaction.
		cursors = -1;	// ensure this object is only used for temporary reference
		data = null;
		save = null;
		if (ent.data != null)
			data = new Data(ent.data);
		if (ent.save != null)
			save = new Copy(ent.save);
	}

	/**getForeignRef. get the reference wrapper.
	 * @return FSDEntry wrapper
	 *
	 * Returns the IData wrapper for this entry, creating a new one
	 * if none exists or the previous one has been disabled.
	 */

	FSDEntryRef getForeignRef() {

		// if a previous object is still active, reuse it.  Otherwise, create a new one.

		if (e_foreign_ref != null && ! e_foreign_ref.isActive() || e_foreign_ref == null) {
			e_foreign_ref = new FSDEntryRef(this);
		}

		return e_foreign_ref;
	}

	/** equals. Test the equality of two FSDEntry objects.
	 * @param o any other object
	 *
	 * Two entries are equal when they share the same index.
	 */

	public boolean
	equals(Object o) {
		// Equality follows the index alone, so a dummy copy equals the live entry it was made
		// from.
		if (o instanceof FSDEntry)
			return ((FSDEntry)o).index == index;
		else
			return this == o;
	}
	long
	getCacheSig() {
		return _cacheSig;
	}
	public IDataCursor
	getCursor() {
		return DataCursorEmulator.create(newCursor());
	}
	public IDataSharedCursor	getSharedCursor() {
		return newCursor();
	}
	public IDataIndexCursor
	getIndexCursor() {
		throw new BasisRuntimeException("BAC.0001.0033", new String[]{"IDataIndexCursor"});
	}
	public IDataTreeCursor
	getTreeCursor() {
		throw new BasisRuntimeException("BAC.0001.0033", new String[]{"IDataTreeCursor"});
	}
	public IDataHashCursor getHashCursor() {
		throw new BasisRuntimeException("BAC.0001.0033", new String[]{"IDataHashCursor"});
	}
	public ITransaction
	startTXN() throws TransactionException {
		return fs.startTXN();
	}
	private IDataSharedCursor
	newCursor() {
		if (! checkType(FSDEntry.TYPE_DIR_ROOT))
			throw new BasisRuntimeException("BAC.0001.0044");
		// Relies on e_foreign_ref being set, as it is when reached through a wrapper.
		return FSDirCursor.create(e_foreign_ref);
	}

	/*
	 * startCursor
	 */

	void
	startCursor(boolean check) {
		synchronized (cLock) {
			if (check) enforceType(FSDEntry.TYPE_DIR_NODE);
			cursors++;
		}
	}


	/*
	 * endCursor
	 */

	void
	endCursor() {
		synchronized (cLock) {
			// Ending a cursor that was never started is a fatal inconsistency rather than letting
			// the count go negative.
			if (cursors == 0)
				throw fs.fatal("BAF.0001.0056", new String[]{toString()});
			// One cursor is treated as the baseline; reaching it wakes a thread blocked in
			// waitLastCursor.
			if (--cursors == 1)
				cLock.notify();
		}
	}

	/*
	 * waitLastCursor
	 */

	void
	waitLastCursor() throws DataException {
		synchronized (cLock) {
			// Waits at most tm_deadlock (500 ms) once; if other cursors remain after that, it
			// gives up with a DataException, treating the wait as a possible deadlock.
			if (cursors > 1) {
				try {
					cLock.wait(tm_deadlock);
				} catch(Exception e) {
					fs.warning(e);
				}
				if (cursors > 1)
					throw new DataException("BAF.0004.0062", BUNDLE);
			}
		}
	}

	/*
	 * accessors
	 */

	FSDEntry	getParentHashNode() { return getIntRef1();}
	FSDEntry	getLeftHashNode() { return getIntRef2();}
	FSDEntry	getRightHashNode() { return getIntRef3();}
	FSDEntry	getHashDirNode() { return getIntRef4();}
	int			getHashValue()	{ return getInt5();}

	void		setParentHashNode(FSDEntry e) { setIntRef1(e);}
	void		setLeftHashNode(FSDEntry e) { setIntRef2(e);}
	void		setRightHashNode(FSDEntry e) { setIntRef3(e);}
	void		setHashDirNode(FSDEntry e) { setIntRef4(e);}
	void		setHashValue(int i)	{ setInt5(i);}

	FSDEntry	getPrevHashNode() { return getParentHashNode();}
	FSDEntry	getNextHashNode() { return getLeftHashNode();}
	FSDEntry	getDirHashNode() { return getIntRef1();}
	FSDEntry	getFirstDirNode() { return getIntRef4();}
	FSDEntry	getLastDirNode() { return getIntRef5();}

	void		setDirHashNode(FSDEntry e) { setIntRef1(e);}
	void		setFirstDirNode(FSDEntry e) { setIntRef4(e);}
	void		setLastDirNode(FSDEntry e) { setIntRef5(e);}

	FSDEntry	getKey() {return getIntRef4();}
	FSDEntry	getData() {return getIntRef5();}
	FSDEntry	getHashNode() {return getIntRef1();}
	/** getDir. get the IData object associated with this entry.
	 * @return IData
	 *
	 * The entry must be a directory root; the returned object is
	 * its reference wrapper.
	 */
	IData	getDir() {
		enforceType(FSDEntry.TYPE_DIR_ROOT);
		return getForeignRef();
	}
	void	setHashNode(FSDEntry h) { setIntRef1(h);
	}
	void	setKey(FSDEntry key) throws FSException {
		FSDEntry oldKey = getIntRef4();
		if (oldKey != null)
			fs.unlink(oldKey);
		setIntRef4(key);
	}
	void	setData(FSDEntry data) throws FSException {
		FSDEntry oldData = getIntRef5();
		if (oldData != null)
			fs.unlink(oldData);
		setIntRef5(data);
	}
	int getBlockLength() {
		return getInt1();
	}
	long getBlockOffset() {
		// The offset is split across int4 (high 32 bits) and int5 (low 32 bits); masking int5
		// keeps a negative low word from sign-extending over the high word. Example: int4=1,
		// int5=-1 gives 0x1FFFFFFFF.
		return (long)getInt4() << 32 | (getInt5() & 0xFFFFFFFFL);
	}
	void setBlockLength(int len) {
		setInt1(len);
	}
	void setBlockOffset(long off) {
		// Inverse of getBlockOffset: int4 takes the high word and int5 the low word, so a data
		// entry's int4/int5 hold its offset rather than entry links.
		setInt4((int)((off >> 32) & 0xFFFFFFFFL));
		setInt5((int)(off & 0xFFFFFFFFL));
	}

	void setPrevIndex(int i) {
		setInt2(i);
	}
	void setNextIndex(int i) {
		setInt3(i);
	}

	void setPrev(FSDEntry prev) {
		setIntRef2(prev);
	}
	void setNext(FSDEntry next) {
		setIntRef3(next);
	}
	FSDEntry getPrev() { return getIntRef2();}
	FSDEntry getNext() { return getIntRef3();}
	int getType() { return e_type;}
	int getRefs() { return e_refs;}
	int getInt1() { return e_int1;}
	int getInt2() { return e_int2;}
	int getInt3() { return e_int3;}
	int getInt4() { return e_int4;}
	int getInt5() { return e_int5;}

	void
	clearRef() {
		sully();
		e_refs = 0;
	}
	void
	incRef() {
		sully();
		e_refs++;
	}
	void
	decRef() {
		sully();
		e_refs--;

		// The counter is decremented before the check, so the negative value stays in place when
		// the fatal error is thrown.
		if (e_refs < 0) throw fs.fatal("BAF.0001.0057", new String[]{toString()});
	}
	void forceType(int type) {
		setType(type);
	}
	void
	setType(int type) {

		if (type == e_type) 
			if(LOG(LVL_INF))
			{
				log(LVL_INF,"xtra setType","entry "+index+" already of type: " + t(type));
			}

		sully();

		// A block cache belongs only to data entries, so leaving the data type drops it.
		if (type != TYPE_DATA && e_type == TYPE_DATA && data != null) data = null;

		// A wrapper records the type it was made for, so a type change disables it.
		if (e_type != type && e_foreign_ref != null) {
			e_foreign_ref.disable();
			e_foreign_ref = null;
		}

		e_type = type;
	}

	void setInt1(int i) { sully(); e_int1 = i;}
	void setInt2(int i) { sully(); e_int2 = i;}
	void setInt3(int i) { sully(); e_int3 = i;}
	void setInt4(int i) { sully(); e_int4 = i;}
	void setInt5(int i) { sully(); e_int5 = i;}

	void
	setAll(int type, int refs, int i1, int i2, int i3, int i4, int i5, boolean dirty) {

		// backup original values and tag entry as dirty

		if (dirty) sully();

		// disable foreign ref if applicable

		if (e_foreign_ref != null) {
			e_foreign_ref.disable();
			e_foreign_ref = null;
		}

		// set values

		e_type = type;
		e_refs = refs;
		e_int1 = i1;
		e_int2 = i2;
		e_int3 = i3;
		e_int4 = i4;
		e_int5 = i5;
	}
	void
	clearLinks() {
		sully();
		// Pointing every int field at this entry's own index clears all links at once, because
		// self-reference reads as null.
		e_int1 = e_int2 = e_int3 = e_int4 = e_int5 = index;
	}
	FSDEntry
	getReferencedEntry(int idx) {
		// An entry refers to itself to mean "no link", so a field equal to this entry's own index
		// reads as null.
		return (idx == index) ? null : fs.getEntry(idx);
	}
	FSDEntry	getIntRef1() { return getReferencedEntry(e_int1);}
	FSDEntry	getIntRef2() { return getReferencedEntry(e_int2);}
	FSDEntry	getIntRef3() { return getReferencedEntry(e_int3);}
	FSDEntry	getIntRef4() { return getReferencedEntry(e_int4);}
	FSDEntry	getIntRef5() { return getReferencedEntry(e_int5);}
	int
	getReferencedIndex(FSDEntry i) {
		// Storing null writes this entry's own index, the same self-reference that
		// getReferencedEntry reads back as null.
		return (i == null) ? index : i.index;
	}
	void	setIntRef1(FSDEntry i) { setInt1(getReferencedIndex(i));}
	void	setIntRef2(FSDEntry i) { setInt2(getReferencedIndex(i));}
	void	setIntRef3(FSDEntry i) { setInt3(getReferencedIndex(i));}
	void	setIntRef4(FSDEntry i) { setInt4(getReferencedIndex(i));}
	void	setIntRef5(FSDEntry i) { setInt5(getReferencedIndex(i));}

	/*
	 * isDeleted
	 */

	boolean
	isDeleted() {
		return e_refs == 0 && !checkType(FSDEntry.TYPE_EMPTY) && !checkType(FSDEntry.TYPE_NULL);
	}

	/*
	 * canUnlink
	 */

	boolean
	canUnlink(int maxC) {

		synchronized (cLock) {
			// An entry with no references cannot be unlinked again.
			if (e_refs == 0)
				throw fs.fatal("BAF.0001.0058", new String[]{toString()});

			// Unlinking is allowed when cursor use is within maxC, or when another reference will
			// keep the entry alive after this one is dropped.
			return cursors <= maxC || e_refs > 1;
		}
	}



	boolean isEntryDirty() { return state.matches(InfoState.DIRTY); }
	boolean isEntryLogged() { return state.matches(InfoState.LOGGED); }
	void forceLogState() {
		state.set(InfoState.LOGGED);								// index
		if (data != null)
			data.state.set(InfoState.LOGGED);
	}
	boolean isBlockDirty() { return checkType(TYPE_DATA) && data().state.matches(InfoState.DIRTY); }
	boolean isBlockLogged() { return checkType(TYPE_DATA) && data().state.matches(InfoState.LOGGED); }

	/*
	 * saveBackup
	 */

	void
	saveBackup() {
		if (save == null) {

			// create a new backup

			save = new Copy();

		}
	}

	/*
	 * revertToBackup
	 */

	void
	revertToBackup() {
		if (save != null) {
			save.restore();
			save = null;
		} else {
			throw fs.fatal("BAF.0001.0059", new String[]{toString()});
		}
	}

	boolean hasBackup() { return save != null; }
	void	clearBackup() { save = null; }
	int		getIndex() { return index; }
	void	incIndex() { index++; }

	/*
	 * setIndex
	 */

	void
	setIndex(int idx) {
		// A negative index makes the entry a dummy, so its wrapper is disabled to stop further
		// access.
		if (idx < 0 && e_foreign_ref != null) {
			e_foreign_ref.disable();
			e_foreign_ref = null;
		}
		index = idx;
	}
	FSData	getFSData() { return fs; }
	InfoState getState() { return state; }
	FSDEntry thisEntry() { return this; }
	/*
	 * sully - back up the entry and register it with the transaction
	 */

	void
	sully() {

		// Without a log there is no transaction to restore, so changes are applied without a
		// backup.
		if (fs.log == null) return;

		// Only the first change in a transaction takes a before image and joins the transaction;
		// state 2 then keeps later changes from overwriting that image. Dummy entries never join.
		if (! isEntryDirty() && !isDummy()) {

			// assume no backup; otherwise sync program error

			if (save == null) {
				saveBackup();
			} else {
				System.out.println("FSDEntry.sully: before image exists " + save + "; or state is logged " + state.get());
				Thread.dumpStack();
			}

			fs.addToTXN(this);
			state.change(InfoState.DIRTY);
		}
	}

	boolean isDummy() { return cursors < 0 || index < 0; }

	/*
	 * checkType - make sure we've got the right type
	 */

	boolean
	checkType(int t) {
		return t == e_type;
	}

	void
	enforceType(int t) {
		if (e_type != t) throw fs.fatal("BAF.0001.0060", new String[]{t(e_type), t(t), toString()});
	}

	/*
	 * toString - show short info
	 */

	public String
	toString() {
		return	"<" + hs(index) + ">" + " " + t(e_type) + " r" + e_refs + " *" + hs(e_int1) + " p" + hs(e_int2) + " n" + hs(e_int3) + " k" + hs(e_int4) + " d" + hs(e_int5) + " (" + state + " " + cursors + ")" + (data != null ? " [" + data + "]" : "");
	}

	/*
	 * toShortString - show very short info
	 */

	public String
	toShortString() {
		return	"<" + hs(index) + "> " + t(e_type) + " " + e_refs + " " +
				"(" + state + " " + cursors + ")" +
				(data != null ? " [" + data + "]" : "");
	}
	public void
	finalize() {
		// Hands the entry back to the cache when it is finalized.
		fs.putCacheNode(this);
	}

	boolean
	isReturnable() {
		// The entry can be handed back only when neither the entry nor its data block holds
		// uncommitted changes.
		if (!state.matches(InfoState.DIRTY)) {
			if (! checkType(TYPE_DATA) || ! data().state.matches(InfoState.DIRTY))
				return true;
		}
		return false;
	}
	/*
	 * type, t
	 */

	final String type() { return t(getType());}
	static final String t(int t) {
		switch(t) {
			case TYPE_NULL		:	return "null";
			case TYPE_EMPTY		:	return "empt";
			case TYPE_DATA		:	return "data";
			case TYPE_DIR_ROOT	:	return "dirR";
			case TYPE_DIR_NODE	:	return "dirN";
			case TYPE_HASH_NODE	:	return "tree"; 
		}
		return "errr";
	}
	/*
	 * write - write entry to file system (index.dat or log.dat)
	 */

	void
	write(IBlockDevice dev) throws IOException {
		// Field order must match read() and the 23-byte s_size layout used by skipLog: 1 + 2 +
		// 4*5.
		dev.writeByte(e_type);
		// refs is stored in two bytes, so counts above the short range do not survive a write and
		// read.
		dev.writeShort(e_refs);
		dev.writeInt(e_int1);
		dev.writeInt(e_int2);
		dev.writeInt(e_int3);
		dev.writeInt(e_int4);
		dev.writeInt(e_int5);
	}

	/*
	 * read - read entry from file system (index.dat or log.dat)
	 */

	void
	read(IBlockDevice dev) throws IOException {
		// Loaded values are not changes, so dirty=false skips sully and no before image is taken.
		setAll(dev.readByte(), dev.readShort(), dev.readInt(), dev.readInt(), dev.readInt(), dev.readInt(), dev.readInt(), false);
	}

	void
	seekIndexEntry() throws IOException {
		fs.dev.setPosition(fs.getIndexPos(index));
	}

	/*
	 * readFromIndex - populate entry data from index.dat
	 */

	void
	readFromIndex() throws IOException {
		synchronized (fs.dev) {
			seekIndexEntry();
			read(fs.dev);
		}
		if (state.get() != InfoState.CLEAN) System.out.println("FSDEntry.readFromIndex: state=" + state.get());
		state.change(InfoState.CLEAN);
	}

	/*
	 * writeToIndex - save entry to index.dat
	 */

	void
	writeToIndex() throws IOException {
		writeToIndex(false);
	}

	/*
	 * writeToIndex - save entry to index.dat
	 */

	void
	writeToIndex(boolean force) throws IOException {
		synchronized (fs.dev) {
			seekIndexEntry();
			write(fs.dev);
		}
		// A forced write leaves the state alone, so a dirty or logged entry keeps that marking.
		if (!force) state.change(InfoState.CLEAN);
	}

	/*
	 * readFromLog - read entry data from log
	 */

	void
	readFromLog(IBlockDevice dev) throws IOException {
		read(dev);
		state.change(InfoState.LOGGED);
	}

	/*
	 * skipLog - skip the entry data in the log
	 */

	void
	skipLog(IBlockDevice dev) throws IOException {
		// Skips exactly one serialized entry, so s_size must match what write() emits.
		dev.seek(s_size);
		state.change(InfoState.LOGGED);
	}

	/*
	 * writeToLog - save entry data to Log
	 */

	void
	writeToLog(IBlockDevice dev) throws IOException {
		write(dev);
		state.change(InfoState.LOGGED);
	}

	/*
	 * data - return underlying block; if none exists, will create one
	 */
	Data
	data() {
		// Creates an empty block holder on first use; non-data entries fail in enforceType
		// instead.
		enforceType(TYPE_DATA);
		if (data == null) {
			data = new Data();
		}
		return data;
	}

	/** readAllData. read all chained data and decode it to a java object
	 * @return Object
	 */

	Object
	readAllData() throws IOException, FSException, FSDataCoderException {
		return FSDataCoder.decode(data().readAllData());
	}

	/*
	 * FSDEntryRef
	 *
	 * IData wrapper around an entry; once disabled, every access fails.
	 */

	final class FSDEntryRef implements IData {
		FSDEntry _parent;
		boolean _status;
		int _type;

		public FSDEntryRef(FSDEntry p) {
			_parent = p;
			_type = _parent.getType();
			_status = true;
		}

		void
		rollback() {
			_status = true;
		}

		void
		disable() {
			_status = false;
		}

		boolean
		isActive() {
			return _status;
		}

		FSDEntry
		getEntry() {
			checkStatus();
			return _parent;
		}

		// returns the entry without checking the status
		FSDEntry
		getEntry(boolean f) {
			return _parent;
		}

		void
		checkStatus() {
			if (! isActive()) {
				// A disabled directory root wrapper reports a different error from other wrapper
				// types.
				if (_type == TYPE_DIR_ROOT)
					throw new BasisRuntimeException("BAC.0001.0045");
				throw new BasisRuntimeException("BAC.0001.0059");
			}
		}

		public boolean
		equals(Object o) {
			checkStatus();
			if (o instanceof FSDEntryRef)
				return _parent.equals(((FSDEntryRef)o).getEntry());
			return false;
		}

		public synchronized IDataCursor
		getCursor() {
			checkStatus();
			return _parent.getCursor();
		}

		public synchronized IDataSharedCursor
		getSharedCursor() {
			checkStatus();
			return _parent.getSharedCursor();
		}

		public IDataIndexCursor
		getIndexCursor() {
			checkStatus();
			return _parent.getIndexCursor();
		}

		public IDataTreeCursor
		getTreeCursor() {
			checkStatus();
			return _parent.getTreeCursor();
		}

		public IDataHashCursor
		getHashCursor() {
			checkStatus();
			return _parent.getHashCursor();
		}
	}
}
