package com.wm.driver.queue.data;

import com.wm.data.DataException;
import com.wm.data.IData;
import com.wm.data.IDataSharedCursor;
import com.wm.io.queue.IKeyedQueue;
import com.wm.io.queue.IQueueObject;
import com.wm.io.queue.QueueException;
import com.wm.txn.ITransaction;
import com.wm.txn.ITransactionResource;
import com.wm.txn.TransactionException;

/**
 * This is an implementation of a keyed Queue that is based on an
 * IData source. Items are enqueued into and dequeued from the
 * source through shared cursors.
 * 
 * The source needs to support shared cursors and destructive deletes
 * on a record by record basis.
 */
public class DataQueue implements IKeyedQueue, ITransactionResource {

   private static final int	USED = 1;
   private static final int	FREE = 2;
   private static final String BUNDLE = "com.wm.driver.queue.data.resources.QueueDataExcpMsgs";
   private static final String WRAPID = "BAQ.0002.0000";

   private IData				qSrc;
   /**
    * keyMatch compares against this exact instance by reference, so passing this field means
    * "match any key". An equal string from a caller does not have that effect.
    */
   private String 				nextItem = "\u00bb\u00D7\u00D7\u00D7\u00D7\u00D7\u00D7\u00BB"; // generate "out of band item";
   private ITransaction		txn;
   /**
    * qShadow..qNext is the lazily built private list of loaded items. The s_ pair is its copy made
    * when a transaction joins.
    */
   private volatile QO			qNext;	// the next item to work with (not shared)
   private volatile QO			qShadow;// first element (or border for shared cursor)
   private volatile QO			s_qNext;// next element (shared)
   private volatile QO			s_qShadow;// first element (shared)
   /**
    * Creates a new DataQueue associated with the 
    * qSrc IData object. THis is used to populate and remove
    * elements. If you destroy the underlying IData object while
    * this queue is in use then wierd results may occur.
    * @param qSrc the origin and source of the queued data.
    * @throws QueueException
    */
   public DataQueue (IData qSrc) throws QueueException {
	   this.qSrc = qSrc;
   }
   /**
    * close the queue. Destroys all uncompleted cursors and releases
    * the source.
    */
   public void close() {
	   txn = null;
	   QO nxt;
	   // destroy all of the uncompleted cursors we might have
	   for (nxt = s_qNext; nxt != null; nxt = nxt.next) {
		   if (nxt.ptr != null) {
			   (nxt.ptr).destroy();
		   }
	   }
	   for (nxt = qNext; nxt != null; nxt = nxt.next) {
		   if (nxt.ptr != null) {
			   (nxt.ptr).destroy();
		   }
	   }
	   qSrc = null;
	   qNext = qShadow = s_qNext = s_qShadow = null;
   }
   /**
    * return a new transaction that can be
    * used to comit this queue object and it's visible
    * items. Basically a list of dequeueCommits.
    */
   public ITransaction startTXN() throws TransactionException {
	   // The cursor is only used to obtain a transaction. The queue itself joins so it is told of
	   // commit or abort.
	   IDataSharedCursor sc = qSrc.getSharedCursor();
	   ITransaction txn = sc.startTXN();
	   txn.joinTXN(this);
	   sc.destroy();
	   return(txn);
   }
   /**
    * Called to allow cusomization of the dequeue process.
    * In general it should return true if k1 matches k2.
    *    
    * @param k1 the key we are seeking
    * @param k2 a key to compare k1 against.
    * @return true if k1 matches k2.
    */
   public boolean dequeueKeyMatch(String k1, String k2) {
	   return(matches(k1, k2));
   }
   /**
    * Called to allow configuration of different queing
    * strategy.
    * @return true if (Key, Item) pairs are to be inserted into
    * the queue in an ordered way. By default, items are 
    * appended to the end of the list.
    */
   public boolean orderedInserts() {
	   return(false);
   }
   /**
    * insert newKey into the qued--ordered list 
    * that occures before key.
    * 
    * Return true if insert is into loward ordered position. This
    * is called only if ordered inserts are enabed.
    * 
    * @param newKey the key to instert
    * @param key the list item we want to lower ourselves too.
    * @return true if we should move down the list.
    */
   public boolean insertBefore(String newKey, String key) {
	   return(false);
   }
   /**
    * this is called at the beginging of a list of transactional instructions.
    *
    */
   public void txnJoin(ITransaction ntxn) throws TransactionException {
	   QO tnext, next, prev;
	   // Only one transaction may be joined at a time; a second join is rejected until commit or
	   // abort clears txn.
	   if (this.txn != null) {
		   throw new TransactionException("BAQ.0003.0001", BUNDLE);
	   }
	   // Copy the private list into the shared list node by node, joining each node's cursor to
	   // the transaction. The clones share cursors with the originals.
	   next = qShadow;
	   prev = null;
	   while (next != null) {
		   ntxn.joinTXN(next.ptr);
		   tnext = next.getClone();
		   if (s_qShadow == null)
			   s_qShadow = tnext;
		   if (next == qNext)
			   s_qNext = tnext;
		   next = next.next;
		   tnext.prev = prev;
		   if (prev != null)
			   prev.next = tnext;
		   prev = tnext;

	   }
	   this.txn = ntxn;
   }

