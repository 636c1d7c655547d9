/*
 * Wraps an IData in a transactional, cached tree so that several threads can read and change it
 * under transactions. Each TData document has a Root that heads a doubly linked list of Element
 * nodes, and each Element holds a KVNode with a committed and a pending key and value. Cursor
 * calls first lock the Root (waiting if another transaction owns it), then the Elements involved,
 * and mark them with pending state bits. Those nodes are filed on the Txn's lists. commitTXN
 * writes each node through to the backing store inside one store transaction when a store exists,
 * then commits or rolls back in memory and posts the roots it owned. One static DeadlockManager
 * daemon thread, shared by all instances, aborts transactions that block others for too long.
 */
package com.wm.util.data;

import com.wm.data.DataCursorEmulator;
import com.wm.data.DataDeadlockException;
import com.wm.data.DataException;
import com.wm.data.DataInterruptedException;
import com.wm.data.DataNoActiveTxnException;
import com.wm.data.IData;
import com.wm.data.IDataAdmin;
import com.wm.data.IDataCursor;
import com.wm.data.IDataHashCursor;
import com.wm.data.IDataIndexCursor;
import com.wm.data.IDataSharedCursor;
import com.wm.data.IDataTreeCursor;
import com.wm.txn.ITransaction;
import com.wm.txn.ITransactionResource;
import com.wm.txn.TransactionException;
import com.wm.util.BasisRuntimeException;
import com.wm.util.StopWatch;
import com.wm.util.codec.BinaryCodec;
import com.wm.util.codec.SimpleReferenceManager;
import com.wm.util.sync.LatchedSemaphore;
import com.wm.util.sync.WmMutex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Owns the optional backing store, the lazily built top-level TData, a registry of TData wrappers
 * keyed by their store IData, and the list of live transactions; every instance registers with the
 * single static deadlock manager.
 */
public class TxnData {

	// debug trace levels
	static final int NODEBUG		= 0;

	/**
	 * Each trace level is its own bit of the static debug mask, so DebugOn can test several at
	 * once; DEBUGALL is 0x1FFF, which covers bits 0 to 12, that is DEBUG1 through DEBUG13.
	 */
	static final int DEBUG1			= 1 << 0;
	static final int DEBUG2			= 1 << 1;
	static final int DEBUG3			= 1 << 2;
	static final int DEBUG4			= 1 << 3;
	static final int DEBUG5			= 1 << 4;
	static final int DEBUG6			= 1 << 5;
	static final int DEBUG7			= 1 << 6;
	static final int DEBUG8			= 1 << 7;
	static final int DEBUG9			= 1 << 8;
	static final int DEBUG10		= 1 << 9;
	static final int DEBUG11		= 1 << 10;
	static final int DEBUG12		= 1 << 11;
	static final int DEBUG13		= 1 << 12;
	static final int DEBUG14		= 1 << 13;
	static final int DEBUGALL		= 0x1FFF;

	/**
	 * Static, so one trace mask applies to every instance; zero (NODEBUG) turns every trace branch
	 * off.
	 */
	static int debug;

	// node state flags
	static final int DELETEREF		= 1 << 0;
	/**
	 * DELETEREF marks a delete by reference, DESTROYED a node taken out of its list, and INSERTED,
	 * UPDATED, DELETED and UNLOCKED record that commit already handled the node's pending work.
	 */
	static final int DESTROYED		= 1 << 1;
	static final int INSERTED		= 1 << 2;
	static final int UPDATED		= 1 << 3;
	static final int DELETED		= 1 << 4;
	static final int UNLOCKED		= 1 << 5;

	// pending operation flags
	static final int PENDING_INSERT		= 1 << 6;
	/**
	 * Pending bits sit above the state bits so both share one int; NOPENDING is the mask of all
	 * five pending bits, used both to test for any pending work and to clear it.
	 */
	static final int PENDING_INSERTDATA	= 1 << 7;
	static final int PENDING_DELETE		= 1 << 8;
	static final int PENDING_UPDATE		= 1 << 9;
	static final int PENDING_READLOCK	= 1 << 10;
	static final int NOPENDING			= (PENDING_INSERT | PENDING_INSERTDATA | PENDING_DELETE | PENDING_UPDATE | PENDING_READLOCK);

	/**
	 * Passed to setStatus to leave pending bits alone; its value 1 << 11 equals DEBUG12, so the
	 * DebugOn(NOCHANGE) usage traces follow that trace level.
	 */
	static final int NOCHANGE			= 1 << 11;

	/**
	 * Tells backingCommit on which side of the chosen store cursor the new entry goes.
	 */
	static final byte INSERTAFTER		= 0x01;
	static final byte INSERTBEFORE		= 0x02;

	/**
	 * An instance becomes PERSISTENT only when it is built with a non-null store; otherwise
	 * changes live in memory alone.
	 */
	static final byte PERSISTENT		= 0x01;
	static final byte VOLATILE			= 0x02;

	// value data flags
	static final short BEFORE_IMAGE		= 0x01;
	/**
	 * Bits of ValueData._flags and KVNode._flags; BEFORE_IMAGE marks a committed value,
	 * AFTER_IMAGE a pending one, and NULLVALUE says a null is a real value rather than a cleared
	 * or unread soft reference.
	 */
	static final short AFTER_IMAGE		= 0x02;
	static final short NULLVALUE		= 0x04;
	static final short SOFTREF			= 0x10;
	static final short KEYCHANGED		= 0x20;
	static final short VALUECHANGED		= 0x40;
	static final short BACKINGSTORE		= 0x80;
	static final short PERSISTNODE		= 0x100;

	/**
	 * Milliseconds of each wait in waitLastCursor; with three rounds a delete gives up after about
	 * 750 ms.
	 */
	static final long tm_deadlock = 250;

	/**
	 * buildCache reads values only for the first 500 store entries; later entries keep just a
	 * cursor clone and load their value on first read.
	 */
	static final int INIT_CACHE_THRESHOLD = 500;

	private static final String COREBUNDLE = "com.wm.resources.CoreExcpMsgs";

	/**
	 * Serializes commitTXN across this instance's transactions and is also held by the deadlock
	 * manager while it scans, so a scan never runs alongside a commit.
	 */
	private Object _commitLock = new Object();

	/**
	 * Lock that getTxnId holds while it reads and advances the id counter.
	 */
	Object _sync = new Object();

	static int _id = 0; // transaction id counter

	private byte _storeType = VOLATILE;

	/**
	 * Optional backing IData; null means VOLATILE mode, in which commits only mark nodes and never
	 * write through.
	 */
	private IData _store;

	/**
	 * Maps a store IData to the TData wrapping it, so every element that reaches the same nested
	 * store document shares one wrapper and its usage count.
	 */
	private Hashtable _idataRefs = new Hashtable();

	/**
	 * Transactions started through this instance's cursors and not yet finished; scanned by the
	 * deadlock manager and aborted by close.
	 */
	private Vector _activeTxns = new Vector();

	/**
	 * Static and shared: created by the first constructor, or again after the previous one was
	 * shut down.
	 */
	static DeadlockManager _deadlockMgr;

	// used by the deadlock manager
	int _maxLUWDuration = -1; // -1 means disabled

	/**
	 * Top-level document returned by getData; built once and dropped by close.
	 */
	TData _theData; 

	/**
	 * Private flag toggled by enableEncodeCache and disableEncodeCache and read only by
	 * isEncodeEnabled.
	 */
	private boolean _forceRefCacheRefresh = true;

	/**
	 * List size above which Root.useIndex asks for a TxnDataIndex; with 10000, the index is built
	 * on the first keyed lookup once the list holds 10001 entries.
	 */
	private int _hash_min = 10000;

	/**
	 * Volatile instance with no backing store.
	 */
	public static TxnData create() {
		return new TxnData();
	}

	/**
	 * Persistent instance whose committed changes are written through to data; a null data gives a
	 * volatile instance.
	 */
	public static TxnData create(IData data) {
		return new TxnData(data);
	}

	private TxnData() {
		this(null);
	}

	/**
	 * The deadlock manager is checked and created under the class lock, so concurrent constructors
	 * share one thread; the daemon flag keeps that thread from holding the JVM open.
	 */
	private TxnData(IData data) {
		_store = data;
		if (_store != null) {
			_storeType = PERSISTENT;
		}
		synchronized (TxnData.class) {
			if (_deadlockMgr == null || _deadlockMgr._done) {
				_deadlockMgr = new DeadlockManager();
				_deadlockMgr.setDaemon(true);
				_deadlockMgr.setName("TxnData-Deadlock-Manager");
				_deadlockMgr.start();
			}

			_deadlockMgr.register(this);
		}
	}

	int getHashMin() {
		return _hash_min;
	}

	/**
	 * A value larger than the manager's sleep interval also stretches that interval on its next
	 * scan; -1 disables the duration check again.
	 */
	public void setMaxLUWDuration(int max) {
		_maxLUWDuration = max;
	}

	boolean isMaxLUWEnabled() {
		return _maxLUWDuration != -1;
	}

	int getMaxLUWDuration() {
		return _maxLUWDuration;
	}

	public void enableEncodeCache() {
		_forceRefCacheRefresh = true;
	}

	public void disableEncodeCache() {
		_forceRefCacheRefresh = false;
	}

	public boolean isEncodeEnabled() {
		return _forceRefCacheRefresh;
	}

	/**
	 * Returns the counter and then advances it, so the first transaction gets id 0 and the next
	 * one 1.
	 */
	int getTxnId() {
		int i;
		synchronized (_sync) {
			i = _id++;
		}
		return i;
	}

	void dumpActiveTxns() {
		for (int i=0; i < _activeTxns.size(); i++) {
			Txn t = (Txn)_activeTxns.get(i);
			log("Active Txn="+t.toString()+" node cnt="+t.getOwnedNodesSize());
			t.dumpOwnedNodes();
		}
	}

	/**
	 * True when any bit of s is set in the mask, e.g. with debug = DEBUG2 | DEBUG8,
	 * DebugOn(DEBUG8) is true and DebugOn(DEBUG3) is false.
	 */
	boolean DebugOn(int s) {
		boolean rc = false;
		if ((debug & s) != NODEBUG) {
			rc = true;
		}
		return rc;
	}

	/**
	 * Compares exact runtime classes, so only objects of the very same class as the store count as
	 * store documents; always false in volatile mode or for null.
	 */
	boolean isBackingStoreType(Object o) {
		boolean rc = false;
		if (_store != null && o != null) {
			if (_store.getClass() == o.getClass()) {
				rc = true;
			}
		}
		return rc;
	}

	/**
	 * With a store the refresh flag is set, so the first cursor on the new document loads the
	 * whole store level into the cache.
	 */
	public IData getData() {
		boolean refresh = false;
		if (_store != null) {
			refresh = true;
		}
		if (_theData == null) {
			_theData = new TData(this, null, null, _store, refresh);
		}
		return _theData;
	}

	/**
	 * If a wrapper for the same store is already registered, that wrapper's usage goes up and the
	 * passed one is not stored; a TData without a store is ignored entirely.
	 */
	synchronized void addIDataRef(TData data) {
		TData d = null;
		Object k = data._backingStore;
		if (k != null) {
			d = (TData)_idataRefs.get(k);
			if (d != null) {
				d.incrUsage();
			} else {
				_idataRefs.put(k, data);
			}
		}
	}

	/**
	 * Removes by store key, whichever wrapper is registered under it.
	 */
	synchronized void removeIDataRef(TData data) {
		Object k = data._backingStore;
		if (k != null) {
			_idataRefs.remove(k);
		}
	}

	synchronized TData findIDataRef(IData data) {
		TData td = null;
		if (data != null) {
			td = (TData)_idataRefs.get(data);
		}
		return td;
	}

	/**
	 * Prefixes the thread name so interleaved traces from several transactions can be told apart.
	 */
	void log(String msg) {
		System.out.println(Thread.currentThread().getName()+": "+msg);
	}

	/**
	 * Stops the shared deadlock manager thread once no other TxnData instance is registered, and
	 * aborts every active transaction, ignoring abort failures.
	 */
	public void close() {
		// The manager is shared, so it is stopped only when removing this instance leaves it with
		// no registrations; the interrupt wakes it from its timed wait.
		synchronized (TxnData.class) {
			_deadlockMgr.unregister(this);
			if (_deadlockMgr._txndata.isEmpty()) {
				_deadlockMgr.shutdown();
				_deadlockMgr.interrupt();
			}
		}
		if (_idataRefs != null) {
			_idataRefs.clear();
		}
		if (_activeTxns != null) {
			// Walks backwards because each finished transaction removes itself from _activeTxns in
			// commitTXN's finally block.
			for (int i=_activeTxns.size()-1; i >= 0; i--) {
				ITransaction t = (ITransaction)_activeTxns.get(i);
				try {
					t.abortTXN();
				} catch (Exception e) {
				}
			}
			_activeTxns.removeAllElements();
		}
		_theData = null;
	}

	void addActiveTrans(ITransaction txn) {
		_activeTxns.add(txn);
	}

	void removeActiveTrans(ITransaction txn) {
		_activeTxns.removeElement(txn);
	}

	/**
	 * Releases the manager registration and aborts open transactions when the instance is
	 * collected without close.
	 */
	protected void finalize() throws IOException {
		close();
	}

	// transactional IData, optionally cached over a backing store IData
	class TData implements IData, IDataAdmin {

		/**
		 * Head of this document's element list; getSharedCursor recreates it when it is null.
		 */
		Root _root;

		/**
		 * Elements in enclosing documents whose value is this TData; isNotDeleted and
		 * checkTDataDelete work through them.
		 */
		Vector _elements = new Vector();

		/**
		 * Store IData this document mirrors; null for volatile documents and for a newly inserted
		 * document until backingCommit attaches the created store IData.
		 */
		IData _backingStore;

		TxnData _td;

		/**
		 * Enclosing document, null for the top one; commitTXN climbs this chain to find the
		 * nearest store.
		 */
		TData _parent;

		/**
		 * Reference count; when decrUsage brings it to zero the cache is released if nothing
		 * nested is still in use.
		 */
		int _usage = 0;

		/**
		 * Key under which this document sits in its parent; null for the top document.
		 */
		String _key;

		/**
		 * When set and a store exists, the next getSharedCursor rebuilds the element list from the
		 * store.
		 */
		boolean _refreshCache = false;

		/**
		 * Set while toString runs, so a document that contains itself prints a marker instead of
		 * recursing forever.
		 */
		transient boolean recursed = false;

		// we have to synchronize around this vector
		Vector _cursors = new Vector();

		/**
		 * Set once the cache is released; afterwards checkIDataState throws and commits skip this
		 * document's nodes.
		 */
		boolean _stale = false;

		/**
		 * Returns the root's count of linked elements, which includes entries pending insert or
		 * delete by any transaction.
		 */
		public int size() throws DataException {
			return _root._size;
		}

		/**
		 * incrUsage runs before the Root exists, so a new wrapper starts with usage 1; an error
		 * while the Root opens its store cursor becomes a runtime exception.
		 */
		private TData(TxnData td, TData parent, String key, IData data, boolean refresh) {
			_key = key;
			_td = td;
			_parent = parent;
			_backingStore = data;
			_refreshCache = refresh;
			incrUsage();
			try {
				_root = new Root(_key, this);
			} catch (DataException e) {
				_root = null;
				throw new BasisRuntimeException(e);
			}
		}

		private TData(TxnData td, TData parent, String key) {
			this(td, parent, key, null, false);
		}

		/**
		 * Cursors are tracked so killAllCursors can mark each one stale when the cache is
		 * released.
		 */
		void addCursor(Cursor cursor) {
			synchronized (_cursors) {
				_cursors.add(cursor);
			}
		}

		void removeCursor(Cursor cursor) {
			synchronized (_cursors) {
				_cursors.removeElement(cursor);
			}
		}

		/**
		 * Marks every open cursor stale so their next call fails instead of walking released
		 * nodes.
		 */
		void killAllCursors() {
			synchronized (_cursors) {
				int size = _cursors.size();
				for (int i=0; i < size; i++) {
					Cursor c = (Cursor)_cursors.get(i);
					c.makeStale();
				}
				_cursors.removeAllElements();
			}
		}

		/**
		 * An element is recorded once even when set repeatedly.
		 */
		void setElement(Element element) {
			synchronized (_elements) {
				if (!_elements.contains(element)) {
					_elements.add(element);
				}
			}
		}

		/**
		 * True when at least one referencing element is neither deleted nor marked for deletion;
		 * false when none are recorded, as for the top document.
		 */
		boolean isNotDeleted() {
			boolean rc = false;
			synchronized(_elements) {
				for (int i=0; i < _elements.size(); i++) {
					Element ele = (Element)_elements.get(i);
					if ((ele._state & DELETED) == 0 && (ele._state & (DELETEREF | PENDING_DELETE)) == 0) {
						rc = true;
						break;
					}
				}
				return rc;
			}
		}

		/**
		 * Removing an element that is not recorded does nothing.
		 */
		void removeElement(Element node) {
			synchronized(_elements) {
				if (_elements.contains(node)) {
					_elements.removeElement(node);
				}
			}
		}

		/**
		 * Throws once the document is stale, so no released root is handed out.
		 */
		Root getRoot() {
			checkIDataState();
			return _root;
		}

		/**
		 * Synchronized with decrUsage so counts from several threads are not lost.
		 */
		synchronized void incrUsage() {
			checkIDataState();
			_usage++;
			if (DebugOn(NOCHANGE)) {
				int hash = -1;
				if (_backingStore != null) { 
					hash = _backingStore.hashCode();
				}
				String pkey = null;
				if (_parent != null) {
					pkey = _parent._key;
				}
				log("incrUsage: count after="+_usage+", TData key="+_key+", TData hash="+hashCode()+", parent key="+pkey+", store hash="+hash);
			}
		}

		void decrUsage() throws DataException {
			decrUsage(false);
		}

		/**
		 * Counts down without going below zero. At zero, or when forced, checkCache must confirm
		 * that neither this document nor a live nested one is in use; when forced with usage still
		 * above zero checkCache refuses, so the cache stays and only the count is zeroed.
		 */
		synchronized void decrUsage(boolean force) throws DataException {
			checkIDataState();
			if (DebugOn(NOCHANGE)) {
				int hash = -1;
				if (_backingStore != null) { 
					hash = _backingStore.hashCode();
				}
				String pkey = null;
				if (_parent != null) {
					pkey = _parent._key;
				}
				log("decrUsage: count before="+_usage+", TData key="+_key+", TData hash="+hashCode()+", parent key="+pkey+", store hash="+hash);
			}
			if (_usage > 0) {
				_usage--;
			}
			// release the cache once the usage drops to zero or when forced
			if (_usage == 0 || force) {
				// make sure noone is in the process of walking our cache
				if (_root.checkCache()) {
					// The cache goes first, then the registry entry, then cursors are made stale,
					// and the document is marked to reload and to refuse further use.
					_root.releaseCache();
					_td.removeIDataRef(this);
					killAllCursors(); // must kill all cursors upon releasing the cache
					_backingStore = null;
					_refreshCache = true;
					_stale = true;
				}
				_usage = 0;
			}
		}

