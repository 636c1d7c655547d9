/*
 * Holds region definitions plus namespace declarations and binds each region against a node taken
 * from the pipeline. create, setIData or setValues turns raw region data into QueryBindRegion
 * objects through createRegions. bindRegionsFromPipe then runs each region's start and end queries
 * on the pipeline's "node" entry and asks its document for the region between the two matches. It
 * writes the result back under the region's name, and each region's onnull setting decides whether
 * a missing match throws or yields null.
 */
package com.wm.app.b2b.util;

import com.wm.app.b2b.util.resources.ClientExceptionBundle;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.Node;
import com.wm.lang.xql.TreeExpression;
import com.wm.util.JournalLogger;
import com.wm.util.LocalizedException;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.Vector;

/** 
* A Node Selection (definition) containing the details needed to narrow the focus 
* of a query to the region(s) of interest.
*/
public class CreateRegions implements ValuesCodable 
{
	public static final int CORSVC0001 = 1;
	/**
	 * Journal code logged when the regions input is neither a Vector nor an IData array.
	 */
	public static final int CORSVC0002 = 2;
	
  /**
   * After createRegions this holds QueryBindRegion objects in input order; it is null until a
   * Vector or IData array has been supplied.
   */
  Vector regions;
  /**
   * Namespace declarations passed to every TreeExpression this object creates.
   */
  Values nsDecls;


  /**
  * Creates a <code>CreateRegions</code> from an <code>IData</code>.  
  * If <code>val</code> is <code>null</code>, this method returns
  * <code>null</code>.
  */
  public static CreateRegions create(IData val)
  {
    if(val == null) {
      return null;
    }
    else {
      return new CreateRegions(val);
    }
  }

   /**
    * Creates a CreateRegions from an IData
    */
   private CreateRegions(IData val) 
   {
     setIData(val);
   }

   /**
    * Returns a <code>Values</code> representation of the receiver.
    */
   public Values getValues()
   {
	   Object[][] o = {
			    {"nsDecls", nsDecls},
			    {"regions", regions},
			};
	   return new Values(o);
   }

   /**
    * Populates the receiver using a <code>Values</code>.
    */
   public void setValues(Values val)
   {
     // A null argument leaves nsDecls and regions as they were.
     if (val == null) {
       return;
     }
     nsDecls = QueryDocument.createNsDecls(val.get("nsDecls"), "createRegions");
     createRegions(val.get("regions"));
    }
   
   /**
    * Populates the receiver using an <code>IData</code>.
    */
   public void setIData(IData val)
   {
     if (val == null) {
       return;
     }
     // Each key is looked up from the start of the cursor with first(), so the order of entries in
     // val does not matter.
     IDataCursor id = val.getCursor();
     Object o = null;
     if(id.first("nsDecls"))
     {
    	 o = id.getValue();
     }
     nsDecls = QueryDocument.createNsDecls(o, "createRegions");
     
     // Reset so that a missing regions key passes null to createRegions instead of the nsDecls
     // value.
     o = null;
     if(id.first("regions"))
     {
    	 o = id.getValue();
     }
     createRegions(o);
   }
   
   void createRegions(Object o)
   {
	   // The incoming Vector is kept and rewritten in place, with each Values element replaced by
	   // its QueryBindRegion, so the caller's Vector changes too. An element of another type fails
	   // the cast.
	   if(o instanceof Vector){
		   regions = (Vector)o;
		   int rSize = regions.size();
		   for(int i = 0; i < rSize; i++)
				regions.setElementAt( QueryBindRegion.create( (Values)regions.elementAt(i) ), i);
	   }
  	  else if(o instanceof IData[])
  	  {
  		  // IData input gets a fresh Vector and its array elements are not replaced.
  		  IData[] v = (IData[])o;
  		  regions = new Vector();
  		  for(int i = 0; i < v.length; i++)
  			 regions.addElement( QueryBindRegion.create(v[i]));
  	  }
	  else if(o != null)
	  		JournalLogger.logDebug(CORSVC0002, JournalLogger.FAC_CORSVC); 
   }


