/*
 * Keeps a position in one directory, a doubly linked list of entries whose first and last pointers
 * sit on the root entry, and moves, reads, edits, inserts and deletes there. Public calls run
 * _validate and dir.checkStatus, then move the registered position through _setCursor; a null
 * position is home, before the first entry. Keyed searches use the directory's hash index when one
 * exists, otherwise scan the list and request an index once a scan reaches the tree threshold.
 * Each change repeats _startTXN, work and _endTXN while a local commit returns false, with
 * _abortTXN on failure.
 */
package com.wm.driver.data.fs;

import com.wm.data.DataException;
import com.wm.data.IData;
import com.wm.data.IDataSharedCursor;
import com.wm.driver.data.fs.FSDEntry.FSDEntryRef;
import com.wm.txn.ITransaction;
import com.wm.txn.TransactionException;
import com.wm.util.data.Objects;

import java.io.IOException;

/**
 * Whole-list changes and navigation lock on the dir reference, while single-entry reads and writes
 * lock on the current entry.
 */
final class FSDirCursor implements IDataSharedCursor
{
    private final static String BUNDLE = "com.wm.driver.data.fs.resources.FSDataExcpMsgs";
    private final static String WRAPID = "BAF.0002.0000";
    private final static String MSG0071 = "BAF.0003.0071";

    /**
     * Accepts only a root directory entry; the cursor starts at home, and any construction failure
     * becomes the data source's fatal error.
     */
    public static FSDirCursor create(FSDEntryRef ent)
    {
	ent.getEntry().enforceType(FSDEntry.TYPE_DIR_ROOT);
	try { return new FSDirCursor(ent, null); }
	catch(Exception e) { throw ent.getEntry().getFSData().fatal(e); }
    }

    /**
     * Sentinel value: when passed to _setValue it allocates a fresh root directory entry as the
     * value instead of encoding an object, which is how insertDataBefore and insertDataAfter add a
     * child directory.
     */
    private static Object newdir = new Object();

    private FSData fs;
    /**
     * Root directory entry of this cursor; null once destroyed, which _validate treats as fatal.
     */
    private volatile FSDEntryRef dir;
    /**
     * Current entry as a foreign reference; null means home, before the first entry.
     */
    private volatile FSDEntryRef ptr;
    /**
     * sdir and sptr hold the directory and position saved when a transaction is joined; txnAborted
     * restores them.
     */
    private FSDEntryRef sdir;
    private FSDEntryRef sptr;
    /**
     * Joined transaction; in this class it is assigned only by txnJoin and cleared by
     * txnCommitted.
     */
    private ITransaction txn;
    /**
     * False only while the transaction was started by _startTXN, so _endTXN commits it and
     * _abortTXN aborts it; true leaves ending it to its owner.
     */
    private boolean exttxn;
    private boolean destroyed = false;

    /**
     * Used by create; this cursor joins no transaction.
     */
    private FSDirCursor(FSDEntryRef dir, FSDEntry ptr) throws DataException
    { this.dir = dir; sdir = dir; fs = dir.getEntry().getFSData(); exttxn = true; _setCursor(ptr); }

    /**
     * Used by getCursorClone: the clone joins the given transaction, if any, before being placed
     * on the entry.
     */
    private FSDirCursor(FSDEntryRef dirRef, FSDEntry ptrEntry, ITransaction tx) throws DataException
    {
	fs = dirRef.getEntry().getFSData();
	dir = dirRef;
	exttxn = true;
	sdir = dir;
        
	if (tx != null)
            try { tx.joinTXN(this); }
	    catch(Exception e) { throw new DataException(WRAPID, BUNDLE, e); }

	_setCursor(ptrEntry);
    }

