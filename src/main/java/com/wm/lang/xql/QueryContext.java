package com.wm.lang.xql;

import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;

/**
 * State object for evaluating a query against a data source.  It contains
 * cached values to reduce the object creation overhead of reevaluation.
 * <br>
 */
final class QueryContext {

	/** Return a cloning relation for the indicated relation spec. */
	Relation getRelation(int relationIndex) {
		// Index is the position assigned by the parsed query's relation specs; each context holds
		// its own relation instances.
		return relations[relationIndex];
	}

	/** Return a scratch array of integers. */
	int[] getIntegerArray(int arrayIndex) {
		return (integerArrays[arrayIndex]);
	}

	/** Return a scratch array of subscript arguments. */
	SubscriptArgument[] getSubscriptArgumentArray(int arrayIndex) {
		return subscriptArgArrays[arrayIndex];
	}

	/** Constructs a query context for the given parsed query. */
	QueryContext(ObjectModel model, ParsedQuery parse, Object rootNode)
		throws WMDocumentException
	{
		this.model = model;
		// Each scratch array is allocated here once per context, sized as ParsedQuery recorded,
		// and reused by index on every evaluation.
		int[] arraySizes = parse.getIntegerArraySizes();
		int index;
		if ((index = arraySizes.length) > 0) {
			integerArrays = new int[index][];
			while (index-- != 0) {
				integerArrays[index] = new int[arraySizes[index]];
			}
		}
		RelationSpec[] relationSpecs = parse.getRelationSpecs();
		if ((index = relationSpecs.length) > 0) {
			relations = new Relation[index];
			while (index-- != 0) {
				relations[index] = relationSpecs[index].getRelation(model);
			}
		}
		arraySizes = parse.getSubscriptArgArraySizes();
		if ((index = arraySizes.length) > 0) {
			subscriptArgArrays = new SubscriptArgument[index][];
			while (index-- != 0) {
				subscriptArgArrays[index] = new SubscriptArgument[arraySizes[index]];
			}
		}
		this.rootNode = rootNode;
		// The root is wrapped in a one-member result set so getRootReferenceNode can point a
		// reference node at position 0 of it.
		this.rootResultSet = new ResultSet(2);
		this.rootResultSet.addValue(rootNode, 0);
		this.rootNodeIsHtml = model.isHtml(rootNode);
	}

	/** Return the data source's Object Model. */
	ObjectModel getModel() {
		return (model);
	}

	/** Return true iff the data source is HTML. */
	boolean queryingHtml() {
		return (rootNodeIsHtml);
	}

	/** Return the root node used for absolute queries. */
	Object getRootNode() {
		return (rootNode);
	}

	/** Free a result set.  Pool it if possible. */
	void putResultSet(ResultSet resultSet) {
		// Only sets created by getResultSet are marked pooled; sets from elsewhere are dropped,
		// not recycled.
		if (resultSet.isPooled()) {
			resultSets.addElement(resultSet);
		}
	}

	/** Free a reference node.  Pool it if possible. */
	void putReferenceNode(ReferenceNode refNode) {
		if (refNode.isPooled()) {
			referenceNodes.addElement(refNode);
		}
	}

	////////////////////////////////////////////////////////////////////////////

	/** Data source's object model. */
	ObjectModel model;

	/** Root node to be used for absolute queries. */
	Object rootNode;
	ResultSet rootResultSet;

	/** Is this an HTML query? */
	boolean rootNodeIsHtml;

	/** Cloning relations to be used during this query. */
	Relation[] relations;

	/** Pool for recycling scratch arrays of integers. */
	int[][] integerArrays;

	/** Pool for recycling scratch result sets. */
	List resultSets = new List();

	/** Pool for recycling scratch arrays of subscript arguments. */
	SubscriptArgument[][] subscriptArgArrays;

	/** Pool for recycling reference nodes. */
	List referenceNodes = new List();

	////////////////////////////////////////////////////////////////////////////

	/** Get a result set from the pool, if possible. */
	ResultSet getResultSet() {
		ResultSet resultSet;
		if (resultSets.size() == 0) {
			resultSet = new ResultSet();
			resultSet.setPooled(true);
		}
		else {
			// Reused sets are reset before reuse. Reference nodes taken from the pool are not
			// reset, so callers must assign them before use.
			resultSet = (ResultSet) resultSets.removeLastElement();
			resultSet.reset();
		}
		return (resultSet);
	}

	/** Get a reference node from the pool, if possible. */
	ReferenceNode getReferenceNode() {
		ReferenceNode refNode;
		if (referenceNodes.size() == 0) {
			refNode = new ReferenceNode();
			refNode.setPooled(true);
		}
		else {
			refNode = (ReferenceNode) referenceNodes.removeLastElement();
		}
		return (refNode);
	}

	/** Get a reference node set to the root node. */
	ReferenceNode getRootReferenceNode() {
		ReferenceNode rootRefNode = getReferenceNode();
		rootRefNode.assign(rootResultSet, 0);
		return (rootRefNode);
	}
}
