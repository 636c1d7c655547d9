/*
 * Holds a float literal from a query. createXql casts the current token to FloatToken and consumes
 * it. The value is boxed once and stored in a one-entry constant result set, so getResults returns
 * that same set on every call rather than borrowing one from the context. As a boolean the literal
 * is always true.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.FloatToken;
import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;

class CachedParsedFloat extends CachedParsedExpression
{
  ResultSet constantResult;
  Float floatObject;
  float floatValue;
  
  static CachedParsedExpression createXql( TokenBuffer tokens,
                                           CachedParsedQuery parsedQuery )
    throws WattExpressionException
  {
    FloatToken token;
    
    token = (FloatToken) tokens.getCurrent();
    tokens.advance();
    return( new CachedParsedFloat( token.getFloat() ) );
  }


  CachedParsedFloat( float floatValue )
  {
    constantResult = new ResultSet( 2 );
    floatObject = new Float( floatValue );
    // The constant set holds the single boxed value at position 0, the same position addToResults
    // uses.
    constantResult.addValue( floatObject, 0 );
    this.floatValue = floatValue;
  }


  float getFloat( )
  {
    return( floatValue );
  }

  int getResultType()
  {
    return( TypedValue.TYPE_FLOAT );
  }


  boolean isRelative()
  {
    return( true );
  }
  
  
  void addToResults( CachedQueryContext cx, ReferenceNode refNode,
                     ResultSet results )
     throws WattEvaluationException
  {
    results.addValue( floatObject, 0 );
  }
  
  
  boolean getBoolean( CachedQueryContext cx, ReferenceNode refNode )
     throws WattEvaluationException
  {
    return( true );
  }

  ResultSet getResults( CachedQueryContext cx, ReferenceNode refNode )
     throws WattEvaluationException
  {
    return( constantResult );
  }
  
  
  String toXmlString( int t )
  {
    return( tab(t) + "<float>" + floatObject + "</float>\n" );
  }

  String toXqlString( )
  {
    String floatString;
    
    floatString = floatObject.toString();

    // Appends ".0" when the text has no '.', so the rendered literal stays in float form.
    if ( floatString.indexOf( '.' ) < 0 )
    {
      floatString += ".0";
    }
    
    return( floatString );
  }
}
