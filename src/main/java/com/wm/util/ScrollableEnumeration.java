package com.wm.util;

import java.util.Enumeration;

/** An Enumeration that can be traversed in reverse as well as 
 *  forward.
 */
public class ScrollableEnumeration implements Enumeration{

  /**
   * alreadyRead caches every element pulled from remaining so the enumeration can move backward;
   * current is the index of the last returned element, -1 before the first.
   */
  List alreadyRead;
  Enumeration remaining;
  int current;  

  /** Constructs a scrollable enumeration.
   *  @param e The enumeration to create a scrollable enumeration around.
   */
  public ScrollableEnumeration(Enumeration e){
    alreadyRead=new List();
    remaining=e;
    current= -1;
  }

  /** Returns the first element in the enumeration and sets
   *  the current position in the enumeration to the first element.
   *  @return the first element in the enumeration.
   */
  public Object firstElement(){
    current=-1;
    return nextElement();
  }

  /** Returns the last element in the enumeration and sets
   *  the current position in the enumeration to the last element.
   *  @return the last element in the enumeration.
   */
  public Object lastElement(){
    // Forces a full read, then positions one before the end so nextElement returns the last
    // element; on an empty source it stays before the first element and returns null.
    current=Math.max(size()-2, -1);
    return nextElement();
  }

  /** Returns the element at index idx and sets the current
   *  position in the enumeration to idx.
   *  @param idx Index of the element to be returned.
   */
  public Object elementAt(int idx){
      
    fillTo(idx);
    // if alreadyRead is too short we avoid moving current out of range
    if(alreadyRead.size() <= idx) return null;
    current=idx;  
    return alreadyRead.elementAt(idx);
  }
  /**
   * Returns the next element in the enumeration.
   * Calls to this method will step successively through
   * the elements of the Enumeration.
   *
   * @return     The next element in the enumeration, or null when there are no more elements.
   * @see        java.util.Enumeration#hasMoreElements()
  */
  public Object nextElement(){
    int next_current = current + 1;
    int i = fillTo(next_current);

    // fillTo returns the cached count, which exceeds next_current only if that index exists.
    if (i > next_current){
        current = next_current;
        return alreadyRead.elementAt(next_current);
    }
    else{
      return null;
    }
  }
  /** Returns the previous element in this enumeration.
   *  Calls to this method will step successively <i>backward</i>
   *  through the elements of the enumeration.
   *  @return the previous element in this enumeration
   */
  public Object previousElement(){
    // Returns the element at the current position and then steps back, so after nextElement it
    // returns that same element again.
    return (current < 0) ? null:alreadyRead.elementAt(current--);
  }
  /**
   * Tests if this enumeration contains more elements.
   *
   * @return  <code>true</code> if and only if this enumeration contains at
   *          least one more element to provide;
   *          <code>false</code> otherwise.
   */
  public boolean hasMoreElements(){
    return ( (current < (alreadyRead.size()-1)) ? true:remaining.hasMoreElements());
  }

  /** Returns the size of the enumeration.  This will trigger a full
   *  enumeration of the remaining elements.
   */
  public int size(){
    while( remaining.hasMoreElements()) { alreadyRead.addElement(remaining.nextElement()); }

    return alreadyRead.size();
  }

  /**
   * Reads from the source only until index idx is cached or the source runs out, and returns the
   * resulting cached count.
   */
  private int fillTo(int idx){
     int i = alreadyRead.size();
    while( i <= idx && remaining.hasMoreElements()){ 
      Object o = remaining.nextElement();
      alreadyRead.addElement(o);
      i++;
    }

    return i;
  }

  public String toString(){
    StringBuffer s=new StringBuffer();

    s.append("current: ").append(current).append("\n");
    s.append("alreadyRead: ").append(alreadyRead).append("\n");
    s.append("Remaining: ").append(remaining).append("\n");
    return s.toString();
  }

  public static void main(String[] args){
    List l = new List();

    for(int i=0; i<100; i++)
      l.addElement(Integer.toString(i));

    ScrollableEnumeration s = new ScrollableEnumeration(l.elements());
    
    System.err.println("first = " + s.firstElement());

    for(int i=0; i<10; i++)
      System.err.println("next = " + s.nextElement());

    System.err.println();
    System.err.println("last = " + s.lastElement());
    
    for(int i=0; i<10; i++)
      System.err.println("previous = " + s.previousElement());
  }

}
