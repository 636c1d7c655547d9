/*
 * Parses and evaluates XQL filters, which are a term followed by bracketed subqueries such as
 * a[b][c]. createXql reads the term through getTerm, then parses each bracketed disjunction with
 * the term's result type as the type of '.'. It wraps the term in a ParsedFilter only if at least
 * one subquery was found. At evaluation, a result of the left operand is kept only if every
 * subquery is true with the reference node set to that result. Result sets taken from the
 * QueryContext are handed back to it.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.ExpressionToken;
import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;
import com.wm.util.Values;

class ParsedFilter extends ParsedExpression
{
  ParsedExpression leftOperand;
  /**
   * Subqueries in bracket order, each relative, combined with AND for every candidate node.
   */
  ParsedExpression subqueries[];
  
  static ParsedExpression createXql( TokenBuffer tokens,
                                           ParsedQuery parsedQuery,
                                           int dotResultType,
                                           Values namespaceHash )
    throws WattExpressionException
  {
    ExpressionToken token;
    ParsedExpression parse, tmpParse;
    List subqueryList;
    boolean endOfFilter;
    
    parse = getTerm( tokens, parsedQuery, dotResultType, namespaceHash );
    token = tokens.getCurrent();
    subqueryList = new List();
    // With no token after the term, the loop is skipped and the term is returned unwrapped.
    endOfFilter = ( token == null );
    
    while ( ! endOfFilter )
    {
      // Any token other than '[' ends the filter and stays current for the caller.
      if ( token.getType() != XqlTokenBuffer.TOKEN_L_BRACKET )
      {
        endOfFilter = true;
        continue;
      }

      token = tokens.next();

      // A '[' as the last token ends the filter without a subquery.
      if ( token == null )
      {
        endOfFilter = true;
        continue;
      }

      // A TOKEN_INTEGER or TOKEN_R_BRACKET token right after the opening bracket is not a subquery; it is pushed back
      // and the filter ends, leaving the bracket for the caller.
      if ( ( token.getType() == XqlTokenBuffer.TOKEN_INTEGER ) ||
        ( token.getType() == XqlTokenBuffer.TOKEN_R_BRACKET ) )
      {
        tokens.retreat();
        endOfFilter = true;
        continue;
      }

      // Passing the term's result type makes '.' inside the brackets stand for the item being
      // filtered.
      tmpParse = ParsedDisjunction.createXql( tokens, parsedQuery,
                                              parse.getResultType(), 
                                              namespaceHash );

      // An absolute subquery such as //x starts its descent at the root rather than at the
      // candidate node, so it is rejected.
      if ( ! tmpParse.isRelative() )
      {
        throw new WattExpressionException( XqlExceptionBundle.class,
          XqlExceptionBundle.ALLOW_ONLY_RELATIVE_QUERY, "");
      }

      subqueryList.addElement( tmpParse );
      token = tokens.getCurrent();

      // Each subquery must be closed by a TOKEN_R_BRACKET token; anything else, including end of input, is an
      // unmatched bracket.
      if ( ( token != null )&&
        ( token.getType() == XqlTokenBuffer.TOKEN_R_BRACKET ) )
      {
        // After ']' the next token is read, and the loop tests it for another '['. For a[b][c],
        // the '[' of [c] is current once [b] closes.
        token = tokens.next();

        if ( token == null )
        {
          endOfFilter = true;
        }
      }
      else
      {
        throw new WattExpressionException( XqlExceptionBundle.class,
          XqlExceptionBundle.BRACET_NOT_MATCH, "");
      }
    }

    // Only node or attribute results may be filtered. A filter on any other result type is a parse
    // error, even though its subqueries parsed.
    if ( subqueryList.size() != 0 )
    {
      if ( ( parse.getResultType() == TypedValue.TYPE_NODE ) ||
        ( parse.getResultType() == TypedValue.TYPE_ATTRIBUTE ) )
      {
        parse = new ParsedFilter( parse, subqueryList );
      }
      else
      {
        throw new WattExpressionException( XqlExceptionBundle.class,
          XqlExceptionBundle.SELECT_NODE_OR_ATTRIBUTE, "" );
      }
    }
    
    return( parse );
  }

  
  /**
   * Builds one term from the current token: '@' gives an attribute, a name or wildcard gives an
   * element, a name followed by '(' gives an invocation, and '.' gives ParsedDot. A '(' gives a
   * parenthesised disjunction. Any other token is an error that names it.
   */
  static ParsedExpression getTerm( TokenBuffer tokens,
                                         ParsedQuery parsedQuery,
                                         int dotResultType,
                                         Values namespaceHash )
    throws WattExpressionException
  {
    ExpressionToken token;
    ParsedExpression parse;
    
    token = tokens.getCurrent();
    
    if ( token == null )
    {
      throw new WattExpressionException( XqlExceptionBundle.class,
        XqlExceptionBundle.TERM_MISSING_OR_INVALID, "" );
    }
    
    switch ( token.getType() )
    {
      case XqlTokenBuffer.TOKEN_AT:
       // The '@' is consumed before the buffer is handed on.
       tokens.advance( );
       parse = new ParsedFunction_attribute( tokens, dotResultType,
                                                   namespaceHash );
       break;

      // One token of lookahead: a name followed by TOKEN_L_PAREN is a call, otherwise an element name.
      // retreat restores the position either way.
      case XqlTokenBuffer.TOKEN_NAME:
       // Reads one token ahead to tell a call from an element name; retreat restores the position.
       token = tokens.next();
       tokens.retreat();

       if ( ( token != null ) && ( token.getType() == XqlTokenBuffer.TOKEN_L_PAREN ) )
       {
         parse = ParsedInvocation.createXql( tokens, parsedQuery,
                                                   dotResultType,
                                                   namespaceHash );
       }
       else
       {  
         parse = new ParsedFunction_element( tokens, dotResultType,
                                                   namespaceHash );
       }
        
       break;
        
      case XqlTokenBuffer.TOKEN_DOT:
       // ParsedDot takes no tokens, so the dot is consumed here after it is built.
       parse = new ParsedDot( dotResultType );
       tokens.advance();
       break;

      case XqlTokenBuffer.TOKEN_WILDCARD:
       // The wildcard is not consumed here; the buffer is handed on as for a plain name.
       parse = new ParsedFunction_element( tokens, dotResultType,
                                                 namespaceHash );
       break;
 
      // Parenthesised group: the inner disjunction must end on a TOKEN_R_PAREN token, whose absence is
      // reported with the token found or as end of input.
      case XqlTokenBuffer.TOKEN_L_PAREN:
       tokens.advance( );
       // Inside parentheses the outer dotResultType carries through unchanged.
       parse =  ParsedDisjunction.createXql( tokens, parsedQuery,
                                                   dotResultType, namespaceHash );
       token = tokens.getCurrent();
       
       if ( ( ( token == null ) || ( ( token.getType() != XqlTokenBuffer.TOKEN_R_PAREN ) ) ) )
       {
          if ( token != null )
          {
            throw new WattExpressionException( XqlExceptionBundle.class,
              XqlExceptionBundle.PARATHE_NOT_MATCH_TOKEN, "", token.toString()); 
          }
          else
          {
            throw new WattExpressionException( XqlExceptionBundle.class,
              XqlExceptionBundle.PARATHE_NOT_MATCH_TOKEN_END, "" );
          }
       }

       // Consumes the matching ')'.
       tokens.advance( );
       break;
    default:
      throw new WattExpressionException( XqlExceptionBundle.class,
        XqlExceptionBundle.TERM_MISSPLACE_OR_INVALID, "", token.toString() );
   }

   return( parse );
 }


  /**
   * Copies the list into an array so that evaluation can index the subqueries directly. createXql
   * calls this only with a non-empty list.
   */
  ParsedFilter( ParsedExpression leftOperand,
                                 List subqueryList )
  {
    int ii, length;

    this.leftOperand = leftOperand;
    subqueries = new ParsedExpression[ subqueryList.size() ];

    for ( ii = 0, length = subqueries.length; ii < length; ii++ )
    {
      subqueries[ii] = (ParsedExpression) subqueryList.elementAt( ii );
    }
  }


  int getResultType()
  {
    return( leftOperand.getResultType() );
  }


  boolean isRelative()
  {
    // A filter is relative exactly when the term it filters is relative.
    return( leftOperand.isRelative() );
  }
  
  
  void addToResults( QueryContext cx, ReferenceNode refNode,
                     ResultSet results )
      throws WattEvaluationException, WMDocumentException
  {
    ResultSet leftSet;
    int nodeIndex, subqueryIndex;
    int leftSetSize;
    boolean matches;
    int length;

    // A set taken from the context; it is handed back at the end, while results stays with the
    // caller.
    leftSet = leftOperand.getResults( cx, refNode );

    for ( nodeIndex = 0, leftSetSize = leftSet.getSize(), length = subqueries.length;
          nodeIndex < leftSetSize;
          nodeIndex++ )
    {
      subqueryIndex = 0;

      // refNode is reassigned before every subquery, so each test starts from the candidate node.
      // The loop stops at the first false test: with [b][c], if b is false for node 2, c is not
      // run and node 2 is dropped. The do-while reads subqueries[0] unconditionally, so it relies
      // on the array being non-empty.
      do
      {
        refNode.assign( leftSet, nodeIndex );
        matches = subqueries[subqueryIndex].getBoolean( cx, refNode );
      }
      while ( ( matches ) && ( ++subqueryIndex < length ) );

      if ( matches )
      {
        // The passing entry is added by its index in leftSet.
        results.addValue( leftSet, nodeIndex );
      }
    }
    
    cx.putResultSet( leftSet );
  }
 

  boolean getBoolean( QueryContext cx, ReferenceNode refNode )
     throws WattEvaluationException, WMDocumentException
  {
    ResultSet leftSet;

    int nodeIndex, subqueryIndex;
    int leftSetSize;
    boolean matches;
    int length;

    leftSet = getResults( cx, refNode );

    for ( nodeIndex = 0, leftSetSize = leftSet.getSize(), length = subqueries.length;
          nodeIndex < leftSetSize;
          nodeIndex++ )
    {
      subqueryIndex = 0;

      do
      {
        refNode.assign( leftSet, nodeIndex );
        matches = subqueries[subqueryIndex].getBoolean( cx, refNode );
      }
      while ( ( matches ) && ( ++subqueryIndex < length ) );

      // Stops at the first candidate that passes every subquery. The borrowed set is handed back
      // on both exits.
      if ( matches )
      {
        cx.putResultSet( leftSet );
        return( true );
      }
    }

    cx.putResultSet( leftSet );
    return( false );
  }


  /**
   * Nests the left operand, then each subquery inside its own SUBQUERY element, one level deeper.
   */
  String toXmlString( int t )
  {
    int length, ii;
    StringBuffer sb;
    
    sb = new StringBuffer();
    sb.append( tab(t) + "<FILTER>\n" );

    sb.append( leftOperand.toXmlString(t+1) );
    for ( ii = 0, length = subqueries.length; ii < length; ii++ )
    {
      sb.append( tab(t+1) + "<SUBQUERY>\n" );
      sb.append( subqueries[ii].toXmlString(t+2) );
      sb.append( tab(t+1) + "</SUBQUERY>\n" );
    }
   sb.append( tab(t) + "</FILTER>\n" );
   return( sb.toString() );
  }
  
  
  /**
   * Writes the left operand and then each subquery in brackets, for example a[b][c].
   */
  String toXqlString( )
  {
    int length, ii;
    StringBuffer sb;
    
    sb = new StringBuffer();
    
    sb.append( leftOperand.toXqlString() );

    for ( ii = 0, length = subqueries.length; ii < length; ii++ )
    {
      sb.append( "[" + subqueries[ii].toXqlString() + "]" );
    }
    
    return( sb.toString() );
  }
}
