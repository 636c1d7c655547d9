package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;

/**
 * Shared recursive descent support for descendant path expressions.
 */
abstract class CachedParsedRecursiveDescender extends CachedParsedExpression {
  
  /**
   * Operand evaluated at each descendant.
   */
  CachedParsedExpression descentOperand;
  
  /**
   * XQL result type of this expression.
   */
  int resultType;
  
  //--------------------------------------------------------------------------
  // CONSTRUCTOR
  //--------------------------------------------------------------------------
    
  CachedParsedRecursiveDescender(CachedParsedExpression descentOperand) {
    
    this.descentOperand = descentOperand;
    // Calls the overridable getResultType() before a subclass constructor has set its own fields;
    // with subclasses that derive the type from descentOperand, this works because descentOperand
    // is assigned one line earlier.
    this.resultType = getResultType();
  }

  //--------------------------------------------------------------------------
  // RECURSIVE PARSE TREE API
  //--------------------------------------------------------------------------
    
  /**
   * Recursively search the descendants of the reference node, returning true
   * as soon as the descent operand is true for one of them.
   */
  boolean descendForBoolean(CachedQueryContext cx, ReferenceNode rn)
    throws WattEvaluationException, WMDocumentException {
    
    // Local variables for speed.
    CachedObjectModel model = cx.getModel();
    // The children set is borrowed from the context cache and must be returned by putResultSet()
    // on every path that received one.
    ResultSet children = cx.getResultSet();
    
    // Add references to all children nodes of the reference node.
    model.addChildren(rn.getNode(), children);

    // For each child node, see if the there exists at least one descendant that
    // is a member of the desired set.
    if (children != null) {
      
      // Local variables for speed.
      CachedParsedExpression operand = descentOperand;
      int size = children.getSize();
      
      for (int i = 0; i < size; i++) {
        
        // rn is reused as the cursor for each child, and the recursive call below reassigns it, so
        // its value after the loop belongs to the last node visited.
        rn.assign(children, i);
        // Each child is tested first, then its subtree is searched depth first, so the first match
        // at any depth stops the search.
        if (operand.getBoolean(cx, rn)) {
          cx.putResultSet(children);
          return true;
        }
        // The operand may have moved rn, so point it back at this child before descending.
        rn.assign(children, i);
        if (descendForBoolean(cx, rn)) {
          cx.putResultSet(children);
          return true;
        }
      }
      
      cx.putResultSet(children);
      return false;
    }
    else {
      return false;
    }
  }
  
  /**
   * Descend to the children of the reference node, adding the descent
   * operand's results for each depth to the subset for that depth in the list.
   */
  void descendForSubsets(CachedQueryContext cx, ReferenceNode rn, List resultSubsets, int pos)
    throws WattEvaluationException, WMDocumentException {

    // Local variables for speed.
    CachedObjectModel model = cx.getModel();
    // A cached set is borrowed here and is returned only inside the branch below, so an empty
    // children set is never handed back to the cache.
    ResultSet children = cx.getResultSet();
    
    // Add references to all children nodes of the reference node.
    model.addChildren(rn.getNode(), children);

    // For each child node, see if the there exists at least one descendant that
    // is a member of the desired set.
    int size = children.getSize();
    // The null test comes after getSize() has already been called, so it never protects that call.
    if (children != null && size > 0) {
      
      // Local variables for speed.
      CachedParsedExpression operand = descentOperand;
      
      // Get a result set to use and save, or use a saved one from a previous
      // instance of this recursion.
      ResultSet results;
      // The list holds one set per depth and pos is at most its size; a new depth appends a fresh
      // set, and a depth already seen reuses the set from an earlier sibling branch.
      if (pos == resultSubsets.size()) {
        results = cx.getResultSet();
        resultSubsets.addElement(results);
      }
      else {
        results = (ResultSet)resultSubsets.elementAt(pos);
      }
      
      // Get a local pointer to the reference slot we're going to need.
      ReferenceNode saveRefNode = cx.getReferenceNode();
      
      // The operand's evaluation and the recursive call both change rn, so its members are
      // restored from saveRefNode after each one, before the next step relies on rn.
      for (int i = 0; i < size; i++) {
        
        // Assign the children to this node.
        rn.assign(children, i);
        
        // Save the reference node's members.
        rn.getMembers(saveRefNode);

        // Add the value of this child node, and then evaluate the descendants.
        operand.addToResults(cx, rn, results);
        
        // Restore the reference slot after it was change during the evaluate.
        rn.setMembers(saveRefNode);

        // Evaluate descendants using this expression.
        descendForSubsets(cx, rn, resultSubsets, pos + 1);
        
        // Restore the reference slot after it was change during the evaluate.
        rn.setMembers(saveRefNode);
      }
      
      // Return the saved reference node to the context.
      cx.putReferenceNode(saveRefNode);

      // Free the result set holding the children.
      cx.putResultSet(children);
    }
  }

  /**
   * Free an array of result sets.
   */
  void freeSubsets(CachedQueryContext cx, List resultSubsets) {
    
    // Put each member into the internal cache in reverse order.
    for (int i = resultSubsets.size(); i-- != 0;)
      cx.putResultSet((ResultSet)resultSubsets.elementAt(i));
  }
  
  /**
   * Return a result set containing a merged set of references.
   */
  ResultSet mergeSubsets(List resultSubsets) {
    
    // Subset 0 holds the root-level results and later indexes hold deeper levels.
    int elementCount = resultSubsets.size();
    if (elementCount == 0) {
      
      // Shared empty set for the no-subset case; the caller still frees the list, which is empty
      // then.
      return emptySet;
    }
    else {
      
      // Start with the last subset.
      ResultSet results = (ResultSet)resultSubsets.elementAt(--elementCount);

      // For each element moving to the front of the list.
      while (--elementCount >= 0)
        results = ResultSet.mergeKeepDups(results, (ResultSet)resultSubsets.elementAt(elementCount));
      
      // Remove the merged sub-result set from the array of subsets as it is not
      // needed there.  All others should be put back into the internal cache.
      resultSubsets.removeElement(results);
      
      // Return the new merged result set.
      return results;
    }
  }
}
