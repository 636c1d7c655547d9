package com.wm.app.b2b.util;

import com.wm.app.b2b.util.resources.ClientExceptionBundle;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.lang.xml.Node;
import com.wm.lang.xql.TreeExpression;
import com.wm.util.JournalLogger;
import com.wm.util.Name;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds query bind fields and namespace declarations, and is coded to and from Values through
 * getValues and setValues.
 */
public class QueryDocument implements ValuesCodable
{
  /**
   * Codes passed to JournalLogger: 16 when the fields source has an unsupported type, 17 when a
   * namespace declaration source or value does.
   */
  public static final int CORSVC0016 = 16;
  public static final int CORSVC0017 = 17;
  /**
   * Vector of QueryBindField objects
   */
  Vector fields;
  /**
   * Values of prefix/name pairs
   */
  Values nsDecls;
  
  /**
   * Create a QueryDocument with the given params
   */
  private QueryDocument( IData val )
  {
    // Values is passed in here as an IData, so both create overloads go through setIData.
    setIData( val );
  }

  /**
  * Create a QueryDocument with the given params
  * @param val
  */
  public static QueryDocument create( Values val )
  {
    // A null input gives a null document, not an empty one.
    if (val == null) return null;
    return new QueryDocument( val );
  }
    
  /**
  * Create a QueryDocument with the given params
  * @param val
  */
  public static QueryDocument create( IData val )
  {
    if (val == null) return null;
    return new QueryDocument( val );
  }
    
  public Values getValues()
  {
    Object [][] pairs = {{ "fields", fields}, {"nsDecls", nsDecls}};
    return new Values( pairs );
  }

  /**
   * A missing "nsDecls" key yields an empty Values here, while setIData leaves nsDecls null in
   * that case.
   */
  public void setValues( Values val )
  {
    if (val == null) return;
    fields = createFields(val.get("fields"));
    nsDecls = createNsDecls(val.get("nsDecls"), "queryXMLNode");
  }

  public void setIData( IData val )
  {
    if (val == null) return;
    IDataCursor c = val.getCursor();
    // Both members are reset before lookup so that a key absent from val does not leave the value
    // from an earlier call.
    fields = null;
    if (c.first("fields")) 
      fields = createFields(c.getValue());
    nsDecls = null;
    if (c.first("nsDecls")) 
      nsDecls = createNsDecls(c.getValue(), "queryXMLNode");
    c.destroy();
  }
  
  //make a Vector of QueryBindField objects
  static Vector createFields(Object source)
  { 
    // A Vector source is converted in place: the caller's Vector is changed and returned, and each
    // element must be a Values. An IData[] source builds a new Vector. Null gives null, and any
    // other type is logged and gives null.
    Vector fields = null;
    if (source instanceof Vector) {
      fields = (Vector)source;
      int fSize = fields.size();
      for (int i = 0; i < fSize; i++) {
        fields.setElementAt(QueryBindField.create((Values)fields.elementAt(i)), i);
      }
    } 
    else if (source instanceof IData[]) {
        IData[] entries = (IData[])source;
        fields = new Vector();
        for (int i=0; i<entries.length; i++) {
          fields.addElement(QueryBindField.create(entries[i]));
        }
    } else if (source != null) {
      // error...
      JournalLogger.logDebug(CORSVC0016, JournalLogger.FAC_CORSVC, source.toString());
    }

    return fields;
  }

