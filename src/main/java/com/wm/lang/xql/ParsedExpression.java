/*
 * Abstract base for the nodes of a parsed XQL tree. Each node reports its result type and whether
 * it is relative. It adds its matches for a reference node into a result set taken from the
 * QueryContext and answers boolean tests. It can also render itself back as indented XML or as XQL
 * text.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.xml.WMDocumentException;

import java.io.Serializable;

/**
 * An abstract parsed expression.
 *
 */

abstract class ParsedExpression implements Serializable
{
  ResultSet emptySet;

  static final String MSG_PATH_MISSING = "Path expression missing";

  /**
   * Filler string for tab method
   */
  static final String indentation =
    "                                                                ";

  /**
   * Numbers of spaces to use to indent each level
   */
  static final int spacesPerTab = 2;

  ParsedExpression( )
  {
    emptySet = new ResultSet( 1 );
  }

  abstract int getResultType();

  abstract boolean isRelative();

  abstract void addToResults( QueryContext cx, ReferenceNode refNode,
      ResultSet results ) throws WattEvaluationException, WMDocumentException;

  abstract boolean getBoolean( QueryContext cx, ReferenceNode refNode )
     throws WattEvaluationException, WMDocumentException;

  /**
   * Takes a result set from the context and fills it through the subclass's addToResults. The
   * caller then owns the set and hands it back with cx.putResultSet, as ParsedFilter does.
   */
  ResultSet getResults( QueryContext cx, ReferenceNode refNode )
     throws WattEvaluationException, WMDocumentException
  {
     ResultSet results;
   
     results = cx.getResultSet();
     addToResults( cx, refNode, results );

     return( results );
  }

  abstract String toXmlString( int t );

  abstract String toXqlString( );

  /**
   * Indents by two spaces per level, capped at the length of the filler string: depth 3 gives 6
   * spaces, and a depth past the filler gives the whole filler.
   */
  static String tab( int tabDepth )
  {
     int iNumSpaces;
     iNumSpaces = tabDepth*spacesPerTab;
     if( iNumSpaces < indentation.length() )
     {
       return( indentation.substring( 0, iNumSpaces ) );
     }
    
     return( indentation );
   }
}