   public void txnAborted() {
	   // On abort, every cursor in both lists is destroyed and the lists are cleared. The next
	   // dequeue then rebuilds the list from the source.
	   if (txn != null) {
		   this.txn = null;
		   QO nxt;
		   // destroy all of the uncompleted cursors we might have
		   for (nxt = s_qNext; nxt != null; nxt = nxt.next) {
			   if (nxt.ptr != null) {
				   (nxt.ptr).destroy();
			   }
		   }
		   for (nxt = qNext; nxt != null; nxt = nxt.next) {
			   if (nxt.ptr != null) {
				   (nxt.ptr).destroy();
			   }
		   }
		   qNext = qShadow = s_qNext = s_qShadow = null;
	   }
   }

   public void txnCommitted() {
	   // On commit, only the shared copy is dropped; the private list stays in use.
	   if (txn != null) {
		   this.txn = null;
		   // no longer a border.
		   s_qNext = s_qShadow = null;
	   }
   }

   public synchronized void enqueue(Object obj) throws QueueException {
	   enqueue(genUUID(), obj);
   }

   public synchronized void enqueue(String key, Object obj) throws QueueException {
	   try {
		   // The default is false, so enqueue appends unless a subclass overrides orderedInserts.
		   if (orderedInserts()) {
			   IDataSharedCursor sc = null;
			   boolean done = false;
			   QO seek = qShadow;
			   while (seek != null) {
				   if (insertBefore(key, seek.key)) {
					   seek.insertBefore(key, obj);
					   done = true;
					   break;
				   }
				   // Remember the last loaded cursor so the scan of the source continues after the
				   // items already in the list.
				   sc = seek.ptr;
				   seek = seek.next;
			   }
			   if (!done) {
				   // sc is null only when no items are loaded yet, so the scan starts with a new
				   // cursor from the source.
				   if (sc == null) {
					   sc = qSrc.getSharedCursor();
					   if (txn != null)
						   txn.joinTXN(sc);
				   }
				   else
					   sc = sc.getCursorClone();
				   while (sc.next()) {
					   if (insertBefore(key, sc.getKey())) {
						   sc.insertBefore(key, obj);
						   done = true;
						   break;
					   }
				   }
				   if (!done)
					   sc.insertAfter(key, obj);
				   sc.destroy();
			   }
		   }
		   else {
			   // just put back at end.
			   IDataSharedCursor c = qSrc.getSharedCursor();

			   if (txn != null)
				   txn.joinTXN(c);

			   c.insertAfter(key, obj);
			   c.destroy();
		   }
		   // Wakes dequeue callers blocked in wait() so they can look for the new item.
		   notifyAll();
	   }
	   catch (Exception sde) {
		   throw new QueueException(WRAPID, BUNDLE, sde);
	   }
   }