		int getUsage() {
			return _usage;
		}

		/**
		 * Wraps a shared cursor in the emulator to offer the plain IDataCursor interface.
		 */
		public IDataCursor getCursor() {
			return DataCursorEmulator.create(getSharedCursor());
		}

		/**
		 * Guards every entry point against use after the cache was released.
		 */
		void checkIDataState() {
			if (_stale) {
				throw new BasisRuntimeException("BAC.0004.0022");
			}
		}

		public IDataSharedCursor getSharedCursor() {
			return getSharedCursor(null);
		}

		/**
		 * Only shared cursors and the emulated plain cursor are supported; the other cursor kinds
		 * always throw.
		 */
		public IDataIndexCursor getIndexCursor() {
			throw new BasisRuntimeException("BAC.0001.0033", new String []{"IDataIndexCursor"});
		}

		public IDataTreeCursor getTreeCursor() {
			throw new BasisRuntimeException("BAC.0001.0033", new String []{"IDataTreeCursor"});
		}

		public IDataHashCursor getHashCursor() {
			throw new BasisRuntimeException("BAC.0001.0033", new String []{"IDataHashCursor"});
		}

		/**
		 * The cache is built under the document lock so only one thread loads from the store. The
		 * cursor starts on node, where null is the home position before the first entry, and has
		 * no transaction until startTXN or a join.
		 */
		private Cursor getSharedCursor(Node node) {
			Cursor ret = null;
			checkIDataState();
			synchronized (this) {
				try {
					if (_root == null) {
						_root = new Root(_key, this);
					}
					// Refresh happens once, on the first cursor after creation or a release.
					if (_refreshCache && _backingStore != null) {
						_root.buildCache();
						_refreshCache = false;
					}
				} catch (Exception e) {
					if (DebugOn(DEBUG5)) {
						log("unable to create shared cursor "+e.getClass().getName()+":"+e.getMessage());
					}
					throw new BasisRuntimeException("BAC.0001.0034", e);
				}
				ret = new Cursor(_root, node);
			}

			// Registered outside the lock; the cursor is tracked until it is destroyed.
			addCursor(ret);
			return ret;
		}

		/**
		 * Reads values with getValue(true), which can reload from the store, and takes no
		 * transaction locks.
		 */
		public synchronized String toString () {
			if (recursed) {
				return " {*TData "+hashCode()+" recursed*} ";
			} 
			recursed = true;
			Node de = _root.getFirst();
			StringBuffer sb = new StringBuffer();
			sb.append("{TData:");
			while (de != null) {
				sb.append (de.getKey());
				sb.append ("=");
				try {
					// expensive... we want an accurate dump
					sb.append (((Element)de).getValue(true));
				} catch (DataException e) {
					sb.append ("[null]");
				}
				if ((de = de.getNext()) == null) {
					break;
				}
				sb.append (",");
			}
			sb.append("}");
			recursed = false;
			return sb.toString();
		}

		/**
		 * Cleans up the registry entry for a document dropped without a released cache.
		 */
		protected void finalize() throws IOException {
			if (!_stale) {
				// try to cleanup anyway
				removeIDataRef(this);
				_stale = true;
			}
		}

	}

	// key/value pair of an element with its pending changes
	class KVNode {
		
		/**
		 * Holds KEYCHANGED, VALUECHANGED, BACKINGSTORE and PERSISTNODE bits.
		 */
		short _flags = 0;

		// committed key
		String _key;

		// pending key until commit
		String _newkey;

		// committed value
		ValueData _value;

		// pending value until commit
		ValueData _newvalue;

		// for root handling
		Root _root;

		// owning element, set for backing store nodes
		Element _ele;

		/**
		 * Used for store-backed elements: the value is held softly so memory pressure can drop it,
		 * and cacheValue false means it was never read, so a null here means not loaded rather
		 * than a real null.
		 */
		KVNode(String key, Object object, Root root, Element ele, boolean cacheValue) throws DataException {
			_key = key;
			_root = root;
			_ele = ele;
			// backing store values are held through a soft reference
			_value = new BackingValueData(object, this, true, BEFORE_IMAGE, cacheValue);
			_flags |= BACKINGSTORE; 
		}

		/**
		 * A null object leaves _value unset, which getValue later reports as null.
		 */
		KVNode(String key, Object object, Root root) throws DataException {
			_key = key;
			_root = root;
			// a null value leaves the value data unset
			if (object != null) {
				_value = new ValueData(object, this, BEFORE_IMAGE);
				_value.setValue(object);
			}
		}

		/**
		 * Returns the pending ValueData while a new value is set, otherwise the committed one;
		 * ValueRef and backingCommit use it as the current value.
		 */
		ValueData getCacheRef() {
			// a pending value takes precedence over the committed one
			if ((_flags & VALUECHANGED) != 0) {
				return _newvalue;
			}
			return _value;
		}

		/**
		 * The committed key stays in _key until commit, so the store side can still be found under
		 * the old key.
		 */
		void setKey(String key) {
			_flags |= KEYCHANGED;
			_newkey = key;
		}

		/**
		 * A second set destroys the earlier pending value. Store-backed nodes keep the pending
		 * value strongly (softref false) so it cannot be dropped before commit.
		 */
		void setValue(Object value) throws DataException {
			_flags |= VALUECHANGED;
			if (_newvalue != null) {
				_newvalue.destroy();
				_newvalue = null;
			}
			if ((_flags & BACKINGSTORE) != 0) {
				_newvalue = new BackingValueData(value, this, false, AFTER_IMAGE, true);
			} else {
				_newvalue = new ValueData(value, this, AFTER_IMAGE);
				_newvalue.setValue(value);
			}
		}

		/**
		 * Drops pending key and value; the committed image is untouched.
		 */
		void rollback() {
			if (_newvalue != null) {
				_newvalue.destroy();
			}
			_newkey = null;
			_newvalue= null;
			_flags &= ~KEYCHANGED;
			_flags &= ~VALUECHANGED;
		}

		/**
		 * Moves pending key and value into the committed slots; for store-backed nodes the value
		 * is re-set after SOFTREF is turned on, so the committed value becomes soft like one
		 * loaded from the store.
		 */
		void commit() throws DataException {
			if ((_flags & KEYCHANGED) != 0) {
				_key = _newkey;
				_newkey = null;
				_flags &= ~KEYCHANGED;
			}
			if ((_flags & VALUECHANGED) != 0) {
				if (_newvalue != null) {
					if (_value != null) {
						_value.destroy();
					}
					_value = _newvalue;
					if ((_flags & BACKINGSTORE) != 0) {
						Object o = _newvalue.getValue(true);
						((BackingValueData)_value)._flags |= SOFTREF;
						_value.setValue(o);
					}
				}
				_newvalue = null;
				_flags &= ~VALUECHANGED;
			}
		}

		String getKey() {
			if ((_flags & KEYCHANGED) != 0) {
				return _newkey;
			} 
			return _key;
		}

		/**
		 * Same lookup as getValue: the pending value when one is set, else the committed one.
		 */
		Object getValueForCommit(boolean readonly) throws DataException {
			Object o = null;
			if ((_flags & VALUECHANGED) != 0) {
				// this can be NULL for an entry that has been created by a set method
				if (_newvalue != null) {
					o = _newvalue.getValue(readonly);
				}
			} else {
				// this can be NULL for entries of NULL in backing store or backing store NULL
				if (_value != null) {
					o = _value.getValue(readonly);
				}
			}
			return o;
		}

		Object getValue(boolean readonly) throws DataException {
			Object o = null;
			if ((_flags & VALUECHANGED) != 0) {
				// this can be NULL for an entry that has been created by a set method
				if (_newvalue != null) {
					o = _newvalue.getValue(readonly);
				}
			} else {
				// this can be NULL for entries of NULL in backing store or backing store NULL
				if (_value != null) {
					o = _value.getValue(readonly);
				}
			}
			return o;
		}

		/**
		 * Returns the raw stored field without unwrapping, so for a soft-referenced value this is
		 * the SoftReference object itself.
		 */
		Object getValueReference() throws DataException {
			Object o = null;
			if ((_flags & VALUECHANGED) != 0) {
				// this can be NULL for an entry that has been created by a set method
				if (_newvalue != null) {
					o = _newvalue._value;
				}
			} else {
				// this can be NULL for entries of NULL in backing store or backing store NULL
				if (_value != null) {
					o = _value._value;
				}
			}
			return o;
		}
		
		/**
		 * Old and pending values each lose this node's usage; ValueData clears itself only when no
		 * ValueRef still holds it.
		 */
		void destroy() {
			// we may never have set a value here
			if (_value != null) {
				_value.destroy();
			}
			_value = null;
			_key = null;
			if (_newvalue != null) {
				_newvalue.destroy();
			}
			_newvalue = null;
			_newkey = null;
		}

	}

	/**
	 * One stored value with a usage count, so ValueRef holders can keep it alive after its owner
	 * replaces it.
	 */
	class ValueData {

		Object _value;

		KVNode _parent;

		/**
		 * Starts at 1 for the owning KVNode; each ValueRef adds one and each destroy removes one.
		 */
		short _usage;

		short _flags = 0;

		ValueData(Object value, KVNode parent, short type) {
			_value = value;
			_parent = parent;
			_usage = 1; // when created the usage is always 1 
			_flags |= type;
			_flags &= ~NULLVALUE;
			if (_value == null) {
				_flags |= NULLVALUE;
			}
		}

		/**
		 * Stores the value as given; BackingValueData overrides this to wrap it softly.
		 */
		void setValue(Object value) throws DataException {
			Object o = value;
			_value = o;
		}

		synchronized void incrUsage() {
			_usage++;
		}

		/**
		 * Never goes below zero and returns the count left.
		 */
		synchronized int decrUsage() {
			if (_usage > 0) {
				_usage--;
			}
			return _usage;
		}

		synchronized int getUsage() {
			return _usage;
		}

		/**
		 * Clears the value only when this was the last user, so a value still referenced by a
		 * ValueRef stays readable.
		 */
		void destroy() {
			int cnt = decrUsage();
			if (cnt == 0) {
				_value = null;
				_parent = null;
				_usage = 0;
				_flags = 0;
			}
		}

		/**
		 * A null without NULLVALUE means the value was cleared by destroy and throws; a ValueRef
		 * is followed to its target, again through getValue, so chains resolve fully.
		 */
		Object getValue(boolean readonly) throws DataException {
			Object o = _value; 
			if (_value == null) {
				if ((_flags & NULLVALUE) == 0) {
					throw new DataException("BAC.0004.0009");
				}
			}
			// unwrap ValueRef
			if (o instanceof ValueRef) {
				o = ((ValueRef)o).getNode().getValue(readonly);
			}
			return o;
		}

	}

	// value data that is reloaded from the backing store when its soft reference is cleared
	class BackingValueData extends ValueData {

		/**
		 * super stores the raw value first, then setValue rewraps it in a SoftReference when
		 * softref is set.
		 */
		BackingValueData(Object value, KVNode parent, boolean softref, short type, boolean cacheValue) throws DataException {
			super(value, parent, type);
			if (softref) {
				_flags |= SOFTREF;
			} else {
				_flags &= ~SOFTREF;
			}
			setValue(value, cacheValue);
		}

		void setValue(Object value) throws DataException {
			setValue(value, true);
		}

		/**
		 * NULLVALUE is set only for a null that was actually read; an unread null leaves it clear,
		 * so getValue later reloads it from the store.
		 */
		void setValue(Object value, boolean cacheValue) throws DataException {
			_flags &= ~NULLVALUE;
			if (value == null && cacheValue) {
				_flags |= NULLVALUE;
			}
			// A pending after-image is created with softref false and is held strongly until
			// KVNode.commit turns SOFTREF on.
			if ((_flags & SOFTREF) != 0) {
				_value = new SoftReference(value); 
			} else {
				_value = value;
			}
		}

		/**
		 * Once no user remains the value is treated as a plain field again.
		 */
		void destroy() {
			super.destroy();
			if (getUsage() == 0) {
				_flags &= ~SOFTREF;
			}
		}

		/**
		 * When the soft reference was cleared and the value was not a known null, reloads through
		 * a clone of the element's saved store cursor. It then checks that the store key still
		 * matches, wraps IData results in a registered or new TData, and caches the result in a
		 * fresh soft reference. ValueRef and the null check apply afterwards on both paths.
		 */
		Object getValue(boolean readonly) throws DataException {
			Object o = null;
			IDataSharedCursor cursor = null;
			if ((_flags & SOFTREF) != 0) {
				synchronized (this) {
					o = ((SoftReference)_value).get();

					// a cleared soft reference must be reloaded from the backing store
					if (o == null) {
						// possible we got it from cache already
						if ((_flags & NULLVALUE) == 0) {
							// refresh the cache
							if (DebugOn(DEBUG9)) {
								log("BackingValueData.getValue() SoftRefence is null for node key="+_parent.getKey()+" root key="+_parent._root.getRootKey());
							}
							if (DebugOn(DEBUG10)) {
								Node n = _parent._root.getFirst();
								int cnt=0;
								while (n != null) {
									log("   ["+cnt+"]   node key="+n.getKey()+" ["+n.getStatusDisplay()+"]");
									n = n.getNext();
									cnt++;
								}
							}
							// A clone is read and destroyed so the element's own saved cursor
							// keeps its place.
							cursor = _parent._ele._savedCursor.getCursorClone();
							o = cursor.getValue();
							cursor.destroy(); 
							cursor = null;
							// the key at the saved position must still be the one we expect
							String key = null;
							// Uses the committed key when a rename is pending, because the store
							// still holds the old key until commit.
							if ((_parent._ele._kvnode._flags & KEYCHANGED) != 0) {
								key = _parent._ele._kvnode._key; 
							} else {
								key = _parent._ele.getKey(); 
							}
							// A mismatch returns null only when null was a real value; otherwise
							// it fails.
							if (!key.equals((_parent._ele._savedCursor.getKey()))) {
								if (DebugOn(DEBUG9)) {
									log("BackingValueData.getValue() keys do not match cache="+_parent._ele.getKey()+" store="+_parent._ele._savedCursor.getKey());
								}
								// unless we have a null in cache
								if ((_flags & NULLVALUE) == 0) {
									throw new DataException("BAC.0004.0010");
								} else {
									return null;
								}
							} 
							// Same wrapping rules as Root.createElement: in persistent mode only
							// objects of the store's class, in volatile mode any IData, reusing a
							// registered wrapper when one exists.
							if (o != null) {
								if (_parent._root._parent._td.isBackingStoreType(o)) {
									TData td = _parent._root._parent._td.findIDataRef((IData)o);
									if (td != null) {
										o = td;
										if (DebugOn(NOCHANGE)) {
											log("BackingValueData.getValue() reusing TData for root key "+_parent._root.getRootKey());
										}
									} else {
										if (DebugOn(DEBUG9)) {
											log("BackingValueData.getValue() creating new TData for root key "+_parent._root.getRootKey());
										}
										// A new wrapper records this element and is registered so
										// later reloads of the same store document find it.
										o = new TData(_parent._root._parent._td, 
												_parent._root._parent, _parent._ele._savedCursor.getKey(), (IData)o, true);	
										((TData)o).setElement(_parent._ele);
										_parent._root._parent._td.addIDataRef(((TData)o));									
									}
								} else if (_parent._root._parent._td._storeType == VOLATILE) {
									if (o instanceof IData) {
										TData td = _parent._root._parent._td.findIDataRef((IData)o);
										if (td != null) {
											o = td;
											if (DebugOn(NOCHANGE)) {
												log("BackingValueData.getValue() reusing TData for root key "+_parent._root.getRootKey());
											}
										} else {
											if (DebugOn(DEBUG9)) {
												log("BackingValueData.getValue() creating new TData for root key "+_parent._root.getRootKey());
											}
											o = new TData(_parent._root._parent._td, 
													_parent._root._parent, _parent._ele._savedCursor.getKey(), (IData)o, true);
											((TData)o).setElement(_parent._ele);
											_parent._root._parent._td.addIDataRef(((TData)o));
										}
									}
								}
							}
							// The reloaded value is held softly again, so it can be dropped and
							// reloaded later.
							_value = new SoftReference(o);
							if (DebugOn(DEBUG9)) {
								log("BackingValueData.getValue() refreshed SoftReference for key "+_parent._ele._savedCursor.getKey());
							}
						}
					}
				}
			} else {
				o = _value;
			}
			// unwrap ValueRef
			if (o instanceof ValueRef) {
				o = ((ValueRef)o).getNode().getValue(readonly);
			}
			// a null value is only valid when it was cached as null
			if (o == null) {
				// Catches both a reload that found nothing and a cleared plain value.
				if ((_flags & NULLVALUE) == 0) {
					throw new DataException("BAC.0004.0009");
				}
			}
			return o;
		}

		/**
		 * Reads the store-side reference through a cursor clone and, when the key still matches,
		 * refills a cleared soft reference on the way; returns null for a deleted node, a key
		 * mismatch or a detached value.
		 */
		Object getValueReference() throws DataException {
			Object o = null;
			IDataSharedCursor cursor = null;
			synchronized (this) {
				if (_parent != null) {
					Element thisNode = _parent._ele;
					if (DebugOn(DEBUG9)) {
						log("getValueRef: element key="+thisNode.getKey());
					}

					// a deleted node has no value in the store
					if ((thisNode._state & DELETED) != 0) {
						// A deleted node's store entry is already gone, so there is nothing to
						// read.
						return null;
					}
					// the saved cursor must still be positioned on this node
					if (DebugOn(DEBUG9)) {
						log("getValueRef: positioned node key="+thisNode.getKey()+" cursor key="+_parent._ele._savedCursor.getKey());
					}
					cursor = _parent._ele._savedCursor.getCursorClone();
					// Compares the cache key with the store key at the saved position before
					// trusting the store value.
					if (thisNode.getKey().equals(cursor.getKey())) {
						if ((_flags & SOFTREF) != 0) {
							if (((SoftReference)_value).get() == null) {
								_value = new SoftReference(cursor.getValue());
							}
						}
						o = cursor.getValueReference();
					} else {
						if (DebugOn(DEBUG9)) {
							log("BackingValueData.getValue() keys do not match cache="+thisNode.getKey()+" store="+_parent._ele._savedCursor.getKey());
						}
					}
				} else {
					if (DebugOn(DEBUG9)) {
						log("getValueRef: can not key value ref because parent is null");
					}
				}
			}
			if (cursor != null) {
				cursor.destroy(); 
			}
			return o;
		}

	}

