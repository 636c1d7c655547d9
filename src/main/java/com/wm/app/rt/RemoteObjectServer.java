package com.wm.app.rt;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.io.comm.CommException;
import com.wm.io.comm.ILink;
import com.wm.io.comm.IMessage;
import com.wm.io.comm.IMessageHandler;
import com.wm.util.BasisException;
import com.wm.util.comm.Connection;

import java.util.Hashtable;

/**
 * Serves calls for one registered interface on one connection, keeping the served objects by id.
 */
public class RemoteObjectServer extends RemoteObject implements IMessageHandler {

  /**
   * Return the remote ID of a given object.  The RemoteObjectServer
   * is registered against the object's interface.
   *
   * @param conn the connection
   * @param obj the object
   * @return the remote object id
   */
  public static String getRemoteID(Connection conn, Object obj) throws Exception {
    Class ifc = null;
    RemoteObjectServer ros = null;

    // One server per interface per connection is cached in this table and created lazily below.
    Hashtable hm = _getConnectionCache(conn);
    ifc = _findRegisteredInterface(obj);
    if (ifc != null) {
      ros = (RemoteObjectServer)hm.get(ifc);

      if (ros == null) {
        Class reg = _getRegisteredClass(ifc);
        // Every registered server class must declare a public constructor taking just a
        // Connection.
        ros = (RemoteObjectServer)
          reg.getConstructor(
            new Class[] {Connection.class}).
            newInstance(new Object[] {conn});

        hm.put(ifc,ros);
      }
      return ros.getRemoteID(obj);
    }
    else {
      // Objects with no registered interface must implement IRemoteObject or this cast throws.
      return ((IRemoteObject) obj).getObjectId();
    }
  }


  /**
   * Check or change the reference to a remote object.
   * If the object has a registered server class for the interface,
   * a reference object is returned.
   *
   * @param conn the connection
   * @param obj the object
   *
   * @return either the object passed in or a remote object reference
   */
  public Object checkRemoteRef(Connection conn, Object obj) throws Exception {
    String id;
    Class ifc = null;
    Object ret = obj;

    Hashtable hm = _getConnectionCache(conn);
    ifc = _findRegisteredInterface(obj);
    if (ifc != null) {
      // Also registers the object with its server, so a later reference by this id resolves.
      id = getRemoteID(conn, obj);
      ret = new RemoteObjectRef(id,ifc);
    }
    return ret;
  }



  protected RemoteObjectServer(String cname, Connection conn) {
    // Registering before conn is assigned means a message arriving in between would see a null
    // conn.
    conn.registerMessageHandler(cname, this);
    this.conn = conn;             // save the connection
  }

  private Hashtable methods = new Hashtable();
  private Hashtable objects = new Hashtable();

  protected Connection conn;

  // for each class we register a server class, it is added
  // to this static hashtable.

  protected static final Hashtable serverClasstbl = new Hashtable();

  protected static void _register(Class ifc, Class impl) {

    synchronized (serverClasstbl) {
      serverClasstbl.put(ifc, impl);
    }
  }

  protected static Class _getRegisteredClass(Class ifc) {
    Class c = null;
    synchronized (serverClasstbl) {
      c = (Class) serverClasstbl.get(ifc);
    }
    return c;
  }

  /**
  *  For any unknown object, find the interface client object it
  *  implements.
   *
   * @param obj   object to be checked (and converted to a remote ID, if needed)
   * @return the class' interface if it is found in the list of known classes;
   *         otherwise null
  */
  protected static Class _findRegisteredInterface(Object obj) {

    Class ifc = null;
    Class cls;

    if (obj != null) {
      synchronized (serverClasstbl) {
        // Only interfaces declared directly on the runtime class are checked, not those of
        // superclasses or superinterfaces; the first match in declaration order wins.
        Class[] ifcs = obj.getClass().getInterfaces();
        for (int i = 0; i < ifcs.length; i++) {
          cls = (Class) serverClasstbl.get(ifcs[i]);
          if (cls != null) {
            ifc = ifcs[i];
            break;
          }
        }
        return ifc;
      }
    }
    return ifc;
  }

