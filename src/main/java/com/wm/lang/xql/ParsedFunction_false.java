/*
 * Implements the XQL false() function as a constant boolean node that takes no parameters.
 * getBoolean always answers false, and the value is also offered as a one-entry result set built
 * once when the class loads.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.util.List;

class ParsedFunction_false 
  extends ParsedFunction
{
  // Static fields
  static ResultSet constantResult;
  static Boolean booleanObject;
  static {
    constantResult = new ResultSet(2);
    booleanObject = Boolean.FALSE;
    // The shared set holds exactly one entry: Boolean.FALSE at position 0.
    constantResult.addValue(booleanObject,0);
  }


  // Constructor
  ParsedFunction_false(List paramList, int dotResultType)
    throws WattExpressionException
  {
    // false()?
    if(paramList != null) 
      reportInvalidParamCount("false");

  } 

  int     getResultType()    { return TypedValue.TYPE_BOOLEAN; }
  boolean isRelative()       { return true; }


  void addToResults(QueryContext cx, ReferenceNode refNode, ResultSet results)
    throws WattEvaluationException
  {
    // Appends the same FALSE object at position 0, not at the reference node's position.
    results.addValue(booleanObject,0);              
  }

  boolean getBoolean(QueryContext cx, ReferenceNode refNode)
    throws WattEvaluationException
  {
    return false;
  }

  ResultSet getResults(QueryContext cx, ReferenceNode refNode)
  {
    // Returns the shared static set, so every call on every false() node gets the same object.
    return constantResult;
  }


  // Methods for "toString()".
  String toXmlString(int t) { return tab(t) + "<false/>\n"; }
  String toXqlString()      { return "false()"; }

}