    private FSDEntry _allocRootDirNode() throws DataException { return _allocTypedEntry(FSDEntry.TYPE_DIR_ROOT); }
    private FSDEntry _allocDirNode() throws DataException{ return _allocTypedEntry(FSDEntry.TYPE_DIR_NODE); }
    /**
     * Takes the data source's null entry, retypes it and clears its links so it can be wired into
     * the list; any failure is wrapped in a DataException.
     */
    private FSDEntry _allocTypedEntry(int type) throws DataException
    {     
	try
	{
	    FSDEntry e;
            e = fs.getNullEntry();
    	    e.setType(type);
    	    e.clearLinks();
    	    return e;         
	}
	catch(Exception ex) { throw new DataException(WRAPID, BUNDLE, ex); }
    }

    /**
     * Sets cursor to the (new) entry.
     *
     * @param newptr Entry where this is cursor is subsequently looking at.
     */
    private void _setCursor(FSDEntry newptr) { _setCursor(newptr, true); }

    /**
     * Sets cursor to the (new) entry.
     *
     * @param newptr Entry where this is cursor is subsequently looking at.
     */
    private void _setCursor(FSDEntryRef newptr, boolean check)
    {
        FSDEntry p = null;

        if(newptr != null) p = newptr.getEntry();

	_setCursor(p, check);
    }

    /**
     * The new entry is registered before the old one is released, and ptr then holds the new
     * entry's foreign reference or null. check goes to startCursor and is false only when
     * txnAborted restores a saved position.
     */
    private void _setCursor(FSDEntry newptr, boolean check)
    {
        if(newptr != null) newptr.startCursor(check);
    
        if(ptr != null) ptr.getEntry(true).endCursor();
            if(newptr != null) ptr = newptr.getForeignRef();
            else ptr = null;
    }    

    /**
     * Returns the entry where this cursor is pointing to.
     */
    private FSDEntry _getCursor()
    {
	// Home gives null; otherwise the reference's status is checked before the entry is handed out.
	if(ptr == null) return null;
	ptr.checkStatus();
	return ptr.getEntry();
    }    

    /**
     * Acts only when the cursor is at home: it moves to the first or last entry, and if the
     * directory is empty makes ent both first and last, points the cursor at it and returns true.
     * False means the caller must link ent beside the now current entry; for example home then
     * insertBefore on A,B moves to A and the new entry goes before A.
     */
    private boolean _seedDirectory(FSDEntry ent, boolean first) throws DataException
    {
	FSDEntry ptr = _getCursor();
    
	if(ptr == null)
	{
    	    if(first) _first(); else _last();
	    ptr = _getCursor();
	    if(ptr == null) { _setFirstNode(ent); _setLastNode(ent); _setCursor(ent); return true; }
    	}
    
	return false;
    }

    private void _setFirstNode(FSDEntry entry)
    {
	dir.getEntry().setFirstDirNode(entry);
    }

    private void _setLastNode(FSDEntry entry)
    {
	dir.getEntry().setLastDirNode(entry);
    }

    
    //-----------------------------------------------------------
    // IDataCursortClone
    //-----------------------------------------------------------    

    /**
        Instructs the implementation to join a transaction, which
        needs to be started with {@link ITransaction.startTXN}.

        @param t The transaction to join. The transaction must
                 be started using the same data source instance.
    */
    public void txnJoin(ITransaction t) throws TransactionException
    {
	// A second transaction is refused while one is joined; the current position becomes the
	// rollback point.
	_validate();
	dir.checkStatus();

	if (txn != null) throw new TransactionException(MSG0071, BUNDLE);

        _validate();
	txn = t;
	sptr = ptr;
    }

    /**
        Instructs the implementation to abort the transaction that
    	this cursor has joined before. If the transaction was started
        internally, this also has to abort and/or rollback the transaction.
        All data access through this cursor made after the transaction started
        with this cursor has/was  be discarded.
    */
    public void txnAborted() throws TransactionException
    {
	// After destroy there is no position to restore, so only the transaction state is cleared.
	// Otherwise the saved entry is rolled back, the cursor returns to it without the check and the
	// saved directory is restored.
	if (!destroyed)
    	{
	    _validate();
    	    dir.checkStatus();
            if (sptr != null) sptr.rollback();
	    _setCursor(sptr, false);
            dir = sdir;
	}

        txnCommitted();
    }

