/*
 * Holds the facet rules and structure for anyURI values: fixed valid and invalid facet key tables,
 * a shared lazily built facet record, and string equality. edges returns the base type's edges
 * followed by this type's constraints.
 */
package com.wm.lang.schema.datatypev2;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.xsd.graph.XSNode;

import java.util.ArrayList;
import java.util.List;

/**
 * internal Datatype for anyURI values
 */
public class WmAnyUri extends Datatype{
	/**
	 * Same code that getPrimitiveType returns.
	 */
	int pType = 16;

	/**
	 * Static table shared by all instances, handed out without a copy.
	 */
	private static int[] _nFacetKeys = { 0, 1, 2, 11, };

	private static int[] _invalidFacetKeys = 
		{ 5, 6, 7, 8, 9, 10 };
	/**
	 * Built on the first getFacetsMetadata call and then reused by every instance.
	 */
	private static NSRecord _nsRecord = null ;

	public int[] getNumValidKeys()
	{
		return _nFacetKeys ;
	}

	public int[] getNumInValidKeys()
	{
		return _invalidFacetKeys ;
	}
	
	/**
	 * Five string fields: enumeration and pattern are arrays, while length, minLength and
	 * maxLength are scalars.
	 */
	public NSRecord getFacetsMetadata()
	{
		if(_nsRecord == null)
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

	public boolean equals( String s1, String s2 )
	{
		// Either side null gives false, even when both are null.
		if( s1 !=null && s2!=null )
			return s1.equals( s2 );
		else
			return false;

	}

	public int getPrimitiveType() 
	{
		return 16;
	}
	public XSNode[] edges()
	{
		List c = new ArrayList();		
		Datatype baseType = getBase();
		XSNode[] bEdges = new XSNode[0];

		// With no base type, an empty array is returned and this type's own constraints are not
		// included.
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
