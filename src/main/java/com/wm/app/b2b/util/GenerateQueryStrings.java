/*
 * Turns a list of node identities into one query string each. Fields, identities, namespace
 * declarations, attribute, query type and text flag are read from a Values or IData record via
 * create. getQueryStrings then takes the document node from a pipeline and binds fields through
 * QueryDocWithIdentity. For each identity it finds the nearest enclosing node whose position is a
 * declared identity and runs a GenerateQueryString against that node. getNodePath walks the tree
 * by node position to collect the chain of nodes leading to a target.
 */
package com.wm.app.b2b.util;

import com.wm.app.b2b.util.resources.ClientExceptionBundle;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.JournalLogger;
import com.wm.util.List;
import com.wm.util.LocalizedException;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.Enumeration;
import java.util.Vector;

/**
Generates query strings for a set of node identities within a Node.
*/
public class GenerateQueryStrings implements ValuesCodable
{
	public static final int CORSVC0001 = 1;
	public static final int CORSVC0004 = 4;
	public static final int CORSVC0005 = 5;
	public static final int CORSVC0006 = 6;

	public static final boolean DEBUG = true;

	// Variables
	Vector   fields;  // bind fields
	Values   nsDecls; // nameSpace Declarations
	/**
	 * Node identities in request order; getQueryStrings and getCorrectNodes both enumerate it from
	 * the start, so index i in each result array refers to the same identity.
	 */
	Vector   nodeIDs;
	String   attribute;
	String   queryType;
	boolean  textQuery;

	// Constants
	public static final String GQS_NODE       = "node",
							   GQS_NODEIDS    = "identities",
							   GQS_FIELDS     = "fields",
							   GQS_NSDECLS    = "nsDecls",
							   GQS_ATTRIBUTE  = "attribute",
							   GQS_QUERYTYPE  = "queryType";
	
