package com.wm.util;

import java.util.Enumeration;

//
// Enumerates the elements of a List in order.
//

class ValuesEnumerator implements Enumeration
{

  /**
   * The list is read live; changes made to it during enumeration are seen by the count check.
   */
  List v;
  int count = 0;


  public ValuesEnumerator(List Elements)
  {
    v = Elements;
  }


  public boolean hasMoreElements()
  {
    return (count < v.size());
  }


  public Object nextElement()
  {
    // Throws whatever elementAt throws when called past the end.
    return v.elementAt(count++);
  }
  
}