  //make a Values of nsDecls (prefix/name pairs)
  public static Values createNsDecls(Object source, String caller)
  {
    // The result is never null; a null or unrecognised source gives an empty Values. A repeated
    // prefix replaces the earlier uri.
    Values nsDecls = new Values();

    if (source instanceof Vector) {
      Vector vec = (Vector)source;
      int vSize = vec.size();
      for (int i = 0; i < vSize; i++) {
        // Each entry must be a Values whose "prefix" and "uri" entries are Strings.
        Values val = (Values)vec.elementAt(i);
        nsDecls.put(
          (String)val.get("prefix"), 
          Name.create((String)val.get("uri")));
      }
    } else if (source instanceof Values) {
      Values nsdeclList = (Values)source;
      Enumeration keys = nsdeclList.keys();
      while (keys.hasMoreElements()) {
        String nextkey = (String)keys.nextElement();
        //put the prefix, uri into the nsDecls values
        Object value = nsdeclList.get(nextkey);
        // A value may be a Name or a String; anything else is logged with the caller and skipped,
        // so one bad entry does not drop the rest.
        Name nextval;
        if (value instanceof Name) {
          nextval = (Name)nsdeclList.get(nextkey);
        } else if (value instanceof String) {
          nextval = Name.create((String)nsdeclList.get(nextkey));
        } else {
          // warning - skip non-conforming object
          JournalLogger.logDebug(CORSVC0017, JournalLogger.FAC_CORSVC, caller, ""+nsdeclList.get(nextkey));
          continue;
        }
        nsDecls.put(nextkey, nextval);
      }
    } else if (source instanceof Values[]) {
        Values[] entries = (Values[])source;
        for (int i=0; i<entries.length; i++) {
          nsDecls.put(
            (String)entries[i].get("prefix"), 
            Name.create((String)entries[i].get("uri")));
        }
    } else if (source instanceof String[][]) {
      String[][] nsdeclList = (String[][])source;
      for (int i=0; i<nsdeclList.length; i++) {
        // skip entries that are not complete prefix/uri pairs
        if (nsdeclList[i].length > 1 && nsdeclList[i][0] != null && nsdeclList[i][1] != null) {
          nsDecls.put(nsdeclList[i][0], Name.create(nsdeclList[i][1]));
        }
      }
    } else if (source instanceof IData) {
      IData nsdeclList = (IData)source;
      IDataCursor idc = nsdeclList.getCursor();
      String nextkey;
      Name nextval;
      Object value;
      while (idc.next()) {
        nextkey = idc.getKey();
        // get the prefix, uri into the nsDecls values
        value = idc.getValue();
        if (value instanceof Name) {
          nextval = (Name)idc.getValue();
        } else if (value instanceof String) {
          nextval = Name.create((String)idc.getValue());
        } else {
          // warning - skip non-conforming object
          JournalLogger.logDebug(CORSVC0017, JournalLogger.FAC_CORSVC, caller, ""+idc.getValue());
          continue;
        }
        nsDecls.put(nextkey, nextval);
      }
    } else if (source instanceof IData[]) {
      IData[] entries = (IData[])source;
      for (int i=0; i<entries.length; i++) {
        nsDecls.put(
          (String)ValuesEmulator.get(entries[i], "prefix"), 
          Name.create((String)ValuesEmulator.get(entries[i], "uri")));
      }
    } else if (source instanceof String[][]) {
      String[][] nsdeclList = (String[][])source;
      for (int i=0; i<nsdeclList.length; i++) {
        if (nsdeclList[0].length > 1 && nsdeclList[i][0] != null && nsdeclList[i][1] != null) {
          nsDecls.put(nsdeclList[i][0], Name.create(nsdeclList[i][1]));
        }
      }
    } else if (source != null) {
      // error...
      JournalLogger.logDebug(CORSVC0017, JournalLogger.FAC_CORSVC, caller, source.toString());
    }

    return nsDecls;
  }

  /**
   * Bind each field from the given pipeline.
   * Each field's query is run against the pipeline's 'node' param and the result
   * is put into the pipeline under the field name.
   * @param pipe the pipe containing a 'node' param as a Node or IData.
   * @exception Exception thrown if the pipe is null, a field is invalid, or a result
   * violates the field's null rule.
   */
  public void bindFieldsFromPipe(Values pipe) throws Exception {
    bindFieldsFromPipe((IData)pipe);
  }

  /**
   * Bind each field from the given pipeline.
   * Each field's query is run against the pipeline's 'node' param and the result
   * is put into the pipeline under the field name.
   * @param pipe the pipe containing a 'node' param as a Node or IData.
   * @exception Exception thrown if the pipe is null, a field is invalid, or a result
   * violates the field's null rule.
   */
  public void bindFieldsFromPipe(IData pipe) 
    throws Exception
  {
    // A null pipe is an error, but a document with no fields leaves the pipe unchanged.
    if (pipe == null) {
      throw new ClientException(ClientExceptionBundle.class, ClientExceptionBundle.CREATE_REGIONS_BIND_FROM_PIPE_1, "");
    }
    if (this.fields != null) {
      int fSize = fields.size();

      IDataCursor ci = pipe.getCursor();

      // for each field
      QueryBindField f;
      Object result;
      // Each result is written back into the same pipe before the next field runs, and "node" is
      // read again for every field. A field named "node" therefore changes the target of the
      // fields after it.
      for (int i = 0; i < fSize; i++) {
        f = (QueryBindField)fields.elementAt(i);
        if (f == null) {
          // The error reports the index of the null entry and the field count.
          Object[] args = new Object[]{new Integer(i), new Integer(fields.size())};
          throw new ClientException(ClientExceptionBundle.class, ClientExceptionBundle.CREATE_REGIONS_BIND_FROM_PIPE_2, "", args);
        }
        // throw an exception if field name is null
        if (f.fieldName == null) {
          throw new ClientException(ClientExceptionBundle.class, ClientExceptionBundle.CREATE_REGIONS_BIND_FROM_PIPE_3, "", i);
        }

        // bind the field
        result = bindFieldFromPipe(pipe, f, nsDecls);
        // put result into the pipeline
        IDataUtil.put( ci, f.fieldName, result );
		}
		ci.destroy();
	  }
	}

