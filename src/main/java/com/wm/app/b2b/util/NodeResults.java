/*
 * Carries the results, identities, field descriptions and namespace declarations of a node query,
 * moving them to and from Values under the keys results, identities, fields and nsDecls.
 */
package com.wm.app.b2b.util;

import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

//--------------------------------------------------------
// NodeResults
//
// This class is the Values-encodable serialization of
// the node query result tuple
//--------------------------------------------------------
public class NodeResults implements ValuesCodable
{
   Object results;
   Object identities;
   Values[] fields;
   Values nsDecls;

   public Object getResults(){  return results; }

   public Values[] getFields(){  return fields; }

   public Values getnsDecls(){ return nsDecls; }

   public Object getIdentities(){ return identities; }

   private NodeResults(Values vals) {
       setValues(vals);
   }

   /**
    * The only way to build one; null input gives null rather than an empty object.
    */
   public static NodeResults create(Values vals) {
       if (vals == null)  return null;
       return new NodeResults(vals);
   }

   public Values getValues()
   {
      Object[][] pairs =
      {
         {"results", results},
         {"identities", identities},
         {"fields", fields},
         {"nsDecls", nsDecls}
      };
      return new Values(pairs);
   }

   public void setValues(Values vals)
   {
      if(vals==null) return;
      // nsDecls is read as nested Values and fields as a Values array, while results and
      // identities are kept as whatever objects were stored.
      nsDecls = vals.getValues("nsDecls");
      results=vals.get("results");
      identities=vals.get("identities");
      fields=(Values[])vals.get("fields");
   }
}