   public synchronized IQueueObject dequeue(long wait) throws QueueException {
	   return(dequeue(nextItem, wait));
   }

   public synchronized Object dequeueCommit(long wait) throws QueueException {
	   return(dequeueCommit(nextItem, wait));
   }

   public synchronized Object dequeueCommit(String key, long wait) throws QueueException {
	   IQueueObject obj = dequeue(key, wait);
	   if (obj != null) {
		   Object ret = obj.getData();
		   obj.commit();
		   return(ret);
	   }
	   return(null);
   }

   private boolean keyMatch(String k1, String k2) {
	   return(k1 == nextItem || dequeueKeyMatch(k1, k2));
   }
   public synchronized IQueueObject dequeue(String key, long wait) throws QueueException {
	   try {
		   while (true) {
			   QO seek;

			   // The list is built on first use, or rebuilt after it was emptied. An empty source
			   // leaves qShadow null and its cursor is destroyed.
			   if (qShadow == null) {
				   // need to get a cursor and initialize
				   IDataSharedCursor c = qSrc.getSharedCursor();
				   if (txn != null)
					   txn.joinTXN(c);
				   if (c.hasMoreData()) {
					   qShadow = new QO(c);
					   qNext = qShadow;
				   }
				   else {
					   c.destroy();
				   }
			   }
			   // getNext extends the list one record at a time, so only records up to the first
			   // match are loaded.
			   for (seek = qNext; seek != null; seek = seek.getNext()) {
				   if (seek.state == FREE && keyMatch(key, seek.key)) {
					   seek.dequeue();
					   return ((IQueueObject)seek);
				   }
			   }
			   // no items matching the key.
			   if (wait < 0) {
				   Thread.currentThread().yield();
				   return(null);
			   }
			   if (wait == 0) {
				   // wait for as long as we have to.
				   try {
					   wait();
				   }
				   catch (InterruptedException e) {
					   return(null);	// interrupted
				   };
			   }
			   else if (wait > 0)   {
				   // wait for a piece of time..
				   try {
					   long time = System.currentTimeMillis();
					   wait(wait);
					   // Each pass subtracts the time spent. For example, 1000 ms with 300 ms
					   // slept continues with 700; reaching zero returns null.
					   if ((wait -= (System.currentTimeMillis()-time)) > 0) {
						   continue;
					   }
					   return(null);	// no hit on the queue
				   }
				   catch (InterruptedException e) {
				   };
				   return(null);	// interupted
			   }
		   }
	   }
	   catch (Exception sde) {
		   throw new QueueException(WRAPID, BUNDLE, sde);
	   }
   }

   int nextID = 0;
   // generate a time stamp based GUID -- good assume one machine.
   private String genUUID() {
	   // Hex millisecond time followed by a hex counter that is never reset, e.g. "18c2a" + "1f".
	   // This is unique only within this queue instance.
	   return(Long.toHexString(System.currentTimeMillis()) + Integer.toHexString(nextID ++));
   }
   private boolean matches(String k1, String k2) {
	   // Two nulls match; a null and a non-null do not.
	   return((k1 == k2) || (k1 != null && k2 != null && k1.equals(k2)));
   }
   // our internal queue objects. Each wraps an IDataSharedCursor positioned
   // on one queued item so it can be shared across transactions.
   class QO implements IQueueObject {
	   private QO						prev, next;
	   private int						state;
	   private IDataSharedCursor		ptr;
	   private String					key;
	   private Object					data;
	   /**
	    * The given cursor starts before the first record, so it is advanced onto that record to
	    * read its key.
	    */
	   QO(IDataSharedCursor ptr) throws DataException {
		   try {
			   this.state = FREE;
			   this.ptr = ptr;
			   // move cursor to first element
			   ptr.next();
			   this.key = ptr.getKey();
		   }
		   catch (Exception e) {
			   throw new DataException(WRAPID, BUNDLE, e);
		   }
	   }

