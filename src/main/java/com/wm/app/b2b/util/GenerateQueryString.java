/*
 * Wraps one query-string request: a parent node, a node identity, a query type, an attribute name,
 * a text flag and namespace declarations. execute passes these to
 * TreeExpression.generateQueryString. Instances come either from the full constructors or, through
 * create, from a Values or IData record. getValues writes the same keys back, with textQuery as
 * "true" or "false" text, so setValues reads it back unchanged.
 */
package com.wm.app.b2b.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.widl.WattException;
import com.wm.lang.xml.Node;
import com.wm.lang.xql.TreeExpression;
import com.wm.util.JournalLogger;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

public class GenerateQueryString implements ValuesCodable
{
	/**
	 * Journal event id logged when reading the node identity from a Values record throws.
	 */
	public static final int CORSVC0003       = 3;

	Object   nodeID;
	String   queryType;
	String   attribute;
	Object   node;
	boolean  textQuery;
	Values   nsDecls;

	static final String KEY_NODE       = "node";
	static final String KEY_NODE_ID    = "nodeID";
	static final String KEY_QUERY_TYPE = "queryType";
	static final String GQS_ATTRIBUTE  = "attribute";
	static final String GQS_NSDECLS    = "nsDecls";
	
	/**
	 * Returns null rather than an empty instance for null input; the Values overload does the
	 * same.
	 */
	public static GenerateQueryString create( IData vals )
	{
		if( vals == null )
			return null;
		return new GenerateQueryString( vals );
	}

	public static GenerateQueryString create( Values vals )
	{
		if( vals == null )
			return null;
		return new GenerateQueryString( vals );
	}


	private GenerateQueryString( Values vals )
	{
		setValues( vals );
	}
	
	
	private GenerateQueryString( IData vals )
	{
		setIData( vals );
	}
	
	
	public GenerateQueryString( Object node, String queryType,
								Object nodeID, String attribute,
								boolean textQuery )
	{
		this.node        = node;
		this.queryType   = queryType;
		this.nodeID      = nodeID;
		this.attribute   = attribute;
		this.textQuery   = textQuery;
		this.nsDecls     = null;
	}
	
	
	public GenerateQueryString( Object node, String queryType,
								Object nodeID, String attribute,
								boolean textQuery, Values nsDecls )
	{
		this.node        = node;
		this.queryType   = queryType;
		this.nodeID      = nodeID;
		this.attribute   = attribute;
		this.textQuery   = textQuery;
		this.nsDecls     = nsDecls;
	}
	
	
	public Object getNodeID()                                { return nodeID;    }
	public Object getNode()                                  { return node;      }
	public String getQueryType()                             { return queryType; }
	public String getAttribute()                             { return attribute; }
	public Values getNsDecls()                               { return nsDecls;   }
	
	
	public String execute()
		throws WattException
	{
		
		String ret = null;
		
		// A string identity is converted to an int only when the node is a Node, so "12" becomes
		// 12, while a non-numeric string throws NumberFormatException here. Any other node or
		// identity type is passed through unchanged.
		if( node instanceof Node && nodeID instanceof String) {
			ret = TreeExpression.generateQueryString( queryType, node,
													  (Integer.parseInt((String)nodeID)), attribute, textQuery, nsDecls );
		}  else {
			ret = TreeExpression.generateQueryString( queryType, node,
													  nodeID, attribute, textQuery, nsDecls );
		}
		
		return ret;
	}
	
	
	public Values getValues()
	{
		
		Object[][] o = { { KEY_NODE,       node      },
						 { KEY_NODE_ID,    nodeID    },
						 { GQS_NSDECLS,    nsDecls   },
						 { KEY_QUERY_TYPE, queryType },
						 { GQS_ATTRIBUTE,  attribute },
						 { "textQuery", ( ( textQuery ) ? "true" :
											"false" ) } };
		
		return new Values( o );
	}
	
	
	public void setValues( Values vals )
	{
		
		if( vals == null )
			return;
		
		try
		{
			nodeID = vals.get( KEY_NODE_ID );
		}
		catch( Exception nfe )
		{
			// It should be a CORSVC0003 EventType (Journal Entry is 62)
			JournalLogger.log( CORSVC0003, JournalLogger.FAC_CORSVC, nfe.getMessage(),
							   vals.getString( KEY_NODE_ID ) );
			// On this path the remaining keys are not read, so node, queryType, attribute, nsDecls
			// and textQuery keep their earlier values.
			return;
		}
		
		node            = vals.get( KEY_NODE );
		queryType       = vals.getString( KEY_QUERY_TYPE );
		// Raw namespace declarations are normalized by QueryDocument.createNsDecls, which receives
		// this class's name as its second argument.
		nsDecls         = QueryDocument.createNsDecls( vals.get( GQS_NSDECLS ),
													   "GenerateQueryString" );
														
		attribute       = vals.getString( GQS_ATTRIBUTE );
		
		String textQueryValue = vals.getString( "textQuery" );
		// Text mode is on unless the value is "false" in any letter case: a missing key or "no"
		// turns it on, and "FALSE" turns it off.
		textQuery = ( ( textQueryValue == null ||
						! textQueryValue.equalsIgnoreCase( "false" ) ) ?
					  true : false );
	}
	
	
	public void setIData( IData vals )
	{
		
		if( vals == null )
			return;
		
		IDataCursor id = vals.getCursor();
		
		nodeID       = IDataUtil.get( id, KEY_NODE_ID );
		node         = IDataUtil.get( id, KEY_NODE );
		queryType    = IDataUtil.getString( id, KEY_QUERY_TYPE );
		nsDecls      = QueryDocument.createNsDecls(
								IDataUtil.get( id, GQS_NSDECLS ),
								"GenerateQueryString" );
		attribute    = IDataUtil.getString( id, GQS_ATTRIBUTE );
		
		String textQueryValue = IDataUtil.getString( id, "textQuery" );
		textQuery = ( ( textQueryValue == null ||
						! textQueryValue.equalsIgnoreCase( "false" ) ) ?
					  true : false );
		
		// The cursor is released only after every key has been read; unlike setValues, this path
		// has no catch around reading the identity.
		id.destroy();
	}
}