    /**
        Instructs the implementation to commit the transaction that
	this cursor has joined before. If the transaction was started
        internally, this also has to commit the transaction.
    */
    public void txnCommitted() throws TransactionException
    {
	// Back to no transaction; exttxn returns to true, its value outside _startTXN.
	txn = null;
        sptr = null;
	exttxn = true;
    }

    /**
        Starts a (local) transaction. It's the callers responsibility
        to end the transaction with the {@link ITransaction} interface.

        @return The new created transaction.
    */
    public ITransaction startTXN() throws TransactionException
    {
        _validate();
        dir.checkStatus();

	// This local txn shadows the field, which in this class only txnJoin assigns.
	ITransaction txn = fs.startTXN();

        txn.joinTXN(this);

	return txn;
    }

    /**
        @return Indicates by <code>true</code> whether the implementation
                supports transactions or <code>false</code> if not.
    */
    public boolean isTXNSupported()
    { return true; }

    /**
     * Fails fatally after destroy and requires the current entry, if any, to be a directory node.
     */
    private void _validate()
    {
	if (dir == null) throw fs.fatal("BAF.0001.0049");
	if (_getCursor() != null) _getCursor().enforceType(FSDEntry.TYPE_DIR_NODE);
    }

    /**
     * Reuses a joined transaction; otherwise marks it local and starts one, so the matching
     * _endTXN commits it.
     */
    private void _startTXN() throws TransactionException
    {
	if (txn != null) return;
        exttxn = false;
        startTXN();
    }

    /**
     * True ends the caller's retry loop: at once for an outside transaction, or the commit result
     * for a local one, so a false commit makes the caller redo its whole change.
     */
    private boolean _endTXN() throws DataException
    {
	try
	{
            if (txn == null) throw fs.fatal("BAF.0001.0050");
            if (exttxn) return true;
            else return (txn.commitTXN());
	}
	catch (TransactionException e)
	{
            throw new DataException(e);
        }
    }

    /**
     * A failure while aborting is ignored so the caller sees the original error, unwrapped if it
     * is already a DataException.
     */
    private void _abortTXN(Exception e) throws DataException
    {
        if (txn == null) throw fs.fatal("BAF.0001.0051", new String[] { e.toString() });
        
        try { if (!exttxn) txn.abortTXN(); }
        catch (TransactionException ee) { /* ignore */ }
        
        if (e instanceof DataException) throw (DataException)e;
        else throw new DataException(WRAPID, BUNDLE, e);
    }

    //-----------------------------------------------------------
    // IDataCursor
    //-----------------------------------------------------------    

    public void home() throws DataException { _validate(); dir.checkStatus(); _setCursor(null); }

    /**
     * Reads the current entry's key chain in full and returns it as a String, or null when the
     * entry has no key; at home it throws.
     */
    public String getKey() throws DataException
    {  
	_validate();
	dir.checkStatus();

	FSDEntry ptr = _getCursor();

	if(ptr == null) throw new DataException("BAF.0004.0063", BUNDLE);

        try 
        {
	    synchronized (ptr)
	    {
		FSDEntry k = ptr.getKey();
		if (k != null) return (String)k.readAllData();
	    }

	    return null;
        }
        catch(Exception e) { throw new DataException(WRAPID, BUNDLE, e); }
    }

