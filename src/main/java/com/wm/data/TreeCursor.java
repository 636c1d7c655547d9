/*
 * Wraps a cursor so it can descend into nested IData values, keeping each parent cursor on a
 * stack. down pushes the current cursor and switches to a tree cursor over the child IData. up
 * destroys the child cursor and restores the parent, and destroy unwinds every level before
 * destroying the outermost cursor.
 */
package com.wm.data;

import java.util.Enumeration;
import java.util.Stack;

public final class TreeCursor extends DataCursorWrapper
                        implements IDataTreeCursor
{
  Stack stack = new Stack();

  private TreeCursor(IDataCursor cursor)
  {
    super(cursor);
  }

  public IDataCursor getCursorClone()
  {
    // Each stacked parent cursor is cloned in stack order, so the clone can go up independently of
    // this cursor.
    TreeCursor tc = new TreeCursor(super.getCursorClone());

    Enumeration e = stack.elements();
    while (e.hasMoreElements())
      tc.stack.addElement(((IDataCursor)e.nextElement()).getCursorClone());

    return tc;
  }

  public boolean up()
  {
    if (!stack.empty())
    {
      getCursor().destroy();
      setCursor((IDataCursor)stack.pop());
      return true;
    }

    return false;
  }

  public boolean down()
  {
    Object v = getValue();

    if (v instanceof IData)
    {
      stack.push(getCursor());
      setCursor(((IData)v).getTreeCursor());
      return true;
    }

    return false;
  }

  public void destroy()
  {
    while (up())
    {}
    getCursor().destroy();
  }

  public static IDataTreeCursor create(IDataCursor cursor)
  {
    return new TreeCursor(cursor);
  }
}
