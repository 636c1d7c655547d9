/*
 * Identifies a transaction by the thread that created the context, and two contexts match only
 * when getObject returns that same thread object.
 */
package com.wm.app.repov4.util;

public class RepoLocalTxContext implements RepoTxContext {
   private Thread _owner = null;
 
   public RepoLocalTxContext() {
      _owner = Thread.currentThread();
   }

   /**
    * Overloads rather than overrides Object.equals.
    */
   public boolean equals(RepoTxContext ctx) {
      boolean rc = false;
      
      if (_owner != null) {
         rc = (_owner == (Thread) ctx.getObject()) ? true : false;
      }
       
      return rc;
   }

   public Object getObject() {
      return _owner;
   }

   public String toString() {
      if (_owner != null) {
         return ((new Integer(_owner.hashCode())).toString()); 
      } else {
         return "null";
      }
   }
}