    /**
     * A value stored as a root directory entry is returned through getDir rather than decoded; any
     * other value is read in full, and a missing value gives null.
     */
    public Object getValue() throws DataException
    {
	_validate();
	dir.checkStatus();

	FSDEntry ptr = _getCursor();

	if(ptr == null) throw new DataException("BAF.0004.0064", BUNDLE);

        try
        {
	    synchronized (ptr)
	    {
		FSDEntry v = ptr.getData();

		if (v != null)
		{
		    switch (v.getType())
		    {
			case FSDEntry.TYPE_DIR_ROOT: return v.getDir();
			default: return v.readAllData();
		    }
		}
	    }

	    return null;
        }
        catch(Exception e) { throw new DataException(WRAPID, BUNDLE, e); }
    }

    /**
     * Returns the stored data entry itself, undecoded.
     */
    public Object getValueReference() throws DataException
    {
	_validate();
	dir.checkStatus();

	FSDEntry ptr = _getCursor();
	if(ptr == null) throw new DataException("BAF.0004.0065", BUNDLE);
        
        try
        {
	    synchronized (ptr)
	    {
		return ptr.getData();
	    }
        }
        catch(Exception e) { throw new DataException(WRAPID, BUNDLE, e); }
    }

    /**
     * An entry listed in the hash index is removed and added again after its key changes, so it is
     * filed under the new key; the step repeats while a local commit fails.
     */
    public void setKey(String key) throws DataException
    {
	_validate();
	dir.checkStatus();
	FSDEntry ptr = _getCursor();

	if (ptr == null) throw new DataException("BAF.0004.0066", BUNDLE);

	synchronized (ptr)
	{
       	    try
       	    {
        	do
        	{ 
        	    _startTXN();
        	    _setKey(ptr, key);
        	    if (ptr.getHashNode() != null)
        	    {
                	fs.removeHashNode(dir.getEntry(), ptr);
                	fs.addHashNode(dir.getEntry(), ptr);
		    }
        	} while (!_endTXN());
	    }
            catch (Exception e)
            {
        	_abortTXN(e);
            }
	}
    }

    /**
     * Only the entry's data changes, so the lock is on the entry rather than on the directory.
     */
    public void setValue(Object value) throws DataException
    {
	_validate();
	dir.checkStatus();

	FSDEntry ptr = _getCursor();

	if (ptr == null) throw new DataException("BAF.0004.0066", BUNDLE);

	synchronized (ptr)
	{
            try
            {
        	do
        	{ 
        	    _startTXN();
        	    _setValue(ptr, value);
        	} while (!_endTXN());
	    }
            catch (Exception e)
            {
        	_abortTXN(e);
            }
	}
    }

    /**
     * Unlinks the current entry and joins its neighbours, then moves to the following entry and
     * returns true, or at the end to the preceding one and returns false. For A,B,C: deleting B
     * leaves the cursor on C and true; deleting C leaves it on B and false; deleting the only
     * entry empties the list and leaves the cursor at home.
     */
    public boolean delete() throws DataException
    {
    	_validate();
	dir.checkStatus();

	FSDEntry ptr = _getCursor();

	if (ptr == null) throw new DataException("BAF.0004.0066", BUNDLE);

	boolean ret = false;

    	try
    	{
            synchronized (dir)
	    {
        	do
        	{
        		_startTXN();
        		ptr.waitLastCursor();
        		fs.removeHashNode(dir.getEntry(), ptr);

            		// get neighbours
            		FSDEntry prev = ptr.getPrev();
            		FSDEntry next = ptr.getNext();
            
            		// unlink current node.
            		if (!fs.unlink(ptr)) throw new DataException("BAF.0004.0067", BUNDLE, new String[] { String.valueOf(ptr) }); 
            		// adjust neighbour pointers

            		if (prev != null) prev.setNext(next);
            		else _setFirstNode(next);

            		if (next != null)
            		{
            		    next.setPrev(prev);
                    	    _setCursor(next);
                    	    ret = true;
                	}
    
            		else {
			    _setLastNode(prev);
			    _setCursor(prev);
			}
        	} while (!_endTXN());
	    }
    	}
    	catch(Exception e) { _abortTXN(e); }

	return ret;
    }

