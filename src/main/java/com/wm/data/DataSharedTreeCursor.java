/*
 * Walks a tree of nested IData documents through a stack of shared cursors. The cursor field
 * points at the current level; down pushes it and opens a cursor on the child document, while up
 * destroys the child cursor and pops the parent back. Flat moves and edits go to the current level
 * only. getPath renders the stack as a slash path, and navigate moves by such a path, restoring
 * cloned state when a step fails or throws. startTXN makes every stacked parent join the
 * transaction, and while a transaction is held, down joins each new child to it.
 */
package com.wm.data;

import com.wm.txn.ITransaction;
import com.wm.txn.TransactionException;

import java.util.Enumeration;
import java.util.Stack;

/**
 * Implementation of IDataSharedCursor over a tree of IData objects.
 * Allows navigation to inner objects through <code>down</code> 
 * and <code>up</code> methods, and by path through <code>navigate</code>.
 */

public class DataSharedTreeCursor implements IDataSharedCursor {

    private static String BUNDLE = "com.wm.resources.CoreExcpMsgs";
    private static String MSG0025 = "BAC.0003.0025";

    
  /**
   * Cursor on the document now being traversed. It is replaced on every down and up.
   */
  private IDataSharedCursor cursor;
  /**
   * Parent cursors, outermost at the bottom and innermost at the top; the stack is empty at the
   * root level. Each entry stays on the key whose value was descended into, which getPath relies
   * on.
   */
  private Stack stack;  
  /**
   * Transaction set by startTXN or txnJoin. While it is non-null, another start or join is
   * refused, until txnAborted or txnCommitted clears it.
   */
  private ITransaction txn;


  public static DataSharedTreeCursor create(IData d) {
      return new DataSharedTreeCursor(d.getSharedCursor());
  }

  public static DataSharedTreeCursor create(IDataSharedCursor c) {
      return new DataSharedTreeCursor(c);
  }

  private DataSharedTreeCursor(IDataSharedCursor cursor) {
      this.cursor = cursor;
      this.stack = new Stack();
  }

  public void home() throws DataException {
      cursor.home();
  }
  

    /**
     * Returns false at the root. Otherwise the child cursor is destroyed, so its position is lost,
     * and the parent resumes where it stood.
     */
    public boolean up() {
        if(!stack.empty()) {
            cursor.destroy();
            cursor = (IDataSharedCursor)stack.pop();
            return true;
        }
        return false;
    }

 

