/*
 * Evaluates a list of query-bound field definitions against a document node taken from a pipeline
 * and writes each result back into the pipeline under the field's name. Definitions arrive as
 * Values or IData and are turned into QueryBindField objects by createFields, and createNsDecls
 * normalises the namespace declarations into a Values mapping each prefix to a Name.
 * bindFieldsFromPipe walks the top-level fields in order, bindFieldFromPipe fetches the pipe's
 * "node" entry, and bindField compiles each query with CachedTreeExpression and picks a getter
 * from the declared result type. Nested definitions recurse through executeChildren, which turns
 * each node or IData result into a new IData keyed by child field names.
 */
package com.wm.app.b2b.util;

import com.wm.app.b2b.util.resources.ClientExceptionBundle;
import com.wm.cacheddom.CachedNodeImpl;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.lang.xql.CachedTreeExpression;
import com.wm.util.JournalLogger;
import com.wm.util.Name;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.Enumeration;
import java.util.Vector;

// Binds query fields against a cached node or IData input, using
// the CachedTreeExpression compiler object.

public class QueryCachedDocument implements ValuesCodable {

  /**
   * Message identifiers handed to JournalLogger.logDebug when createFields or createNsDecls
   * receives input it cannot use.
   */
  public final static int CORSVC0016 = 16;
  public final static int CORSVC0017 = 17;

  // Members
  java.util.Vector fields;
  /**
   * Namespace map passed to every query compilation; setIData leaves it null when the key is
   * absent, while setValues always gets a non-null, possibly empty map from createNsDecls.
   */
  Values nsDecls;

  // Private Constructor
	private QueryCachedDocument(IData val) {
    setIData(val);
  }

  // Public Factory Method
  public static QueryCachedDocument create(Values val) {
    if (val == null) {
      return null;
    }
    return new QueryCachedDocument(val);
  }

  public static QueryCachedDocument create(IData val) {
    if (val == null) {
      return null;
    }
    return new QueryCachedDocument(val);
  }

  // Interface methods
  public Values getValues() {
    Object o[][] = {
                     {"fields", fields}, 
                     {"nsDecls", nsDecls}
                   };
    return new Values(o);
  }

  public void setValues(Values val) {
    if (val == null) {
      return;
    }
	
    // createFields returns null when fields is absent or of an unhandled type, and
    // bindFieldsFromPipe then has nothing to bind.
    fields = createFields(val.get("fields"));
    nsDecls = createNsDecls(val.get("nsDecls"), "queryXMLNode");
  }

  public void setIData(IData val) {
    if (val == null) {
      return;
    }
    IDataCursor id = val.getCursor();
    fields = null;
    if (id.first("fields")) {
      fields = createFields(id.getValue());
    }
    nsDecls = null;
    if (id.first("nsDecls")) {
      nsDecls = createNsDecls(id.getValue(), "queryXMLNode");
    }
    id.destroy();
  }

  /**
   * Converts a Vector or IData[] of field definitions into a Vector of QueryBindField; any other
   * non-null input is logged and gives null. A Vector argument is changed in place, each Values
   * element replaced by its QueryBindField, so the caller's Vector ends up holding the converted
   * objects and is itself returned; null elements stay null because create returns null for them.
   */
  static Vector createFields(Object o) {
    Vector fields = null;
    if (o instanceof java.util.Vector) {
      fields = (java.util.Vector)o;
      int fSize = fields.size();
      for (int i = 0; i < fSize; i++) {
        fields.setElementAt(QueryBindField.create((Values)fields.elementAt(i)), i);
      }
    } else if (o instanceof IData[]) {
      IData v[] = ((IData[])o);
      fields = new java.util.Vector();
      for (int i = 0; i < v.length; i++) {
        fields.addElement(QueryBindField.create(v[i]));
      }
    } else {
      if (o != null) {
        JournalLogger.logDebug(CORSVC0016, JournalLogger.FAC_CORSVC, o.toString());
      }
    }
    return fields;
  }
  
