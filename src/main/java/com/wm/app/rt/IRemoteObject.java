/*
 * Contract for objects that report a string object identifier.
 */
package com.wm.app.rt;

public interface IRemoteObject
{
  public String
  getObjectId();
}
