/*
 * Client-side base for remote object proxies: a shared table maps interfaces to proxy classes, and
 * a per-connection cache maps object ids to proxies. _compose packs named arguments into an IData
 * and swaps proxies for RemoteObjectRef values holding id and interface. _getReturn reads the
 * RETURN field and resolves an id through the cache, or else builds a proxy from the registered
 * class's (Connection, String) constructor. _checkError turns a reply's error fields into an
 * exception. An interface must be registered before a reply naming it arrives, or _newInstance has
 * no class to construct.
 */
package com.wm.app.rt;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.BasisException;
import com.wm.util.comm.Connection;

import java.lang.reflect.Constructor;
import java.util.Hashtable;

public class RemoteObjectClient extends RemoteObject
{
  // ---( statics )---

  // registered classes
  protected final static Hashtable clientClasstbl = new Hashtable();

  // ---( object properties )---

  protected Connection conn;
  protected String oid;

  // ---( internal definitions )---

  // client...
  protected 
  RemoteObjectClient(Connection cn, String id)
  {
    // Each new proxy enters its connection's cache here, so later replies with the same id reuse
    // this instance.
    conn = cn;
    oid = id;

    // add to cache...
    Hashtable hm = _getConnectionCache(cn);
    synchronized(hm)
    {
      hm.put(id, this);
    }
  }

  protected static void
  _register(Class ifc, Class impl)
  {
    synchronized(clientClasstbl)
    {
      clientClasstbl.put(ifc, impl);
    }
  }

  public String
  getID()
  {
    return oid;
  }

  // ---( helpers )---
  protected static Class
  _getRegisteredClass(Class ifc)
  {
    Class c = null;

    synchronized(clientClasstbl)
    {
      c = (Class)clientClasstbl.get(ifc);
    }

    return c;
  }

  protected Object
  _getObject(IDataCursor dc, String key)
  {
    if  (dc.first(key))
    {
      return dc.getValue();
    }
    return null;
  }

  protected void
  finalize()
  {
  }

  // first directly implemented interface that has a registered client class
  protected static Class
  _findRegisteredInterface(Object obj)
  {
    Class ifc = null;
    // getInterfaces lists only interfaces declared directly on this class, not those from
    // superclasses.
    Class[] ifcs = obj.getClass().getInterfaces();
    synchronized(clientClasstbl) {
	for (int i=0;  i < ifcs.length;  ++i) {
	    Class cls = (Class)clientClasstbl.get(ifcs[i]);
	    if (cls != null) {
		ifc = ifcs[i];
		break;
	    }
	}
    }
    return ifc;
  }

  protected IData
  _compose(Object[][] o)
  {
    IData dat = new MData();

    IDataCursor dc = dat.getCursor();
    for (int i = 0; i<o.length; i++) 
    {
      // Each entry is a {name, value} pair; a value whose direct interface is registered is cast
      // to a proxy and sent as a reference.
      if (o[i][1] != null && !o[i][1].getClass().isPrimitive()) {
	Class ifc = _findRegisteredInterface(o[i][1]);
	if (ifc != null) {
	  RemoteObjectRef ref = 
	    new RemoteObjectRef(((RemoteObjectClient)o[i][1]).getID(), ifc);
	  o[i][1] = ref;
        }
      }
      dc.insertAfter( (String)o[i][0], o[i][1]);
    }
    dc.destroy();

    return dat;
  }

  protected Object
  _newInstance(Class ifc, String id) throws Exception
  {
    Class c = _getRegisteredClass(ifc);

    return c.getConstructor(new Class[] { Connection.class, String.class }).
      newInstance(new Object[] { conn, id });
  }

  protected Object
  _getReturn(IData reply) throws Exception
  {
    return _getReturn(reply, null);
  }

  protected Object
  _getReturn(IData reply, Class type) throws Exception
  {
    IDataCursor dc = reply.getCursor();
    Object ret = null;

    // A reply without RETURN falls through to the BasisException below.
    if (dc.first(RETURN)) 
    {
      // objects...
      if (type != null)
      {
        String id = (String)dc.getValue();
        Hashtable hm = _getConnectionCache(conn);

        synchronized(hm)
        {
          ret = hm.get(id);
        }
        // add instance to cache
        if (ret == null) 
        {
          // The constructor caches the new proxy itself, so no put is needed here.
          ret = _newInstance(type, id);    
        }
      }
      // everything else...
      else
      {
        ret = dc.getValue();

	if (ret instanceof RemoteObjectRef) {
          String refid = ((RemoteObjectRef)ret).getId();
	  Class reftype = ((RemoteObjectRef)ret).getType();

          Hashtable hm = _getConnectionCache(conn);

          synchronized(hm)
          {
            ret = hm.get(refid);
          }
          // add instance to cache
          if (ret == null) 
          {
            ret = _newInstance(reftype, refid);    
          }
	}
      }
      dc.destroy();
      return ret;
    }
    throw new BasisException( "BAU.0000.0002", "com.wm.app.rt.resources.RuntimeExcpMsgs");
  }

  protected Exception
  _checkError(IData reply)
  {
    IDataCursor dc = reply.getCursor();
    // ERRORMSG may carry an Exception object, returned as it stands; otherwise ERROR names a class
    // to build.
    Object o = dc.first(ERRORMSG) ?  dc.getValue(): null;

    if (o instanceof Exception) 
    {
      return (Exception)o;
    }

    if (dc.first(ERROR))
    {
      try 
      {
        // The class is loaded without static initialization and must extend Exception.
        Class c = Class.forName((String)dc.getValue(), false, RemoteObjectClient.class.getClassLoader());
        if (!Exception.class.isAssignableFrom(c))
          throw new ClassCastException(c.getName());
        String msg = (dc.first(ERRORMSG) ? (String)dc.getValue() : null);

        // A message selects the String constructor; with none, the no-argument constructor is
        // used.
        if (msg != null)
        {
          Constructor cc = c.getConstructor(new Class[] { String.class });
          return (Exception)cc.newInstance(new Object[] { msg });
        }
        return (Exception)c.newInstance();
      }
      catch(Exception ex) 
      {
        // Failures to load or build the named class are wrapped in RemoteObjectException.
        throw new RemoteObjectException(ex);
      }
    }
    // null means the reply carries no error.
    return null;
  }
}
