/*
 * Implements the XQL true() function as a constant boolean node that takes no parameters.
 * getBoolean always answers true, and the value is also offered as a one-entry result set built
 * once when the class loads.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.util.List;

class ParsedFunction_true 
  extends ParsedFunction
{
  // Static fields
  static ResultSet constantResult;
  static Boolean booleanObject;
  static {
    constantResult = new ResultSet(2);
    booleanObject = Boolean.TRUE;
    // The shared set holds exactly one entry: Boolean.TRUE at position 0.
    constantResult.addValue(booleanObject,0);
  }


  // Constructor
  ParsedFunction_true(List paramList, int dotResultType)
    throws WattExpressionException
  {
    // "true()"?
    if(paramList != null) 
      reportInvalidParamCount("true");
  } 

  int     getResultType()    { return TypedValue.TYPE_BOOLEAN; }
  boolean isRelative()       { return true; }


  void addToResults(QueryContext cx, ReferenceNode refNode, ResultSet results)
    throws WattEvaluationException
  {
    // Appends the same TRUE object at position 0, not at the reference node's position.
    results.addValue(booleanObject,0);              
  }

  boolean getBoolean(QueryContext cx, ReferenceNode refNode)
    throws WattEvaluationException
  {
    return true;
  }

  ResultSet getResults(QueryContext cx, ReferenceNode refNode)
  {
    // Returns the shared static set, so every call on every true() node gets the same object.
    return constantResult;
  }


  // Methods for "toString()".
  String toXmlString(int t) { return tab(t) + "<true/>\n"; }
  String toXqlString()      { return "true()"; }

}
