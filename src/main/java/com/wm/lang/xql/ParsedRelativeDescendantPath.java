package com.wm.lang.xql;

import com.wm.lang.flow.ExpressionToken;
import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;
import com.wm.util.Values;

/**
 * Relative recursive descendant expression: X//Y.
 */
class ParsedRelativeDescendantPath extends ParsedRecursiveDescender {
  
  /**
   * Set of context nodes whose descendants are searched.
   */
  ParsedExpression leftOperand;
  
  //--------------------------------------------------------------------------
  // CACHING CONSTRUCTOR
  //--------------------------------------------------------------------------
    
  static ParsedExpression createXql(TokenBuffer tb, ParsedQuery parsedQueryRoot, int operandResultType, Values namespaceHash) 
    throws WattExpressionException {

    // '//' is handled just above '/' in precedence, so child paths group first: a/b//c parses as
    // (a/b)//c.
    ParsedExpression parse = ParsedRelativeChildPath.createXql(tb, parsedQueryRoot, operandResultType, namespaceHash);
    // A null token means the input has ended. Only a following '//' makes this a descendant path.
    ExpressionToken token = tb.getCurrent();
    // TOKEN_SLASH_SLASH is the descendant operator.
    if (token != null && token.getType() == XqlTokenBuffer.TOKEN_SLASH_SLASH) {
      
      // The left operand must be a node set.
      if (parse.getResultType() != TypedValue.TYPE_NODE)
        throw new WattExpressionException(XqlExceptionBundle.class,
          XqlExceptionBundle.RDPATH_NODE, ""); 
        
      // Consumes '//' so that the recursive call starts at the first token of the descent operand.
      tb.advance();
      // The right side is parsed recursively, so a//b//c builds as a//(b//c).
      parse = new ParsedRelativeDescendantPath(parse, createXql(tb, parsedQueryRoot, parse.getResultType(), namespaceHash));
      // Only the descent operand decides relativity here. This error key is shared with child
      // paths.
      if (!parse.isRelative())
        throw new WattExpressionException(XqlExceptionBundle.class,
          XqlExceptionBundle.RCPATH_ONLY_RELATIVE, "");
      
      // Flag that the set needs node positions to work.
      parsedQueryRoot.needNodePositions();
    }
    
    // Without '//', the child-path parse is returned unchanged and node positions are not
    // requested.
    return parse;
  }
    
  /**
   * Default constructor.
   */
  ParsedRelativeDescendantPath(ParsedExpression operand, 
    ParsedExpression descentOperand) {
      
    // Pass the descent operand to the superclass constructor.
    super(descentOperand);
    // leftOperand is still null while the superclass constructor runs, so nothing called from
    // there may use it.
    this.leftOperand = operand;
  }
  
  //--------------------------------------------------------------------------
  // CONCRETE PARSE TREE API
  //--------------------------------------------------------------------------
    
  /**
   * Return the type of the descent operand.
   */
  @Override
  int getResultType() {
    // Relies on descentOperand, which the superclass constructor sets before it calls this method.
    return descentOperand.getResultType();
  }
  
  /**
   * Return whether the descent operand is relative to the context node.
   */
  @Override
  boolean isRelative() {
    // Only the descent operand decides this; the left operand is not consulted.
    return descentOperand.isRelative();
  }

  /**
   * Add each member of this node's result set to an aggregate result set.
   */
  @Override
  void addToResults(QueryContext cx, ReferenceNode refNode, ResultSet results) 
    throws WattEvaluationException, WMDocumentException {

    // The set from getResults() is copied into results and then handed back to the cache, so rset
    // must not be used after this.
    ResultSet rset = getResults(cx, refNode);
    results.addValues(rset);
    cx.putResultSet(rset);
  }
  
