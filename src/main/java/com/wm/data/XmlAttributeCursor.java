package com.wm.data;

import javax.xml.namespace.QName;

/**
 * Cursor over the attribute-like items of an XML node, moved by role selectors such as those in
 * XmlData.
 */
public interface XmlAttributeCursor
{
  //////////////////////////////////////////////////////////////////
  // Next and Previous traversal.
  //////////////////////////////////////////////////////////////////

  // Move the cursor to the next item.
  //   returns true if it is possible to move the cursor forward 
  //   otherwise, returns false, and the cursor is not repositioned.
  boolean next();

  // Move the cursor to the next occurance of an item with the
  // given role.
  //   returns true if it is possible to move the cursor forward 
  //   otherwise, returns false, and the cursor is not repositioned.
  boolean next(int role);

  // Move the cursor to the previous item.
  //   returns true if it is possible to move the cursor backward  
  //   otherwise, returns false, and the cursor is not repositioned.
  boolean previous();

  // Move the cursor to the previous occurance of an item with the
  // given role.
  //   returns true if it is possible to move the cursor backward  
  //   otherwise, returns false, and the cursor is not repositioned.
  boolean previous(int role);

  // Move the cursor to the first item.
  //   returns true if it is possible to move the cursor
  //   otherwise, returns false, and the cursor is not repositioned.
  boolean first();

  // Move the cursor to the first item with the 
  // given role.
  //   returns true if it is possible to move the cursor
  //   otherwise, returns false, and the cursor is not repositioned.
  boolean first(int role);

  // Move the cursor to the first item with the
  // given role and key
  //   returns true if it is possible to move the cursor
  //   otherwise, returns false, and the cursor is not repositioned.
  boolean first(int role, Object key);

  // Move the cursor to the last item.
  //   returns true if it is possible to move the cursor
  //   otherwise, returns false, and the cursor is not repositioned.
  boolean last();

  // Move the cursor to the last item with the given role.
  //   returns true if it is possible to move the cursor
  //   otherwise, returns false, and the cursor is not repositioned.
  boolean last(int role);

  // Move the cursor to the home position.  
  // It is in the same state it was in
  // after being created.
  void home();

  // returns true if the cursor is positioned "at home". 
  boolean isHome();

  ///////////////////////////
  // Getters

  // returns the current value.
  // will return null if the cursor is no longer positioned
  // on an item.
  Object getValue();

  // returns either a String or a QName for 
  // the key of a cursor positioned on an item
  // with role Element or Atttribute, otherwise null.
  Object getKey();

  // returns a QName  key of a cursor positioned on an item
  // with role Element or Atttribute, otherwise null.
  QName getKeyAsQName();

  // returns a String key of a cursor positioned on an item
  // with role Element or Atttribute, otherwise null.
  String getKeyAsString();

  // returns the current role of the 
  // item at the current cursor position.
  // Returns 0 if the cursor is positioned "at home".
  int role();
  
}