    public void insertBefore(String key, Object value) throws DataException
    {
	_validate();
        dir.checkStatus();

	_insertBefore(key, value);
    }

    public void insertAfter(String key, Object value) throws DataException
    {
	_validate();
        dir.checkStatus();

	_insertAfter(key, value);
    }

    /**
     * Stores the sentinel so a new child directory becomes the value, then returns it through
     * getValue, which works because insertion leaves the cursor on the new entry.
     */
    public IData insertDataBefore(String key) throws DataException
    { 
	_validate();
        dir.checkStatus();

	_insertBefore(key, newdir);
	return (IData)getValue();
    }

    public IData insertDataAfter(String key) throws DataException
    { 
	_validate();
        dir.checkStatus();
	
	_insertAfter(key, newdir);
	return (IData)getValue();
    }

    /**
     * From home this acts as first; at the end it returns false and the cursor stays on the last
     * entry.
     */
    public boolean next() throws DataException
    { 
	_validate();
        dir.checkStatus();

	FSDEntry ptr = _getCursor();

	if(ptr == null) return first();
	
	synchronized (dir)
	{
    	    FSDEntry next;


	    next = ptr.getNext();

    	    if(next != null)
    	    {
		_setCursor(next);
    		return true;
    	    }
    	    else return false;
	}
    }

    public boolean next(String key) throws DataException
    {
	_validate();
        dir.checkStatus();
        return _next(key, true);
    }

    public boolean previous() throws DataException
    {
	_validate();
        dir.checkStatus();

	FSDEntry ptr = _getCursor();

	if(ptr == null) return last();

	synchronized (dir)
	{
    	    FSDEntry prev;

	    prev = ptr.getPrev();

    	    if(prev!= null)
    	    {
		_setCursor(prev);
    		return true;
	    }
    	    else return false;
	}
    }

    public boolean previous(String key) throws DataException
    {
	_validate();
        dir.checkStatus();
        return _previous(key, true);
    }

    public boolean first() throws DataException
    { _validate(); dir.checkStatus(); return _first(); }

    public boolean first(String key) throws DataException
    {
	_validate();
        dir.checkStatus();
        return _next(key, false);
    }

    public boolean last() throws DataException
    { _validate(); dir.checkStatus(); return _last(); }

    public boolean last(String key) throws DataException
    { _validate(); dir.checkStatus(); return _previous(key, false); }

    /**
     * True when an entry follows the current one, or when at home and the directory is not empty.
     */
    public boolean hasMoreData() throws DataException
    {
	_validate();
        dir.checkStatus();

	FSDEntry ptr = _getCursor();

	synchronized (dir)
	{
	    return (((ptr != null) && (ptr.getNext() != null))
		    || ((ptr == null) && (dir.getEntry().getFirstDirNode() != null)));
	}
    }

    /**
     * Releases the position and marks the cursor destroyed; later calls through _validate fail,
     * and a second destroy does nothing since dir is already null.
     */
    public void destroy()
    {
	if (dir != null)
	{
            synchronized (dir)
	    {
                _setCursor(null);
        	dir = null;
		destroyed = true;
	    }
	}
    }

    /**
     * The clone shares the directory, starts on the same entry and joins the same transaction, if
     * any.
     */
    public IDataSharedCursor getCursorClone() throws DataException
    { 
	if (destroyed) throw new DataException("BAF.0004.0068", BUNDLE);
	dir.checkStatus();
	
	FSDEntry p = null;
	if (ptr != null)
	{
	    ptr.checkStatus();
	    p = ptr.getEntry();
	}
	
	try { return new FSDirCursor(dir, p, txn); }
	catch(Exception e) { throw fs.fatal(e); }
    }

    //-----------------------------------------------------------------------
    