	private GenerateQueryStrings( Values val )
	{
		setValues( val );
	}
	
	
	public static GenerateQueryStrings create( Values val )
	{
		if( val == null )
			return null;
		return new GenerateQueryStrings( val );
	}
	
	
	private GenerateQueryStrings( IData val )
	{
		setIData( val );
	}
	
	
	public static GenerateQueryStrings create( IData val )
	{
		if( val == null )
			return null;
		return new GenerateQueryStrings( val );
	}
	
	
	public Values getValues()
	{
		Object[][] o = { { GQS_FIELDS,     fields    },
						 { GQS_NSDECLS,    nsDecls   },
						 { GQS_ATTRIBUTE,  attribute },
						 { GQS_QUERYTYPE,  queryType },
						 { GQS_NODEIDS,    nodeIDs   },
						 { "textQuery",
						   ( ( textQuery ) ? "true" :
											 "false" ) } };
		return new Values( o );
	}
	
	
	public void setValues( Values val )
	{
		if ( val == null )
			return;
		attribute       = val.getString( GQS_ATTRIBUTE );
		queryType       = val.getString( GQS_QUERYTYPE );
		// fields comes back from createFields, while nodeIDs is assigned inside createNodeIDs as a
		// side effect; setIData follows the same order.
		fields          = createFields( val.get( GQS_FIELDS ) );
		createNodeIDs( val.get( GQS_NODEIDS ) );
		nsDecls         = QueryDocument.createNsDecls(
											val.get( GQS_NSDECLS ),
											"GenerateQueryStrings" );
		
		String textQueryValue = val.getString( "textQuery" );
		textQuery = ( ( textQueryValue == null ||
						! textQueryValue.equalsIgnoreCase( "false" ) ) ?
					  true : false );
	}
	
	
	public void setIData( IData val )
	{
		if( val == null )
			return;
		
		IDataCursor id = val.getCursor();
		attribute = IDataUtil.getString( id, GQS_ATTRIBUTE );
		queryType = IDataUtil.getString( id, GQS_QUERYTYPE );
		fields    = createFields( IDataUtil.get( id, GQS_FIELDS ) );
		createNodeIDs( IDataUtil.get( id, GQS_NODEIDS ) );
		nsDecls   = QueryDocument.createNsDecls(
								IDataUtil.get( id, GQS_NSDECLS ),
								"GenerateQueryStrings" );
		
		String textQueryValue = IDataUtil.getString( id, "textQuery" );
		textQuery = ( ( textQueryValue == null ||
						! textQueryValue.equalsIgnoreCase( "false" ) ) ?
					  true : false );
		
		id.destroy();
	}
	
	
	/**
	 * Accepts three shapes. A Vector, whose elements must be Values, is converted in place, so the
	 * caller's own Vector ends up holding QueryBindField objects. A Values[] or IData[] is copied
	 * into a new Vector. Null gives null, and any other type is logged at debug level and also
	 * gives null.
	 */
	static Vector createFields( Object o )
	{
		Vector fields = null;
		
		if( o instanceof Vector )
		{
			fields = (Vector) o;
			int fSize = fields.size();
			for( int i = 0; i < fSize; i++ )
				fields.setElementAt( QueryBindField.create(
										(Values)fields.elementAt( i ) ), i );
		}
		else if( o instanceof Values[] )
		{
			Values[] v = (Values[]) o;
			fields = new Vector();
			for( int i = 0; i < v.length; i++ )
				fields.addElement( QueryBindField.create( v[i] ) );
		}
		else if( o instanceof IData[] )
		{
			IData[] v = (IData[]) o;
			fields = new Vector();
			for( int i = 0; i < v.length; i++ )
				fields.addElement( QueryBindField.create( v[i] ) );
		}
		else if( o != null )
		{
			// It should be a CORSVC0004 EventType (Journal Entry is 62)
			JournalLogger.logDebug( CORSVC0004, JournalLogger.FAC_CORSVC, o.toString() );
		}
		
		return fields;
	}
	
	
	/**
	 * A Vector is adopted by reference, an Object[] (a String[] included) is copied element by
	 * element, and a single String becomes a one-element Vector. Null or an unrecognized type
	 * leaves nodeIDs as it was, and unrecognized types are logged at debug level.
	 */
	void createNodeIDs( Object o )
	{
		if( o instanceof Vector )
		{
			nodeIDs = (Vector) o;
		}
		else if( o instanceof Object[] )
		{
			Object[] v = (Object[]) o;
			nodeIDs = new Vector();
			for( int i = 0; i < v.length; i++ ) {
				
				nodeIDs.addElement( v[i] );
			}
		}
		else if( o instanceof String )
		{
			String v = (String) o;
			nodeIDs = new Vector();
			nodeIDs.addElement( v );
		}
		else if( o != null )
		{
			// It should be a CORSVC0005 EventType (Journal Entry is 62)
			JournalLogger.logDebug( CORSVC0005, JournalLogger.FAC_CORSVC, o.toString() );
		}
	}
		
		
	/**
	Binds the fields from the pipeline, resolves the identity parent node of each
	node ID and returns one generated query string per node ID.
	*/
	public String[] getQueryStrings( IData pipe )
		throws Exception
	{
		// Receives the field values bound by bindFieldsFromPipe.
		Values  results = new Values();
		
		if ( queryType == null ) {
			throw new LocalizedException( ClientExceptionBundle.class, ClientExceptionBundle.GEN_QUERY_TYPE_PARAM_NULL, "" );
		}

		if ( nodeIDs == null ) {
			throw new LocalizedException( ClientExceptionBundle.class, ClientExceptionBundle.GEN_QUERY_IDENTITY_PARAM_NULL, "" );
		}

		IDataCursor ic = pipe.getCursor();

		Object data = IDataUtil.get( ic, GQS_NODE);
		if ( data == null) {
			ic.destroy();
			throw new LocalizedException( ClientExceptionBundle.class, ClientExceptionBundle.GEN_QUERY_NODE_NULL, "" );
		}
		
		// Put the nsDecls in the pipeline so the bind below picks them up
		IDataUtil.put( ic, GQS_NSDECLS, nsDecls );
		ic.destroy();
		// From here the caller's pipeline also holds the nsDecls entry, replacing any value it
		// already had under that key.
		QueryDocWithIdentity bind = QueryDocWithIdentity.create( pipe );
		if (data instanceof Node) {
			Node node = null;

			node = (Node) data;

			if ( bind != null ) {
				bind.bindFieldsFromPipe( pipe, results );
				List identList = bind.getIdentitiesInOrder();
				// Only the last element of the identity list is used; an empty list passes null,
				// and every identity then resolves to the document node itself.
				Node[] correctNodes = getCorrectNodes((Node)data, identList.size() > 0 ? identList.lastElement() : null);

				int size = nodeIDs.size();                      // identication nodes
				String[] queries = new String[size];            // (return array)

				Enumeration enumNodeIDs = nodeIDs.elements();   // identities

				for ( int iCtr = 0; iCtr < size; iCtr++ )
				{
					Object        nodeID = enumNodeIDs.nextElement();   // identity
					GenerateQueryString  gqs = new GenerateQueryString(
					correctNodes[iCtr],    // parent node
					queryType,        // query type
					nodeID,           // identification node
					attribute,        // attribute name for QueryType==Attributes
					textQuery,        // isText query?
					nsDecls );        // nsDecls
					// Each identity runs against its own resolved parent node; because that parent
					// is a Node, execute parses a String identity as an int.
					queries[iCtr] = gqs.execute();
					JournalLogger.logDebug( 9999, JournalLogger.FAC_CORSVC,"GenerateQueryStrings nodeID["+iCtr+"]:"+nodeID+" parentNodeID:"+correctNodes[iCtr].getPosition()+" queryType:"+queryType+
					" attribute:'"+attribute+"' query:'"+queries[iCtr]+"'");
				}
				return queries;
			}
			else {
				
				JournalLogger.logDebug( CORSVC0006, JournalLogger.FAC_CORSVC);
				throw new LocalizedException( ClientExceptionBundle.class, ClientExceptionBundle.GEN_QUERY_BIND_FAILED, "" );
			}
		} else {
			// The pipeline's node must be a Node; any other non-null object, an IData for example,
			// is rejected.
			throw new LocalizedException( ClientExceptionBundle.class, ClientExceptionBundle.GEN_QUERY_IDATA_NOT_SUP, "" );
		}
	}