	/**
	 * One link of a root's doubly linked list, carrying the owning transaction, state and pending
	 * bits, and a count of cursors positioned on it.
	 */
	abstract class Node {

		/**
		 * Used only on the Root; elements keep it null.
		 */
		TxnDataIndex _index = null;

		Node _next;

		Node _prev;

		/**
		 * Transaction that has locked this node; null when free.
		 */
		ITransaction _txn;

		/**
		 * Holds the state and pending bits defined at the top of TxnData.
		 */
		int _state = 0;

		// sync object for cursor dependencies
		Object cLock = new Object();

		// link level cursor count
		short _cursors = 0;

		/**
		 * Store cursor on this entry's counterpart in the backing store, or for a Root a cursor on
		 * the store document itself; null for volatile nodes and for new entries until their
		 * insert is committed.
		 */
		IDataSharedCursor _savedCursor;

		/**
		 * Roots always count as persisted; Element overrides this with its PERSISTNODE flag.
		 */
		boolean nodeIsPersisted() {
			return true;
		}

		void saveCursor(IDataSharedCursor cursor) {
			_savedCursor = cursor;
		}

		/**
		 * Destroys the saved store cursor once, then clears it.
		 */
		void releaseCursor() {
			if (_savedCursor != null) {
				_savedCursor.destroy();
				_savedCursor = null;
			}
		}

		/**
		 * True while any of the five pending bits is set.
		 */
		final boolean isPending() {
			return ((_state & NOPENDING) != 0);
		}

		/**
		 * True once commit has handled the node's pending work in any way.
		 */
		final boolean processed() {
			if ((_state & (INSERTED | UPDATED | DELETED | UNLOCKED)) != 0) {
				return true;
			}
			return false;
		}

		/**
		 * This method handles specific cases for cursor access based on the
		 * states of the nodes
		 */
		final boolean canAccess(Root root, ITransaction txn) throws DataException {
			// 1. can't access destroyed nodes
			if ((_state & DESTROYED) != 0) {
				return false;
			}
			// 2. or deleted nodes
			if ((_state & (DELETEREF | PENDING_DELETE)) != 0) {
				return false;
			}
			// 3. we can access nodes that are aren't pending
			if ((_state & NOPENDING) == 0) {
				return true;
			}
			// 4. pending inserts are only visible to the inserting txn
			if (((_state & (PENDING_INSERT|PENDING_INSERTDATA)) != 0) && txn == _txn) {
				return true;
			}
			// 5. we can access pending updates
			if ((_state & PENDING_UPDATE) != 0) {
				return true;
			}
			// 6. we can access nodes that are read locked
			if ((_state & PENDING_READLOCK) != 0) {
				return true;
			}
			// A pending insert checked for another transaction ends here, so cursors skip it.
			return false;
		}

		/**
		 * Sets the pending operation of the node unless no change is requested.
		 */
		void setStatus(int status) {
			if (status == NOCHANGE) {
				return;
			}
			// we set the node available or clear from the current global txn domain
			if (status == NOPENDING) {
				// Clears only the pending bits; the processed bits stay.
				_state &= ~status;
				return;
			}
			// a pending delete overrides any other pending state
			if (status == PENDING_DELETE) {
				_state &= ~NOPENDING;
				_state |= status;
				return;
			}
			// keep an existing pending insert or delete
			if ((_state & (PENDING_INSERT | PENDING_INSERTDATA |
					PENDING_DELETE)) != 0) {
				return;
			}
			// or pending update
			if ((_state & PENDING_UPDATE) != 0) {
				return;
			}
			// e.g. a node with PENDING_READLOCK asked for PENDING_UPDATE ends with only
			// PENDING_UPDATE, while one already PENDING_UPDATE keeps that when asked for
			// PENDING_READLOCK.
			_state &= ~NOPENDING;
			_state |= status;
		}

		/**
		 * Method of displaying status for debug purposes. 
		 */
		String getStatusDisplay() {
			// Shows the first pending bit found, DELETEREF, and the first processed bit, or
			// PENDING when none is set.
			String s = "";
			if ((_state & NOPENDING) == 0) {
				s = "NO";
			} else if ((_state & PENDING_INSERT) != 0) {
				s = "INSERT";
			} else if ((_state & PENDING_INSERTDATA) != 0) {
				s = "INSERTDATA";
			} else if ((_state & PENDING_DELETE) != 0) {
				s = "DELETE";
			} else if ((_state & PENDING_UPDATE) != 0) {
				s = "UPDATE";
			} else {
				s = "UNKNOWN STATUS";
			}
			if ((_state & DELETEREF) != 0) {
				s+= "-refdelete";
			}
			if ((_state & INSERTED) != 0) {
				s+= "("+"INSERTED)";
			} else if ((_state & UPDATED) != 0) {
				s+= "("+"UPDATED)";
			} else if ((_state & DELETED) != 0) {
				s+= "("+"DELETED)";
			} else {
				s+= "("+"PENDING)";
			}
			return s;
		}

		/**
		 * This method is only implemented in the Root class
		 */
		void setFirst(Node node) {
		}

		Node getFirst() {
			return null;
		}

		/**
		 * This method is only implemented in the Root class
		 */
		void setLast(Node node) {
		}

		Node getLast() {
			return null;
		}

		/**
		 * Get the size of the linked list, -1 if not implemented.
		 */
		int getSize() {
			return -1;
		}

		/**
		 * increment the size of the linked list, only implemented in the Root class.
		 */
		void incr() {
		}

		/**
		 * decrement the size of the linked list, only implemented in the Root class.
		 */
		void decr() {
		}

		/**
		 * Not implemented for Root class
		 */
		String getKey() {
			return null;
		}

		/**
		 * Not Implemented for Root class
		 */
		void setKey(String key) {
		}

		/**
		 * Not Implemented for Root class
		 */
		void setValue(Object value) throws DataException {
		}

		/**
		 * This method is called by Txn to do any necessary cleanup after the commit
		 */
		abstract void commit(ITransaction txn) throws DataException;

		/**
		 * This method is called by Txn to do any necessary cleanup as a result of a rollback
		 */
		abstract void rollback(ITransaction txn) throws DataException;

		/**
		 * This method is called by Txn to apply the pending operation to the backing store
		 */
		abstract void backingCommit(ITransaction txn, ITransaction backingTxn) throws TransactionException;

		/**
		 * This method is called by Txn to mark the pending operation done without a backing store
		 */
		abstract void nobackingCommit(ITransaction txn) throws TransactionException;

		abstract Root getRoot();

		abstract boolean isIndexed();

		abstract boolean useIndex();

		/**
		 * Clears pending bits, DELETEREF and the processed bits; DESTROYED stays.
		 */
		private void clearPendingState() {
			_state &= ~(NOPENDING | DELETEREF | INSERTED | UPDATED | DELETED | UNLOCKED);
		}

		/**
		 * This method handles a rollback after an unsuccessful transaction
		 */
		void rollback() {
			// Element extends this to drop its pending key and value too.
			clearPendingState();
		}

		void commit() throws DataException {
			clearPendingState();
		}

		/**
		 * Releases the store cursor and the owner's lock; unlinking from the list is done
		 * separately by delete.
		 */
		void destroy() {
			releaseCursor();
			if (_txn != null) {
				luwUnlock(_txn);
			}
		}

		void setNext(Node node) {
			_next = node;
		}
		
		Node getNext() {
			return _next;
		}

		void setPrev(Node node) {
			_prev = node;
		}
		
		Node getPrev() {
			return _prev;
		}

		ITransaction getTransaction() {
			return _txn;
		}

		/**
		 * lock the node for the transaction and record the pending operation
		 */
		abstract void luwLock(ITransaction txn, int status) throws DataException;

		// we can't have more than one thread per txn so we don't need to synchronize
		void luwUnlock(ITransaction txn) {
			// Only the owning transaction clears _txn; a call from any other transaction changes
			// nothing apart from tracing.
			if (txn == _txn) {
				if (DebugOn(DEBUG2)) {
					String k = null;
					String rk = null;
					if (this instanceof Root) {
						rk = ((Root)this).getRootKey();
					}
					if (this instanceof Element) {
						rk = ((Element)this).getRoot().getRootKey();
						k = ((Element)this).getKey();
					}
					log("luwUnlock: key="+rk+":"+k+"("+this.hashCode()+") releasing lock for transaction "+_txn);
				}
				_txn = null;
			} else {
				if (DebugOn(DEBUG2)) {
					String k = null;
					String rk = null;
					if (this instanceof Root) {
						rk = ((Root)this).getRootKey();
					}
					if (this instanceof Element) {
						rk = ((Element)this).getRoot().getRootKey();
						k = ((Element)this).getKey();
					}
					log("luwUnlock: key="+rk+":"+k+"("+this.hashCode()+") transaction "+txn+" does not own lock, owned by transaction "+_txn);
				}
			}
		}

		/**
		 * Unlinks the node, fixing root first and last pointers, and removes it from the index by
		 * its current key. _next is left set, which releaseCache relies on when it calls getNext
		 * on a node it has just deleted.
		 */
		boolean delete(Root root) {
			root.decr();
			// unlink from the list
			if (_prev == null) {
				root.setFirst(_next);
			} else {
				_prev.setNext(_next);
			}
			if (_next == null) {
				root.setLast(_prev);
			} else {
				_next.setPrev(_prev);
			}
			if (root.isIndexed()) {
				root.getIndex().delete(this);
			}
			_prev = null;
			return true;
		}

		/**
		 * Inserting before this node is inserting after its predecessor; a null predecessor means
		 * the front.
		 */
		void insertBefore(Root root, Node node) {
			insert(root, node, _prev);
		}

		void insertAfter(Root root, Node node) {
			insert(root, node, this);
		}

		/**
		 * Links data after afterThis, or at the front when afterThis is null, then fixes the back
		 * link of the following node or the root's last pointer. The index is updated after the
		 * links so its search can walk back from data, and the count goes up last.
		 */
		private void insert(Root root, Node data, Node afterThis) {
			if (afterThis == null) {
				// add to front
				data.setNext(root.getFirst());
				data.setPrev(null);
				root.setFirst(data);
			} else {
				data.setNext(afterThis.getNext());
				data.setPrev(afterThis);
				afterThis.setNext(data);
			}
			if (data.getNext() != null) {
				data.getNext().setPrev(data);
			} else {
				// if there is now nodes after this one, we are last
				root.setLast(data);
			}
			if (root.isIndexed()) {
				root.getIndex().insertAfter(afterThis, data);
			}
			root.incr();
		}

		/**
		 * Adding to an empty list drops any index, so it is rebuilt from the whole list on the
		 * first keyed lookup.
		 */
		void addToEnd(Root root) {
			if (root.getSize() == 0) {
				root.setFirst(this);
				root.setLast(this);
				_next = null;
				_prev = null;
				root._index = null;
				// the index is only created on first access
			} else {
				_prev = root.getLast();
				_next = null;
				root.getLast().setNext(this);
				root.setLast(this);
				if (root.isIndexed()) {
					root.getIndex().addAsLast(this);
				}
			}
			root.incr();
		}

		/**
		 * Mirror of addToEnd for the front of the list.
		 */
		void addToFront(Root root) {
			if (root.getSize() == 0) {
				root.setFirst(this);
				root.setLast(this);
				_next = null;
				_prev = null;
				root._index = null;
				// the index is only created on first access
			} else {
				_prev = null;
				_next = root.getFirst();
				root.getFirst().setPrev(this);
				root.setFirst(this);
				if (root.isIndexed()) {
					root.getIndex().addAsFirst(this);
				}
			}
			root.incr();
		}

		public boolean keyMatch(String k1) {
			return keyMatch(getKey(), k1);
		}

		public boolean keyMatch(Node e) {
			return keyMatch(getKey(), e.getKey());
		}

		/**
		 * Null-safe: two nulls match, a single null never does.
		 */
		private boolean keyMatch(String k1, String k2) {
			if (k1 == k2) {
				return true;
			} else {
				// == didn't work, one of them is null, test it and return false
				if (k1 == null || k2 == null) {
					return false;
				} 
			}
			return k1.equals(k2);	
		}

		/**
		 * increment the link node cursor usage
		 */
		void startCursor() {
			// Counted under cLock because cursors of different threads move on and off the same
			// node.
			synchronized (cLock) {
				_cursors++;
			}
		}

		/**
		 * decrement the link node cursor usage
		 */
		void endCursor() {
			// Throws when no cursor was counted. When exactly one cursor remains it notifies,
			// since that is the deleting cursor waitLastCursor is waiting for.
			synchronized (cLock) {
				if (_cursors == 0) {
					throw new BasisRuntimeException("BAC.0001.0035", new String [] {toString()});
				}
				_cursors--;
				if (_cursors == 1) {
					cLock.notify();
				}
			}
		}

		/**
		 * waits until no other cursor is positioned on this node
		 * @throws DataDeadlockException
		 */
		void waitLastCursor() throws DataException {
			// The count includes the caller's own cursor, so more than one means others remain.
			// The loop always makes three rounds and waits up to tm_deadlock in each round where
			// others are still present; if more than one cursor is still counted afterwards it
			// raises a deadlock exception.
			int retry = 0;
			while (true) {
				synchronized (cLock) {
					if (_cursors > 1) {
						try {
							cLock.wait(tm_deadlock);
						} catch(Exception e) {
							throw new DataException(e);
						}
					}
					retry++;
				}
				if (retry < 3) {
					continue;
				}
				break;
			}
			// may have timed out
			if (_cursors > 1) {
				if (DebugOn(DEBUG13)) {
					log("waitLastCursor: Root key="+getRoot().getRootKey()+" entry key="+getKey()+" txn="+_txn);
				}
				throw new DataDeadlockException("BAC.0004.0011");
			}
		}

	}

	/**
	 * Head of one document's element list and the unit transactions wait on: luwLock blocks on the
	 * root's semaphore while another transaction owns it.
	 */
	class Root extends Node {

		/**
		 * Waited on by transactions blocked on this root; posted by unlockOwnedEntries when the
		 * owner finishes, or by the deadlock manager when it frees the root.
		 */
		LatchedSemaphore _txnLock = new LatchedSemaphore(true);

		/**
		 * Guards the owner check and the handover inside luwLock.
		 */
		WmMutex _txnMutex = new WmMutex();

		/**
		 * First and last element of the list; both null when the list is empty.
		 */
		Node _first;

		Node _last;

		String _key;

		/**
		 * Number of linked elements; changed only through the synchronized incr and decr.
		 */
		int _size = 0;

		/**
		 * Document this root belongs to.
		 */
		TData _parent;

		/**
		 * With a store, keeps a shared cursor on the whole store document; backingCommit clones it
		 * to insert at the front.
		 */
		Root(String key, TData parent) throws DataException {
			super();
			_key = key;
			_parent = parent;
			IData data = _parent._backingStore;
			if (data != null) {
				_savedCursor = data.getSharedCursor();
			}
		}

		/**
		 * Takes the mutex, then loops. A killed transaction fails at once. If another transaction
		 * owns the root, the caller records what it waits for, pauses its lifetime watch, drops
		 * the mutex and blocks on the semaphore, then retakes the mutex. Once the root is free or
		 * already the caller's, it is recorded as owned and dirty and gets status.
		 */
		void luwLock(ITransaction txn, int status) throws DataException {
			_txnMutex.lock();
			while (true) { 
				// Checked on every round so a transaction killed while queued does not take the
				// root.
				if (((Txn)txn).isDead()) {
					_txnMutex.unlock();
					throw new DataDeadlockException("BAC.0004.0008");
				}
				if (_txn != null && _txn != txn) {
					// setWaitingForNode makes isActive false, which is what the deadlock manager
					// looks for.
					try {
						((Txn)txn).setWaitingForNode(this);
						if (DebugOn(DEBUG2)) {
							String rk = null;
							rk = getRootKey();
							log("luwLock: Root key="+rk+" transaction "+txn+" waiting on transaction "+_txn);
							log("  ----->    waiting on transaction "+_txn);
							dumpActiveTxns();
						}

						// wait for the owning transaction to release the root
						((Txn)txn).stopWatch();
						// The mutex is released before blocking so the owner can still finish and
						// post the semaphore.
						_txnMutex.unlock();
						_txnLock.semWaitReset();
						_txnMutex.lock();

						// the deadlock manager may have killed this txn while waiting
						if (((Txn)txn).isDead()) {
							if (DebugOn(DEBUG2)) {
								String rk = null;
								rk = getRootKey();
								log("luwLock: deadlock on key="+rk+"("+this.hashCode()+") killed txn="+txn+", owning txn="+_txn);
							}
							// Posts back the semaphore it consumed so another waiter is not left
							// blocked.
							_txnLock.semPost();
							if (_txnMutex.isAcquired()) {
								_txnMutex.unlock();
							}
							throw new DataDeadlockException("BAC.0004.0008");
						}
						((Txn)txn).startWatch();
					} catch(InterruptedException e) {
						// An interrupt from a deadlock kill is reported as a deadlock; any other
						// interrupt becomes an interrupted-data error.
						if (((Txn)txn).isDead()) {
							if (DebugOn(DEBUG2)) {
								String rk = null;
								rk = getRootKey();
								log("luwLock: deadlock on key="+rk+"("+this.hashCode()+") killed txn="+txn+", owning txn="+_txn);
							}
							_txnLock.semPost();
							if (_txnMutex.isAcquired()) {
								_txnMutex.unlock();
							}
							throw new DataDeadlockException("BAC.0004.0008");
						}
						_txnLock.semPost();
						if (_txnMutex.isAcquired()) {
							_txnMutex.unlock();
						}
						throw new DataInterruptedException("BAC.0004.0007");
					}
				} else {
					break;
				}
			}
			((Txn)txn).setWaitingForNode(null);
			((Txn)txn).addOwnedEntry(this);
			// setStatus runs before addToDirty so the root is filed by its new pending bit, which
			// for cursor calls is PENDING_READLOCK and puts it on the updates list.
			setStatus(status);
			try {
				((Txn)txn).addToDirty(this);
			} catch (TransactionException e) {
				throw new DataException(e);
			}
			// Re-entry by the owner passes the owner check and repeats these steps harmlessly,
			// since owned, dirty and status handling ignore duplicates.
			_txn = txn; // txn local
			if (_txnMutex.isAcquired()) {
				_txnMutex.unlock();
			}
			if (DebugOn(DEBUG2)) {
				String rk = null;
				rk = getRootKey();
				log("luwLock: key="+rk+"("+this.hashCode()+") lock granted to transaction "+_txn);
			}
		}

		/**
		 * e.g. with the default minimum of 10000, a root of 10001 entries returns true.
		 */
		boolean useIndex() {
			return (_size > getRoot()._parent._td.getHashMin());
		}

		boolean isIndexed() {
			return (_index != null);
		}

		TxnDataIndex getIndex() {
			return _index;
		}