    /**
      * Encodes the javs objects into a datachain, and sets the datapointer
      */
   private void _setKey(FSDEntry ent, String key) throws FSException
    { ent.setKey(_encode(key)); }

    
    /**
      * Encodes the javs objects into a datachain
      */
    private FSDEntry _encode(Object value) throws FSException
    {
    	// Serialises the value with FSDataCoder and stores the bytes as a new data chain; coder
    	// failures become an FSException.
    	try
    	{
	    byte[] btv = FSDataCoder.encode(value);
	    return fs.createDataChain(btv);
    	}
	catch (FSDataCoderException e)
    	{
	    throw new FSException("BAF.0000.0003", "FSDirCursor encode Exception",e);	    
    	}
    }

    /**
      * Encodes the javs objects into a datachain, and sets the datapointer
      */
    private void _setValue(FSDEntry ent, Object value) throws DataException, FSException
    {
        // The sentinel allocates a new root directory entry; an entry reference links an existing
        // value, refusing empty or null entries; anything else is encoded into a new chain.
        FSDEntry v = null;
        
        if (value == newdir) v = _allocRootDirNode();
        else if(value instanceof FSDEntryRef)
	{	
	    ((FSDEntryRef)value).checkStatus();
	    FSDEntry val = ((FSDEntryRef)value).getEntry();
	    if((val.getType() == FSDEntry.TYPE_EMPTY)
	       || (val.getType() == FSDEntry.TYPE_NULL))
	    {
		throw new DataException("BAF.0004.0069", BUNDLE);
	    } 
	    else v = fs.link(val);
        }
        else v = _encode(value);
	
	ent.setData(v);
    }

    /**
     * Builds the new entry with key and value first, then either seeds an empty directory or links
     * it before the current entry, making it first when nothing precedes; only the linking branch
     * adds it to the hash index, and the cursor ends on it.
     */
    private void _insertBefore(String key, Object value) throws DataException
    {
	FSDEntry ptr = _getCursor();

	try
	{
        synchronized (dir)
        {
	    do
	    { 
    		    _startTXN();

    		    FSDEntry ent = _allocDirNode();

                    _setKey(ent, key);
                    _setValue(ent, value);
                    
		    if (!_seedDirectory(ent, true))
    		    {
    			// Read again because _seedDirectory may have moved the cursor from home to the
    			// first entry.
    			ptr = _getCursor();

			// get neighbours
			FSDEntry prev = ptr.getPrev();
			FSDEntry node = ent;
			FSDEntry next = ptr;

			// wire up new node
			// prev -> n -> next
			ent.setNext(next);
			ptr.setPrev(node);

			if (prev != null)
			{
			    prev.setNext(node);
			    ent.setPrev(prev);
			}
			else _setFirstNode(node);

                	fs.addHashNode(dir.getEntry(), ent);
            
			// assume the cursor is pointing towards the new insertion
			_setCursor(ent);
		    }
            } while (!_endTXN());
	}
    	}
    	catch(Exception e) { _abortTXN(e); }
    }

    /**
     * Mirrors _insertBefore: links after the current entry and makes it last when nothing follows.
     */
    private void _insertAfter(String key, Object value) throws DataException
    {
	FSDEntry ptr = _getCursor();

	try
	{
        synchronized (dir)
        {
	    do
	    { 
            	_startTXN();
                FSDEntry ent = _allocDirNode();
                _setKey(ent, key);
                _setValue(ent, value);

		if (!_seedDirectory(ent, false))
		{
		    // Read again because a home cursor has just been moved to the last entry.
		    ptr = _getCursor();
		    // get neighbours
		    FSDEntry prev = ptr;
		    FSDEntry node = ent;
		    FSDEntry next = ptr.getNext();

		    // wire up new node
		    // prev -> n -> next
        
		    ptr.setNext(node); 
        
		    ent.setPrev(prev);
        
		    if (next != null) 
		    {
			next.setPrev(node);      
			ent.setNext(next);
        	    }
		    else _setLastNode(node);
        
		    fs.addHashNode(dir.getEntry(), ent);
        
		    // assume the cursor is pointing towards the new insertion
		    _setCursor(ent);
		}
	} while (!_endTXN());
	}
    	}
    	catch(Exception e) { _abortTXN(e); }
    }

