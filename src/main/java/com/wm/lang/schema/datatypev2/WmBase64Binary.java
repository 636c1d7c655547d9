/*
 * Describes the base64Binary datatype: fixed valid and invalid facet key tables, a facet record
 * built once and shared, and string equality. edges joins the base type's edges with this type's
 * constraints.
 */
package com.wm.lang.schema.datatypev2;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.util.coder.ValuesCodable;
import com.wm.xsd.graph.XSNode;

import java.util.ArrayList;
import java.util.List;

public class WmBase64Binary extends Datatype implements ValuesCodable {
	/**
	 * Same code that getPrimitiveType returns.
	 */
	int pType = 15;

	/**
	 * Static tables shared by every instance and returned directly by the getters.
	 */
	private static int[] _nFacetKeys = { 0, 1, 2, 11, };
	private static int[] _invalidFacetKeys =  {  5, 6, 7, 8, 9, 10 }; 
	/**
	 * Stays null until the first getFacetsMetadata call; after that every instance sees the same
	 * record.
	 */
	private static NSRecord _nsRecord = null ;

	public WmBase64Binary()
	{
		super();
	}

	/**
	 * Builds five string fields: enumeration and pattern as arrays, and length, minLength and
	 * maxLength as scalars.
	 */
	public NSRecord getFacetsMetadata()
	{
		if(_nsRecord ==null)
		{
			_nsRecord = new NSRecord(null);
			NSField nsf = new NSField(null,"enumeration",NSField.FIELD_STRING,NSField.DIM_ARRAY);
			_nsRecord.addField(nsf);			
			nsf = new NSField(null,"length",NSField.FIELD_STRING,NSField.DIM_SCALAR);
			_nsRecord.addField(nsf);
			nsf = new NSField(null,"minLength",NSField.FIELD_STRING,NSField.DIM_SCALAR);
			_nsRecord.addField(nsf);
			nsf = new NSField(null,"maxLength",NSField.FIELD_STRING,NSField.DIM_SCALAR);
			_nsRecord.addField(nsf);
			nsf = new NSField(null,"pattern",NSField.FIELD_STRING,NSField.DIM_ARRAY);
			_nsRecord.addField(nsf);
		}
		return _nsRecord;
	}

	public int[] getNumInValidKeys()
	{
		return _invalidFacetKeys;
	}

	public int[] getNumValidKeys()
	{
		return _nFacetKeys;
	}

	public boolean equals( String s1, String s2 )
	{
		// A null on either side yields false, including when both are null.
		if( s1 !=null && s2!=null )
			return s1.equals( s2 );
		else
			return false;
	}

	public int getPrimitiveType() 
	{
		return 15;
	}
	public XSNode[] edges()
	{
		List c = new ArrayList();		
		Datatype baseType = getBase();
		XSNode[] bEdges = new XSNode[0];

		// Without a base type, the result is empty even when this type has constraints.
		if(baseType==null)
		{
			return new XSNode[0];
		}
		else
		{
			bEdges = baseType.edges();
		}

		Constraint[] constraints = this.getConstraints();
		for(int i=0;i<constraints.length; i++)
		{
			c.add(constraints[i]);			
		}

		XSNode[] edges = new XSNode[c.size()];				
				
		c.toArray(edges);				
		

		//the base edges come first, followed by this type's constraints
		XSNode[] tEdges = new XSNode[bEdges.length+edges.length];				
		int count=0;
		for(count=0;count<bEdges.length;count++)
		{
			tEdges[count]=bEdges[count];				
		}
		for(count=bEdges.length;count<tEdges.length;count++)
		{
			tEdges[count]=edges[count-bEdges.length];							
		}
	
		return tEdges;
	}


}
