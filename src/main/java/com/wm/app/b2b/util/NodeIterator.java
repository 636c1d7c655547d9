/*
 * Walks the nodes matched by a query over an XML node, supporting both the com.wm.lang.xml Node
 * tree and the cached DOM. The constructor reads the pipeline keys node, nsDecls, criteria and
 * movingWindow and builds exactly one of the two underlying iterators; getNextResult then
 * dispatches on which one is non-null. Each call fills the same result IData with a prefixed name
 * and the matched node, returning null once matches run out. The object is passed by reference,
 * with getValue giving a string formed from its hash code.
 */
package com.wm.app.b2b.util;

import com.wm.app.b2b.util.resources.ClientExceptionBundle;
import com.wm.cacheddom.CachedNodeImpl;
import com.wm.cacheddomutil.CachedNodeCriterion;
import com.wm.cacheddomutil.CachedNodeIterator;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.NodeCriterion;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Name;
import com.wm.util.Values;
import com.wm.util.coder.RemoteReferenceCodable;

import java.util.Hashtable;

/**
* Class to walk the results of a Node (or CachedNode) query
*/
public class NodeIterator implements RemoteReferenceCodable
{
    /**
     * A single "*:*" criterion used when the pipeline has no criteria; built on first use and
     * shared by every later instance.
     */
    static NodeCriterion[] defaultCriteria;
	static CachedNodeCriterion[] defaultCachedCriteria;
    com.wm.lang.xml.NodeIterator iterator;
    CachedNodeIterator cachedIterator;
    /**
     * Maps each declared namespace URI back to its prefix; stays null when no declarations are
     * supplied, so names then fall back to the node's own prefix.
     */
    Hashtable uriToPrefix;

    /**
     * One result holder per iterator: getNextResult overwrites its entries and returns this same
     * object each time, so a caller keeping an earlier result sees it change.
     */
    IData result = IDataFactory.create();
    IDataCursor cresult = result.getCursor();

    public NodeIterator(IData pipeline) throws Exception {
        Object nodeObj;
        IDataCursor idc = pipeline.getCursor();
        nodeObj =  null;
        if (idc.first("node"))  nodeObj = idc.getValue();
        // A missing node and a node of any other type both fail with the same missing-parameter
        // error.
        if ( nodeObj == null )
              throw new ClientException(ClientExceptionBundle.class, ClientExceptionBundle.NODE_MISSING_PARAM, "", "node");
        if ( !(nodeObj instanceof Node) && !(nodeObj instanceof CachedNodeImpl) )
              throw new ClientException(ClientExceptionBundle.class, ClientExceptionBundle.NODE_MISSING_PARAM, "", "node");
        Object nsd =  null;
        if (idc.first("nsDecls"))  nsd = idc.getValue();
        
        if ( nodeObj instanceof Node ) {
	    
            Node node = (Node)nodeObj;
		   Values nsDecls = QueryDocument.createNsDecls(nsd, "getNodeIterator");
		   if (nsDecls.size() != 0) {
				// Inverts the prefix-to-URI declarations, so with prefix ns bound to some URI, a
				// lookup by that URI gives ns.
				uriToPrefix = new Hashtable();
				String[] keys = nsDecls.getValueKeys();
				for (int i = 0; i < keys.length; i++) {
					uriToPrefix.put(nsDecls.get(keys[i]), keys[i]);
				}
		   }
		   String[] patterns = null;
		   if (idc.first("criteria")) {
			  patterns = (String[])idc.getValue();
		   }
		   com.wm.lang.xml.NodeCriterion[] criteria;
		   if ( patterns == null ) {
				if (defaultCriteria == null) {
					NodeCriterion defaultCriterion = new NodeCriterion("*:*", null);
					defaultCriteria = new NodeCriterion[]{defaultCriterion};
				}
				criteria = defaultCriteria;
		   } else {
				criteria = new NodeCriterion[patterns.length];
				for (int i = 0; i < patterns.length; i++) {
				  // Each pattern is built with the declarations so that prefixes in it resolve to
				  // URIs.
				  criteria[i] = new NodeCriterion(patterns[i], nsDecls);
				}
		   }
		   String movingWindowStr = null;
		   if (idc.first("movingWindow"))  movingWindowStr = (String)idc.getValue();
		   idc.destroy();
		   // Only the text "true", in any case, turns the moving window on; absence or any other
		   // value leaves it off.
		   boolean movingWindow = (movingWindowStr == null || !movingWindowStr.equalsIgnoreCase("true")) ? false : true;
		   iterator = new com.wm.lang.xml.NodeIterator(node, criteria, movingWindow);
        } else {
            CachedNodeImpl cnode = (CachedNodeImpl)nodeObj;
		   Values nsDecls = QueryCachedDocument.createNsDecls(nsd, "getNodeIterator");
		   if (nsDecls.size() != 0) {
				uriToPrefix = new Hashtable();
				String[] keys = nsDecls.getValueKeys();
				for (int i = 0; i < keys.length; i++) {
					uriToPrefix.put(nsDecls.get(keys[i]), keys[i]);
				}
		   }
		   String[] patterns = null;
		   if (idc.first("criteria")) {
			  patterns = (String[])idc.getValue();
		   }
		   CachedNodeCriterion[] criteria;
		   if ( patterns == null ) {
				if (defaultCachedCriteria == null) {
					CachedNodeCriterion defaultCachedCriterion = new CachedNodeCriterion("*:*", null);
					defaultCachedCriteria = new CachedNodeCriterion[1];
					defaultCachedCriteria[0] = defaultCachedCriterion;
				}
				criteria = defaultCachedCriteria;
		   } else {
				criteria = new CachedNodeCriterion[patterns.length];
				for (int i = 0; i < patterns.length; i++) {
				  criteria[i] = new CachedNodeCriterion(patterns[i], nsDecls);
				}
			}
		   idc.destroy();
		   // The cached iterator takes no moving-window option, so that pipeline key is not read
		   // for cached nodes.
		   cachedIterator = new CachedNodeIterator(cnode, criteria);
        }
    }