  /**
   * Always returns a Values, empty when o is null or unrecognised, mapping each prefix to a Name
   * built from its uri. Record lists with "prefix" and "uri" entries (Vector of Values, Values[],
   * IData[]) and maps from prefix to Name or String (Values, IData) are accepted; map entries of
   * any other type are logged with the caller label and skipped.
   */
  public static Values createNsDecls(Object o, String caller) {
    Values nsDecls = new Values();
    if (o instanceof Vector) {
      Vector vec = (Vector)o;
      int vSize = vec.size();
      for (int i = 0; i < vSize; i++) {
        Values val = (Values)vec.elementAt(i);
        nsDecls.put((String)val.get("prefix"),
                    Name.create((String)val.get("uri")));            
      }
    } else if (o instanceof Values) {
      Values nsdeclList = (Values)o;
      for (Enumeration keys = nsdeclList.keys(); keys.hasMoreElements(); ) {
        String nextkey = (String)keys.nextElement();
        Object value = nsdeclList.get(nextkey);
        Name nextval;
        if (value instanceof Name) {
          nextval = (Name)nsdeclList.get(nextkey);
        } else if (value instanceof String) {
          nextval = Name.create((String)nsdeclList.get(nextkey));
        } else {
          JournalLogger.logDebug(CORSVC0017, JournalLogger.FAC_CORSVC, caller, ""+nsdeclList.get(nextkey));
          continue;
        }
        nsDecls.put(nextkey, nextval);             
      }
    } else if (o instanceof Values[]) {
      Values v[] = ((Values[])o);
      for (int i = 0; i < v.length; i++) {
        nsDecls.put((String)v[i].get("prefix"),
            Name.create((String)v[i].get("uri")));            
      }      
    } else if (o instanceof String[][]) {
      String sa[][] = (String[][])o;
      for (int i = 0; i < sa.length; i++) {
        // Rows shorter than two cells or holding a null are skipped, so {{"p","u"},{"q"}} yields
        // only the entry for p.
        if ((sa[i].length > 1) && (sa[i][0] != null)&&(sa[i][1] != null)){
          nsDecls.put(sa[i][0], Name.create(sa[i][1]));
        }
      }
    } else if (o instanceof IData) {
      IData nsdeclList = (IData)o;
      IDataCursor idc = nsdeclList.getCursor();
      while(idc.next()) {
        String nextkey = idc.getKey();
        Object value = idc.getValue();
        Name nextval;
        if (value instanceof Name) {
          nextval = (Name)idc.getValue();
        } else if (value instanceof String) {
          nextval = Name.create((String)idc.getValue());
        } else {
          JournalLogger.logDebug(CORSVC0017, JournalLogger.FAC_CORSVC, caller, ""+idc.getValue());
          continue;
        }
        nsDecls.put(nextkey, nextval);             
      }
    } else if (o instanceof IData[]) {
      IData v[] = ((IData[])o);
      for (int i = 0; i < v.length; i++) {
        nsDecls.put((String)ValuesEmulator.get(v[i],"prefix"),
            Name.create((String)ValuesEmulator.get(v[i],"uri")));            
      }      
    } else if (o instanceof String[][]) {
      String sa[][] = (String[][])o;
      for (int i = 0; i < sa.length; i++) {
        if ((sa[i].length > 1) && (sa[i][0] != null)&&(sa[i][1] != null)){
          nsDecls.put(sa[i][0], Name.create(sa[i][1]));
        }
      }
    } else {
      if (o != null) {
        JournalLogger.logDebug(CORSVC0017, JournalLogger.FAC_CORSVC, caller, o.toString());
      }
    }
    return nsDecls;
  }

  // Other Methods
  public void bindFieldsFromPipe(Values pipe) throws Exception {
    bindFieldsFromPipe((IData)pipe);
  }
    
  /**
   * Requires a non-null pipe, and each field must be non-null, named and of query type "XQL",
   * otherwise a ClientException is thrown; results of fields bound before the failing one are
   * already in the pipe.
   */
  public void bindFieldsFromPipe(IData pipe) throws Exception {
    if (pipe == null) {
      throw new ClientException(ClientExceptionBundle.class, ClientExceptionBundle.CREATE_REGIONS_BIND_FROM_PIPE_1, 
                                "");
    }
    if (fields != null) {
      int fSize = fields.size();
      IDataCursor id = pipe.getCursor();  
      for (int i = 0; i < fSize; i++) {
        QueryBindField f = (QueryBindField)fields.elementAt(i);
        if (f == null) {
          Object args[] = {new Integer(i), new Integer(fields.size())};
          throw new ClientException(ClientExceptionBundle.class, ClientExceptionBundle.CREATE_REGIONS_BIND_FROM_PIPE_2, 
                                    "", args);
        }
        if (f.fieldName == null) {
          throw new ClientException(ClientExceptionBundle.class, ClientExceptionBundle.CREATE_REGIONS_BIND_FROM_PIPE_3, 
                                    "", i);
        }
        // This check covers top-level fields only; nested definitions reach
        // CachedTreeExpression.create with their own queryType unchecked.
        if (! f.queryType.equals("XQL")) {
          throw new ClientException(ClientExceptionBundle.class, ClientExceptionBundle.QUERY_WRONG_TYPE, "");
        }
        Object result = bindFieldFromPipe(pipe, f, nsDecls);
        IDataUtil.put(id, f.fieldName, result);
      }
      id.destroy();
    }    
  }