		/**
		 * Built once from the whole list starting at _first.
		 */
		void createIndex() {
			if (_index == null) {	
				_index = new TxnDataIndex(_first);
			}
		}

		/**
		 * Callers check isIndexed first.
		 */
		void updateKey(Node ele, String oldkey) {
			_index.updateKey(ele, oldkey);
		}

		Node indexFirst(String key) {
			return _index.first(key);
		}

		Node indexLast(String key) {
			return _index.last(key);
		}

		void setFirst(Node node) {
			_first = node;
		}

		Node getFirst() {
			return _first;
		}

		void setLast(Node node) {
			_last = node;
		}

		Node getLast() {
			return _last;
		}

		/**
		 * Size and counter updates are synchronized because several transactions can link nodes
		 * into the same root.
		 */
		synchronized int getSize() {
			return _size;
		}

		synchronized void incr() {
			_size++;
		}

		synchronized void decr() {
			if (_size > 0) {
				_size--;
			}
		}

		String getRootKey() {
			return _key;
		}

		Root getRoot() {
			return this;
		}

		/**
		 * DESTROYED makes canAccess hide the root and checkCursorState reject a cursor parked on
		 * it.
		 */
		void destroy() {
			super.destroy();
			_state |= DESTROYED;
		}

		/**
		 * builds the cached element list from the backing store
		 * @throws DataException
		 */
		private void buildCache() throws DataException {
			// Drops the old cache, then walks a fresh store cursor and appends one Element per
			// entry, each keeping its own cursor clone for later reads and writes. A failure
			// destroys the cursor and releases what was built before rethrowing.
			int numEntries=0;
			Object value = null;
			IData store = _parent._backingStore;
			// nothing to cache without a backing store
			if (store == null) {
				return;
			}
			// Releasing first makes a rebuild replace the list instead of appending a second copy.
			releaseCache();
			IDataSharedCursor cursor = store.getSharedCursor();
			try {
				if (DebugOn(DEBUG3)) {
					log("buildCache: creating cache for root key="+_key);
				}
				while (cursor.next()) {
					numEntries++;
					String key = cursor.getKey();
					value = null;
					// only the first entries get their values cached up front, the
					// rest are loaded later through the saved cursor
					boolean cacheValue = false;
					// e.g. the 500th entry has its value read, the 501st does not; the latter's
					// null is not marked NULLVALUE, so its first read reloads it through its
					// cursor clone.
					if (numEntries <= INIT_CACHE_THRESHOLD)  {
						value = cursor.getValue(); 						
						cacheValue = true;
					}
					if (DebugOn(DEBUG3)) {
						log("buildCache: create cache node "+numEntries+", threshold="+INIT_CACHE_THRESHOLD+" for key="+key+", value="+value);
					}
					// persist true makes each store entry a store-backed element written through
					// on commit.
					Node ele = createElement(key, value, cursor.getCursorClone(), cacheValue, true);
					ele.addToEnd(this);
				}
			} catch (DataException e) {
				cursor.destroy();
				releaseCache();
				throw e;
			}
			cursor.destroy();
		}

		/**
		 * checks that neither this cache nor any sub document cache is in use
		 * @throws DataException
		 */
		boolean checkCache() throws DataException {
			// Returns false when this document's usage is above zero or any live nested TData's
			// checkCache does, visiting nested documents depth first and stopping at the first
			// refusal.
			boolean rc = true;
			Node node = null;
			if (DebugOn(DEBUG3)) {
				log("checkCache: checking cache for root key="+_key);
			}

			synchronized (this) {
				if (_parent.getUsage() > 0) {
					return false;
				}
				for (node = getFirst(); node != null; node = node.getNext()) {
					// Reading the value may reload it from the store.
					Object o = ((Element)node).getValue(true);
					if (o instanceof TData) {
						if (!((TData)o)._stale) {
							rc = ((TData)o).getRoot().checkCache();
							if (!rc) {
								break;
							}
						}
					}
				}
			}
			return rc;
		}

		/**
		 * releases the cached elements including the caches of sub documents
		 * @throws DataException
		 */
		void releaseCache() throws DataException {
			// Recursively releases live nested caches, then unlinks and destroys each element; the
			// loop advances through getNext of the node just deleted, which delete leaves intact.
			Object value = null;
			String key = null;
			Node node = null;
			if (DebugOn(DEBUG3)) {
				log("releaseCache: releasing cache for root key="+_key);
			}

			synchronized (this) {
				for (node = getFirst(); node != null; node = node.getNext()) {
					key = ((Element)node).getKey();

					// expensive... no value cached, we will access backing store
					value = ((Element)node).getValue(true);
					if (value instanceof TData) {
						if (!((TData)value)._stale) {
							((TData)value).getRoot().releaseCache();
						}
					}
					if (DebugOn(DEBUG3)) {
						// dump the cache node before we kill it
						log("releaseCache: releasing cache node for key="+key+", value="+value);
					}
					// Deleting before destroying keeps the count and index in step with the list.
					node.delete(this);
					node.destroy();
				}
			}
		}

		/**
		 * Wraps IData values so nested documents are themselves transactional, reusing a
		 * registered wrapper for the same store IData. Whichever live TData results records the
		 * new element as one pointing to it.
		 */
		Node createElement(String key, Object object, IDataSharedCursor cursor, boolean cacheValue, boolean persist) throws DataException {
			Object o = object;
			Element ele = null; 
			boolean newTData = false;
			// IData values are wrapped in a shared TData
			if (o != null) {
				// In persistent mode only objects of the store's exact class are wrapped.
				if (_parent._td.isBackingStoreType(o)) {
					TData td = _parent._td.findIDataRef((IData)o);
					if (td != null) {
						o = td;
					} else {
						o = new TData(_parent._td, _parent, key, (IData)o, true);
						newTData = true;
						_parent._td.addIDataRef(((TData)o));
					}
				} else if (_parent._td._storeType == VOLATILE) {
					if (o instanceof IData) {
						TData td = _parent._td.findIDataRef((IData)o);
						if (td != null) {
							o = td;
						} else {
							o = new TData(_parent._td, _parent, key, (IData)o, true);
							newTData = true;
							_parent._td.addIDataRef(((TData)o));
						}					
					}
				}
			}

			ele = new Element(this, key, o, cursor, cacheValue, persist);
			if (o instanceof TData) {
				if (!((TData)o)._stale) {
					((TData)o).setElement(ele);
				}
			}
			return ele;
		}

		/**
		 * Collects the TData values of the node and all their sub documents. With luwlock
		 * the sub document elements are read locked, otherwise the usage of the collected
		 * TData values is forced down and their reference to the node removed.
		 */
		void checkTDataDelete(Element node, boolean luwlock) throws DataException {
			// Values of both the committed and the pending image are checked, since either may
			// hold a document.
			Object o = null;
			Vector tdatas = new Vector();
			if (node == null) {
				return;
			}
			ValueData vd = node._kvnode._value;
			if (vd != null) {
				o = vd.getValue(true);
				if (o instanceof TData) {
					if (!((TData)o)._stale) {
						tdatas.add(o);
						getAllTDatas((TData)o, tdatas, luwlock, node.getTransaction());
					}
				}
			}
			vd = node._kvnode._newvalue;
			if (vd != null) {
				o = vd.getValue(true);
				if (o instanceof TData) {
					if (!((TData)o)._stale) {
						tdatas.add(o);
						getAllTDatas((TData)o, tdatas, luwlock, node.getTransaction());
					}
				}
			}
			// Walks the collected list from the end, so nested documents collected later are
			// handled before the ones that contain them.
			for (int i=tdatas.size(); i >= 1; i--) {
				TData t = (TData)tdatas.get(i-1);
				if (!(t._stale)) {
					// With luwlock the locks were already taken during collection, so nothing more
					// happens here.
					if (!luwlock) {
						t.decrUsage(true);
						t.removeElement(node);
					}
				}
			}
		}

		/**
		 * Depth-first walk over every element of data and its nested documents; with luwlock each
		 * element is read-locked for txn, which fails at once if another transaction owns it.
		 */
		private void getAllTDatas(TData data, Vector list, boolean luwlock, ITransaction txn) throws DataException {
			Object o = null;
			for (Element node = (Element)data.getRoot().getFirst(); node != null; node = (Element)node.getNext()) {
				if (luwlock) {
					node.luwLock(txn, PENDING_READLOCK);
				}
				o = node.getValue(true);
				if (o instanceof TData) {
					if (!((TData)o)._stale) {
						list.add(o);
						getAllTDatas((TData)o, list, luwlock, txn);
					}
				}
				o = null;
			}
		}

		/**
		 * Roots write nothing to the store; their lock is released by unlockOwnedEntries.
		 */
		void backingCommit(ITransaction txn, ITransaction backingTxn) { 
		}

		void nobackingCommit(ITransaction txn) throws TransactionException  { 
		}

		/**
		 * Commit and rollback of a root only clear its pending bits.
		 */
		void commit(ITransaction txn) { 
			setStatus(NOPENDING);
		}

		void rollback(ITransaction txn) { 
			setStatus(NOPENDING);
		}

	}

	/**
	 * One key/value entry; in persistent mode a store-backed entry keeps a KVNode over a
	 * soft-referenced value and a saved store cursor.
	 */
	class Element extends Node {

		KVNode _kvnode;

		Element(Root root, String key, Object object, IDataSharedCursor cursor, boolean cacheValue, boolean persist) throws DataException {
			super();
			// Stays null for new entries until backingCommit positions a cursor on the inserted
			// store entry.
			_savedCursor = cursor;
			root._parent.checkIDataState();
			// An element created with persist false stays in memory even in persistent mode, and
			// commitTXN sends it through nobackingCommit.
			if (root._parent._td._storeType == PERSISTENT && persist) {
				_kvnode = new KVNode(key, object, root, this, cacheValue); // backing
				_kvnode._flags |= PERSISTNODE; 
			} else {
				_kvnode = new KVNode(key, object, root);
			}
			if (object instanceof TData) {
				((TData)object).setElement(this);
			}
		}

		/**
		 * Only nodes built over the store carry PERSISTNODE.
		 */
		boolean nodeIsPersisted() {
			return ((_kvnode._flags & PERSISTNODE) != 0);
		}

		/**
		 * Waiting for a lock is only done at the root level; an element locked by
		 * another transaction fails at once.
		 */
		void luwLock(ITransaction txn, int status) throws DataException {
			if (((Txn)txn).isDead()) {
				throw new DataDeadlockException("BAC.0004.0008");
			}
			// Unlike a root, an element is never waited for and is not put in _ownedEntries; its
			// lock ends through commit or rollback calling luwUnlock.
			if (_txn != null && _txn != txn) {
				throw new DataDeadlockException("BAC.0004.0008");
			}
			((Txn)txn).setWaitingForNode(null);
			setStatus(status);
			try {
				((Txn)txn).addToDirty(this);
			} catch (TransactionException e) {
				throw new DataException(e);
			}
			_txn = txn; // txn local
			if (DebugOn(DEBUG2)) {
				String k = null;
				k = getKey();
				log("luwLock: key="+k+"("+this.hashCode()+") lock granted to transaction "+_txn);
			}
		}

		boolean isIndexed() {
			return false;
		}

		boolean useIndex() {
			return false;
		}

		String getKey() {
		 	return _kvnode.getKey();
		}

		String getRootKey() {
			return _kvnode._root.getRootKey();
		}

		Root getRoot() {
			return _kvnode._root;
		}

		Object getValue(boolean readonly) throws DataException {
			return _kvnode.getValue(readonly);
		}

		Object getValueForCommit(boolean readonly) throws DataException {
			return _kvnode.getValueForCommit(readonly);
		}

		Object getValueReference() throws DataException {
			return _kvnode.getValueReference();
		}

		ValueData getCacheRef() {
			return _kvnode.getCacheRef();
		}

		void setKey(String key) {
			_kvnode.setKey(key);
		}

		void setValue(Object value) throws DataException {
			_kvnode.setValue(value);
		}

		/**
		 * Clears node state, then moves pending key and value into place.
		 */
		void commit() throws DataException {
			super.commit();
			_kvnode.commit();
		}

		/**
		 * A node owned by txn that is still pending and has no deletion mark takes its pending key
		 * and value and is unlocked. A deletion mark or no pending bit left unlinks and destroys
		 * it instead, after unlocking.
		 */
		void commit(ITransaction txn) throws DataException {
			if (getTransaction() != txn) {
				// this node has been released after a rollback
			} else if ((_state & (DELETEREF | DELETED | PENDING_DELETE)) == 0 && isPending()) {
				if ((_state & DELETEREF) == 0) {
					commit();
					luwUnlock(txn);
				}
			} else {
				luwUnlock(txn);
				delete(getRoot());
				destroy();
			}
		}

		/**
		 * Applies this element's pending change to the store through its saved cursor or a clone,
		 * joining every store cursor used to backingTxn so the store commits them together. The
		 * delete and update branches check their processed bit first so the store change is not
		 * applied twice. Any failure becomes a TransactionException, on which commitTXN rolls
		 * everything back.
		 */
		void backingCommit(ITransaction txn, ITransaction backingTxn) throws TransactionException {
			IDataSharedCursor cursor = _savedCursor;
			boolean lastdelref = false;
			Object o = null;
			ValueData vd = null;
			ValueData b4image = null;
			IDataSharedCursor saveCursor = null;
			IDataSharedCursor holdCursor = null;
			IDataSharedCursor refcursor = null;
			try {
				if (DebugOn(DEBUG8)) {
					log("Entry: single node commit key "+getKey());
				}
				if (getTransaction() != txn) {
					// this node has been released after a rollback
					if (DebugOn(DEBUG8)) {
						log("Skipping Node : key="+getKey());
					}
				} else if ((_state & DELETEREF) != 0 && (processed() || !isPending())) {
					if ((_state & (DELETED | DESTROYED)) == 0) {

						vd = getCacheRef();
						saveCursor = _savedCursor; 

						// always join a running txn
						if (saveCursor.isTXNSupported()) {
							backingTxn.joinTXN(saveCursor);
						}

						o = vd.getValue(true);
						if (o instanceof TData) {
							if (!((TData)o)._stale) {
								((TData)o).getRoot().checkTDataDelete(this, false);
								if (DebugOn(DEBUG8)) {
									log("CheckTData : key="+getKey()+", usage="+((TData)o).getUsage()+", hash="+o.hashCode());
								}
							}
						}
						// The saved cursor is spent here; it is not reused afterwards.
						saveCursor.delete();
						saveCursor.destroy();
						saveCursor = null;
						_state |= DELETED; // not automatically done
						if (DebugOn(DEBUG8)) {
							log("DELETEREF : key="+getKey());
						}
					}
				} else if ((_state & PENDING_INSERTDATA) != 0) {
					String insdata = null;
					IData data = null;
					byte lastops;
					try {
						// Returns a clone, so moving it does not disturb the earlier node's own
						// cursor.
						saveCursor = findPrevCursor(this);
						if (saveCursor == null) {
							lastops = INSERTBEFORE; 
							saveCursor = getRoot()._savedCursor.getCursorClone();
							// no previous node with a cursor, insert before the first entry
							saveCursor.home();
						} else {
							lastops = INSERTAFTER; 
						}
						// stays on the previous entry to find the new one afterwards
						holdCursor = saveCursor.getCursorClone(); 
						// always join a running txn
						if (saveCursor.isTXNSupported()) {
							backingTxn.joinTXN(saveCursor);
						}
						if (lastops == INSERTAFTER) {
							data = saveCursor.insertDataAfter(getKey());
							insdata = "after";
						} else {
							data = saveCursor.insertDataBefore(getKey()); 	
							insdata = "before";
						}
						// holdCursor becomes this element's saved cursor once advanced onto the
						// inserted entry; the insert cursor is no longer needed.
						holdCursor.next();
						saveCursor(holdCursor);
						saveCursor.destroy();
						saveCursor = null;

						// attach the new store IData to the TData
						o = getValueForCommit(true);
						((TData)o)._backingStore = data;
						((TData)o).getRoot().saveCursor(data.getSharedCursor());
						// The wrapper gets the created store IData and a cursor on it, then is
						// registered so later reads and nested commits go to the store.
						getRoot()._parent._td.addIDataRef(((TData)o));									

						_state |= INSERTED; // not automatically done
					} finally {
						if (saveCursor != null) {
							saveCursor.destroy();
							saveCursor = null;
						}
						// holdCursor is destroyed on failure unless it already became the saved
						// cursor.
						if (holdCursor != null && holdCursor != _savedCursor) {
							holdCursor.destroy();
							holdCursor = null;
						}
					}
					if (DebugOn(DEBUG8)) {
						log("INSERTDATA "+insdata+" PASS 1: lastops="+lastops+", key="+getKey()+", storeref="+data);
					}
				} else if ((_state & PENDING_INSERT) != 0) {
					o = getValueForCommit(true);
					String ins = null;
					byte lastops;
					try {
						saveCursor = findPrevCursor(this);
						if (saveCursor == null) {
							lastops = INSERTBEFORE; 
							saveCursor = getRoot()._savedCursor.getCursorClone();
							// no previous node with a cursor, insert before the first entry
							saveCursor.home();
						} else {
							lastops = INSERTAFTER; 
						}
						// stays on the previous entry to find the new one afterwards
						holdCursor = saveCursor.getCursorClone(); 
						// always join a running txn
						if (saveCursor.isTXNSupported()) {
							backingTxn.joinTXN(saveCursor);
						}
						// A reference is resolved to its target's raw value so the store gets a
						// value, not a ValueRef.
						if (o instanceof ValueRef) {
							Object obj = ((ValueRef)o).getNode()._value;
							if (lastops == INSERTAFTER) {
								saveCursor.insertAfter(getKey(), obj);
								ins = "after";
							} else {
								saveCursor.insertBefore(getKey(), obj); 	
								ins = "before";
							}
							holdCursor.next();
							saveCursor(holdCursor);
							saveCursor.destroy();
							saveCursor = null;
							_state |= INSERTED; // not automatically done
							if (DebugOn(DEBUG8)) {
								log("INSERT "+ins+" PASS 1: lastops="+lastops+", key="+getKey()+", valueref="+o);
							}
						} else {
							if (o instanceof TData) {
								TData savetd = (TData)o;
								// A stale wrapper writes nothing to the store, and INSERTED stays
								// unset.
								if (!savetd._stale) {
									o = ((TData)o)._backingStore;
									if (lastops == INSERTAFTER) {
										saveCursor.insertAfter(getKey(), o);
										ins = "after";
									} else {
										saveCursor.insertBefore(getKey(), o); 	
										ins = "before";
									}
									// we must hold one here
									getRoot()._parent._td.addIDataRef(savetd);		

									_state |= INSERTED; // not automatically done
									holdCursor.next();
									saveCursor(holdCursor);
									saveCursor.destroy();
									saveCursor = null;
									if (DebugOn(DEBUG8)) {
										log("INSERT "+ins+" PASS 1: lastops="+lastops+", key="+getKey()+", IData value="+o);
									}
								}
							} else {
								if (lastops == INSERTAFTER) {
									saveCursor.insertAfter(getKey(), o);
									ins = "after";
								} else {
									saveCursor.insertBefore(getKey(), o); 	
									ins = "before";
								}
								_state |= INSERTED; // not automatically done
								holdCursor.next();
								saveCursor(holdCursor);
								saveCursor.destroy();
								saveCursor = null;
							}
						}
					} finally {
						if (saveCursor != null) {
							saveCursor.destroy();
							saveCursor = null;
						}
						if (holdCursor != null && holdCursor != _savedCursor) {
							holdCursor.destroy();
							holdCursor = null;
						}
					}
					if (DebugOn(DEBUG8)) {
						log("INSERT "+ins+" PASS 1: lastops="+lastops+", key="+getKey()+", value="+o);
					}
				} else if ((_state & PENDING_UPDATE) != 0) {
					try {
						if ((_state & UPDATED) == 0) { // skip if we did it already
							vd = getCacheRef();
							b4image = _kvnode._value;
							// always join a running txn
							saveCursor = _savedCursor.getCursorClone();
							if (saveCursor.isTXNSupported()) {
								backingTxn.joinTXN(saveCursor);
							}
							// The committed image differs from the current one only when a new
							// value is pending.
							if (b4image != null && b4image != vd) {
								o = b4image.getValue(true);
								if (o instanceof TData) {
									if (!((TData)o)._stale) {
										((TData)o).decrUsage();
										((TData)o).removeElement(this);
									}
								}
							}
							o = vd.getValue(true);
							// A reference copies its target's value: read through the target's
							// store cursor inside this store transaction when the target also
							// changes, else taken from its raw committed value.
							if (o instanceof ValueRef) {
								if ((_kvnode._flags & VALUECHANGED) != 0) {
									ValueData refnode = ((ValueRef)o).getNode();
									if ((refnode._parent._flags & VALUECHANGED) != 0) {
										// the referenced value is read from the store inside this transaction
										refcursor = refnode._parent._ele._savedCursor.getCursorClone();
										if (refcursor.isTXNSupported()) {
											backingTxn.joinTXN(refcursor);
										}
										if (refcursor != null) {
											o = refcursor.getValueReference();
											// don't forget to destroy a new ref cursor
											refcursor.destroy();
											refcursor = null;
										}
									} else {
										o = refnode._value;
									}
									saveCursor.setValue(o);
									_state |= UPDATED; // not automatically done
									if (DebugOn(DEBUG8)) {
										log("SETVALUE PASS 2: key="+getKey()+", value="+o);
									}
								}
							} else {
								// A changed nested document is written as its store IData and
								// re-registered; an unchanged one already sits in the store and is
								// left alone.
								if (o instanceof TData) {
									TData savetd = (TData)o;
									if (!savetd._stale) {
										// an unchanged value still points to its place in the store
										if ((_kvnode._flags & VALUECHANGED) != 0) {
											o = ((TData)o)._backingStore;
											if (DebugOn(DEBUG8)) {
												log("SETVALUE : key="+getKey()+", value"+o);
											}
											_kvnode._root._parent._td.addIDataRef(savetd);
											saveCursor.setValue(o);
											_state |= UPDATED; // not automatically done
										}
									}
								}
							}
							// Reached for plain values and key renames; the key is written before
							// the value, and either sets UPDATED.
							if ((_state & UPDATED) == 0) {
								if ((_kvnode._flags & KEYCHANGED) != 0) {
									if (DebugOn(DEBUG8)) {
										log("SETKEY : key="+getKey());
									}
									saveCursor.setKey(getKey());
									_state |= UPDATED; // not automatically done
								}
								if ((_kvnode._flags & VALUECHANGED) != 0) {
									if (DebugOn(DEBUG8)) {
										log("SETVALUE : key="+getKey()+", value"+o);
									}
									saveCursor.setValue(o);
									_state |= UPDATED; // not automatically done
								}
							}
							saveCursor.destroy();
							saveCursor = null;
						}
					} finally {
						if (saveCursor != null) {
							saveCursor.destroy();
							saveCursor = null;
						}
						if (refcursor != null) {
							refcursor.destroy();
							refcursor = null;
						}
					}
				} else if ((_state & PENDING_DELETE) != 0) {
					if ((_state & DELETED) == 0) {
						vd = getCacheRef();
						saveCursor = _savedCursor; 
						// always join a running txn
						if (saveCursor.isTXNSupported()) {
							backingTxn.joinTXN(saveCursor);
						}
						saveCursor.delete();
						saveCursor.home();
						saveCursor = null;
						_state |= DELETED; // not automatically done
						if (DebugOn(DEBUG8)) {
							log("DELETE : key="+getKey()+", root key="+getRootKey());
						}
					}
				} else if ((_state & PENDING_READLOCK) != 0) {
					_state |= UNLOCKED; // lock released now, let others in 
				} else {
					if (DebugOn(DEBUG8)) {
						o = getValue(true);
						if (o instanceof TData) {
							if (!((TData)o)._stale) {
								o = ((TData)o)._backingStore;
							}
						}
						log("Default : ["+getStatusDisplay()+"]: key="+getKey()+", value="+o);
					}
				}
			} catch(Exception e) {
				if (DebugOn(DEBUG8)) { 
					Object oo = null;
					try {
						oo = getValue(true);
						if (oo instanceof TData) {
							if (!((TData)oo)._stale) {
								oo = ((TData)oo)._backingStore;
							}
						}
					} catch (Exception ee) {
					}
					log("Exception on key="+getKey()+" store "+oo);
				}
				// Any store or data failure is wrapped so commitTXN's handler rolls back all
				// nodes.
				throw new TransactionException(e);
			}
		}

