package com.wm.cacheddomutil;

import com.wm.cacheddom.CachedDocumentImpl;
import com.wm.cacheddom.CachedNodeImpl;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xml.resources.WMDocumentExceptionBundle;

/*
 * Out-of-line iterator for strict document-order traversal 
 *  of document elements ("nodes"), with criteria for selecting nodes.
 *   
 */

public class CachedNodeIterator {
	
	// Location reference, criteria, and stop-now flag
	CachedDocumentImpl doc;
	CachedNodeImpl	top;				// node from which to start iterating
	CachedNodeCriterion[] criteria;		//   null means every node
	boolean movingWindow;
	
	// Iteration state
	CachedNodeImpl result;				// last node returned, and next call will return the following one, or null
	int			lastPurgePosition;
	
	/**
	 * @param start -- node whose subtree is iterated
	 * @param criteria -- match any of the criteria specified to get a node returned per getNextNode(), or null means return every node encountered 
	 */
	public CachedNodeIterator (CachedNodeImpl start, CachedNodeCriterion[] criteria) throws WMDocumentException  {
		if (start == null) throw new WMDocumentException (WMDocumentExceptionBundle.class, WMDocumentExceptionBundle.NODE_REFERENCE_NULL, "");
		this.top = start;
		this.criteria = criteria;
		// Self-assignment; the flag keeps its default false.
		this.movingWindow = movingWindow;
		// Because result equals top, the first call descends into top's children instead of
		// skipping them.
		this.result = start; // first call starts below the start node
		}
	

    // ---------------------------------------------------------------------
	public CachedNodeImpl getNextNode () throws WMDocumentException {
		if (result == null) return null;
		CachedNodeImpl lastNode = result;
		TOPLOOP: while (true) {
			CachedNodeImpl testNode;
			// After a match the subtree of that node is skipped; the next search continues at its
			// sibling or an ancestor's sibling.
			if ((lastNode==result) && (lastNode!=top)) {
				testNode = null; // children of the previously returned node are not visited
			} else {
				testNode = (CachedNodeImpl) lastNode.getFirstChild();
				}
			if (testNode == null) {
				if (lastNode == top) {
					result = null;
					return null;
					} // start node has no children
				testNode =  (CachedNodeImpl) lastNode.getNextSibling();
				if (testNode == null ) {
					testNode = lastNode;
					do {
						testNode = (CachedNodeImpl)testNode.getParentNode();
						// Reaching top ends the iteration; later calls return null immediately.
						if (testNode == top) {
							result = null;
							return null;
							} // went out of range of subtree
						} while (testNode.getNextSibling() == null);
					// we've reached the next sibling of an ancestor
					testNode = (CachedNodeImpl)testNode.getNextSibling();
					} 
				}
			lastNode = testNode;
			if (criteria == null) break TOPLOOP;
			// Criteria are tried last to first; any single match accepts the node.
			for (int found=criteria.length;--found>=0;) 
				if (criteria[found].isSatisfiedBy(testNode))
					break TOPLOOP;
			}
		this.result = lastNode;
		return this.result;
		}
	
	
	}