  /**
   * The query context is the pipe's "node" entry, which must be a CachedNodeImpl or an IData; the
   * same node is passed as the parent result, so a top-level field with no query binds its
   * children directly against it.
   */
  private static Object bindFieldFromPipe(IData pipe, QueryBindField field, Values nsDecls) throws Exception {
    Object result = null;
    Object pipeVal = ValuesEmulator.get(pipe, "node");
    if (pipeVal == null) {
      throw new ClientException(ClientExceptionBundle.class, ClientExceptionBundle.NODE_PARAM_NULL, 
                                "", field.fieldName);
    } else if (pipeVal instanceof CachedNodeImpl || pipeVal instanceof IData) {
      Object node = pipeVal;
      result = node;
      return bindField(node, field,  nsDecls, result);
    } else {
      throw new ClientException(ClientExceptionBundle.class, ClientExceptionBundle.NODE_PARAM_WRONG_TYPE, "");
    }
  }

  /**
   * fieldType and queryType must be set, and an empty or null query is allowed only when nested
   * fields exist, in which case those fields are bound against parentResult and no query runs.
   */
  private static Object bindField(Object node, QueryBindField field,  Values nsDecls, 
                                  Object parentResult) throws Exception {
    if (field.fieldType == null) {
      throw new ClientException(ClientExceptionBundle.class, ClientExceptionBundle.RESULT_FIELD_NULL, "",
                                field.fieldName);
    }
    int dim; 
    Object result;
    if (field.queryType == null) {
      throw new ClientException(ClientExceptionBundle.class, ClientExceptionBundle.QUERY_FIELD_NULL, "",
                                field.fieldName);
    }
    if ((field.query == null) || (field.query.length() == 0)) {
      if (field.fields != null) {  // no query: bind the children against the parent result
        return executeChildren(field.fields, nsDecls, parentResult);
      } else {
        throw new ClientException(ClientExceptionBundle.class, ClientExceptionBundle.QUERY_FIELD_NULL, "",
                                  field.fieldName);
      }
    } 
    
    // The query is compiled on every call, including once per element when executeChildren
    // recurses over an array.
    CachedTreeExpression query = CachedTreeExpression.create(field.queryType, field.query, nsDecls);
    // Determine the dimension
    dim = 0;
    if (field.fieldType.indexOf("[][]") > 0) {
      dim = 2;
    } else if (field.fieldType.indexOf("[]") > 0) {
      dim = 1;
    }
    // Record types return cached nodes for a CachedNodeImpl input and IData for an IData input,
    // except the two-dimensional case, which always uses getNodeTable.
    if (field.fieldType.startsWith(QueryBindField.FIELD_TYPE_RECORD)) {
      switch (dim) {
        case 1:
          if (node instanceof CachedNodeImpl) {
            result = query.getNodeArray(node);
          } else {
            result = query.getIDataArray(node);
          }
        break;
        case 2:
          result = query.getNodeTable(node);
        break;
        default:
          if (node instanceof CachedNodeImpl) {
            result = query.getNode(node);
          } else {
            result = query.getIData(node);
          }
      }
      // With nested fields, a non-null record result is replaced by IData built from the children;
      // a null result skips this and goes straight to the onnull checks.
      if (result != null) { // descend again if result not null.
        if (field.fields != null) {
          result = executeChildren(field.fields, nsDecls, result);
        }
      }
    } else if (field.fieldType.startsWith(QueryBindField.FIELD_TYPE_OBJECT)) {
      // Object types of dimension 1 and 2 both yield a flat node array.
      switch (dim) {
        case 1:
        case 2:
          result = query.getNodeArray(node);
        break;
        default:
          result = query.getNode(node);
      }
    } else {
      // Every other fieldType, String types and unrecognised names alike, is queried as text.
      switch (dim) {
        case 1:
          result = query.getStringArray(node);
        break;
        case 2:
          result = query.getStringTable(node);
        break;
        default:
          result = query.getString(node);
      }
    }
    // onnull -1 ("fail") raises on a null result, onnull 1 ("succeed") raises when a result is
    // present, and 0 returns whatever was found, null included.
    if ((field.onnull == -1) && (result == null)) {
      throw new ClientException(ClientExceptionBundle.class, ClientExceptionBundle.CREATE_REGION_BIND_REGION_8, 
                                "", field.fieldName);
    }
    if ((field.onnull == 1) && (result != null)) {
      throw new ClientException(ClientExceptionBundle.class, ClientExceptionBundle.CREATE_REGION_BIND_REGION_9, 
                                "", field.fieldName);
    }

    return result;
  }

