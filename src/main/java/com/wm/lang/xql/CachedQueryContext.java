/*
 * Holds per-evaluation state for a parsed query: the object model, the root node, and scratch
 * arrays and relations sized from what the CachedParsedQuery recorded at parse time. Expression
 * nodes fetch those arrays and relations by the slot numbers they registered while parsing. They
 * also borrow ResultSet and ReferenceNode objects from stack-like pools through the get methods
 * and return them through the put methods.
 */
package com.wm.lang.xql;

import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;

/**
 * References to the object model and root node of the current query.
 */
final class CachedQueryContext
{
    CachedQueryContext(
        CachedObjectModel   pModel,
        CachedParsedQuery   mirrorFactory,
        Object              pRootNode)
        throws WMDocumentException
    {
        int iMax;
        model = pModel;
        int[] intArraySizes = mirrorFactory.getIntegerArraySizes();
        // The arrays are created only when the query registered any; otherwise the field stays
        // null. Slot i has length intArraySizes[i], so sizes [2, 5] give arrays of length 2 and 5.
        if ((iMax = intArraySizes.length) > 0)
        {
            integerArrays = new int[iMax][];
            while (iMax-- != 0)
            {
                integerArrays[iMax] = new int[intArraySizes[iMax]];
            }
        }
        CachedRelationSpec[] relations = mirrorFactory.getRelationSpecs();
        if ((iMax = relations.length) > 0)
        {
            this.relations = new Relation[iMax];
            while (iMax-- != 0)
            {
                // Each relation is built for this model from its spec, so a model-specific
                // relation reflects the current model.
                this.relations[iMax] = relations[iMax].getRelation(model);
            }
        }
        intArraySizes = mirrorFactory.getSubscriptArgArraySizes();
        if ((iMax = intArraySizes.length) > 0)
        {
            subscriptArgArrays = new SubscriptArgument[iMax][];
            while (iMax-- != 0)
            {
                subscriptArgArrays[iMax] =
                    new SubscriptArgument[intArraySizes[iMax]];
            }
        }
        rootNode = pRootNode;
        // The root is wrapped in a one-item result set so getRootReferenceNode can point a
        // reference node at item 0.
        rootResultSet = new ResultSet(2);
        rootResultSet.addValue(pRootNode, 0);
        rootNodeIsHtml = model.isHtml(rootNode);
    }

    CachedObjectModel getModel()
    {
        return model;
    }

    boolean queryingHtml()
    {
        return rootNodeIsHtml;
    }

    int[] getIntegerArray(int lArrayIndex)
    {
        return integerArrays[lArrayIndex];
    }

    Relation getRelation(int lRelationIndex)
    {
        return relations[lRelationIndex];
    }

    SubscriptArgument[] getSubscriptArgumentArray(int lArrayIndex)
    {
        return subscriptArgArrays[lArrayIndex];
    }

    Object getRootNode()
    {
        return rootNode;
    }

    ResultSet getResultSet()
    {
        ResultSet returnResultSet;
        // With an empty pool a new set is created and marked pooled, so putResultSet will take it
        // back later; a reused set is reset before it is handed out.
        if (resultSets.size() == 0)
        {
            returnResultSet = new ResultSet();
            returnResultSet.setPooled(true);
        }
        else
        {
            returnResultSet = (ResultSet)resultSets.removeLastElement();
            returnResultSet.reset();
        }
        return returnResultSet;
    }

    ReferenceNode getReferenceNode()
    {
        ReferenceNode returnReferenceNode;
        if (referenceNodes.size() == 0)
        {
            returnReferenceNode = new ReferenceNode();
            returnReferenceNode.setPooled(true);
        }
        else
        {
            // Unlike result sets, reused reference nodes are handed out as they were returned;
            // callers such as getRootReferenceNode assign them.
            returnReferenceNode =
                (ReferenceNode)referenceNodes.removeLastElement();
        }
        return returnReferenceNode;
    }

    ReferenceNode getRootReferenceNode()
    {
        ReferenceNode refNode = getReferenceNode();
        refNode.assign(rootResultSet, 0);
        return refNode;
    }

    void putResultSet(ResultSet pResultSet)
    {
        // Only sets marked pooled are stored for reuse; others are ignored.
        if (pResultSet.isPooled())
            resultSets.addElement(pResultSet);
    }

    void putReferenceNode(ReferenceNode pReferenceNode)
    {
        if (pReferenceNode.isPooled())
            referenceNodes.addElement(pReferenceNode);
    }

    CachedObjectModel       model;
    Object                  rootNode;
    boolean                 rootNodeIsHtml;
    ResultSet               rootResultSet;
    int[][]                 integerArrays;
    Relation[]              relations;
    SubscriptArgument[][]   subscriptArgArrays;
    /**
     * Pools work as stacks: the last object put back is the first one handed out.
     */
    List                    resultSets = new List();
    List                    referenceNodes = new List();
};
