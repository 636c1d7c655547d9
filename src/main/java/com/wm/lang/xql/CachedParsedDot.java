/*
 * Represents the "." term, the current node: it adds the reference node's node at its position, is
 * always true as a boolean and always relative. Its result type is whatever the enclosing parse
 * passed in, so "." takes the type of the expression it filters.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;

class CachedParsedDot extends CachedParsedExpression
{
  int resultType;
  
  CachedParsedDot( int resultType )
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


  void addToResults( CachedQueryContext cx, ReferenceNode refNode,
                     ResultSet results )
    throws WattEvaluationException
  {
    results.addValue( refNode.getNode(), refNode.getPosition() );
  }
  
  
  boolean getBoolean( CachedQueryContext cx, ReferenceNode refNode )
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