    /**
     * bindRegionsFromPipe() bind each node to the query as defined and return the result in the pipe.
     * ** The result may contain null pipe entries if all nodes fail to return from the query **
     */
     public void bindRegionsFromPipe(IData pipe) throws Exception
     {
	// Fails before any region is bound when there is no pipeline.
	if(pipe == null)
		throw new LocalizedException(ClientExceptionBundle.class, ClientExceptionBundle.CREATE_REGIONS_BIND_FROM_PIPE_1, "", "");
		
	if(regions != null){
		int rSize = regions.size();
		IDataCursor id = pipe.getCursor();
		for(int i = 0; i < rSize; i++){
			QueryBindRegion f = (QueryBindRegion)regions.elementAt( i );
			// A null entry aborts the whole call, but regions bound earlier in the loop stay in
			// the pipeline. The message args carry the index and the list size.
			if(f == null){
				Object[] args = {"" + i, "" + regions.size()};
				throw new LocalizedException(ClientExceptionBundle.class, ClientExceptionBundle.CREATE_REGIONS_BIND_FROM_PIPE_2, "", args);
			}
			
			if(f.name == null){
				Object[] args = {"" + i};
				throw new LocalizedException(ClientExceptionBundle.class, ClientExceptionBundle.CREATE_REGIONS_BIND_FROM_PIPE_3, "", args);
			}
			
			// Stores each result under the region's name, including null when a non-strict region
			// finds no match.
			IDataUtil.put(id, f.name, bindRegionFromPipe( pipe, f, nsDecls ));
		}
		id.destroy();
	}
  }
  
  static Object bindRegionFromPipe(IData pipe, QueryBindRegion field, Values nsDecls)
    throws Exception
  {
	// the pipeline must hold the node to query under "node"
  	Object pipeVal = ValuesEmulator.get(pipe, "node");

	// The node must come from the pipeline's "node" key; a missing value and a non-Node value
	// raise different messages.
	if(pipeVal == null){
		Object[] args = {field.name};
		throw new LocalizedException(ClientExceptionBundle.class, ClientExceptionBundle.CREATE_REGIONS_BIND_FROM_PIPE_4, "", args);
	}
	if(pipeVal instanceof Node == false)
		throw new LocalizedException(ClientExceptionBundle.class, ClientExceptionBundle.CREATE_REGIONS_BIND_FROM_PIPE_5, "", "");
    Node node = (Node)pipeVal;
  	
    return bindRegion( node, field, nsDecls );
  }  

  static Object bindRegion(Node node, QueryBindRegion field, Values nsDecls)
    throws Exception
  {
	// Every message below receives the region's name as its argument.
	Object[] args = {field.name};
	
	if(node == null)
		throw new LocalizedException(ClientExceptionBundle.class, ClientExceptionBundle.CREATE_REGION_BIND_REGION_5, "", args);
	
	if(field.startQueryType == null) 
		throw new LocalizedException(ClientExceptionBundle.class, ClientExceptionBundle.CREATE_REGION_BIND_REGION_1, "", args);
	if(field.startQuery == null) 
	    throw new LocalizedException(ClientExceptionBundle.class, ClientExceptionBundle.CREATE_REGION_BIND_REGION_2, "", args);
	if(field.endQueryType == null) 
	    throw new LocalizedException(ClientExceptionBundle.class, ClientExceptionBundle.CREATE_REGION_BIND_REGION_3, "", args);
	if(field.endQuery == null) 
	    throw new LocalizedException(ClientExceptionBundle.class, ClientExceptionBundle.CREATE_REGION_BIND_REGION_4, "", args);
	
  	TreeExpression query;
  	Node startResult;
  	Node endResult;
  	
    query = TreeExpression.create(field.startQueryType, field.startQuery, nsDecls);
    startResult = query.getNode(node);
    // onnull -1 is strict: a missing start match, end match or region throws. Otherwise a missing
    // start or end match returns null without running the remaining steps.
    if(field.onnull == -1 && startResult == null)
    	throw new LocalizedException(ClientExceptionBundle.class, ClientExceptionBundle.CREATE_REGION_BIND_REGION_6, "", args);
    
    if(startResult == null)
    	return null;
 
    query = TreeExpression.create(field.endQueryType, field.endQuery, nsDecls);
    endResult = query.getNode(node);
    
    if(field.onnull == -1 && endResult == null)
    	throw new LocalizedException(ClientExceptionBundle.class, ClientExceptionBundle.CREATE_REGION_BIND_REGION_7, "", args);
    
    if(endResult == null)
    	return null;
    
    Document doc = node.getDocument();
    Node region = doc.getRegionNode(startResult, field.startInclude, endResult, field.endInclude);

	if(field.onnull == -1 && region == null)
		throw new LocalizedException(ClientExceptionBundle.class, ClientExceptionBundle.CREATE_REGION_BIND_REGION_8, "", args);
	
	// onnull 1 reverses the final check: a found region throws, so with both matches present the
	// only successful result is null. Example: onnull 0, start matched, end not matched, returns
	// null at the end check.
	if(field.onnull == 1 && region != null)
		throw new LocalizedException(ClientExceptionBundle.class, ClientExceptionBundle.CREATE_REGION_BIND_REGION_8, "", args);
	
	return region;
  }
  

}