    /**
     * With a hash index, a cursor already on an entry whose key equals key walks the hash chain on
     * from that entry's hash node; no position or curpos false walks the key's bucket from
     * firstHashNode. A cursor on a different key, or a directory without an index, falls through
     * to the list scan, which counts nodes and requests an index at the tree threshold even when
     * nothing matched. False leaves the cursor where it was.
     */
    private boolean _next(String key, boolean curpos) throws DataException
    {
	_validate();

	FSDEntry ptr = _getCursor();

	synchronized (dir)
	{
	    try
	    {
		int scannedNodes = 0;

		if(dir.getEntry().getDirHashNode() != null)
		{
                    if(curpos && (ptr != null))
                    {
                        if(isKeyEqual(ptr, key))
                        {
                            FSDEntry hashNode = ptr.getHashNode();
                hashloop:
                            do
                            {
                                hashNode = fs.nextHashNode(hashNode);
                                if(hashNode != null)
                                {
                                    FSDEntry dirNode = hashNode.getHashDirNode();
                                    if(isKeyEqual(dirNode, key))
                                    {
                                        _setCursor(dirNode);
                                        return true;
                                    }
                                }
                                else break hashloop;
                            }
                            while(true);
                            return false;
                        }
                    }
                    else
                    {
                        FSDEntry dirNode;
                        // This loop walks the bucket chain from the firstHashNode lookup. It exits
                        // only on a key match or the end of the chain.
                        FSDEntry hashNode = fs.firstHashNode(dir.getEntry(), key);
                        do
                        {
                            if(hashNode != null)
                                dirNode = hashNode.getHashDirNode();
                            else
                                return false;
                            hashNode = fs.nextHashNode(hashNode);
                        }
                        while(!isKeyEqual(dirNode, key));
                        _setCursor(dirNode);
                        return true;
                    }
		}

		FSDEntry next;
		boolean ret = false;

		// curpos false, as in first(key), ignores the position and starts at the first entry.
		if ((ptr != null) && curpos) next = ptr.getNext();
		else next = dir.getEntry().getFirstDirNode();

		if (next == null) return false;
    
		// need to scan all directory entries
linloop:
		for (; next != null; next = next.getNext())
		{
		    FSDEntry ke = next.getKey();		    
		    ++scannedNodes;
		    Object o = ke != null ? ke.readAllData() : null;
		
	    	    if (Objects.compare(o, key))
		    {
    			_setCursor(next);
    			ret = true;
    			break linloop;
		    }
		}
		
		// For example with a threshold of 5, a scan that visits five entries requests an index, so
		// later keyed searches on this directory take the hash path.
		if(scannedNodes >= fs.getTreeThreshold())
        	{
	    	    if(dir.getEntry().getDirHashNode() == null) fs.requestHashIndex(dir.getEntry());
		}

		return ret;
	    }
	    catch(Exception e) { throw new DataException(WRAPID, BUNDLE, e); }
	}
    }
    
    /**
     * A missing key is compared as an empty string here, whereas the list scans compare it as
     * null.
     */
    private boolean isKeyEqual(FSDEntry dn, String key) throws IOException, FSException, FSDataCoderException
    {
        FSDEntry ke = dn.getKey();        
        Object o;
        if (ke != null) 
            o = ke.readAllData();
        else
            o = "";
        return Objects.compare(o, key);
    }

