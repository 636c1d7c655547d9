package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;

/**
 * A base class for descendant-axis evaluation. It walks child nodes recursively and borrows result
 * sets from the QueryContext pool.
 */
abstract class ParsedRecursiveDescender extends ParsedExpression
{
  // Instance members
  int resultType;

  ParsedExpression descentOperand;
  ParsedRecursiveDescender(ParsedExpression descentOperand)
  {
    this.descentOperand = descentOperand;
    // This calls an overridable method from within the constructor, so a subclass's getResultType
    // runs before that subclass's own fields are set.
    resultType = getResultType();
  }
  
  /**
   * A depth-first search that returns true at the first descendant where the operand is true.
   * Every borrowed children set is returned to the pool, including on early exit.
   */
  boolean descendForBoolean(QueryContext cx, ReferenceNode refNode)
    throws WattEvaluationException, WMDocumentException
  {
    // Getting the children could be expensive...
    ObjectModel model = cx.getModel();
    ResultSet children = cx.getResultSet();
    model.addChildren(refNode.getNode(), children);

    if(children != null)
    {
      // Save a little time by pulling these out of the loops:
      ParsedExpression operand = descentOperand;
      int childCount = children.getSize();

      for(int index = 0; index < childCount; index++)
      {
        // refNode is changed in place to point at each child. On return it is not restored to the
        // parent.
        refNode.assign(children, index);
        if(operand.getBoolean(cx, refNode))
        {
          // Give back this level's result set before returning.
          cx.putResultSet(children);
          return true;
        }
        // The operand may have moved refNode, so point it back at this child.
        refNode.assign(children, index);
        if(descendForBoolean(cx, refNode))
        {
          // Remember to free here too.
          cx.putResultSet(children);
          return true;
        }
      }
      // Free the result set at this level of the recursion.
      cx.putResultSet(children); 
    }
    return false;
  }


  /**
   * Gathers the operand's results for all descendants into one result set per depth, so subsets[d]
   * holds results from depth d. The list has to grow by exactly one entry at each new depth.
   */
  void descendForSubsets(QueryContext cx, ReferenceNode refNode, List subsets, int depthOfRefNode)
    throws WattEvaluationException, WMDocumentException
  {
    // Save a little time by pulling these out of the loops:
    ObjectModel model = cx.getModel();
    ResultSet children = cx.getResultSet();
    // Getting the children could be expensive.
    model.addChildren(refNode.getNode(),children);
    // getSize is called before the null check, so a null set would throw NullPointerException
    // here.
    int childCount = children.getSize();  // No NPE check... children should always be returned
    if(children != null && childCount > 0)
    {
      ParsedExpression operand = descentOperand;
      ResultSet subset;

      // Does a subset for this depth already exist?
      if(depthOfRefNode == subsets.size()) {
        // No. Start a new one.
        subset = cx.getResultSet();
        subsets.addElement(subset);
      }
      else {
        // Yes. Get the subset for this depth.
        subset = (ResultSet) subsets.elementAt(depthOfRefNode);
      }

      // Loop over every child of the node at the input parameter "refNode".
      ReferenceNode saveRefNode = cx.getReferenceNode();
      for(int index = 0; index < childCount; index++) {
        refNode.assign(children, index);
        // The state is saved before evaluating the operand, because the operand can move refNode.
        // It is restored so that both the recursion and the next child start from the same child.
        refNode.getMembers(saveRefNode);   // Save the reference node's state
        operand.addToResults(cx, refNode, subset);
        refNode.setMembers(saveRefNode);   // Restore
        // Recurse at the child node's level
        descendForSubsets(cx, refNode, subsets, depthOfRefNode+1);
        refNode.setMembers(saveRefNode);      // Restore
      }
      // Free this level's reference node and result set
      cx.putReferenceNode(saveRefNode);
      cx.putResultSet(children);
    }
  }


  /**
   * Returns every per-depth subset to the pool, deepest first.
   */
  void freeSubsets(QueryContext cx, List subsets)
  {
    int index = subsets.size();
    while(index-- != 0) cx.putResultSet((ResultSet) subsets.elementAt(index));
  }


  /**
   * Merges the per-depth subsets into one set, keeping duplicates. With no subsets it returns the
   * shared emptySet.
   */
  ResultSet mergeSubsets(List resultSubsets)
  {
    int listIndex = resultSubsets.size();
    // Check for no results.
    if(listIndex == 0) return emptySet;
    
    // Merge all subsets, from last to first, keeping duplicates.
    ResultSet results = (ResultSet) resultSubsets.elementAt(listIndex-1);
    // Now there is one element less (subtract 1).
    listIndex--;

    while(--listIndex >= 0)
      results = ResultSet.mergeKeepDups(results, (ResultSet) resultSubsets.elementAt(listIndex));
    // Take the returned set out of the list.
    resultSubsets.removeElement(results);
    return results;
  }
}
