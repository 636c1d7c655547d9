package com.wm.dom;

/**
 * Callback that a NodeListImpl asks to bring its contents up to date before each access.
 */
public interface NodeListRefresh {

  /**
   * Replaces the list of nodelist, through setList and setChangeNumber, if it is out of date.
   */
  void refresh(NodeListImpl nodelist);
}