	/**
	 * Identities are first gathered as strings: a String gives one, a String[] gives its non-null
	 * entries, and any other non-null type throws. When identities exist, every node identity must
	 * be a numeric String, which is cast and parsed below. getNodePath collects the target
	 * followed by its ancestors, excluding the root, and the first of these whose position is
	 * among the identities becomes that entry's parent. Example: root 0 has child 3, which
	 * contains node 7, with identities {"3"}; the path [7, 3] gives parent 3. A ClientException is
	 * thrown if nothing on the path matches, or if the target is the root or absent.
	 */
	private Node[] getCorrectNodes(Node node, Object identList) throws Exception {

		Vector identities = new Vector();
		if (identList instanceof String) {
			identities.addElement(identList);
			JournalLogger.logDebug( 9999, JournalLogger.FAC_CORSVC,"GenerateQueryStrings.getCorrectNodes identities:"+identList); 
		} else if (identList instanceof String[]) {
			String[] identArray = (String[])identList;
			for (int iCtr = 0; iCtr < identArray.length; iCtr++) {
				if (identArray[iCtr] != null) {
					identities.addElement(identArray[iCtr]);
					JournalLogger.logDebug( 9999, JournalLogger.FAC_CORSVC,"GenerateQueryStrings.getCorrectNodes identities["+iCtr+"]:"+identArray[iCtr]); 
				}
			}
		} else if (identList != null) {
			throw new LocalizedException( ClientExceptionBundle.class, ClientExceptionBundle.GEN_QUERY_IDENTITY_UNK_TYPE, "", identList.toString() );
		}

		JournalLogger.logDebug( 9999, JournalLogger.FAC_CORSVC,"GenerateQueryStrings.getCorrectNodes size:'"+nodeIDs.size()+"'");
		Node[] nodes = new Node[nodeIDs.size()];
		Enumeration enumNodeIDs = nodeIDs.elements();   // identity

		int nSize = nodeIDs.size();
		for (int iCtr = 0; iCtr < nSize; iCtr++) {
			if (identList != null) {
				String pos = (String)enumNodeIDs.nextElement();    // identities
				int nodeId = Integer.parseInt(pos);

				// ancestors of this node only, deepest first
				List nodePath = new List();
				Node childNode = getNodePath(node, nodeId, nodePath);
				JournalLogger.logDebug( 9999, JournalLogger.FAC_CORSVC,"GenerateQueryStrings.getCorrectNodes got childNode:'"+childNode+"'");
				Enumeration parentIndex = nodePath.elements();
				Node parentNode = null;
				boolean found = false;
				while (parentIndex.hasMoreElements()) {
					parentNode = (Node)parentIndex.nextElement();
					Integer iPos = new Integer(parentNode.getPosition());

					if (identities.contains(iPos.toString())) {
						found = true;
						break;
					}
				}
				if (!found) {
					throw new ClientException(ClientExceptionBundle.class , ClientExceptionBundle.GEN_QUERY_UNK_NODE_ID, "", nodeId);
				} else {
					JournalLogger.log( 9999, JournalLogger.FAC_CORSVC,"GenerateQueryStrings.getCorrectNodes found["+iCtr+"] parent:"+parentNode.getPosition());
					nodes[iCtr] = parentNode;
				}
			} else {
				nodes[iCtr] = node;
			}
		}
		return nodes;
	}

	/**
	 * Recursive search that assumes positions increase in document order. Among a node's children
	 * it skips ahead to the last sibling whose position is at most nodeId and descends into it:
	 * with children at 1, 5 and 9 and nodeId 7, it enters 5 first. If that subtree fails, the
	 * search continues from the next sibling. On success each level appends its child on the way
	 * back up, so path holds the target first and the root's child last, and the root itself is
	 * never added.
	 */
	public static Node getNodePath(Node node, int nodeId, List path) throws WMDocumentException {

		if (node == null) {
			return null;
		}
		// A match at the starting node returns without adding anything to path.
		if (node.getPosition() == nodeId) {
			return node;
		}
		Node child = node.getFirstRealChild();

		while (child != null) {

			Node lookAhead = node.getNextRealSiblingOfChild(child);
			while (lookAhead != null && nodeId >= lookAhead.getPosition()) {
				child = lookAhead;
				lookAhead = node.getNextRealSiblingOfChild(child);
			}

			Node subTree = getNodePath(child, nodeId, path);
			if (subTree != null) {
				path.addElement(child);
				return subTree;
			}
			child = lookAhead;
		}
		return null;
	}
	
}