    /**
     * Descends only when the value at the current position is an IData; otherwise it returns false
     * and nothing changes. The parent is pushed with its position intact. If a transaction is
     * active and the child cannot join it, the child is destroyed and the push is undone before
     * the error is raised.
     */
    public boolean down() throws DataException {
        Object v = getValue();
        if(v instanceof IData) {
            stack.push(cursor);
            IDataSharedCursor dsc = ((IData)v).getSharedCursor();
            if(txn != null) {
                try {
                    txn.joinTXN(dsc);
                }
                catch(TransactionException ex) {
                    // If joining fails the new cursor is destroyed and the parent is taken back
                    // off the stack.
                    dsc.destroy();
                    stack.pop();
                    throw new DataException(ex);
                }
            }
            // The child is wrapped in a nested tree cursor, so that cursor keeps its own down and
            // up stack, separate from this one.
            cursor = new DataSharedTreeCursor(dsc);
            return true;
        }
        return false;
    }


    
    /**
     * Example: a root cursor on the second key "a" with a child cursor on the first key "b" gives
     * "/a[2]/b". At the root alone the result has a single element.
     */
    public String getPath() throws DataException {
        StringBuffer sb = new StringBuffer();
        Enumeration e = stack.elements();
        while(e.hasMoreElements()) {
            sb.append("/");
            sb.append(getPathElement((IDataSharedCursor)e.nextElement()));
        }
        sb.append("/");
        sb.append(getPathElement(cursor));
        return sb.toString();
    }

    
    /**
     * Counts the pairs with the same key at or before the position by stepping a clone backward
     * with previous(key), so the real cursor does not move. The index is left off for the first
     * occurrence, and a null key gives an empty name. Any DataException yields an empty element,
     * and the clone is destroyed in finally.
     */
    private String getPathElement(IDataSharedCursor c) throws DataException {
        IDataSharedCursor dc = c.getCursorClone();
        try {
            String key = dc.getKey();
            int i = 1;
            while(dc.previous(key)) i++;
            if(key == null) key = "";
	    if(i<=1) 
		return key;
            return key + "[" + i + "]";
        }
        catch(DataException e) {
            return "";
        }
        finally {
            dc.destroy();
        }
    }


    
    /**
     * Clones the current cursor and every stacked parent first. A failed or throwing walk is
     * undone by destroying the walked state and installing the clones; on success the clones are
     * destroyed. Returns false for a path that TreePath.safeCreate rejects.
     */
    public boolean navigate(String path) throws DataException {
    
        // Pessimistic approach to navigation:
        // clone original cursor
        // if successful, discard clone
        // else bring clone back
        //
    
        DataException err = null;
        boolean ok = true;
        IDataSharedCursor sc = cursor.getCursorClone();
        Stack ss = new Stack();
        Enumeration e = stack.elements();
        while(e.hasMoreElements()) 
            ss.addElement(((IDataSharedCursor)e.nextElement()).getCursorClone());
        try {
        
            // Create and verify the TreePath structure
            TreePath tp = TreePath.safeCreate(path);
            if(tp == null) return false;

            // Move to home if the path is absolute
            if(tp.isAbsolute()) {
                // An absolute path starts from the root document's home position.
                while(up()) {}
                home();
            }
            
            // Process tokens
            Enumeration e1 = tp.getTokens();
            while(ok && e1.hasMoreElements()) {
                TreePathToken tt = (TreePathToken)e1.nextElement();
                boolean lastToken = !e1.hasMoreElements();
                switch(tt.getType()) {
                    case TreePathToken.DOWN:
                        ok = down();
                        break;
                    case TreePathToken.UP:
                        ok = up();
                        // Leaves the parent at home, instead of on the key that was descended
                        // into.
                        if(ok) home();
                        break;
                    case TreePathToken.KEY:
                        // numeric index starts from 1
                        String key = tt.getKey();
                        // An index of 1 or more counts from the front: 2 runs first(key) and then
                        // next(key) once, landing on the second pair with that key. A negative
                        // index counts from the back: -2 runs last(key) and then previous(key). An
                        // index of 0 leaves the position unchanged.
                        int idx = tt.getIndex();
                        if(idx > 0) {
                            for(int i=0; i<idx; i++) {
                                if( !(i==0 && first(key)) && !(i>0 && next(key)) )
                                    ok = false;
                            }
                        } else if(idx < 0) {
                            for(int i=0; i>idx; i--)
                                if( !(i==0 && last(key)) && !(i<0 && previous(key)) )
                                    ok = false;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        catch(DataException e1) {
            // Any DataException ends the walk; it is rethrown only after the earlier state is
            // restored.
            ok = false;
            err = e1;
        }

        // Successful navigation
        if(ok) {
            sc.destroy();
            Enumeration e1 = ss.elements();
            while(e1.hasMoreElements()) ((IDataSharedCursor)e1.nextElement()).destroy();
        }
        
        // Navigation failed, bring the cursor clone
        else {
            // Releases the partly walked cursors, both the current one and the whole stack, before
            // the clones take their place.
            destroy();
            cursor = sc;
            stack = ss;
        }
        if(err != null) throw err;
        return ok;
    }


 
  
  public String getKey() throws DataException {
        return cursor.getKey();
    }

  
  public Object getValue() throws DataException {
        return cursor.getValue();
    }

  
  public Object getValueReference() throws DataException {
        return cursor.getValueReference();
    }

  
  public void setKey(String key) throws DataException {
         cursor.setKey(key);
    }

  
  public void setValue(Object value) throws DataException {
         cursor.setValue(value);
    }

  
  public boolean delete() throws DataException {
        return cursor.delete();
    }

  
  public void insertBefore(String key, Object value) throws DataException {
         cursor.insertBefore(key, value);
    }

  
  public void insertAfter(String key, Object value) throws DataException {
         cursor.insertAfter(key, value);
    }

  
  public IData insertDataBefore(String key) throws DataException {
        return cursor.insertDataBefore(key);
    }

  
  public IData insertDataAfter(String key) throws DataException {
        return cursor.insertDataAfter(key);
    }

  
  public boolean next() throws DataException {
        return cursor.next();
    }

  public boolean previous() throws DataException  {
      return cursor.previous();
  }
  
  
  public boolean first() throws DataException {
        return cursor.first();
    }

  
  public boolean last() throws DataException {
        return cursor.last();
    }
  
  
  public boolean next(String keyname) throws DataException {
        return cursor.next(keyname);
    }

  public boolean previous(String keyname) throws DataException {
        return cursor.previous(keyname);
    }
  
  
  public boolean first(String keyname) throws DataException {
        return cursor.first(keyname);
    }

  
  public boolean last(String keyname) throws DataException {
        return cursor.last(keyname);
    }
  
  
  public boolean hasMoreData() throws DataException {
        return cursor.hasMoreData();
    }
    
  /**
   * Clones every level, so the copy can move up and down apart from this cursor. The copy does not
   * carry the transaction field.
   */
  public IDataSharedCursor getCursorClone() throws DataException {
    DataSharedTreeCursor tc = new DataSharedTreeCursor(cursor.getCursorClone());
    Enumeration e = stack.elements();
    while(e.hasMoreElements())
      tc.stack.addElement(((IDataSharedCursor)e.nextElement()).getCursorClone());
    return tc;
  }
  

  /**
   * Pops and destroys each child level, then destroys the root cursor, so every cursor this object
   * holds is released.
   */
  public void destroy() {
        while(up()) {}
        cursor.destroy();
    }

  
  public boolean isTXNSupported() {
        return cursor.isTXNSupported();
    }

  
  /**
   * The transaction is started by the current level's cursor, and each stacked parent then joins
   * it. Children opened later join in down.
   */
  public ITransaction startTXN() throws TransactionException {
        if(txn != null) 
          throw new TransactionException(MSG0025, BUNDLE);
        
        txn = cursor.startTXN();
      
        Enumeration e = stack.elements();
        while(e.hasMoreElements()) {
            txn.joinTXN((IDataSharedCursor)e.nextElement());
        }
        return txn;
    }
  
  
  /**
   * Only records the transaction: the stacked cursors are not joined here, but later down calls
   * join each new child.
   */
  public void txnJoin(ITransaction transaction) throws TransactionException {
        if(txn != null)
          throw new TransactionException(MSG0025, BUNDLE);
        txn = transaction;
    }
  

  /**
   * Clearing txn lets a later startTXN or txnJoin succeed.
   */
  public void txnAborted() {
      txn = null;
  }


  public void txnCommitted() {
      txn = null;
  }
}