		/**
		 * Volatile counterpart of backingCommit: sets the same processed bits without touching a
		 * store, so commit(txn) sees the same states either way.
		 */
		void nobackingCommit(ITransaction txn) throws TransactionException {
			try {
				if (DebugOn(DEBUG8)) {
					log("Entry: single node commit key "+getKey());
				}
				if (getTransaction() != txn) {
					// this node has been released after a rollback
					if (DebugOn(DEBUG8)) {
						log("Skipping Node : key="+getKey());
					}
				} else if ((_state & DELETEREF) != 0 && (processed() || !isPending())) {
					if ((_state & (DELETED | DESTROYED)) == 0) {
						_state |= DELETED; // not automatically done
						if (DebugOn(DEBUG8)) {
							log("DELETEREF : key="+getKey());
						}
					}
				} else if ((_state & PENDING_INSERTDATA) != 0) {
					_state |= INSERTED; // not automatically done
				} else if ((_state & PENDING_INSERT) != 0) {
					_state |= INSERTED; // not automatically done
				} else if ((_state & PENDING_UPDATE) != 0) {
					if ((_state & UPDATED) == 0) { // skip if we did it already
						_state |= UPDATED; // not automatically done
					}
				} else if ((_state & PENDING_DELETE) != 0) {
					if ((_state & DELETED) == 0) {
						_state |= DELETED; // not automatically done
					}
				} else if ((_state & PENDING_READLOCK) != 0) {
					_state |= UNLOCKED; // lock released now, let others in 
				}
			} catch(Exception e) {
				throw new TransactionException(e);
			}
		}

		/**
		 * returns a clone of the saved cursor of the nearest previous node that has one
		 */
		private IDataSharedCursor findPrevCursor(Node node) throws DataException {
			// Walks back over nodes without a saved cursor, such as new entries not yet written,
			// and returns null when no earlier node has one.
			IDataSharedCursor cursor = null;
			Node n = node; 
			while (cursor == null) {
				n = n.getPrev();
				if (n != null) {
					cursor = n._savedCursor;		
				} else {
					break;
				}
			}
			if (cursor != null) {
				cursor = cursor.getCursorClone();
			}
			return cursor;
		}

		void rollback() {
			super.rollback();
			_kvnode.rollback();
		}

		/**
		 * A pending insert is taken out of the list entirely, after its nested documents are
		 * released; any other node drops its pending key, value and state. Either way the lock is
		 * released last.
		 */
		void rollback(ITransaction txn) throws DataException {
			if (getTransaction() != txn) {
				// this node has been released after a rollback
				return;
			}
			if ((_state & (PENDING_INSERT | PENDING_INSERTDATA)) != 0) {
				// a rolled back insert is removed along with its TData references
				getRoot().checkTDataDelete(this, false);

				delete(getRoot());
				destroy();
			} else {
				rollback();
			}
			luwUnlock(txn);
		}

		/**
		 * Destroys the KVNode values too and marks the node so cursors and checks ignore it.
		 */
		void destroy() {
			super.destroy();
			_kvnode.destroy();
			_state |= DESTROYED;
		}

	}

	// shared cursor over a TData; all operations require an active transaction
	final class Cursor implements ITxnDataCursor, IDataSharedCursor, ITransactionResource {

		/**
		 * Cursor lifecycle values, separate from the node state bits despite the shared DESTROYED
		 * name.
		 */
		private static final byte ACTIVE = 0x01;

		private static final byte DESTROYED = 0x02;

		/**
		 * Current node, or null for the home position before the first entry; changed only through
		 * _setCursor so node cursor counts stay right.
		 */
		Node _now;

		Root _root;

		/**
		 * Set by txnJoin and cleared when the transaction ends; every data call needs it.
		 */
		Txn _txn;

		byte _state = ACTIVE;

		/**
		 * Set by killAllCursors when the document's cache is released.
		 */
		boolean _stale = false;

		Cursor(Root root, Node now) {
			init(root, now);
		}

		/**
		 * Enters the node's cursor count through _setCursor.
		 */
		void init(Root root, Node now) {
			_root = root;
			_setCursor(now);
		}

		void makeStale() {
			_stale = true;
		}

		void clearTransaction() {
			_txn = null;
		}

		ITransaction getTransaction() {
			return _txn;
		}

		void setTransaction(ITransaction txn) {
			_txn = (Txn)txn;
		}

		/**
		 * Error mode and error lists are not kept; failures are always thrown.
		 */
		public void setErrorMode(int m) {
		}

		public DataException getLastError() {
			return null;
		}

		public boolean hasMoreErrors() {
			return false;
		}

		/**
		 * Moving home also takes this cursor off its node's count.
		 */
		public void home() throws DataException {
			_setCursor(null);
		}

		/**
		 * Read-locks the root, then the current node, so another transaction holding the root
		 * makes this wait and one holding the element makes it fail; checkTransactionState is
		 * empty, so the handlers only wrap non-data exceptions.
		 */
		public String getKey() throws DataException {
			String key = null;
			try {
				checkCursorState();
				_root.luwLock(_txn, PENDING_READLOCK);  // exclusive on this one
				if (_now == null) {
					throw new DataException("BAC.0004.0012");
				} else {
					_now.luwLock(_txn, PENDING_READLOCK);  // exclusive on this one
					key = _now.getKey();
				}
				checkTransactionState(true);
			} catch (DataException e) {
				checkTransactionState(false);
				throw e;
			} catch(Exception e) {
				checkTransactionState(false);
				throw new DataException(e);
			}
			return key;
		}
		
		public Object getValue() throws DataException {
			return getValue(false, true);
		}

		/**
		 * readonly false and unwrap true give callers a decoded copy of an encoded mutable value,
		 * so changing that copy does not change the stored bytes.
		 */
		Object getValue(boolean readonly, boolean unwrap) throws DataException {
			Object o = null;
			try {
				checkCursorState();
				_root.luwLock(_txn, PENDING_READLOCK);  // exclusive on this one
				if (_now == null) {
					throw new DataException("BAC.0004.0013");
				} else {
					_now.luwLock(_txn, PENDING_READLOCK);  // exclusive on this one
					o = ((Element)_now).getValue(readonly);
				}
				checkTransactionState(true);
			} catch (DataException e) {
				checkTransactionState(false);
				throw e;
			} catch(Exception e) {
				checkTransactionState(false);
				throw new DataException(e);
			}
			return checkValueRefOut(o, readonly, unwrap);
		}

		/**
		 * Returns an existing ValueRef unchanged; otherwise wraps the node's current ValueData,
		 * whose usage goes up so it stays readable when the node is overwritten.
		 */
		public Object getValueReference() throws DataException {
			try {
				checkCursorState();
				_root.luwLock(_txn, PENDING_READLOCK);  // exclusive on this one
				if (_now == null) {
					throw new DataException("BAC.0004.0014");
				}
				_now.luwLock(_txn, PENDING_READLOCK);  // exclusive on this one
				Object o = ((Element)_now).getValue(true);
				if (!(o instanceof ValueRef)) {
					o = new ValueRef(((Element)_now).getCacheRef());
				}
				checkTransactionState(true);
				return o;
			} catch (DataException e) {
				checkTransactionState(false);
				throw e;
			} catch(Exception e) {
				checkTransactionState(false);
				throw new DataException(e);
			}
		}

		/**
		 * The index is built before the rename when the list has grown past the threshold, then
		 * the node moves to its new key's list.
		 */
		public void setKey(String key) throws DataException {
			try {
				checkCursorState();
				_root.luwLock(_txn, PENDING_READLOCK);  // exclusive on this one
				if (!_root.isIndexed() && _root.useIndex()) {
					_root.createIndex();
				}
				if (_now == null) {
					throw new DataException("BAC.0004.0015");
				} else {
					// PENDING_UPDATE replaces a read lock but leaves a pending insert or delete in
					// place.
					_now.luwLock(_txn, PENDING_UPDATE);  
					String oldkey = _now.getKey();
					_now.setKey(key);
					if (_root.isIndexed()) {
						_root.updateKey(_now, oldkey);
					}
				}
				checkTransactionState(true);
			} catch (DataException e) {
				checkTransactionState(false);
				throw e;
			} catch(Exception e) {
				checkTransactionState(false);
				throw new DataException(e);
			}
		}

		/**
		 * Values go through checkValueRefIn, which encodes mutable objects and rejects references
		 * to entries being deleted.
		 */
		public void setValue(Object value) throws DataException {
			try {
				checkCursorState();
				_root.luwLock(_txn, PENDING_READLOCK);  // exclusive on this one
				if (_now == null) {
					throw new DataException("BAC.0004.0015");
				} else {
					_now.luwLock(_txn, PENDING_UPDATE);  
					// mutable values are stored as encoded copies
					_now.setValue(checkValueRefIn(value));
				}
				checkTransactionState(true);
			} catch (DataException e) {
				checkTransactionState(false);
				throw e;
			} catch(Exception e) {
				checkTransactionState(false);
				throw new DataException(e);
			}
		}

		/**
		 * Waits for other cursors to leave the entry, read-locks both neighbours, moves this
		 * cursor to the next entry not being deleted or else back to the previous one, then marks
		 * the old entry. Returns true only when a later entry was found.
		 */
		public boolean delete() throws DataException {
			boolean more = false;
			try {
				checkCursorState();
				if (_now == null) {
					throw new DataException("BAC.0004.0015");
				} else {
					// The root is locked before waiting, so no other transaction can move cursors
					// onto the entry meanwhile.
					_root.luwLock(_txn, PENDING_READLOCK);  // exclusive on this one
					// wait until no other cursor is positioned on the entry
					_now.waitLastCursor();
					// read lock the neighbours
					Node node = _now.getPrev();
					if (node != null) {
						node.luwLock(_txn, PENDING_READLOCK);  // exclusive on this one
					}
					node = _now.getNext();
					if (node != null) {
						node.luwLock(_txn, PENDING_READLOCK);  // exclusive on this one
					}
					// move to the next entry not being deleted, or else the previous one
					Node tmp = _now;
					_setCursor(_now.getNext());
					more = false;
					// Skips neighbours already marked for deletion by this or another cursor.
					while (_now != null && (_now._state & (DELETEREF | PENDING_DELETE)) != 0) {
						_setCursor(_now.getNext());
					}
					if (_now != null) {
						more = true;
					} else {
						// No later entry: falls back towards the front, possibly ending home.
						_setCursor(tmp.getPrev());
						while (_now != null && (_now._state & (DELETEREF | PENDING_DELETE)) != 0) {
							_setCursor(_now.getPrev());
						}
					}
					// Reads the pending value when one is set, so a just-set reference or document
					// is deleted by reference.
					Object o = ((Element)tmp).getValueForCommit(true);
					
					if (o instanceof ValueRef || o instanceof TData || 
						(tmp.isPending() && (tmp._state & PENDING_READLOCK) == 0)) {

							// references, documents and entries with other pending
							// operations are deleted by reference
							tmp._state |= DELETEREF;
							// DELETEREF is set before luwLock so addToDirty files the node on the
							// delete-reference list; NOCHANGE keeps its other pending bits, e.g. a
							// pending insert stays on the inserts list too.
							tmp.luwLock(_txn, NOCHANGE);
					} else {
						// A plain committed or read-locked value gets PENDING_DELETE and goes on
						// the deletes list.
						tmp.luwLock(_txn, PENDING_DELETE);
					}
					// Read-locks every element of the deleted document tree so no other
					// transaction changes it before commit.
					if (o instanceof TData) {
						_root.checkTDataDelete((Element)tmp, true);
					}
				}
				checkTransactionState(true);
			} catch (DataException e) {
				checkTransactionState(false);
				throw e;
			} catch(Exception e) {
				checkTransactionState(false);
				throw new DataException(e);
			}
			return more;
		}

		/**
		 * Same as insertBefore, except the new element is not persisted, so commit keeps it in
		 * memory only.
		 */
		public void insertBeforeVolatile(String key, Object value) throws DataException {
			try {
				checkCursorState();
				checkKey(key);
				_root.luwLock(_txn, PENDING_READLOCK);  // exclusive on this one
				if (_now != null) {	
					Node node = _now.getPrev();
					if (node != null) {
						node.luwLock(_txn, PENDING_READLOCK);  // exclusive on this one
					}
					_now.luwLock(_txn, PENDING_READLOCK);  // exclusive on this one
				}
				// mutable values are stored as encoded copies
				Object o = checkValueRefIn(value);
				_insertBefore(key, o, PENDING_INSERT, false);
				checkTransactionState(true);
			} catch (DataException e) {
				checkTransactionState(false);
				throw e;
			} catch(Exception e) {
				checkTransactionState(false);
				throw new DataException(e);
			}
		}