  /**
   * Get a cached object as pointed to by a cursor
   *
   * @param dc       the data cursor
   * @param key      the key to retrieve
   */
  protected Object _getObject(IDataCursor dc, String key) {
    Object obj = null;
    if (dc.first(key) == true) {
      obj = dc.getValue();
      if (obj instanceof RemoteObjectRef) {
        Class ifc = ((RemoteObjectRef) obj).getType();
        String refid = ((RemoteObjectRef) obj).getId();

        Hashtable hm = _getConnectionCache(conn);
        RemoteObjectServer regcls = null;

        // get the ObjectServer registered for the
        // reference's interface.

        synchronized (hm) {
          regcls = (RemoteObjectServer) hm.get(ifc);
        }

        // if we could find the associated ObjectServer, pass back the
        // object it represents; otherwise, return the original value

        if (regcls != null) {
          obj = regcls.getRemote(refid);
        }
      }
    }

    return obj;
  }

  /**
  * Get the object registered under the given id.
  */
  Object getRemote(String id) {
    return objects.get(id);
  }

  /**
  * Get the hashtable that contains all the object references
  * maintained by this ObjectServer.
  */
  public Hashtable getObjectRefs() {
    return objects;
  }

  public void clearMethodsTable() {
    methods.clear();
  }

  protected String getRemoteID(Object obj) {

    String id = null;
    Object o;

    if (obj != null) {
      id = ((IRemoteObject) obj).getObjectId();
      o = objects.get(id);
      // The first object registered under an id is kept; later objects with the same id do not
      // replace it.
      if (o == null) objects.put(id,obj);
    }
    else {
      // A null object maps to the id "-1" and is never stored.
      id = "-1";
    }
    return id;
  }

  protected void addMethod(String name, RemoteMethod method) {
    methods.put(name, method);
  }

  protected RemoteMethod getMethod(String name) {
    return (RemoteMethod) methods.get(name);
  }

  /**
  *  Fill the given exception into the given IData so that it
  *  can be returned as a reply.
   * @param dat     A dictionary containing parameters
   * @param ex      the exception to encode
  */
  protected void _encodeError(IData dat, Exception ex) {
    IDataCursor dc = dat.getCursor();
    dc.insertAfter("$error", ex.getClass().getName());
    if (ex instanceof BasisException) {
      // BasisException instances are sent whole rather than only their message text.
      dc.insertAfter("$errorMessage", ex);
    }
    else {
      dc.insertAfter("$errorMessage", ex.getMessage());
    }
    dc.destroy();
  }

  public void handleMessage(ILink conn, IMessage msg) {

    String method;
    String oid;
    IDataCursor dc;
    RemoteMethod rmethod;

    IData input = msg.getData();
    IData output = new MData();

    dc = input.getCursor();

    try {
      oid = _getString(dc, "$oid");
      method = _getString(dc, "$met");

      // if the method is a clear, then simply try to clear
      // the object from the internal cache.

      if (method.equals("$clear")) {
        // "$clear" is a reserved method name that drops the object from this server's table.
        objects.remove(oid);
      }
      else {
        rmethod = (RemoteMethod) methods.get(method);
        // An unknown method name causes a NullPointerException, which is encoded as an error
        // reply.
        rmethod.invoke(getRemote(oid), input, output);
      }
    }
    catch (Exception ex) {
      ex.fillInStackTrace();
      // add an exception to the output
      _encodeError(output, ex);
    }
    finally {
      dc.destroy();
    }

    // reply to the client with the output
    try {
      // A reply is always sent, error or not; a failure to send is dropped silently.
      conn.send(msg.getUUID(), null, null, output);
    }
    catch(CommException cex) {
    }
  }
}