  /**
   * Return true if the descent operand is true for at least one descendant of
   * a member of the left hand operand set.
   */
  @Override
  boolean getBoolean(QueryContext cx, ReferenceNode refNode) 
    throws WattEvaluationException, WMDocumentException {
      
    // Evaluate the left hand operand.
    ResultSet leftOperandSet = leftOperand.getResults(cx, refNode);
    // refNode is moved to each left member and is not restored. It stays on the member that
    // decided the result, or on the last member.
    int leftOperandResultSize = leftOperandSet.getSize();
    
    // If the left operand has no members, then return.
    if (leftOperandResultSize == 0) {
      // The borrowed set is returned on every exit, including this early one.
      cx.putResultSet(leftOperandSet);
      return false;
    }
    
    // Loop through each of the left operand result set elements and return true
    // if at least one recursion returns true.
    for (int iCtr = 0; iCtr < leftOperandResultSize; iCtr++) {
      
      // Assign the effective root node as this set.
      refNode.assign(leftOperandSet, iCtr);
      
      // Recurse descendants to find boolean true.
      if (descendForBoolean(cx, refNode)) {
        cx.putResultSet(leftOperandSet);
        return true;
      }
    }
    
    // Put the result set back into the reservoir.
    cx.putResultSet(leftOperandSet);
    return false;
  }
  
  /**
   * Return a decorated nodeset containing all nodes that are instances of
   * recursive descendant relationships between members of the left hand operand
   * set and the binding reference node.
   * @param cx the cache context object used for this evaluation.
   * @param refNode the reference node to the object that is the context to which
   *        is effectively rerooted by the node member of the reference node.
   */
  @Override
  ResultSet getResults(QueryContext cx, ReferenceNode refNode) 
    throws WattEvaluationException, WMDocumentException {

    // Evaluate the left hand operand.
    ResultSet leftOperandSet = leftOperand.getResults(cx, refNode);
    // An empty left set returns the shared emptySet and does not hand back the borrowed set.
    int leftOperandResultSize = leftOperandSet.getSize();
    
    // If the left operand has no members, then set the values as such and
    // return.
    if (leftOperandResultSize == 0)
      return emptySet;
    
    // List of result subsets, one for each level of descent.
    List resultSubsets = new List();
    
    // Get a result set that will hold results for this assigned object.
    ResultSet results = cx.getResultSet();
    // Depth 0 holds each left member's own operand results; descendForSubsets() starts at depth 1,
    // so each depth collects across all left members.
    resultSubsets.addElement(results);
    
    // Get the reference node buffer.
    ReferenceNode saveRefNode = cx.getReferenceNode();
    
    // Loop through all the left hand operand result set elements and call the
    // internal method.
    for (int iCtr = 0; iCtr < leftOperandResultSize; iCtr++) {
      
      // Assign the effective root node as this set.
      refNode.assign(leftOperandSet, iCtr);
      
      // If the reference node is not broken, then add to the result set.
      if (refNode.getNode() != null) {
        
        // Save the reference node's members.
        refNode.getMembers(saveRefNode);

        // Put the root in our first set, and then recurse through children
        // of each parent and add each nodes set of children.
        descentOperand.addToResults(cx, refNode, results);
        
        // Restore the reference slot after it was change during the evaluate.
        refNode.setMembers(saveRefNode);

        // Evaluate the subsets of descendants by progressing to this set's
        // children while the assigned reference node still represents the item
        // represented by this iteration, and put the results in an array of
        // lists to be merged into one result set after the entire family tree
        // has been descended.
        descendForSubsets(cx, refNode, resultSubsets, 1);
      
        // Restore the reference slot after it was change during the evaluate.
        refNode.setMembers(saveRefNode);
      }
    }
    
    // Free the lho result set.
    cx.putResultSet(leftOperandSet);
    
    // Restore the reference node buffer.
    cx.putReferenceNode(saveRefNode);

    // Merge all the children sets arrayed in the array list.
    results = mergeSubsets(resultSubsets);
    
    // Cycle through the entire list and free all sets.
    freeSubsets(cx, resultSubsets);
    
    // Return the results.
    return results;
  }
  
  /**
   * Return an XML string representing this node.
   */
  @Override
  String toXmlString(int t) {
    
    // For t = 0, the left operand and the descent operand print one tab deeper between the
    // <DESCENDANT> tags.
    StringBuffer sb = new StringBuffer();
    
    // Start printing the document.
    sb.append(tab(t) + "<DESCENDANT>\n");
    sb.append(leftOperand.toXmlString(t + 1));
    sb.append(descentOperand.toXmlString(t + 1));
    sb.append(tab(t) + "</DESCENDANT>\n");
    
    // Return the string value.
    return sb.toString();
  }
  
  /**
   * Return the equivalent XQL tree string.
   */
  @Override
  String toXqlString() {
    // For example, a left side of "a" and a descent operand of "b" print as "a//b".
    return leftOperand.toXqlString() + "//" + descentOperand.toXqlString();
  }

}