		/**
		 * Locks the root and the two nodes around the gap, encodes a mutable value, then links a
		 * new pending-insert element before the current one and moves onto it.
		 */
		public void insertBefore(String key, Object value) throws DataException {
			try {
				checkCursorState();
				checkKey(key);
				_root.luwLock(_txn, PENDING_READLOCK);  // exclusive on this one
				if (_now != null) {	
					Node node = _now.getPrev();
					if (node != null) {
						node.luwLock(_txn, PENDING_READLOCK);  // exclusive on this one
					}
					_now.luwLock(_txn, PENDING_READLOCK);  // exclusive on this one
				}
				// mutable values are stored as encoded copies
				Object o = checkValueRefIn(value);
				_insertBefore(key, o, PENDING_INSERT, true);
				checkTransactionState(true);
			} catch (DataException e) {
				checkTransactionState(false);
				throw e;
			} catch(Exception e) {
				checkTransactionState(false);
				throw new DataException(e);
			}
		}

		/**
		 * The element starts with a null key so the real key is pending and visible at once
		 * through getKey; commit makes it the committed key.
		 */
		private void _insertBefore(String key, Object value, int status, boolean persist) throws DataException {
			Node node = new Element(_root, null, null, null, true, persist); 
			node.setKey(key);
			// Applied a second time; an already wrapped value passes through unchanged.
			node.setValue(checkValueRefIn(value));
			if (_now != null) {
				_now.insertBefore(_root, node);
				_setCursor(node);
			} else {
				_setCursor(node);
				// From home the cursor is moved first, so addToFront runs on the new node; the
				// element goes to the front.
				_now.addToFront(_root);
			}
			// Locking last lets addToDirty see the insert status and file the node on the inserts
			// list.
			_now.luwLock(_txn, status);
		}

		public void insertAfterVolatile(String key, Object value) throws DataException {
			try {
				checkCursorState();
				checkKey(key);
				_root.luwLock(_txn, PENDING_READLOCK);  // exclusive on this one
				if (_now != null) {	
					Node node = _now.getNext();
					if (node != null) {
						node.luwLock(_txn, PENDING_READLOCK);  // exclusive on this one
					}
					_now.luwLock(_txn, PENDING_READLOCK);  // exclusive on this one
				}
				// mutable values are stored as encoded copies
				Object o = checkValueRefIn(value);
				_insertAfter(key, o, PENDING_INSERT, false);
				checkTransactionState(true);
			} catch (DataException e) {
				checkTransactionState(false);
				throw e;
			} catch(Exception e) {
				checkTransactionState(false);
				throw new DataException(e);
			}
		}

		public void insertAfter(String key, Object value) throws DataException {
			try {
				checkCursorState();
				checkKey(key);
				_root.luwLock(_txn, PENDING_READLOCK);  // exclusive on this one
				if (_now != null) {	
					Node node = _now.getNext();
					if (node != null) {
						node.luwLock(_txn, PENDING_READLOCK);  // exclusive on this one
					}
					_now.luwLock(_txn, PENDING_READLOCK);  // exclusive on this one
				}
				// mutable values are stored as encoded copies
				Object o = checkValueRefIn(value);
				_insertAfter(key, o, PENDING_INSERT, true);
				checkTransactionState(true);
			} catch (DataException e) {
				checkTransactionState(false);
				throw e;
			} catch(Exception e) {
				checkTransactionState(false);
				throw new DataException(e);
			}
		}

		/**
		 * From home the new element goes to the end of the list instead.
		 */
		private void _insertAfter(String key, Object value, int status, boolean persist) throws DataException {
			Node node = new Element(_root, null, null, null, true, persist); 
			node.setKey(key);
			node.setValue(checkValueRefIn(value));
			if (_now != null) {
				_now.insertAfter(_root, node);
				_setCursor(node);
			} else {
				_setCursor(node);
				_now.addToEnd(_root);
			}
			_now.luwLock(_txn, status);
		}

		/**
		 * Creates an empty in-memory document under this one and links it as a pending data insert
		 * that commit keeps out of the store.
		 */
		public IData insertDataBeforeVolatile(String key) throws DataException {
			IData nd = null; 
			try {
				checkCursorState();
				checkKey(key);
				_root.luwLock(_txn, PENDING_READLOCK);  // exclusive on this one
				if (_now != null) {	
					Node node = _now.getPrev();
					if (node != null) {
						node.luwLock(_txn, PENDING_READLOCK);  // exclusive on this one
					}
					_now.luwLock(_txn, PENDING_READLOCK);  // exclusive on this one
				}
				nd = new TData(_root._parent._td, _root._parent, key);
				// Registration does nothing here because the new document has no store yet;
				// backingCommit registers it once the store IData exists.
				_root._parent._td.addIDataRef(((TData)nd));

				// the new document keeps a reference to its element
				_insertBefore(key, nd, PENDING_INSERTDATA, false);
				((TData)nd).setElement(((Element)_now));
				checkTransactionState(true);
			} catch (DataException e) {
				checkTransactionState(false);
				throw e;
			} catch(Exception e) {
				checkTransactionState(false);
				throw new DataException(e);
			}
			return nd;
		}

		/**
		 * Persisted variant: backingCommit creates the nested document in the store and attaches
		 * it to this wrapper.
		 */
		public IData insertDataBefore(String key) throws DataException {
			IData nd = null; 
			try {
				checkCursorState();
				checkKey(key);
				_root.luwLock(_txn, PENDING_READLOCK);  // exclusive on this one
				if (_now != null) {	
					Node node = _now.getPrev();
					if (node != null) {
						node.luwLock(_txn, PENDING_READLOCK);  // exclusive on this one
					}
					_now.luwLock(_txn, PENDING_READLOCK);  // exclusive on this one
				}
				nd = new TData(_root._parent._td, _root._parent, key);
				_root._parent._td.addIDataRef(((TData)nd));

				// the new document keeps a reference to its element
				_insertBefore(key, nd, PENDING_INSERTDATA, true);
				((TData)nd).setElement(((Element)_now));
				checkTransactionState(true);
			} catch (DataException e) {
				checkTransactionState(false);
				throw e;
			} catch(Exception e) {
				checkTransactionState(false);
				throw new DataException(e);
			}
			return nd;
		}

		/**
		 * Volatile variant of insertDataAfter.
		 */
		public IData insertDataAfterVolatile(String key) throws DataException {
			IData nd = null; 
			try {
				checkCursorState();
				checkKey(key);
				_root.luwLock(_txn, PENDING_READLOCK);  // exclusive on this one
				if (_now != null) {	
					Node node = _now.getNext();
					if (node != null) {
						node.luwLock(_txn, PENDING_READLOCK);  // exclusive on this one
					}
				_now.luwLock(_txn, PENDING_READLOCK);  // exclusive on this one
				}
				nd = new TData(_root._parent._td, _root._parent, key);
				_root._parent._td.addIDataRef(((TData)nd));

				// the new document keeps a reference to its element
				_insertAfter(key, nd, PENDING_INSERTDATA, false);
				((TData)nd).setElement(((Element)_now));
				checkTransactionState(true);
			} catch (DataException e) {
				checkTransactionState(false);
				throw e;
			} catch(Exception e) {
				checkTransactionState(false);
				throw new DataException(e);
			}
			return nd;
		}

		/**
		 * Persisted variant that places the new document after the current entry.
		 */
		public IData insertDataAfter(String key) throws DataException {
			IData nd = null; 
			try {
				checkCursorState();
				checkKey(key);
				_root.luwLock(_txn, PENDING_READLOCK);  // exclusive on this one
				if (_now != null) {	
					Node node = _now.getNext();
					if (node != null) {
						node.luwLock(_txn, PENDING_READLOCK);  // exclusive on this one
					}
				_now.luwLock(_txn, PENDING_READLOCK);  // exclusive on this one
				}
				nd = new TData(_root._parent._td, _root._parent, key);
				_root._parent._td.addIDataRef(((TData)nd));

				// the new document keeps a reference to its element
				_insertAfter(key, nd, PENDING_INSERTDATA, true);
				((TData)nd).setElement(((Element)_now));
				checkTransactionState(true);
			} catch (DataException e) {
				checkTransactionState(false);
				throw e;
			} catch(Exception e) {
				checkTransactionState(false);
				throw new DataException(e);
			}
			return nd;
		}

		/**
		 * From home moves to the first entry, then skips entries this transaction may not see.
		 * Running off the end leaves the cursor home, so the next call restarts at the first
		 * entry.
		 */
		public boolean next() throws DataException {
			try {
				checkCursorState();
				_root.luwLock(_txn, PENDING_READLOCK);  // exclusive on this one
				if (_now == null) {
					_setCursor(_root.getFirst());
				} else {
					_setCursor(_now.getNext());
					if (_now == null) {
						// last entry
						checkTransactionState(true);
						return false;
					}
				}
				while (_now != null && !_now.canAccess(_root, _txn)) {
					_setCursor(_now.getNext());
				}
				checkTransactionState(true);
			} catch (DataException e) {
				checkTransactionState(false);
				throw e;
			} catch(Exception e) {
				checkTransactionState(false);
				throw new DataException(e);
			}
			return (_now != null);
		}

		/**
		 * Searches forward from the entry after the current one for an accessible entry with the
		 * key; from home it starts at the first entry.
		 */
		public boolean next(String key) throws DataException {
			Node tmp;
			try {
				checkCursorState();
				_root.luwLock(_txn, PENDING_READLOCK);  // exclusive on this one
				if (_now == null) {
					if (!_next(_root.getFirst(), key)) {
						checkTransactionState(true);
						return false;
					}
				} else {
					if (!_next(_now.getNext(), key)) {
						checkTransactionState(true);
						return false;
					}
				}
				while (_now != null) {
					if (_now.canAccess(_root, _txn)) {
						break;
					}
					if (!_next(_now.getNext(), key)) {
						checkTransactionState(true);
						return false;
					}
				}
				checkTransactionState(true);
			} catch (DataException e) {
				checkTransactionState(false);
				throw e;
			} catch(Exception e) {
				checkTransactionState(false);
				throw new DataException(e);
			}
			return (_now != null);
		}

		/**
		 * With an index and a walk node carrying the key, the result comes from seek on the index;
		 * otherwise scans forward. e.g. for keys a, b, a and key a starting at b, the scan skips b
		 * and stops on the second a if it is accessible.
		 */
		private boolean _next(Node walk, String key) throws DataException {
			if (_root._index == null && _root.useIndex()) {
				_root.createIndex();
			}
			if (_root._index != null && walk != null) {
				if (walk.keyMatch(walk.getKey(), key)) {
					Node n = _root._index.seek(walk, true);
					if (n != null) {
						_setCursor(n);
						return true;
					} else {
						return false;
					}
				}
			}
			while (walk != null) {
				String s = walk.getKey();
				// A null on one side only ends the search; two nulls count as a match.
				if (key == null || s == null) {
					if (key != s) {
						return false;
					}
				}
				// pick it up as long as it is not in LUW state inappropriate for view
				if (s == key || s.equals(key)) {
					if (walk.canAccess(_root, _txn)) {
						_setCursor(walk);	
						return true;
					}
				}
				walk = walk.getNext(); 
			}
			return false;
		}

		/**
		 * Mirror of next: from home moves to the last entry, and running off the front leaves the
		 * cursor home.
		 */
		public boolean previous() throws DataException {
			try {
				checkCursorState();
				_root.luwLock(_txn, PENDING_READLOCK);  // exclusive on this one
				if (_now == null) {
					_setCursor(_root.getLast());
				} else {
					_setCursor(_now.getPrev());
					if (_now == null) {
						// first entry
						checkTransactionState(true);
						return false;
					}
				}
				while (_now != null && !_now.canAccess(_root, _txn)) {
					_setCursor(_now.getPrev());
				}
				checkTransactionState(true);
			} catch (DataException e) {
				checkTransactionState(false);
				throw e;
			} catch(Exception e) {
				checkTransactionState(false);
				throw new DataException(e);
			}
			return (_now != null);
		}

		/**
		 * Searches backward from the entry before the current one, or from the last entry when
		 * home.
		 */
		public boolean previous(String key) throws DataException {
			try {
				checkCursorState();
				_root.luwLock(_txn, PENDING_READLOCK);  // exclusive on this one
				if (_now == null) {
					if (!_previous(_root.getLast(), key)) {
						checkTransactionState(true);
						return false;
					}
				} else {
					if (!_previous(_now.getPrev(), key)) {
						checkTransactionState(true);
						return false;
					}
				}
				while (_now != null) {
					if (_now.canAccess(_root, _txn)) {
						break;
					}
					if (!_previous(_now.getPrev(), key)) {
						checkTransactionState(true);
						return false;
					}
				}
				checkTransactionState(true);
			} catch (DataException e) {
				checkTransactionState(false);
				throw e;
			} catch(Exception e) {
				checkTransactionState(false);
				throw new DataException(e);
			}
			return (_now != null);
		}

		/**
		 * Mirror of _next that walks towards the front.
		 */
		private boolean _previous(Node walk, String key) throws DataException {
			if (!_root.isIndexed() && _root.useIndex()) {
				_root.createIndex();
			}
			if (_root.isIndexed() && walk != null) {
				if (walk.keyMatch(walk.getKey(), key)) {
					Node n = _root.getIndex().seek(walk, false);
					if (n != null) {
						_setCursor(n);
						return true;
					} else {
						return false;
					}
				}
			}
			while (walk != null) {		
				if (key == null || walk.getKey() == null) {
					if (key != walk.getKey()) {
						return false;	
					}
				}
				if ((walk.getKey() == key || walk.getKey().equals(key)) && walk.canAccess(_root, _txn)) {
					_setCursor(walk);	
					return true;
				}
				walk = walk.getPrev(); 
			}
			return false;
		}

		/**
		 * Lands on the first accessible entry, or home when there is none.
		 */
		public boolean first() throws DataException {
			try {
				checkCursorState();
				_root.luwLock(_txn, PENDING_READLOCK);  // exclusive on this one
				_setCursor(_root.getFirst());
				while (_now != null && !_now.canAccess(_root, _txn)) {
					_setCursor(_now.getNext());
				}
				checkTransactionState(true);
			} catch (DataException e) {
				checkTransactionState(false);
				throw e;
			} catch(Exception e) {
				checkTransactionState(false);
				throw new DataException(e);
			}
			return (_now != null);
		}

		/**
		 * Builds the index when the list has grown past the threshold; with an index, indexFirst
		 * gives the answer directly, otherwise the list is scanned from the start.
		 */
		public boolean first(String key) throws DataException {
			try {
				checkCursorState();
				_root.luwLock(_txn, PENDING_READLOCK);  // exclusive on this one
				if (!_root.isIndexed() && _root.useIndex()) {
					_root.createIndex();
				}
				if (_root.isIndexed()) {
					Node el = _root.indexFirst(key);
					if (el != null) {
						_setCursor(el);
						return true;
					} else {
						return false;
					}
				} else {
					// walk the list from the first entry
					if (!_next(_root.getFirst(), key)) {
						checkTransactionState(true);
						return false;
					}
					while (_now != null) {
						if (_now.canAccess(_root, _txn)) {
							break;
						}
						if (!_next(_root.getFirst(), key)) {
							checkTransactionState(true);
							return false;
						}
					} 
				}
				checkTransactionState(true);
			} catch (DataException e) {
				checkTransactionState(false);
				throw e;
			} catch(Exception e) {
				checkTransactionState(false);
				throw new DataException(e);
			}
			return (_now != null);
		}

		/**
		 * Lands on the last accessible entry, or home when there is none.
		 */
		public boolean last() throws DataException {
			try {
				checkCursorState();
				_root.luwLock(_txn, PENDING_READLOCK);  // exclusive on this one
				_setCursor(_root.getLast());
				while (_now != null && !_now.canAccess(_root, _txn)) {
					_setCursor(_now.getPrev());
				}
				checkTransactionState(true);
			} catch (DataException e) {
				checkTransactionState(false);
				throw e;
			} catch(Exception e) {
				checkTransactionState(false);
				throw new DataException(e);
			}
			return (_now != null);
		}

		/**
		 * Mirror of first(key) using the last entry of the key's index list or a backward scan.
		 */
		public boolean last(String key) throws DataException {
			try {
				checkCursorState();
				_root.luwLock(_txn, PENDING_READLOCK);  // exclusive on this one
				if (!_root.isIndexed() && _root.useIndex()) {
					_root.createIndex();
				}
				if (_root.isIndexed()) {
					Node el = _root.indexLast(key); 
					if (el != null) {
						_setCursor(el);
						return true;
					} else {
						return false;
					}
				} else {
					// walk the list from the last entry
					if (!_previous(_root.getLast(), key)) {
						checkTransactionState(true);
						return false;
					}
					while (_now != null) {
						if (_now.canAccess(_root, _txn)) {
							break;
						}
						if (!_previous(_root.getLast(), key)) {
							checkTransactionState(true);
							return false;
						}
					} 
				}
				checkTransactionState(true);
			} catch (DataException e) {
				checkTransactionState(false);
				throw e;
			} catch(Exception e) {
				checkTransactionState(false);
				throw new DataException(e);
			}
			return (_now != null);
		}

		public void destroy() {
			// Moving home first takes this cursor off its node's count, so a waiting delete is not
			// held up by a destroyed cursor.
			if (_state != DESTROYED) {
				// first unlink the node
				_setCursor(null);
				_state = DESTROYED;
				_root._parent.removeCursor(this);
			}
		}

		/**
		 * Looks ahead like next but puts the cursor back; from home save is null, so it returns
		 * home.
		 */
		public boolean hasMoreData() throws DataException {
			boolean rc = false;
			Node save = null;
			try {
				checkCursorState();
				_root.luwLock(_txn, PENDING_READLOCK);  // exclusive on this one
				if (_now == null) {
					_setCursor(_root.getFirst());
				} else {
					save = _now;
					_setCursor(_now.getNext());
				}
				while (_now != null && !_now.canAccess(_root, _txn)) {
					_setCursor(_now.getNext());
				}
				rc = (_now != null);
				_setCursor(save);
				checkTransactionState(true);
			} catch (DataException e) {
				checkTransactionState(false);
				throw e;
			} catch(Exception e) {
				checkTransactionState(false);
				throw new DataException(e);
			}
			return rc;
		}

		/**
		 * The clone starts on the same node and joins this cursor's transaction, so its changes
		 * commit together; a destroyed cursor yields null.
		 */
		public IDataSharedCursor getCursorClone() {
			if (isDestroyed()) {
				return null;
			}
			Cursor cur = new Cursor(_root, _now); 
			// the clone joins the transaction of this cursor
			try {
				if (_txn != null) {
					_txn.joinTXN(cur);
				}
				return cur;
			} catch (TransactionException e) {
				throw new BasisRuntimeException(e);
			}
		}

		public String toString() {
			if (_now == null) {
				return "Cursor:" + hashCode() + ":" + "null" + " ";
			} else {
				return "Cursor:" + hashCode() + ":" + _now.getKey() + " ";
			}
		}

		/**
		 * Empty and null keys are refused for inserts.
		 */
		void checkKey(String key) throws DataException {
			if (key == null || key.length() == 0) {
				throw new DataException("BAC.0001.0060");
			}
		}