	private static Object bindFieldFromPipe(IData pipe, QueryBindField field, Values nsDecls) throws Exception {
    // look for 'node' in the pipeline
    Object pipeVal = ValuesEmulator.get(pipe, "node");
    if (pipeVal == null) {
      // no 'node' was found
      throw new ClientException(ClientExceptionBundle.class, ClientExceptionBundle.NODE_PARAM_NULL, "", field.fieldName);
    } else if (!(pipeVal instanceof Node) && !(pipeVal instanceof IData)) {
      // Neither a Node nor an IData was found
      throw new ClientException(ClientExceptionBundle.class, ClientExceptionBundle.NODE_PARAM_WRONG_TYPE, "");
    }
    Object node = pipeVal;
    // The pipeline node is both the query target and the parent result for a field that has no
    // query of its own.
    return bindField(node, field, nsDecls, node);
  }

  /** 
  * Run the field's query against the node and return the result in the form
  * given by the field type; without a query, the child fields are bound
  * against the parent result.
  */
  private static Object bindField(Object node, QueryBindField field, Values nsDecls, Object parentResult) 
    throws Exception
  {
    Object result = null;

    // Both types are checked before the query, so even a field with only child fields needs them.
    if (field.fieldType == null) {
      throw new ClientException(ClientExceptionBundle.class, ClientExceptionBundle.RESULT_FIELD_NULL, "", field.fieldName);
    }
    if (field.queryType == null) {
      throw new ClientException(ClientExceptionBundle.class, ClientExceptionBundle.QUERY_FIELD_NULL, "", field.fieldName);
    }
    // set up query
    if (field.query != null && field.query.length() != 0) {
      TreeExpression query = TreeExpression.create(field.queryType, field.query, nsDecls);

      // The dimension comes from the fieldType suffix, checking "[][]" first because it also
      // contains "[]". For example, "Record[][]" gives 2, "String[]" gives 1 and "Object" gives 0.
      int dim = 0;
      if (field.fieldType.indexOf("[][]") > 0) {
        dim = 2;
      } else if (field.fieldType.indexOf("[]") > 0) {
        dim = 1;
      }
      // execute query according to type
      if (field.fieldType.startsWith("Record")) {
        // can be one or many
        switch (dim) {
          // A one-dimensional Record follows the node type, giving a Node array for a Node and an
          // IData array for an IData. Two dimensions always use getNodeTable.
          case 1:
            if (node instanceof Node)
              result = query.getNodeArray(node);
            else
              result = query.getIDataArray(node);
            break;
          case 2:
            result = query.getNodeTable(node);
            break;
          default:
            if (node instanceof Node)
              result = query.getNode(node);
            else
              result = query.getIData(node);
            break;
          }
          // field has nested fields - execute recursively
          if (result != null && field.fields != null) {
            result = executeChildren(field.fields, nsDecls, result);
          }
      } else if (field.fieldType.startsWith("Object")) {
        // can be one or many
        switch (dim) {
          // Object fields with two dimensions still get a flat node array.
          case 1:
          case 2:
            result = query.getNodeArray(node);
            break;
          default:
            result = query.getNode(node);
          break;
        }
      } else {
          // must be String[][], String[] or String
        switch (dim) {
          case 1:
          result = query.getStringArray(node);
          break;
        case 2:
          result = query.getStringTable(node);
          break;
        default:
          result = query.getString(node);
        break;
        }
      }
      // a result is required but the query returned none
      if (field.onnull == -1 && result == null) {
        throw new ClientException(ClientExceptionBundle.class, ClientExceptionBundle.CREATE_REGION_BIND_REGION_8, "", field.fieldName);
      // no result is expected but the query returned one
      } else if (field.onnull == 1 && result != null) {
        throw new ClientException(ClientExceptionBundle.class, ClientExceptionBundle.CREATE_REGION_BIND_REGION_9, "", field.fieldName);
      }

    } else 
      // if this field has fields and no query was issued, execute each child 
      if (field.fields != null) {
      // Child fields are bound against the parent result, and the onnull rule is not checked on
      // this path.
      return executeChildren(field.fields, nsDecls, parentResult);
    } else {
      throw new ClientException(ClientExceptionBundle.class, ClientExceptionBundle.QUERY_FIELD_NULL, "", field.fieldName);
    }
    return result;
  }

