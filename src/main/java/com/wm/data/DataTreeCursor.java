/*
 * Walks a tree of nested IData documents with plain IDataCursor objects. The current level's
 * cursor is held in a field and its parents wait on a stack: down pushes the current cursor and
 * opens one on the child document, and up destroys the child cursor and pops the parent. Flat
 * moves, edits and error queries go to the current level only. Failures are found by polling
 * hasMoreErrors rather than by catching exceptions, and navigate restores cloned state when a path
 * step fails.
 */
package com.wm.data;

import java.util.Enumeration;
import java.util.Stack;

/**
 * Implementation of IDataCursor over a tree of IData objects.
 * Allows navigation to inner objects through <code>down</code> 
 * and <code>up</code> methods, and by path through <code>navigate</code>.
 */

public final class DataTreeCursor implements IDataCursor {

  private transient IDataCursor cursor;
  /**
   * Parent cursors, outermost at the bottom. Each stays on the key whose value was descended into.
   */
  private Stack stack;  


  public static DataTreeCursor create(IData d) {
      return new DataTreeCursor(d.getCursor());
  }

  public static DataTreeCursor create(IDataCursor c) {
      return new DataTreeCursor(c);
  }

  private DataTreeCursor(IDataCursor cursor) {
      this.cursor = cursor;
      this.stack = new Stack();
  }

  
  public void setErrorMode(int m) {
         cursor.setErrorMode(m);
    }

  
  public DataException getLastError() {
        return cursor.getLastError();
    }

  
  /**
   * Reports only errors queued on the current level's cursor.
   */
  public boolean hasMoreErrors() {
        return cursor.hasMoreErrors();
    }
    
  public void home() {
      cursor.home();
  }
  
  
  public String getKey() {
        return cursor.getKey();
    }

  
  public Object getValue() {
        return cursor.getValue();
    }

  
  public void setKey(String key) {
         cursor.setKey(key);
    }

  
  public void setValue(Object value) {
         cursor.setValue(value);
    }

  
  public boolean delete() {
        return cursor.delete();
    }

  
  public void insertBefore(String key, Object value) {
         cursor.insertBefore(key, value);
    }

  
  public void insertAfter(String key, Object value) {
         cursor.insertAfter(key, value);
    }

  
  public IData insertDataBefore(String key) {
        return cursor.insertDataBefore(key);
    }

  
  public IData insertDataAfter(String key) {
        return cursor.insertDataAfter(key);
    }

  
  public boolean next() {
        return cursor.next();
    }
  

  public boolean next(String key) {
        return cursor.next(key);
    }
  

  public boolean previous() {
      return cursor.previous();
  }

  public boolean previous(String key) {
      return cursor.previous(key);
  }
  
  
  public boolean first() {
        return cursor.first();
    }

  
  public boolean first(String key) {
        return cursor.first(key);
    }

  
  public boolean last() {
        return cursor.last();
    }
  
  
  public boolean last(String key) {
        return cursor.last(key);
    }
  

  public boolean hasMoreData() {
        return cursor.hasMoreData();
    }
    
  /**
   * Clones the current cursor and each stacked parent, bottom to top, so the copy's stack holds
   * the same levels in the same order.
   */
  public  IDataCursor getCursorClone() {
    DataTreeCursor tc = new DataTreeCursor(cursor.getCursorClone());
    Enumeration e = stack.elements();
    while(e.hasMoreElements())
      tc.stack.addElement(((IDataCursor)e.nextElement()).getCursorClone());
    return tc;
  }
  

    /**
     * Returns false at the root. Otherwise the child cursor is destroyed, discarding its position,
     * and the parent resumes where it stood.
     */
    public boolean up() {
        if(!stack.empty()) {
            cursor.destroy();
            cursor = (IDataCursor)stack.pop();
            return true;
        }
        return false;
    }

 
    /**
     * Descends only when the value at the current position is an IData; otherwise it returns false
     * with nothing changed. The child is wrapped in a nested tree cursor, which keeps a stack of
     * its own.
     */
    public boolean down() {
        Object v = getValue();
        if(v instanceof IData) {
            stack.push(cursor);
            cursor = new DataTreeCursor(((IData)v).getCursor());
            return true;
        }
        return false;
    }


    
    public String getPath() {
        StringBuffer sb = new StringBuffer();
        Enumeration e = stack.elements();
        while(e.hasMoreElements()) {
            sb.append('/');
            sb.append(getPathElement((IDataCursor)e.nextElement()));
        }
        sb.append('/');
        sb.append(getPathElement(cursor));
        return sb.toString();
    }

    
    /**
     * Counts the pairs with the same key at or before the position by moving a clone back with
     * previous(key), so the real cursor stays put. For example, the third "x" gives "x[3]", while
     * the first gives just "x".
     */
    private String getPathElement(IDataCursor c) {
        IDataCursor dc = c.getCursorClone();
        String key = dc.getKey();
        int i = 1;
        while(dc.previous(key)) i++;
        dc.destroy();
        if(key == null) key = "";
	if(i>1) return key + "[" + i + "]";
	return key;
    }

    
    /**
     * Works on clones of every level, so the earlier state can be restored if a step fails.
     * Returns false when TreePath.safeCreate rejects the path.
     */
    public boolean navigate(String path) {
    
        // Pessimistic approach to navigation:
        // clone original cursor
        // if successful, discard clone
        // else bring clone back
        //
    
        boolean ok = true;
        IDataCursor sc = cursor.getCursorClone();
        Stack ss = new Stack();
        Enumeration e = stack.elements();
        while(e.hasMoreElements()) 
            ss.addElement(((IDataCursor)e.nextElement()).getCursorClone());
            
        // Create and verify TreePath structure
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
        // After each token the current level's error queue is checked, so an error queued by a
        // cursor call also fails the walk.
        while(ok && e1.hasMoreElements()) {
            TreePathToken tt = (TreePathToken)e1.nextElement();
            switch(tt.getType()) {
                case TreePathToken.DOWN:
                    if(!down()) ok = false;
                    break;
                case TreePathToken.UP:
                    // Leaves the parent at home, instead of on the key that was descended into.
                    if(up()) home();
                    else ok = false;
                    break;
                case TreePathToken.KEY:
                    // Numeric index starts from 1
                    String key = tt.getKey();
                    // A positive index counts from the front: 3 runs first(key) and then next(key)
                    // twice, landing on the third pair with that key. A negative index counts from
                    // the back through last(key) and previous(key). An index of 0 does not move
                    // the cursor.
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

            // Handle DataExceptions
            if(hasMoreErrors()) ok = false;
        }

        // Navigation succeeded
        if(ok) {
            sc.destroy();
            Enumeration e2 = ss.elements();
            while(e2.hasMoreElements()) ((IDataCursor)e2.nextElement()).destroy();
        }
        // Navigation failed, bring in the original cursor clone
        else {
            // destroy releases every walked level before the clones replace them.
            destroy();
            cursor = sc;
            stack = ss;
        }
        return ok;
    }


    
  /**
   * Pops and destroys each child level, then destroys the root cursor.
   */
  public void destroy() {
        while(up()) {}
        cursor.destroy();
    }
  

  /**
   * Describes only the current level's cursor, not the path above it.
   */
  public String toString() {
      return cursor.toString();
  }
}
