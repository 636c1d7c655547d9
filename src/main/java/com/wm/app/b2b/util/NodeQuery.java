/*
 * Carries one query of a batch (the node to query, query text, query type, result type, a null-OK
 * flag and namespace declarations) and maps it to and from Values so the batch can be passed as
 * data. Declarations are held as a prefix-to-Name table but written as an array of prefix/uri
 * records, which setValues turns back into the table.
 */
package com.wm.app.b2b.util;

import com.wm.util.Name;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.Vector;

//---------------------------------------------------------------------------
// NodeQuery
//
// This class represents the nodeID/query/qtype tuple, and is used
// to set up the query array used for executing batches of queries.
//
// NOTE: Instances of this class are usually created and initialized by
// using the setValues() method, rather than through a constructor
//---------------------------------------------------------------------------
public class NodeQuery implements ValuesCodable
{
    Object nodeID;
    String query;
    String qtype;
    String resultType;
    boolean nullOK;
    Values nsDecls;

    static final String KEY_NODE_ID = "node";
    static final String KEY_QUERY = "query";
    static final String KEY_QUERY_TYPE = "queryType";
    static final String KEY_NSDECLS = "nsDecls";
    static final String KEY_RESULT_TYPE = "resultType";
    static final String KEY_NULL_OK = "nullok";

    /**
     * Returns null for null input rather than an empty query.
     */
    public static NodeQuery create(Values vals) {
        if (vals == null)  return null;
        return new NodeQuery(vals);
    }

    private NodeQuery(Values vals) {
         setValues(vals);
    }

    public NodeQuery(Object nodeID, String query, String qtype, String resultType)
    {
        this.nodeID = nodeID;
        this.query = query;
        this.qtype = qtype;
        this.resultType = resultType;
        // Queries built directly allow null results and carry no namespace declarations.
        this.nullOK = true;
        this.nsDecls = null;
    }

    public Object getNodeID(){  return nodeID; }

    public String getQuery() { return query; }

    public String getQueryType(){  return qtype; }

    public boolean getNullok(){  return nullOK; }

    public String getResultType(){  return resultType; }

    public Values getNsDecls(){  return nsDecls; }

    public Values getValues()
    {
       Object[][] pairs =
       {
          {KEY_NODE_ID,nodeID},
          {KEY_NSDECLS,nsDeclsToArray()},
          {KEY_RESULT_TYPE,resultType},
          {KEY_QUERY_TYPE,qtype},
          {KEY_QUERY,query},
          {KEY_NULL_OK, nullOK ? "true" : "false"}
       };
       return new Values(pairs);
    }

    public void setValues(Values vals)
    {
       if(vals==null) return;
       nodeID=vals.get(KEY_NODE_ID);
       query=vals.getString(KEY_QUERY);
       qtype=vals.getString(KEY_QUERY_TYPE);
       resultType=vals.getString(KEY_RESULT_TYPE);
       System.out.println("NodeQuery queryType:"+qtype+" query:"+query+" resultType:"+resultType);
       String nok = vals.getString(KEY_NULL_OK);
       // Unlike the constructor default, a Values without nullok, or with anything but "true" in
       // any case, gives false.
       nullOK = (nok != null && nok.equalsIgnoreCase("true"));
       createNsDecls( vals.get( KEY_NSDECLS ) );
    }

    /**
     * Each prefix becomes a record with keys prefix and uri, the URI as a string; a prefix bound
     * to null gets a null uri. Returns null when no declarations are held.
     */
    private Values[] nsDeclsToArray() {
        if (nsDecls == null) return null;
        Vector vec = new Vector();
        for (java.util.Enumeration e = nsDecls.keys(); e.hasMoreElements(); ) {
            String prefix = (String)e.nextElement();
            Object uri = nsDecls.get(prefix);
            Object[][] pair = {{"prefix", prefix}, {"uri", uri == null ? null : uri.toString()}};
            vec.addElement(new Values(pair));
        }
        Values[] arr = new Values[vec.size()];
        vec.copyInto(arr);
        return arr;
    }

    /**
     * Accepts the record form written by nsDeclsToArray, as a Vector or a Values array, and
     * rebuilds the prefix-to-Name table; any other non-null type leaves nsDecls as it was.
     */
    private void createNsDecls(Object value) {
        if (value instanceof java.util.Vector) {
            Vector vec = (Vector)value;
            int vSize = vec.size();
            nsDecls = new Values();
            for (int i = 0; i < vSize; i++) {
                Values val = (Values)vec.elementAt(i);
                nsDecls.put((String)val.get("prefix"), Name.create((String)val.get("uri")));
            }
        } else if (value instanceof Values[]) {
            Values[] v = (Values[])value;
            nsDecls = new Values();
            for (int i = 0; i < v.length; i++) {
                nsDecls.put((String)v[i].get("prefix"), Name.create((String)v[i].get("uri")));
            }
        } else if (value != null) {
           System.out.println("createNsDecls type not supported:"+value);
        }
    }
}
