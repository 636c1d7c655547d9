/*
 * A parse-tree node for '.', the current reference node: it adds that node and its position to the
 * results, counts as relative, and is true in every boolean test.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;

class ParsedDot extends ParsedExpression
{
  /**
   * The type is given by the parser's dotResultType, so '.' takes the type its context expects.
   */
  int resultType;
  
  ParsedDot( int resultType )
  {
    this.resultType = resultType;
  }


  int getResultType()
  {
    return( resultType );
  }


  boolean isRelative()
  {
    return( true );
  }


  void addToResults( QueryContext cx, ReferenceNode refNode,
                     ResultSet results )
    throws WattEvaluationException
  {
    results.addValue( refNode.getNode(), refNode.getPosition() );
  }
  
  
  boolean getBoolean( QueryContext cx, ReferenceNode refNode )
    throws WattEvaluationException
  {
    return( true );
  }

  String toXmlString( int t )
  {
    return( tab(t) + "<DOT/>" );
  }

  String toXqlString( )
  {
    return( "." );
  }

}
