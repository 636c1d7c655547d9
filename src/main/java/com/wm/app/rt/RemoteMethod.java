/*
 * Base of the generated per-method server classes that call a target object.
 */
package com.wm.app.rt;

import com.wm.data.IData;

public abstract class RemoteMethod extends RemoteObject
{
  public abstract void
  invoke(Object obj, IData in, IData out) throws Exception;
}