		/**
		 * Checks in order: cursor destroyed, current node destroyed, document stale, no
		 * transaction.
		 */
		void checkCursorState() throws DataException {
			if (isDestroyed()) {
				if (DebugOn(DEBUG1)) {
					log("checkCursorState: cursor has been destroyed");
				}
				throw new DataException("BAC.0004.0016");
			}
			if (_now != null && (_now._state & DESTROYED) != 0) {
				if (DebugOn(DEBUG1)) {
					log("checkCursorState: internal error, destroyed node not unlinked");
				}
				throw new DataException("BAC.0004.0017");
			}
			if (isStale()) {
				throw new DataException("BAC.0004.0021");
			}
			if (_txn == null) {
				throw new DataNoActiveTxnException("BAC.0004.0018");
			}
		}

		// no transaction state checks are done
		void checkTransactionState(boolean commit) throws DataException {
		}

		boolean isDestroyed() {
			return (_state == DESTROYED);
		}

		boolean isStale() {
			return _stale;
		}

		/**
		 * A cursor belongs to one transaction at a time; joining a second one fails until the
		 * first ends.
		 */
		public void txnJoin(ITransaction txn) throws TransactionException {
			if (isDestroyed()) {
				if (DebugOn(DEBUG4)) {
					log("txnJoin: exception; cursor has been destroyed");
				}
				throw new TransactionException("BAC.0003.0026");
			}
			
			if (_txn != null) {
				if (DebugOn(DEBUG4)) {
					log("txnJoin: exception; already in a transaction");
				}
				throw new TransactionException("BAC.0003.0027");
			}
			_txn = (Txn)txn;
		}

		/**
		 * Abort and commit end the same way for a cursor: it just leaves the transaction.
		 */
		public void txnAborted() throws TransactionException {
			txnCommitted();
		}

		public void txnCommitted() throws TransactionException {
			_txn = null;
		}

		/**
		 * Creates a transaction, joins this cursor to it and lists it as active on this TxnData;
		 * the cursor must not already be in a transaction.
		 */
		public ITransaction startTXN() throws TransactionException {
			ITransaction txn = null;
			synchronized (this) {
				if (isDestroyed()) {
					throw new TransactionException("BAC.0003.0026");
				}
				txn = new Txn();
				txn.joinTXN(this);
			}
			addActiveTrans(txn);
			return txn;
		}

		public boolean isTXNSupported() {
			return true;
		}

		/**
		 * an input value can be an IData, simple type or a ValueRef 
		 */
		private Object checkValueRefIn(Object obj) throws DataException {
			if (obj instanceof TData) {
				TData d = ((TData)obj);
				TData p = d._parent;
				// the caller is responsible to prevent this
				if (p == null) {
					throw new DataException("BAC.0004.0019");
				} 
			} else if (obj instanceof ValueRef) {
				ValueData vd = ((ValueRef)obj).getNode();
				if (vd != null) {
					Element e = vd._parent._ele;
					if (e != null) {
						if ((e._state & (DELETEREF | PENDING_DELETE)) != 0) {
							// a reference to a deleted entry can't be set
							throw new DataException("BAC.0004.0020");	
						}
					}
				}
			} else {
				// Everything but null, numbers, strings and the wrapper types is stored as
				// BinaryCodec bytes, e.g. a Vector is encoded once here and decoded afresh by each
				// getValue.
				if (isMutable(obj)) {
					if (!(obj instanceof CoderWrapper)) {
						obj = new CoderWrapper(encode(obj));
					}
				}
			}
			return obj;
		}

		/**
		 * an output value can be an encoded mutable or a ValueRef
		 */
		private Object checkValueRefOut(Object obj, boolean readonly, boolean unwrap) throws DataException {
			// A reference resolves to its target's value, and encoded bytes are decoded only when
			// unwrap is set.
			Object o = obj;
			if (obj instanceof ValueRef) {
				o = ((ValueRef)o).getNode().getValue(readonly);
			} else if (obj instanceof CoderWrapper) {
				if (unwrap) {
					o = decode(((CoderWrapper)obj).getObject());
				}
			}
			return o;
		}

		/**
		 * Encodes with a fresh reference manager, so each value is encoded on its own.
		 */
		private Object encode(Object obj) throws DataException {
			byte [] b = null;
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				new BinaryCodec().encode(obj, baos, new SimpleReferenceManager());
				b = baos.toByteArray();
				baos.close();
			} catch(Exception e) {
				throw new DataException(e);
			}
			return b;
		}

