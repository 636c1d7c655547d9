/*
 * Reentrant lock over this object's monitor whose holder is a RepoTxContext, compared with equals.
 * lock blocks other contexts until the holder's unlock calls balance its lock calls.
 */
package com.wm.app.repov4.util;

import com.wm.util.BasisRuntimeException;

public class RepoMutex {
   private static final String COREBUNDLE = "com.wm.resources.CoreExcpMsgs";

   private RepoTxContext _owner = null;
   /**
    * Counts the holder plus every context blocked in lock. Example: A locks (1), B waits (2), A
    * unlocks and notifies (1), and B takes over.
    */
   private int     _waiters = 0;
   private int     _count = 0;     //reentrant

   public synchronized void lock(RepoTxContext tc) {
      if ((_owner == null) || (! _owner.equals(tc))) {
         _waiters++;

         while (_waiters > 1) {
            try {
               wait();
            } catch (InterruptedException ie) {
               continue;
            }
            // Leaves once the owner has released the lock; any other wakeup waits again.
            if (_owner == null) {
               break;
            }
         }

         _count = 1;
         _owner = tc;
      } else {
         _count++;
      }
   }

   public synchronized void unlock(RepoTxContext tc) {
      if ((_owner != null) &&  _owner.equals(tc)) {
         _count--;
         if (_count > 0) {
            return;
         }

         if (_waiters > 0) {
            notify();
         }

         _owner = null;
         _count = 0;
         _waiters--;

      } else {
         // Unlocking by a context that does not hold the lock throws.
         String [] args = new String[] {"thread"};
         throw new BasisRuntimeException("BAC.0008.0030", COREBUNDLE, args);
      }
   }

   public synchronized boolean isAcquired(RepoTxContext tc) {
      return ((_owner != null) && (_owner.equals(tc)) && (_waiters != 0)) ? true : false;
   }
}
