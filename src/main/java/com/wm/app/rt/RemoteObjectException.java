package com.wm.app.rt;

import com.wm.util.BasisRuntimeException;

/**
 * Marker exception type used to wrap all communication exceptions in.
 */
public class RemoteObjectException extends BasisRuntimeException
{
  public
  RemoteObjectException(Exception ex)
  {
    // Every wrapped cause shares this one message key.
    super( "BAU.0000.0001", "com.wm.app.rt.resources.RuntimeExcpMsgs", ex );
  }
}
