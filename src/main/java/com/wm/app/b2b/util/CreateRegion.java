package com.wm.app.b2b.util;

import com.wm.app.b2b.util.resources.ClientExceptionBundle;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.Node;
import com.wm.lang.xql.TreeExpression;
import com.wm.util.LocalizedException;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

/**
 * A Node Selection (definition) containing the details needed to narrow the focus 
 * of a query to the region(s) of interest.
 *
 */
public class CreateRegion implements ValuesCodable 
{
  Object node;
  String regionName;

  String startQuery;
  String startQueryType;
  boolean startInclude;

  String endQuery;
  String endQueryType;
  boolean endInclude;

  /** 
  * Creates an <code>CreateRegion</code> from a <code>Values</code>.  
  * If <code>vals</code> is <code>null</code>, this method returns
  * <code>null</code>.
  */
  public static CreateRegion create(Values vals)
  {
    if(vals == null) {
      return null;
    }
    else {
      return new CreateRegion(vals);
    }
  }

   /**
    * Creates a CreateRegion from a Values
    */
   private CreateRegion(Values vals) 
   {
     setValues(vals);
   }

   /**
    * Creates a CreateRegion from the specified parameters.
    */
   public CreateRegion(Object node, String regionName, String startQuery, String startQueryType, boolean startInclude,
  		 String endQuery, String endQueryType, boolean endInclude)
  {
	 this.node = node;
	 this.regionName = regionName;
	 this.startQuery = startQuery;
	 this.startQueryType = startQueryType;
	 this.startInclude = startInclude;
     this.endQuery = endQuery;
     this.endQueryType = endQueryType;
     this.endInclude = endInclude;
  }

   /**
    * return the containing node.
    */
   public Object getNode()
   {
     return node;
   }

   /**
    * return the starting query.
    */
   public String getStartQuery()
   {
       return startQuery;
   }

   /**
    * return the query type.
    */
   public String getStartQueryType()
   {
       return startQueryType;
   }

   /**
    * return the starting flag.
    */
   public boolean getStartInclude()
   {
       return startInclude;
   }

   /**
    * return the ending query.
    */
   public String getEndQuery()
   {
       return endQuery;
   }

   /**
    * return the query type.
    */
   public String getEndQueryType()
   {
       return endQueryType;
   }

   /**
    * return the ending flag.
    */
   public boolean getEndInclude()
   {
       return endInclude;
   }

   /**
    * Returns a <code>Values</code> representation of the receiver.
    */
   public Values getValues()
   {
	   Object[][] o = {
			    {"node", node},
			    {"regionName", regionName},
				{"startQuery", startQuery },
				{"startQueryType", startQueryType },
				{"startInclude", startInclude? "true" : "false" },
			      {"endQuery", endQuery },
			      {"endQueryType", endQueryType },
			      {"endInclude", endInclude? "true" : "false" }
			};
	   return new Values(o);
   }

   /**
    * Populates the receiver using a <code>Values</code>.
    */
   public void setValues(Values vals)
   {
     if (vals == null) {
       return;
     }
     node = vals.get("node");
     regionName = vals.getString("regionName");
     startQuery = vals.getString("startQuery");
     startQueryType = vals.getString("startQueryType");

     endQuery = vals.getString("endQuery");
     endQueryType = vals.getString("endQueryType");

     // The include flags are stored as "true"/"false" strings. A missing value or any other text
     // reads as false, so getValues and setValues round-trip.
     String tmp = vals.getString("startInclude");
     startInclude = (tmp == null) ? false : tmp.equalsIgnoreCase("true");

     tmp = vals.getString("endInclude");
     endInclude = (tmp == null) ? false : tmp.equalsIgnoreCase("true");
    }


    /**
     * bindRegion() A Node Selection (definition) containing the details needed to narrow the focus of a query to the
     * region(s) of interest.
     */
     public Object bindRegion() throws Exception
     {
        Object[] args = {regionName};

      if(startQueryType == null) {
        throw new LocalizedException(ClientExceptionBundle.class, ClientExceptionBundle.CREATE_REGION_BIND_REGION_1, "", args);
      }

      if(startQuery == null) {
        throw new LocalizedException(ClientExceptionBundle.class, ClientExceptionBundle.CREATE_REGION_BIND_REGION_2, "", args);
      }

      if(endQueryType == null) {
        throw new LocalizedException(ClientExceptionBundle.class, ClientExceptionBundle.CREATE_REGION_BIND_REGION_3, "", args);
      }

      if(endQuery == null) {
        throw new LocalizedException(ClientExceptionBundle.class, ClientExceptionBundle.CREATE_REGION_BIND_REGION_4, "", args);
      }

      // No namespace declarations are passed, so queries cannot rely on prefixed names.
      Values nsDecls = null;
      Node tree = (Node)node;
      TreeExpression query;
      Node startResult;
      Node endResult;
      query = TreeExpression.create(startQueryType, startQuery, nsDecls);
      startResult = query.getNode(tree);

      query = TreeExpression.create(endQueryType, endQuery, nsDecls);
      endResult = query.getNode(tree);
      Document doc = tree.getDocument();
      // The region spans from the start match to the end match. The include flags decide whether
      // the matched nodes themselves are part of it.
      return doc.getRegionNode(startResult,startInclude,endResult,endInclude);
  }
}
