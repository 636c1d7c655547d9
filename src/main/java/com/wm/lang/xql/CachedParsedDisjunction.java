/*
 * Parses and evaluates the OR level of a cached XQL expression tree. createXql parses one
 * conjunction, then, while the current token is an OR in either its symbol or its name form, skips
 * it and parses another conjunction. Only when at least one OR was found are the parts wrapped in
 * a disjunction node; otherwise the lone conjunction is returned unchanged. At evaluation time
 * getBoolean tries the operands one by one and stops at the first true one, restoring the
 * context's reference node between tries. Two serialisers render the node as indented XML or as
 * parenthesised XQL text.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.ExpressionToken;
import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;
import com.wm.util.Values;

class CachedParsedDisjunction extends CachedParsedExpression
{
  /**
   * Operands in parse order; when built by createXql there are at least two, since the node is
   * only made after an OR was seen.
   */
  CachedParsedExpression operands[];
  
  /**
   * Return a logical disjunction operator expression or, if the operator
   * does not apear, then boil down to a conjunction expression.
   */
  static CachedParsedExpression createXql( TokenBuffer tokens,
                                           CachedParsedQuery parsedQuery,
                                           int dotResultType,
                                           Values namespaceHash )
    throws WattExpressionException
  {
    ExpressionToken token;
    List parseList;
    CachedParsedExpression parse;
    
    parse = CachedParsedConjunction.createXql( tokens, parsedQuery,
                                               dotResultType, namespaceHash );
    token = tokens.getCurrent();
    
    // For example, "a $OR$ b" yields a two-operand disjunction, while "a" alone returns the
    // conjunction parser's node as is, so callers cannot assume a disjunction type.
    if ( checkForOrToken( token ) )
    {
      parseList = new List();
      parseList.addElement( parse );
      
      do
      {
        // Consumes the OR token so the next conjunction parse starts at its first operand.
        tokens.advance();
        parse = CachedParsedConjunction.createXql( tokens, parsedQuery,
                                                   dotResultType,
                                                   namespaceHash );
        parseList.addElement( parse );
        token = tokens.getCurrent();
      }
      while ( checkForOrToken( token ) );

      // The list is copied into an array by the constructor, in the order the operands were read.
      parse = new CachedParsedDisjunction( parseList );
    }

    return( parse );
  }
  
  
  /**
   * Accepts either a TOKEN_OR token directly or a TOKEN_NAME token whose string maps to operator
   * TOKEN_OR, so both forms of the operator are recognised.
   */
  private static boolean checkForOrToken( ExpressionToken token )
    throws WattExpressionException
  {
    return( ( token != null ) &&
      ( ( token.getType() == XqlTokenBuffer.TOKEN_OR ) ||
      ( ( ( token.getType() == XqlTokenBuffer.TOKEN_NAME ) &&
      ( XqlTokenBuffer.stringToOperatorToken( token.getString() ) ==
      XqlTokenBuffer.TOKEN_OR ) ) ) ) );
  }


  CachedParsedDisjunction( List parseList )
  {
    int ii, length;

    operands = new CachedParsedExpression[ parseList.size() ];

    for ( ii = 0, length = operands.length; ii < length; ii++ )
    {
      operands[ii] = (CachedParsedExpression) parseList.elementAt(ii);
    }
  }


  int getResultType()
  {
    return( TypedValue.TYPE_BOOLEAN );
  }


  boolean isRelative()
  {
    int ii;

    // True only if every operand is relative; the scan runs from last to first and returns false
    // at the first absolute operand. A filter subquery built from a disjunction is rejected when
    // this is false.
    for ( ii = operands.length; ii-- != 0; )
    {
      if ( ! operands[ii].isRelative() )
      {
        return( false );
      }
    }
 
    return( true );
  }
  
  
  void addToResults( CachedQueryContext cx, ReferenceNode refNode,
                     ResultSet results )
    throws WattEvaluationException, WMDocumentException
  {
    // A disjunction always contributes exactly one Boolean, placed at the reference node's
    // position.
    results.addValue( Boolean.valueOf( getBoolean( cx, refNode ) ),
                      refNode.getPosition() );
  }
  
  
  boolean getBoolean( CachedQueryContext cx,
                      ReferenceNode refNode )
    throws WattEvaluationException, WMDocumentException
  {
    int ii;
    ReferenceNode saveRefNode;

    // saveRefNode is borrowed from the context and filled from refNode before any test; after each
    // false operand, setMembers(saveRefNode) puts refNode back so the next operand starts from the
    // same state. Operands are tried from last to first, so for "a $OR$ b" b is tested before a.
    for ( ii = operands.length,
          saveRefNode = cx.getReferenceNode(),
          refNode.getMembers( saveRefNode );
          ii-- != 0;
          refNode.setMembers( saveRefNode ) )
    {
      if ( operands[ii].getBoolean( cx, refNode ) )
      {
        // The borrowed node is returned to the context on both exits, the early true one and the
        // final false one.
        cx.putReferenceNode( saveRefNode );
        return( true );
      }
    }
    
    cx.putReferenceNode( saveRefNode );
    return( false );
  }


  String toXmlString( int t )
  {
    int length, ii;
    StringBuffer sb;

    sb = new StringBuffer();
    sb.append( tab(t) + "<OR>\n" );

    for ( ii = 0, length = operands.length; ii < length; ii++ )
    {
      sb.append( operands[ii].toXmlString(t+1) );
    }

    sb.append( tab(t) + "</OR>\n" );
    return( sb.toString() );
  }


  String toXqlString( )
  {
    int length, ii;
    StringBuffer sb;
    
    sb = new StringBuffer();
    
    sb.append( '(' );
    // Reads operands[0] directly, so at least one operand is required; for two operands a and b
    // the output is "(a $OR$ b)".
    sb.append( operands[0].toXqlString() );

    for ( ii = 1, length = operands.length; ii < length; ii++ )
    {
      sb.append( " $OR$ " + operands[ii].toXqlString() );
    }

    sb.append( ')' );
    
    return( sb.toString() );
  }
}
