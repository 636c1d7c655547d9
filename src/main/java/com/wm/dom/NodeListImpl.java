package com.wm.dom;

import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A {@link NodeList} backed by a {@link List} that asks a {@link NodeListRefresh}
 * callback to refresh it before every access.<p>
 * 
 * The callback can compare the change number held here with its own and, if they
 * differ, supply a new list through {@code setList} and update the change number
 * through {@code setChangeNumber}.
 */
public class NodeListImpl implements NodeList {

  /**
   * Package-visible fields. The refresh callback replaces the list through setList.
   */
  List list;
  NodeListRefresh callback;
  /**
   * The starting value of -1 lets a callback detect that no refresh has happened yet.
   */
  int changeNumber = -1;

  /**
   * Creates an instance of this {@link NodeList} that uses a callback object
   * implementing {@link NodeListRefresh} interface to refresh its contents.
   * @param cb
   * the callback that refreshes this list
   */
  public NodeListImpl(NodeListRefresh cb) {
    // The list stays null until the first refresh, so the callback must call setList before the
    // size is read.
    this.list = null;
    this.callback = cb;
  }
  
  /**
   * length - The number of Nodes in the list. The range of valid child Node indices
   * is 0 to length-1 inclusive.
   */
  @Override
  public int getLength() {
    // The callback runs before every read so the length reflects the current state.
    callback.refresh(this);
    return list.size();
  }

  /**
   * item(index) - Returns the indexth item in the collection or null if index is
   * greater than or equal to the number of nodes in the list.
   * 
   * @param i
   * The index into the collection.
   * @return The node at the indexth position in the NodeList, or null if that is not
   * a valid index.
   */
  @Override
  public Node item(int i) {
    callback.refresh(this);
    // An index at or beyond the size returns null instead of throwing.
    if (list.size() > i)
      return (Node)list.get(i);
    return null;
  }

  public int getChangeNumber() {
    return changeNumber;
  }
  
  public void setChangeNumber(int cn) {
    this.changeNumber = cn;
  }
  
  public void setList(List l) {
    list = l;
  }
}