	/**
	* Returns the results of the search. Results is an IData with name/value
	* pairs of node name to actual node matches found.
	*/
    public IData getNextResult() throws WMDocumentException
    {
        // The constructor sets exactly one iterator, so a non-null iterator means the input was a
        // Node.
        if ( iterator != null ) {
            Node node = iterator.getNextNode();
            if ( node == null ) return null;
            Name uri = node.getNamespaceUri();
            String prefix = null;
            // A prefix the caller declared for the node's URI wins, otherwise the node's own
            // prefix is used; a node with no namespace URI gets no prefix. A node item in a URI
            // declared as ns comes out as ns:item.
            if (uri != null) {
                if (uriToPrefix != null) prefix = (String)uriToPrefix.get(uri);
                if (prefix == null) prefix = (node.getNamespacePrefix() == null) ? null : node.getNamespacePrefix().toString();
            }
            String name = node.getLocalNameWm().toString();
            if (prefix != null) {
                StringBuffer sb = new StringBuffer();
                sb.append(prefix);
                sb.append(':');
                sb.append(name);
                name = sb.toString();
            }
            // Entries are replaced when present and appended at the end on the first call, so the
            // result holds just name and node.
            if ( cresult.first( "name" ) )
            {
                cresult.setValue(name);
            }
            else
            {
                cresult.last();
                cresult.insertAfter( "name", name );
            }
            if ( cresult.first( "node" ) )
            {
                cresult.setValue( node );
            }
            else
            {
                cresult.last();
                cresult.insertAfter( "node", node );
            }
        } else {
			if (cachedIterator == null)
				throw new RuntimeException("Unexpected internal state -- should never happen");
			CachedNodeImpl cnode = cachedIterator.getNextNode();
            if ( cnode == null ) return null;
            String uri = cnode.getNamespaceURI();
            String prefix = null;
            if (uri != null) {
                if (uriToPrefix != null) prefix = (String)uriToPrefix.get(uri);
                if (prefix == null) prefix = (cnode.getPrefix() == null) ? null : cnode.getPrefix();
            }
            String name = cnode.getLocalName();
            if (prefix != null) {
                StringBuilder sb = new StringBuilder();
                sb.append(prefix);
                sb.append(':');
                sb.append(name);
                name = sb.toString();
            }
            if ( cresult.first( "name" ) )
            {
                cresult.setValue(name);
            }
            else
            {
                cresult.last();
                cresult.insertAfter( "name", name );
            }
            if ( cresult.first( "node" ) )
            {
                cresult.setValue( cnode );
            }
            else
            {
                cresult.last();
                cresult.insertAfter( "node", cnode );
            }
		}
        return result;
    }

    /**
     * Class name plus hash code, e.g. com.wm.app.b2b.util.NodeIterator:12345 for hash code 12345;
     * setValue ignores its input.
     */
    public String getValue()
    {
        return "com.wm.app.b2b.util.NodeIterator:" + Integer.toString(hashCode());
    }

    public void setValue(String val)
    {
    }
}