  /**
   * A Node or IData result, single or array, becomes a new IData keyed by the child field names.
   * Null array entries become empty IData, and any other result type is returned unchanged. The
   * child fields are rebuilt from children on every call.
   */
  private static Object executeChildren(IData[] children, Values nsDecls, Object result) throws Exception {
    Vector childFields = createFields(children);
    if (result instanceof Node[]) {
      Node[] nodes = (Node[])result;
      IData[] newres = new IData[nodes.length];
      for (int j=0; j < newres.length; ++j) {
        newres[j] = IDataFactory.create();
        if (nodes[j] != null) {
          int vSize = childFields.size();
          for (int i = 0; i < vSize; i++) {
            QueryBindField qb = (QueryBindField)childFields.elementAt(i);
            ValuesEmulator.put(newres[j], qb.fieldName, bindField(nodes[j], qb, nsDecls, nodes[j]));
          }
        }
      }
      result = newres;
    } else if (result instanceof Node) {
      IData newres = IDataFactory.create();
      int vSize = childFields.size();
      for (int i = 0; i < vSize; i++) {
        QueryBindField qb = (QueryBindField)childFields.elementAt(i);
        ValuesEmulator.put(newres, qb.fieldName, bindField((Node)result, qb, nsDecls, result));
      }
      result = newres;
    } else if (result instanceof IData[]) {
      IData[] dataArray = (IData[])result;
      IData[] newres = new IData[dataArray.length];
      for (int j=0; j < newres.length; ++j) {
        newres[j] = IDataFactory.create();
        if (dataArray[j] != null) {
          int vSize = childFields.size();
          for (int i = 0; i < vSize; i++) {
            QueryBindField qb = (QueryBindField)childFields.elementAt(i);
            ValuesEmulator.put(newres[j], qb.fieldName, bindField(dataArray[j], qb, nsDecls, dataArray[j]));
          }
        }
      }
      result = newres;
    } else if (result instanceof IData) {
      IData newres = IDataFactory.create();
      int vSize = childFields.size();
      for (int i = 0; i < vSize; i++) {
        QueryBindField qb = (QueryBindField)childFields.elementAt(i);
        ValuesEmulator.put(newres, qb.fieldName, bindField(result, qb, nsDecls, result));
      }
      result = newres;
    }
    return result;
  }
  
  /**
   * Prints the field's query, the node and the result to standard output, formatted by result
   * type.
   */
  private static void dumpResult(QueryBindField qbf, Object node, Object result)
  {
    System.out.println("QueryDocument field:'"+qbf.fieldName+"' query:'"+qbf.query+"' node:'"+node+"'");
    if (result instanceof String) {
      System.out.println("  QueryDocument String result:'"+(String)result+"'");
    } else if (result instanceof String[]) {
      String[] strArray = (String[])result;
      for (int iCtr=0; iCtr<strArray.length; iCtr++)
        System.out.println("  QueryDocument String[] result["+iCtr+"]:'"+strArray[iCtr]+"'");
    } else if (result instanceof Node) {
      Node nodeResult = (Node)result;
      System.out.println("  QueryDocument Node result:"+nodeResult.getPosition());
    } else if (result instanceof Node[]) {
      Node[] nodeArray = (Node[])result;
      for (int jCtr=0; jCtr<nodeArray.length; jCtr++)
        System.out.println("  QueryDocument Node[] result:"+nodeArray[jCtr].getPosition());
    } else if (result == null) {
      System.out.println("  QueryDocument result: null");
    } else {
      System.out.println("  QueryDocument other type result:'"+result+"'");
    }
  }
}