  /**
   * Binds every child definition against the result and returns new IData keyed by child
   * fieldName: one per element for CachedNodeImpl[] or IData[], one for a single CachedNodeImpl or
   * IData. Null array elements give empty IData entries, and any other result type, such as a
   * String, is returned unchanged.
   */
  private static Object executeChildren(IData children[], Values nsDecls, 
                                        Object result) throws Exception {
    // Children arrive as IData[], so createFields builds a fresh Vector here.
    Vector v = createFields(children);
    if (result instanceof CachedNodeImpl[]) {
      CachedNodeImpl n[] = (CachedNodeImpl[])result;
      IData newres[] = new IData[n.length];
      for (int j = 0; j < newres.length; j++) {
        newres[j] = IDataFactory.create();
        if (n[j] != null) {
          int vSize = v.size();
          for (int i = 0; i < vSize; i++) {
            QueryBindField qb = (QueryBindField)v.elementAt(i);
            // Each element serves as both query context and parent result for its children, so
            // every level of nested definitions descends one node level.
            ValuesEmulator.put(newres[j], qb.fieldName, bindField(n[j], qb,  nsDecls, n[j]));
          }
        }
      }
      result = newres;
      return result;
    } else if(result instanceof CachedNodeImpl) {
      IData newres = IDataFactory.create();
      int vSize = v.size();
      for (int i = 0; i < vSize; i++) {
        QueryBindField qb = (QueryBindField)v.elementAt(i);
        ValuesEmulator.put(newres, qb.fieldName, bindField((CachedNodeImpl)result, qb, nsDecls, result));
      }
      result = newres;
      return result;
    } else if (result instanceof IData[]) {
      IData id[] = (IData[])result;
      IData newres[] = new IData[id.length];
      for (int j = 0; j < newres.length; j++) {
        newres[j] = IDataFactory.create();
        if (id[j] != null) {
          int vSize = v.size();
          for (int i = 0; i < vSize; i++) {
            QueryBindField qb = (QueryBindField)v.elementAt(i);
            ValuesEmulator.put(newres[j], qb.fieldName, bindField(id[j], qb, nsDecls, id[j]));
          }
        }
      }
      result = newres;
      return result;
    } else if (result instanceof IData) {
      IData newres = IDataFactory.create();
      int vSize = v.size();
      for (int i = 0; i < vSize; i++) {
        QueryBindField qb = (QueryBindField)v.elementAt(i);
        ValuesEmulator.put(newres, qb.fieldName, bindField(result, qb,  nsDecls, result));
      }
      result = newres;
      return result;
    }        
    return result;
  }


  private static void dumpResult(QueryBindField qbf, Object node, Object result) {
    System.out.println("QueryDocument field:'" + qbf.fieldName + "' query:'" + qbf.query + "' node:'" + node + "'");
    if (result instanceof String) {
      System.out.println("  QueryDocument String result:'" + (String)result + "'");
    } else if (result instanceof String[]) {
      String[] strArray = (String[])result;
      for (int iCtr = 0; iCtr < strArray.length; iCtr++) {
        System.out.println("  QueryDocument String[] result[" + iCtr + "]:'" + strArray[iCtr] + "'");
      }
    } else if (result instanceof CachedNodeImpl) {
      CachedNodeImpl nodeResult = (CachedNodeImpl)result;
      System.out.println("  QueryDocument Node result:" + nodeResult.getPrivateId());
    } else if (result instanceof CachedNodeImpl[]) {
      CachedNodeImpl[] nodeArray = (CachedNodeImpl[])result;
      for (int jCtr = 0; jCtr < nodeArray.length; jCtr++) {
        System.out.println("  QueryDocument Node[] result:" + nodeArray[jCtr].getPrivateId());
      }
    } else if (result == null) {
      System.out.println("  QueryDocument result: null");
    } else {
      System.out.println("  QueryDocument other type result:'" + result + "'");
    }
  }

}