		/**
		 * Each decode builds a new object from the stored bytes.
		 */
		private Object decode(Object obj) throws DataException {
			Object o = null;
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream((byte [])obj);
				o = new BinaryCodec().decode(bais, new SimpleReferenceManager());
				bais.close();
			} catch(Exception e) {
				throw new DataException(e);
			}
			return o;
		}

		/**
		 * Treats everything except null, Number, String and the wrapper types as mutable, so a
		 * Boolean or an IData that is not a TData is encoded too.
		 */
		private boolean isMutable(Object obj) {
			if (obj == null ||
				obj instanceof Number ||
				obj instanceof String ||
				obj instanceof TxnData ||
				obj instanceof TData || 
				obj instanceof ValueRef) {
					return false;
			}
			return true;
		}

		/**
		 * Counts the new node before releasing the old one; the same node is a no-op, so counts
		 * are not doubled.
		 */
		private void _setCursor(Node node) {
			if (node == _now) {
				return;
			}
			if (node != null) {
				node.startCursor();
			}
			if (_now != null) {
				_now.endCursor();
			}
			_now = node;
		}

	}

	/**
	 * One unit of work: files locked nodes on lists by pending kind, owns the roots it locked, and
	 * times its running and waiting for the deadlock manager.
	 */
	class Txn implements ITransaction {

		int txnID;

		boolean aborted;

		/**
		 * Resources joined through joinTXN, usually cursors; processCursors tells each the
		 * outcome.
		 */
		Vector tc;

		/**
		 * Work list built by mergeDirty at commit.
		 */
		Vector _dirty = new Vector();

		/**
		 * Nodes with a pending insert or data insert.
		 */
		Vector _inserts = new Vector();

		/**
		 * Nodes with a pending update or read lock, including roots.
		 */
		Vector _updates = new Vector();

		/**
		 * Nodes with PENDING_DELETE and no DELETEREF.
		 */
		Vector _deletes = new Vector();

		/**
		 * Nodes deleted by reference; a node may also be on one other list.
		 */
		Vector _deleteRefs = new Vector();

		/**
		 * Roots this transaction locked, used as a set where each node maps to itself.
		 */
		Hashtable _ownedEntries = new Hashtable();

		/**
		 * Root this transaction is blocked on, or null while it runs; isActive reads it.
		 */
		Node _waitForNode;

		/**
		 * Lifetime watch, paused while waiting on a root.
		 */
		StopWatch _stopWatch = new StopWatch();

		/**
		 * Time spent in the current wait, cleared when the wait ends.
		 */
		StopWatch _waitWatch = new StopWatch();

		/**
		 * Set by the deadlock manager; after it only the manager's own abort may finish the
		 * transaction.
		 */
		boolean _killed = false;
		
		/**
		 * True from creation until commitTXN's finally block.
		 */
		boolean _started = false;

		boolean _criticalSection = false;  // set while committing, the deadlock manager leaves the txn alone

		private Thread _owningThread = null;

		/**
		 * Records the creating thread and starts with empty lists.
		 */
		Txn() {
			txnID = getTxnId();
			aborted = false; 
			tc = new Vector(3);
			_waitForNode = null;
			_started = true;
			_owningThread = Thread.currentThread();
		}

		void dumpOwnedNodes() {
			String k = null;
			String rk = null;
			Node n = null;
			Enumeration enumvar = _ownedEntries.elements();
			while (enumvar.hasMoreElements()) {
				n = (Node)enumvar.nextElement();
				if (n instanceof Root) {
					rk = ((Root)n).getRootKey();
				}
				if (n instanceof Element) {
					rk = ((Element)n).getRoot().getRootKey();
					k = ((Element)n).getKey();
				}
				log("     owned node: key="+rk+":"+k);
			}
		}

		int getOwnedNodesSize() {
			return _ownedEntries.size();
		}

		public synchronized String toString() {
			return "txn{id=" + txnID
				+ (aborted ? " aborted" : " ok")
				+ " started=" + _started
				+ " lifetime=" + _stopWatch.getDuration() 
				+ " deadlock=" + _killed+"}"; 
				
		}

		/**
		 * Files a node by its current state. A DELETEREF node goes on the delete-reference list
		 * and may also be filed by its pending bit; containment checks prevent duplicates within a
		 * list, and a state with neither a pending bit nor DELETEREF is rejected.
		 */
		synchronized void addToDirty(Node node) throws TransactionException { 
			if ((node._state & DELETEREF) != 0) {
				if (!_deleteRefs.contains(node)) {
					_deleteRefs.add(node);
				}
			}
			// Insert bits win over delete and update bits, so a deleted pending insert still
			// commits through the insert path.
			if ((node._state & (PENDING_INSERT | PENDING_INSERTDATA)) != 0) {
				if (!_inserts.contains(node)) {
					_inserts.add(node);
				}
			} else if ((node._state & PENDING_DELETE) != 0 && (node._state & DELETEREF) == 0) {
				if (!_deletes.contains(node)) {
					_deletes.add(node);
				}
			} else if ((node._state & PENDING_UPDATE) != 0) {
				if (!_updates.contains(node)) {
					_updates.add(node);
				}
			} else if ((node._state & PENDING_READLOCK) != 0) {
					if (!_updates.contains(node)) {
						_updates.add(node);
					}
			} else if ((node._state & DELETEREF) != 0) {
				// already on the delete reference list
			} else {
				// A node with no pending work should never reach here; the message reports its
				// status and key.
				throw new TransactionException("BAC.0001.0038", COREBUNDLE, new String [] {""+node.getStatusDisplay(), node.getKey()}, "RuntimeException: internal error - unexpected dirty node; status={2}, key={3}");
			}
		}

		public boolean commitTXN() throws TransactionException {
			return commitTXN(false);
		}

		/**
		 * Commit and abort share this path, and aborted picks between applying and rolling back.
		 * Under the commit lock it merges the lists, finds a store for the first node and starts a
		 * store transaction if the store supports one. Each node then writes through or just marks
		 * progress; after the store commits, every node takes its changes in memory. A failure
		 * rolls all nodes back, and the finally block always resets timing, removes the
		 * transaction and posts its roots.
		 */
		public boolean commitTXN(boolean freshkill) throws TransactionException {
			ITransaction txn = null;
			Node node = null;
			Root root = null;
			IDataSharedCursor storeCursor = null;
			IData storeIData = null;
			int i = 0;
			int j = 0;
			Enumeration dirtyNodes = null;
			// A transaction killed by the deadlock manager refuses further commits and aborts;
			// freshkill lets the manager's own abort through.
			if (_killed && !freshkill) {
				throw new TransactionException("BAC.0004.0008", "com.wm.resources.CoreExcpMsgs");
			}
			// _started is cleared at the end of each commit, so a transaction finishes only once.
			if (!_started) {
				throw new TransactionException("BAC.0001.0039", "com.wm.resources.CoreExcpMsgs");
			}
			// commits are serialized, also against the deadlock manager
			synchronized(_commitLock) {
				try {
					_criticalSection = true;
					// Inserts first, then updates, deletes and delete references.
					mergeDirty();
					dirtyNodes = _dirty.elements();
					while (dirtyNodes.hasMoreElements()) {
						node = (Node)dirtyNodes.nextElement();
						if (!aborted) {
							// The store transaction is set up once, from the first dirty node's
							// root; every later node writes into it.
							if (txn == null) {
								if (root == null) {
									root = node.getRoot();
								}
								// find the nearest backing store up the document tree
								TData parent = root._parent;
								// Climbs to the nearest enclosing document that has a store, e.g.
								// a newly inserted nested document without one uses its parent's
								// store.
								while (storeIData == null) {
									storeIData = parent._backingStore;
									if (storeIData == null) {
										parent = parent._parent;
										if (parent == null) {
											break;
										}
									}
								}
								// Finding no store anywhere up the tree is an error only in
								// persistent mode for a document still referenced by an undeleted
								// element.
								if (storeIData == null) {
									if (DebugOn(DEBUG8)) {
										log("commitTXN: root key="+root._parent._key+", usage="+root._parent.getUsage()+", store="+storeIData);
									}
									if (root._parent.isNotDeleted() && root._parent._td._storeType == PERSISTENT) {
										throw new TransactionException("BAC.0001.0042", "com.wm.resources.CoreExcpMsgs");
									}
								} else {
									// The temporary cursor only starts the store transaction and
									// is destroyed right after.
									storeCursor = storeIData.getSharedCursor();
									if (storeCursor.isTXNSupported()) {
										txn = storeCursor.startTXN();
									}
									storeCursor.destroy();
									storeCursor = null;
									storeIData = null;
								}
							}
							if (DebugOn(DEBUG7) && node instanceof Root) {
								Object x = null;
								String y;
								String k = "<NULL>";
								IDataSharedCursor c = node._savedCursor;
								try {
									x = c.getValue();
								} catch (Exception e) {
									x = e;
								}
								y = (x == null ? "NULL VALUE" : x.getClass().getName());
								try {
									k = c.getKey();
								} catch (Exception e) {
									k = "<BAD CURSOR>";
								}
								log("commitTXN: before commit fsdata key="+k+", value="+y);
								if (node instanceof Element) {
									x = ((Element)node).getValueForCommit(true);
									y = (x == null ? "NULL VALUE" : x.getClass().getName());
									log("commitTXN: before commit ["+node.getStatusDisplay()+"] txdata root="+node.getRoot().getRootKey()+" key="+node.getKey()+", value="+y);
								} else {
									log("commitTXN: before commit [ROOT"+node.getStatusDisplay()+"] txdata root="+node.getRoot().getRootKey()+" key="+node.getKey()+", value="+y);
								}
							}
							// Nodes of a released document are skipped.
							if (!(node.getRoot()._parent._stale)) {
								if (node.getRoot()._parent._td._storeType == PERSISTENT && node.nodeIsPersisted()) {
									node.backingCommit(this, txn);
								} else {
									node.nobackingCommit(this);
								}
							}
						} else {
							// On abort no store work is done; each node undoes its own pending
							// change.
							node.rollback(this);
						}
					}
					// The store commits before the in-memory commit, so the cache changes only
					// after the store accepted the writes.
					if (txn != null) {
						txn.commitTXN();
						if (DebugOn(DEBUG7)) {
							int dsize = _dirty.size();
							for (j=0; j < dsize; j++) {
								Object x = null;
								String y;
								String k = "<NULL>";
								node = (Node)_dirty.get(j);
								IDataSharedCursor c = node._savedCursor;
								try {
									x = c.getValue();
								} catch (Exception e) {
									x = e;
								}
								y = (x == null ? "NULL VALUE" : x.getClass().getName());
								try {
									k = c.getKey();
								} catch (Exception e) {
									k = "<BAD CURSOR>";
								}
								log("commitTXN: after commit fsdata key="+k+", value="+y);
								if (node instanceof Element) {
									x = ((Element)node).getValueForCommit(true);
									y = (x == null ? "NULL VALUE" : x.getClass().getName());
									log("commitTXN: after commit txdata root="+node.getRoot().getRootKey()+" key="+node.getKey()+", value="+y);
								} else {
									log("commitTXN: ROOT after commit txdata root="+node.getRoot().getRootKey()+" key="+node.getKey()+", value="+y);
								}
							}
						}
						txn = null;
					}
					// Only on commit: each node takes its pending key and value, or is unlinked if
					// deleted.
					if (!aborted) {
						dirtyNodes = _dirty.elements();
						while (dirtyNodes.hasMoreElements()) {
							node = (Node)dirtyNodes.nextElement();
							node.commit(this);
						}
					}
					// Cursors are homed and told the outcome, which clears their transaction.
					processCursors(aborted);
				} catch (Throwable e) {
					String func = "commitTXN()";
					if (aborted) {
						func = "abortTXN()";
					}
					if (DebugOn(DEBUG8)) {
						log("Exception: key="+root.getRootKey()+" storeIData="+storeIData);
					}
					// Rolls back every node on all five lists, ignoring individual failures, then
					// aborts the store transaction and releases joined resources before
					// rethrowing.
					for (i=0;i < _dirty.size(); i++) {
						try {
							node = (Node)_dirty.get(i);
							node.rollback(this);
						} catch (Throwable ee) {
						}
					}
					_dirty.removeAllElements();
					for (i=0;i < _inserts.size(); i++) {
						try {
							node = (Node)_inserts.get(i);
							node.rollback(this);
						} catch (Throwable ee) {
						}
					}
					_inserts.removeAllElements();
					for (i=0;i < _updates.size(); i++) {
						try {
							node = (Node)_updates.get(i);
							node.rollback(this);
						} catch (Throwable ee) {
						}
					}
					_updates.removeAllElements();
					for (i=0;i < _deletes.size(); i++) {
						try {
							node = (Node)_deletes.get(i);
							node.rollback(this);
						} catch (Throwable ee) {
						}
					}
					_deletes.removeAllElements();
					for (i=0;i < _deleteRefs.size(); i++) {
						try {
							node = (Node)_deleteRefs.get(i);
							node.rollback(this);
						} catch (Throwable ee) {
						}
					}
					_deleteRefs.removeAllElements();
					if (txn != null) {
						try {
							txn.abortTXN();
						} catch (Throwable ee) {
						}
						txn = null;
					}
					try {
						processCursors(true);
					} catch(Exception ee) {
					}
					throw (new TransactionException(e));
				} finally {
					// Aborts a store transaction still open at this point; if that abort fails the
					// error is thrown after clearing the critical-section flag.
					if (txn != null) {
						try {
							txn.abortTXN();
							txn = null;
						} catch (Throwable ee) {
							_criticalSection = false;								
							throw (new TransactionException(ee));
						}
					}
					// Resets the transaction for good: timers, lists and active registration go,
					// and owned roots are freed last.
					_waitForNode = null;
					_stopWatch.reset();
					_waitWatch.reset();
					_dirty.clear();
					_started = false;
					removeActiveTrans(this);
					_owningThread = null;
					// Posting each owned root wakes one transaction blocked on it in Root.luwLock.
					unlockOwnedEntries();
					_criticalSection = false;
				}
			}
			return !aborted;
		}

		/**
		 * Every owned entry is a Root, since only Root.luwLock adds to _ownedEntries.
		 */
		void unlockOwnedEntries() {
			Root r = null;
			Enumeration enumvar = _ownedEntries.elements();
			while (enumvar.hasMoreElements()) {
				r = (Root)enumvar.nextElement();
				r.luwUnlock(this);
				r._txnLock.semPost();
			}
			_ownedEntries.clear();
		}

		/**
		 * Homes each live cursor, which drops its node counts, then tells each resource the
		 * outcome; the joined list is emptied.
		 */
		void processCursors(boolean aborted) throws TransactionException, DataException {
			ITransactionResource r = null;
			int sz=tc.size();
			for (int i=0; i < sz; i++) {
				r = (ITransactionResource)tc.get(i);
				if ((r instanceof Cursor) && !((Cursor)r).isDestroyed()) {
					((Cursor)r).home();
				}
				if (!aborted) {
					r.txnCommitted();
				} else {
					r.txnAborted();
				}
			}
			tc.removeAllElements();
		}

		/**
		 * Copies the four lists into _dirty in a fixed order and empties them, so commit walks one
		 * list.
		 */
		private void mergeDirty() {
			_dirty.removeAllElements();
			for (int i=0;i < _inserts.size(); i++) {
				_dirty.add(_inserts.get(i)); 
			}
			_inserts.removeAllElements();
			for (int i=0;i < _updates.size(); i++) {
				_dirty.add(_updates.get(i)); 
			}
			_updates.removeAllElements();
			for (int i=0;i < _deletes.size(); i++) {
				_dirty.add(_deletes.get(i)); 
			}
			_deletes.removeAllElements();
			for (int i=0;i < _deleteRefs.size(); i++) {
				_dirty.add(_deleteRefs.get(i)); 
			}
			_deleteRefs.removeAllElements();
		}

		/**
		 * Null-safe equality: two nulls are equal, a single null is not.
		 */
		private boolean compareString(String k1, String k2) {
			boolean rc = false;
			if (k1 == null || k2 == null) {
			} else {
				if (k1.equals(k2)) {
					rc = true;
				}
			}
			if (k1 == null && k2 == null) {
				rc = true;
			}
			return rc;
		}

		public void abortTXN() throws TransactionException {
			abortTXN(false);
		}

		/**
		 * Abort is commitTXN with aborted set; a transaction already finished returns quietly.
		 */
		public void abortTXN(boolean freshkill) throws TransactionException {
			if (_killed && !freshkill) {
				throw new TransactionException("BAC.0004.0008", "com.wm.resources.CoreExcpMsgs");
			}
			if (!_started) {
				return;
			}
			aborted = true;
			commitTXN(freshkill);	
		}

		/**
		 * Fails once the transaction has finished; the resource's txnJoin may refuse as well.
		 */
		public void joinTXN(ITransactionResource cur) throws TransactionException {
			if (!_started) {
				throw new TransactionException("BAC.0003.0028");
			}
			synchronized (this) {
				tc.add(cur);
				cur.txnJoin(this);
			}
		}

		/**
		 * Adding the same root twice keeps one entry.
		 */
		void addOwnedEntry(Node node) {
			synchronized (this) {
				if (_ownedEntries.get(node) == null) {
					_ownedEntries.put(node, node);
				}
			}
		}

		void removeOwnedEntry(Node node) {
			synchronized (this) {
				_ownedEntries.remove(node);
			}
		}

		Node getWaitingForNode() {
			return _waitForNode;
		}

		void setWaitingForNode(Node node) {
			synchronized(this) {
				_waitForNode = node;
			}
		}

		void setDeadlock() {
			synchronized(this) {
				_killed = true;
			}
		}

		/**
		 * Lifetime minus time spent waiting, since the watch is paused during waits.
		 */
		long getLUWtime() {
			return _stopWatch.getDuration();
		}

		/**
		 * Length of the current wait, zero while running.
		 */
		long getWaitDuration() {
			return _waitWatch.getDuration();
		}

		long getLUWWaitTime() {
			return _waitWatch.getDuration();
		}

		/**
		 * Called before blocking on a root: pauses the lifetime watch and starts the wait watch.
		 */
		void stopWatch() {
			_stopWatch.stop();
			_waitWatch.start();
		}

		/**
		 * Called after the wait: resumes the lifetime watch and clears the wait time.
		 */
		void startWatch() {
			_stopWatch.start();
			_waitWatch.clear();
		}

		boolean isDead() {
			return _killed;
		}

		/**
		 * Active means not blocked on a root.
		 */
		boolean isActive() {
			return (_waitForNode == null);
		}

		/**
		 * Null is never owned, which covers transactions that are not waiting.
		 */
		boolean owns(Node node) {
			synchronized (this) {
				if (node == null) {
					return false;
				}
				return (_ownedEntries.get(node) != null);
			}
		}

		/**
		 * For a transaction dropped without commit or abort, rolls back its nodes, releases its
		 * cursors and frees the roots it still owns so waiting transactions can proceed.
		 */
		protected void finalize() throws IOException {
			Node node = null;
			int i = 0;
			// roll back a transaction that was never finished
			if (_started) {
				if (DebugOn(DEBUG13)) {
					log("finalize: for txn="+this.toString());
				}
				try {
					for (i=0;i < _dirty.size(); i++) {
						try {
							node = (Node)_dirty.get(i);
							node.rollback(this);
						} catch (Throwable ee) {
						}
					}
					_dirty.removeAllElements();
					for (i=0;i < _inserts.size(); i++) {
						try {
							node = (Node)_inserts.get(i);
							node.rollback(this);
						} catch (Throwable ee) {
						}
					}
					_inserts.removeAllElements();
					for (i=0;i < _updates.size(); i++) {
						try {
							node = (Node)_updates.get(i);
							node.rollback(this);
						} catch (Throwable ee) {
						}
					}
					_updates.removeAllElements();
					for (i=0;i < _deletes.size(); i++) {
						try {
							node = (Node)_deletes.get(i);
							node.rollback(this);
						} catch (Throwable ee) {
						}
					}
					_deletes.removeAllElements();
					for (i=0;i < _deleteRefs.size(); i++) {
						try {
							node = (Node)_deleteRefs.get(i);
							node.rollback(this);
						} catch (Throwable ee) {
						}
					}
					_deleteRefs.removeAllElements();
					processCursors(true);	// clear out cursors
				} catch(Exception e) {
				}
			}
			// Runs whether or not the transaction was started, logging each forced unlock.
			Node n = null;
			Enumeration enumvar = _ownedEntries.elements();
			while (enumvar.hasMoreElements()) {
				String k = null;
				String rk = null;
				n = (Node)enumvar.nextElement();
				if (n instanceof Root) {
					rk = ((Root)n).getRootKey();
				}
				if (n instanceof Element) {
					rk = ((Element)n).getRoot().getRootKey();
					k = ((Element)n).getKey();
				}
				log("     finalized forced unlock of owned node: key="+rk+":"+k);
				n.luwUnlock(this);
				if (n instanceof Root) {
					((Root)n)._txnLock.semPost();
				}
			}
		}

	}

	// reference to the value data of another entry
	class ValueRef {
		
		/**
		 * Target value shared with the entry it was taken from.
		 */
		ValueData _node;

		/**
		 * Adds one usage so the target survives its owner replacing or destroying it.
		 */
		ValueRef(ValueData node) {
			_node = node;
			_node.incrUsage();
		}

		ValueData getNode() {
			return _node;
		}

	}

	// index of the nodes by key, nodes with the same key kept in list order
	final class TxnDataIndex {

		/**
		 * TreeMap from each key to a LinkedList of nodes with that key in list order.
		 */
		private TreeMap map = new TreeMap();	

		/**
		 * Adds the first node, then each following node after its predecessor, so each key's list
		 * follows the node list.
		 */
		public TxnDataIndex(Node first) {
			if (first != null) {
				insertNew(first);
				for (Node e = first.getNext(); e != null; e = e.getNext()) {	
					insertAfter(e.getPrev(), e); 
				}
			}
		}

		/**
		 * Null when no node has the key.
		 */
		public Node first(String key) {
			LinkedList l = (LinkedList)map.get(key);
			if (l != null) {
				return (Node)l.getFirst();
			}
			return null;
		}

		public Node last(String key) {
			LinkedList l = (LinkedList)map.get(key);
			if (l != null) {
				return (Node)l.getLast();
			}
			return null;
		}

		/**
		 * returns the next or previous node with the same key as current
		 */
		public Node seek(Node current, boolean snext) {
			// e.g. with list [a1, a2, a3] for key a, seek(a2, true) gives a3 and seek(a1, false)
			// gives null.
			LinkedList l = (LinkedList)map.get(current.getKey());
			if (l != null) {
				int idx = l.indexOf(current);
				if (idx > -1) {
					if (snext) {
						idx++;
					} else {
						idx--;
					}
					if (idx > -1 && idx < l.size()) {
						return (Element)l.get(idx);
					}
				}
			}
			return null;
		}

		public void delete(Node e) {
			delete(e, null);
		}

		/**
		 * Takes the old key from callers such as updateKey, since e may already carry its new one;
		 * an emptied list is removed from the map.
		 */
		public void delete(Node e, String key) {
			if (key == null) {
				key = e.getKey();
			}
			LinkedList l = (LinkedList)map.get(key);
			if (l != null) {
				l.remove(e);
				if (l.isEmpty()) {
					map.remove(key);
				}
			}
		}

		/**
		 * When the predecessor has the same key, e goes right after it in that list; otherwise
		 * insert searches for the nearest earlier node with e's key.
		 */
		public void insertAfter(Node prev, Node e) {
			if (prev != null && e.keyMatch(prev)) {
				LinkedList l = (LinkedList)map.get(prev.getKey());
				if (l != null) {
					int n=l.indexOf(prev);
					if (n > -1) {
						l.add(n+1, e);
					} else {
						l.addFirst(e);
					}
				} else {
					insertNew(e);
				}
			} else {
				insert(e);
			}
		}

		/**
		 * Starts a new one-element list for the node's key.
		 */
		private void insertNew(Node e) {
			LinkedList l = new LinkedList();
			l.addFirst(e);
			map.put(e.getKey(), l);
		}

		/**
		 * Used by addToFront, so e goes ahead of every other node with its key.
		 */
		public void addAsFirst(Node e) {
			LinkedList l = (LinkedList)map.get(e.getKey());
			if (l != null) {
				l.addFirst(e);
			} else {
				insertNew(e);
			}
		}

		/**
		 * Used by addToEnd, so e goes behind every other node with its key.
		 */
		public void addAsLast(Node e) {
			LinkedList l = (LinkedList)map.get(e.getKey());
			if (l != null) {
				l.addLast(e);
			} else {
				l = new LinkedList();
				l.addLast(e);
				map.put(e.getKey(), l);
			}
		}

		/**
		 * Does nothing when the key did not change.
		 */
		public void updateKey(Node e, String oldKey) {
			// move the node to the list of its new key
			if (!e.keyMatch(oldKey)) {
				delete(e, oldKey);
				insert(e);
			}
		}

		/**
		 * Walks back through the node list to the closest earlier node with the same key and
		 * places e after it in the key's list, or at the head when no earlier node has that key.
		 */
		private void insert(Node e) {
			LinkedList l = (LinkedList)map.get(e.getKey());
			if (l != null) {
				if (!l.isEmpty()) {
					Node k = e.getPrev();
					boolean found = false;
					while (k != null) {
						if (k.keyMatch(e)) {
							int idx = l.indexOf(k);
							if (idx > -1) {
								l.add(idx+1, e);
								found = true;
							}
							break;
						}
						k = k.getPrev();
					}
					if (!found) {
						l.addFirst(e);
					}
				} else {
					l.addFirst(e);
				}
			} else {
				insertNew(e);
			}
		}

		/**
		 * Debug dump of each key's list.
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer();
			Iterator l = null;
			Iterator outer = map.values().iterator();
			sb.append(getClass().getName());
			sb.append(": ");
			while (outer.hasNext()) {
				sb.append('[');
				l = ((LinkedList)outer.next()).iterator();
				while (l.hasNext()) {
					sb.append('<');
					sb.append(l.next());
					sb.append('<');
				}
				sb.append("] ");
			}
			return sb.toString();
		}

	}

	// background thread that resolves deadlocks between transactions
	class DeadlockManager extends Thread {

		/**
		 * Set by shutdown or an interrupt; the loop ends after the current round.
		 */
		boolean _done = false;

		/**
		 * Sleep between scans in milliseconds, raised to the largest max duration seen.
		 */
		long _interval = 30000;  // 30 seconds default;

		/**
		 * TxnData instances registered by their constructors and removed by close.
		 */
		Vector _txndata = new Vector();

		public DeadlockManager() {
			_txndata = new Vector();	
		}

		/**
		 * Every interval, scans each registered TxnData under its commit lock and acts only when
		 * some transaction has waited at least the max duration. It then aborts a running
		 * transaction over the limit that owns a root someone waits on, aborts the longer-lived of
		 * two waiting transactions that each own the other's root, or frees a waited-on root that
		 * no other transaction owns.
		 */
		public void run() {
			Txn txn1 = null;
			Txn txn2 = null;
			Node n = null;
			int i=0;
			int j=0;
			int v = 0;
			boolean skip = false;
			boolean foundOwningTxn = false;
			long dur1 = 0;
			long dur2 = 0;
			Object delay = new Object();
			TxnData data = null;
			int size = 0;
			long limitdur = -1;
			boolean checkDeadlock = false;
			boolean foundone = false;
			long maxdur = 0;
			String rootkey;

			while (!_done) {
				try {
					// delay is local to this thread, so only the timeout or an interrupt ends the
					// wait.
					synchronized (delay) {
						delay.wait(_interval);
					}
					for (i=0; i < _txndata.size(); i++) {
						data = (TxnData)_txndata.get(i);
						if (data.isMaxLUWEnabled()) {
							limitdur = data.getMaxLUWDuration();
							// e.g. a max of 60000 with the default 30000 makes the manager sleep
							// 60 seconds between scans.
							if (limitdur > _interval) {
								_interval = limitdur;
							}
						} else {
							limitdur = -1;
						}
						// make sure there is only one active commit procressing at a time
						synchronized (data._commitLock) { 
							if (DebugOn(DEBUG11)) {
								log("DeadlockManager: starting.....");
							}
							// Flags are reset per instance; skip ends the scan of this instance
							// after one action.
							skip = false; 
							foundOwningTxn = false;
							size = data._activeTxns.size();
							checkDeadlock = false;
							// Without a max duration limitdur is -1, so no wait qualifies and this
							// instance is left alone.
							for (j=0; j < size; j++) {
								txn1=(Txn)data._activeTxns.get(j);
								if (!txn1.isActive() && limitdur > 0) {
									if (txn1.getWaitDuration() >= limitdur) {
										checkDeadlock = true;
										break;
									}
								} 
							}
							if (checkDeadlock) {
								for (j=0; j < size; j++) {
									txn1=(Txn)data._activeTxns.get(j);
									// kill a running txn over the limit that holds a node another txn waits for
									if (!txn1.isDead() && txn1.isActive() && data.isMaxLUWEnabled()) {
										// A running transaction over the limit is aborted only
										// when another waiting transaction waits on a root it
										// owns, and not during its own commit.
										foundone = false;
										n = null;
										maxdur = txn1.getLUWtime();
										if (limitdur > 0) {
											if (maxdur > limitdur) {
												for (v=0; v < size; v++) {
													txn2=(Txn)data._activeTxns.get(v);
													n = txn2.getWaitingForNode();
													if (txn1 != txn2 && !txn2.isDead() && !txn2.isActive()) {
														if (txn1.owns(n)) {
															if (!txn1._criticalSection) {
																txn1.setDeadlock();
																txn1.abortTXN(true); // clean it up
																foundone = true;
																break;
															}
														}
													}
												}
											}
										}
										if (foundone) {
											continue;
										}
									}
									// two waiting txns each owning the node the other waits for are deadlocked
									if (!txn1.isDead() && !txn1.isActive()) {
										// Only waiting transactions take part in the mutual-wait
										// check.
										n = txn1.getWaitingForNode();
										for (v=0; v < size; v++) {
											txn2=(Txn)data._activeTxns.get(v);
											if (txn1 != txn2 && !txn2.isDead() && !txn2.isActive()
													&& txn2.owns(n) && txn1.owns(txn2.getWaitingForNode())) {
												// Lifetimes exclude waiting, so the comparison is of
												// working time.
												dur1 = txn1.getLUWtime();
												dur2 = txn2.getLUWtime();
												// e.g. lifetimes 500 and 200: the transaction with
												// 500 is aborted and the one with 200 survives.
												if (dur1 > dur2) {
													// shorter duration survives
													if (DebugOn(DEBUG11)) {
														rootkey = null;
														if (n instanceof Element) {
															rootkey = (((Element)n).getRootKey());
														}								
														if (n instanceof Root) {
															rootkey = (((Root)n).getRootKey());
														}								
														log("DeadlockManager: root="+rootkey+", node="+n.getKey()+", txn "+txn1);
													}
													if (!txn1._criticalSection) {
														txn1.setDeadlock();
														txn1.abortTXN(true);
													}
												} else {
													if (DebugOn(DEBUG11)) {
														rootkey = null;
														if (n instanceof Element) {
															rootkey = (((Element)n).getRootKey());
														}								
														if (n instanceof Root) {
															rootkey = (((Root)n).getRootKey());
														}								
														log("DeadlockManager: root="+rootkey+", node="+n.getKey()+", txn "+txn2);
													}
													if (!txn2._criticalSection) {
														txn2.setDeadlock();
														txn2.abortTXN(true);
													}
												}
												skip = true;
												break;
											}
											// Records that some other transaction owns the waited
											// root even when there is no mutual wait.
											if (txn1 != txn2 && txn2.owns(n)) {
												foundOwningTxn = true;
											}
										}
										// release a lock that no active transaction owns
										if (!foundOwningTxn && !skip) {
											// The root still has an owner that no other
											// transaction here claims, so it is unlocked and its
											// semaphore posted so the waiter can retry.
											if (n.getTransaction() != null) {
												n.luwUnlock(n.getTransaction());
												skip = true;
												((Root)n)._txnLock.semPost();
											}
										}
									}
									// At most one action per instance per round.
									if (skip) {
										break;
									}
								}
							}
						} 
					}
					if (DebugOn(DEBUG11)) {
						log("DeadlockManager: going back to sleep.....");
					}
				} catch(InterruptedException e) {
					if (DebugOn(DEBUG11)) {
						log("DeadlockManager: interrupted shutdown="+_done);
					}
					// An interrupt, as sent by close, ends the thread.
					_done = true;
				} catch(Exception e) {
					// Any other failure is traced and the loop carries on with the next round.
					if (DebugOn(DEBUG11)) {
						log("DeadlockManager: continuing after exception:"+e.getClass().getName()+":"+e.getMessage());
					}
				}
			}
		}

		public void register(TxnData data) {
			_txndata.add(data);
		}

		public void unregister(TxnData data) {
			_txndata.removeElement(data);
		}

		/**
		 * Only sets the flag; close also interrupts the thread so it stops without waiting out its
		 * sleep.
		 */
		public void shutdown() {
			_done = true;
		}

	}

}