	   private QO(int s, IDataSharedCursor p, String k, Object d) throws  TransactionException {
		   this.state = s;
		   this.ptr = p;
		   this.key = k;
		   this.data = d;
	   }
	   QO getClone() throws TransactionException {
		   return(new QO(state, ptr, key, data));	// txn clone
	   }
	   // get the next item 
	   QO getNext() throws DataException, TransactionException {
		   if (next == null) {
			   // A clone of this node's cursor is moved one record forward, so each node keeps its
			   // own position. At the end of the source the clone is destroyed and null is
			   // returned.
			   QO nq = new QO(FREE, (ptr.getCursorClone()), null, null);

			   if (nq.ptr.next()) {
				   nq.key = nq.ptr.getKey();
				   this.next = nq;
				   nq.prev = this;
			   }
			   else {
				   (nq.ptr).destroy();
				   return(null);
			   }
		   }
		   return(next);
	   }
	   // insert in front of the current item
	   void insertBefore(String key, Object val) throws DataException, TransactionException {
		   // The new node's cursor is a clone of this node's, so the source record is inserted at
		   // this node's position and the new node is linked in front of it.
		   QO nqo = new QO(FREE, (ptr.getCursorClone()), key, val);
		   (nqo.ptr).insertBefore(key, val);
		   nqo.next = this;
		   // link it in
		   nqo.prev = this.prev;
		   if (this.prev != null)
			   this.prev.next = nqo;
		   else if (DataQueue.this.qShadow == this)
			   DataQueue.this.qShadow = nqo;
		   if (DataQueue.this.qNext == this)
			   DataQueue.this.qNext = nqo;

		   this.prev = nqo;
	   }
	   // dequeue
	   void dequeue() throws DataException {
		   // USED hides the item from dequeue scans. The value is read from the source only once.
		   state = USED;
		   if (data == null)
			   data = ptr.getValue();	// not loaded yet
	   }
	   // used for debugging purposes
	   public String toString() {
		   return("QO("+ state + ":" + key + ":" + ptr.hashCode() + ")");
	   }
	   public Object getData() { return(data); }
	   public void commit() throws QueueException {
		   try {
			   // Locks the owning queue so unlinking cannot run during a dequeue scan or enqueue.
			   synchronized (DataQueue.this) {
				   ptr.delete();
				   (ptr).destroy();
				   // unlink
				   if (prev != null)
					   prev.next = next;
				   else if (DataQueue.this.qShadow == this)
					   DataQueue.this.qShadow = next;
				   if (DataQueue.this.qNext == this)
					   DataQueue.this.qNext = (next != null) ? next : prev;
				   if (next != null)
					   next.prev = prev;
				   else if (next == prev) {
					   // last one.
					   DataQueue.this.qShadow = null;
					   DataQueue.this.qNext = null;
				   }
			   }
		   }
		   catch (Exception e) {
			   throw new QueueException(WRAPID, BUNDLE, e);
		   }
	   }
	   public void abort() throws QueueException {
		   synchronized (DataQueue.this) {
			   // Returns the item to FREE, then points qNext at the first FREE node so later
			   // dequeues can find it again.
			   if (state == USED) {
				   // no longer deleting
				   state = FREE;
			   }
			   if (DataQueue.this.qShadow != null) {
				   QO first = DataQueue.this.qShadow;
				   // find the first free item
				   while (first != null) {
					   if (first.state == FREE) { 
						   DataQueue.this.qNext = first; 
						   return; 
					   }
					   first = first.next;
				   }
			   }
			   DataQueue.this.qNext = null;	// no free item left
		   }
	   }

   }
}