    /**
     * Backward twin of _next: the hash paths use previousHashNode and lastHashNode, and the scan
     * starts before the cursor or at the last entry.
     */
    private boolean _previous(String key, boolean curpos) throws DataException
    {
	_validate();

	FSDEntry ptr = _getCursor();

	synchronized (dir)
	{
	    try
	    {
		int scannedNodes = 0;

		if(dir.getEntry().getDirHashNode() != null)
		{
                    if(curpos && (ptr != null))
                    {
                        if(isKeyEqual(ptr, key))
                        {
                            FSDEntry hashNode = ptr.getHashNode();
                hashloop:
                            do
                            {
                                hashNode = fs.previousHashNode(hashNode);
                                if(hashNode != null)
                                {
                                    FSDEntry dirNode = hashNode.getHashDirNode();
                                    if(isKeyEqual(dirNode, key))
                                    {
                                        _setCursor(dirNode);
                                        return true;
                                    }
                                }
                                else break hashloop;
                            }
                            while(true);
                            return false;
                        }
                    }
                    else
                    {
                        FSDEntry dirNode;
                        FSDEntry hashNode = fs.lastHashNode(dir.getEntry(), key);
                        do
                        {
                            if(hashNode != null)
                                dirNode = hashNode.getHashDirNode();
                            else
                                return false;
                            hashNode = fs.previousHashNode(hashNode);
                        }
                        while(!isKeyEqual(dirNode, key));
                        _setCursor(dirNode);
                        return true;
                    }
                }

		FSDEntry prev;
		boolean ret = false;
		
		if( (ptr != null) && curpos) prev = ptr.getPrev();
		else prev = dir.getEntry().getLastDirNode();

		if (prev == null) return false;

linloop:
		for (; prev != null; prev = prev.getPrev())
		{
		    ++scannedNodes;
		    FSDEntry ke = prev.getKey();
		    Object o = ke != null ? ke.readAllData() : null;

		    if (Objects.compare(o, key))
		    {
    			_setCursor(prev);
    			ret = true;
    			break linloop;
		    }
		}

		if(scannedNodes >= fs.getTreeThreshold())
        	{
	    	    if(dir.getEntry().getDirHashNode() == null) fs.requestHashIndex(dir.getEntry());
		}

		return ret;
	    }
	    catch(Exception e) { throw new DataException(WRAPID, BUNDLE, e); }
	}
    }

    /**
     * Moves to the first entry, or to home with false when the directory is empty.
     */
    private boolean _first() throws DataException
    {
	synchronized (dir)
	{
	    try
	    {
		FSDEntry f = dir.getEntry().getFirstDirNode();
	    
    		_setCursor(f);

		return f != null;
	    }
	    catch(Exception e) { throw new DataException(WRAPID, BUNDLE, e); }
	}
    }
    
    /**
     * Moves to the last entry, or to home with false when the directory is empty.
     */
    private boolean _last() throws DataException
    {
	synchronized (dir)
	{
	    try
	    {
		FSDEntry l = dir.getEntry().getLastDirNode();
		
		_setCursor(l);
		
		return l != null;
	    }
	    catch(Exception e) { throw new DataException(WRAPID, BUNDLE, e); }
	}	
    }

    /**
     * Acts only for a cursor not destroyed: logs a warning naming its position and directory, then
     * releases the position, dropping the reference if that fails.
     */
    protected void finalize() throws Throwable
    {
	if ((ptr != null) || (dir != null))
	{
	    String s1 = null, s2 = null;

	    if (ptr != null) s1 = ptr.toString();
	    if (dir != null) s2 = dir.toString();
	    
	    fs.warning("BAF.0000.0025", new String[] { s1, s2 });

	    try
	    {
		FSDEntry ptr = _getCursor();
		if (ptr != null) _setCursor(null);
	    }
	    catch (Exception e) { ptr = null; }
	    	
	    dir = null;	
	}
	
	super.finalize();
    }

    public String toString()
    {
	return "(dir=" + (dir != null ? dir.getEntry().toShortString() : "null") 
		+ " ptr=" + (ptr != null ? ptr.getEntry().toShortString() : "null") + " oid=" + this.hashCode() + ")";
    }
}
