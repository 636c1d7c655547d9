/*
 * Maps a function call in a query to the class that implements it. createXql reads the name and
 * then the parenthesised parameter list from the token buffer, and getParsedFunction picks the
 * implementation by comparing the lower-cased name against the FUNCTION_ constants. The chosen
 * constructor receives the parameter list and context type and may reject them by throwing. An
 * unknown name yields null from getParsedFunction; createXql turns that into
 * FUNCTION_NAME_NOT_RECOGNIZED, while ParsedInvocation uses the same null to fall back to methods.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;
import com.wm.util.Values;

abstract class ParsedFunction extends ParsedInvocation
{
  /**
   * Names are kept lower case because lookup lower-cases the query text first; a new entry also
   * needs its own branch in getParsedFunction.
   */
  static final String FUNCTION_ATTRIBUTE = "attribute";
  static final String FUNCTION_BOOLEAN   = "boolean";
  static final String FUNCTION_COMMENT   = "comment";
  static final String FUNCTION_COUNT     = "count";
  static final String FUNCTION_DATE      = "date";
  static final String FUNCTION_ELEMENT   = "element";
  static final String FUNCTION_FLOAT     = "float";
  static final String FUNCTION_ID        = "id";
  static final String FUNCTION_INTEGER   = "integer";
  static final String FUNCTION_NAME      = "name";
  static final String FUNCTION_NODE      = "node";
  static final String FUNCTION_NOT       = "not";
  static final String FUNCTION_PI        = "pi";
  static final String FUNCTION_TEXTNODE  = "textnode";
  static final String FUNCTION_TRUE      = "true";
  static final String FUNCTION_FALSE     = "false";


  /**
   * Return the correct function class or throw an exception.
   */
  static ParsedExpression createXql( TokenBuffer tokens,
                                           ParsedQuery parsedQuery,
                                           int dotResultType,
                                           Values namespaceHash )
    throws WattExpressionException
  {
    String name;
    List paramList;
    ParsedExpression parse;

    // Both reads consume tokens, so the name must be taken before the list; getParameterList
    // returns null for an empty "()".
    name = ParsedInvocation.getName( tokens );
    paramList = ParsedInvocation.getParameterList( tokens, parsedQuery,
                                                   dotResultType,
                                                   namespaceHash );
    parse = getParsedFunction( name, paramList, dotResultType, namespaceHash );

    // Null means the name matched no known function; errors about parameters are thrown from
    // inside the constructors instead.
    if ( parse == null )
    {
      throw new WattExpressionException( XqlExceptionBundle.class,
                                         XqlExceptionBundle.FUNCTION_NAME_NOT_RECOGNIZED,
                                         "", name );
    }

    return( parse );
  }



  /**
   * Given a function's name and parameter list, return the appropriate
   * function class for that name.
   */
  static ParsedFunction getParsedFunction( String name, List paramList,
                                           int dotResultType,
                                           Values namespaceHash )
    throws WattExpressionException
  {
    String casedName;
    ParsedFunction parse;
    
    // Lower-casing makes lookup case insensitive: "Float" and "FLOAT" both reach
    // ParsedFunction_float. The names are distinct, so the order of the comparisons does not
    // change the result.
    casedName = name.toLowerCase();

    if ( casedName.equals( FUNCTION_ATTRIBUTE ) )
      parse = new ParsedFunction_attribute( paramList, dotResultType, namespaceHash );
    else if ( casedName.equals( FUNCTION_COMMENT ) )
      parse = new ParsedFunction_comment( paramList, dotResultType );
    else if ( casedName.equals( FUNCTION_BOOLEAN ) )
      parse = new ParsedFunction_boolean( paramList, dotResultType );
    else if ( casedName.equals( FUNCTION_COUNT ) )
      parse = new ParsedFunction_count( paramList, dotResultType );
    else if ( casedName.equals( FUNCTION_DATE ) )
      parse = new ParsedFunction_date( paramList, dotResultType );
    else if ( casedName.equals( FUNCTION_ELEMENT ) )
      parse = new ParsedFunction_element( paramList, dotResultType, namespaceHash );
    else if ( casedName.equals( FUNCTION_FLOAT ) )
      parse = new ParsedFunction_float( paramList, dotResultType );
    else if ( casedName.equals( FUNCTION_ID ) )
      parse = new ParsedFunction_id( paramList, dotResultType );
    else if ( casedName.equals( FUNCTION_INTEGER ) )
      parse = new ParsedFunction_integer( paramList, dotResultType );
    else if ( casedName.equals( FUNCTION_NAME ) )
      parse = new ParsedFunction_name( paramList, dotResultType );
    else if ( casedName.equals( FUNCTION_NODE ) )
      parse = new ParsedFunction_node( paramList, dotResultType );
    else if ( casedName.equals( FUNCTION_NOT ) )
      parse = new ParsedFunction_not( paramList, dotResultType );
    else if ( casedName.equals( FUNCTION_PI ) )
      parse = new ParsedFunction_pi( paramList, dotResultType );
    else if ( casedName.equals( FUNCTION_TEXTNODE ) )
      parse = new ParsedFunction_textNode( paramList, dotResultType );
    else if ( casedName.equals( FUNCTION_TRUE ) )
      parse = new ParsedFunction_true( paramList, dotResultType );
    else if ( casedName.equals( FUNCTION_FALSE ) )
      parse = new ParsedFunction_false( paramList, dotResultType );
    else
      parse = null;

    // Null for an unrecognised name; callers decide whether that is an error or a cue to try
    // methods.
    return( parse );
  }
}
