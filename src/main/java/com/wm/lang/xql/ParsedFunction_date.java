/*
 * Implements date(expr) by evaluating the parameter for the context node and reading each non-null
 * result as text. Each text is parsed as a yyyy-MM-dd date into milliseconds since the epoch, and
 * one Long per value is added at the context node's position. How the text is read depends on the
 * parameter's result type: strings are used as they are, while attributes and nodes are read
 * through the query context's object model. Type errors and parse failures become
 * WattEvaluationException, and getBoolean returns true without evaluating anything.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

//------------------------------------------------------------------------------

class ParsedFunction_date extends ParsedFunction
{
	//--------------------------------------------------------------------------
	// Ctors
	//--------------------------------------------------------------------------

	ParsedFunction_date (List plstParameters, int inType)
		throws WattExpressionException
	{
		// Any parameter count other than one is passed to reportInvalidParamCount before the first
		// element is read.
		if (plstParameters == null || plstParameters.size() != 1)
			reportInvalidParamCount("date");

		parameter = (ParsedExpression) plstParameters.elementAt(0);		
	}

	//--------------------------------------------------------------------------
	// Implementation
	//--------------------------------------------------------------------------

	ParsedExpression parameter;
   
   //---------------------------------------------------------------

   int getResultType()
   {
      // 4: long
      return TypedValue.TYPE_LONG;   
   }

    //---------------------------------------------------------------
    
    boolean isRelative()
    {
	   return parameter.isRelative();
    }   

    //--------------------------------------------------------------------------
      
   private Long dateStringToLong(String sValue) throws NumberFormatException, ParseException
   {
       // OK, we know that the date value is contained in sValue. Now we need to
       // format it and create a date out of it.
       Long lDate;
       SimpleDateFormat myFormatter;
       
       // A new formatter is built on each call. Its time zone is the JVM default, so the same
       // string can give different millisecond values under different default zones.
       myFormatter = new SimpleDateFormat ("yyyy-MM-dd");
       
       // Surrounding spaces are trimmed. parse reads from the start and is lenient by default, so
       // trailing text is ignored and out-of-range fields roll over; "2021-13-01" gives 1 January
       // 2022.
       Date dateOut = myFormatter.parse(sValue.trim());
       
       // Example: "2000-01-01" under a UTC default zone gives 946684800000.
       lDate = Long.valueOf(dateOut.getTime());
       
       return lDate;
   }
   
	//---------------------------------------------------------------

	void addToResults(QueryContext cx, ReferenceNode n, ResultSet refResults)
		throws WattEvaluationException, WMDocumentException
	{
	  ResultSet refQueryResults;
	  String sValue;   
	  Object oCurrVal;
	  int iIndx;
	  int iResultSize;
      Long lDate;   
      
		// The parameter is evaluated once against the context node, and each value it yields
		// produces its own Long.
		refQueryResults = parameter.getResults(cx, n);
		
		iResultSize = refQueryResults.getSize();
		for(iIndx = 0; iIndx < iResultSize; ++iIndx)
		{
		  oCurrVal = refQueryResults.getValue(iIndx);
		  
		  // Null values are skipped, so the output can hold fewer entries than the parameter
		  // result.
		  if (oCurrVal == null)
		  	continue;
		    
		  // The parameter's declared result type, not the value's class, picks how the text is
		  // obtained. A type other than string, attribute or node fails only on the first non-null
		  // value, so an empty result raises no error.
		  switch (parameter.getResultType())
		  {
		  case TypedValue.TYPE_STRING:
              sValue = ((String)oCurrVal).toString();
          	break;
		  case TypedValue.TYPE_ATTRIBUTE:
              sValue = cx.getModel().getAttributeText(oCurrVal);
		  	break;
		  case TypedValue.TYPE_NODE:
              sValue = cx.getModel().getNodeText(oCurrVal);
		  	break;
		  default:
		  throw new WattEvaluationException(XqlExceptionBundle.class,
		                               XqlExceptionBundle.DATE_INVALID_TYPE,
		                               "", Integer.toString(parameter.getResultType()));
		  }
			try
			{
              lDate = dateStringToLong(sValue);
			}
			catch (NumberFormatException nfe)
			{
              // The message arguments are the offending text and the exception.
              String[] sArray = new String[2];
              sArray[0] = sValue;
              sArray[1] = nfe.toString();
			  throw new WattEvaluationException(XqlExceptionBundle.class,
		                               XqlExceptionBundle.DATE_INVALID_VALUE,
		                               "", sArray);
			}
			catch (ParseException pe)
			{
              // For a parse failure, the arguments are the exception text and the offset where
              // parsing stopped.
              String[] sArray = new String[2];
              sArray[0] = pe.toString();
              sArray[1] = Integer.toString(pe.getErrorOffset());
			  throw new WattEvaluationException(XqlExceptionBundle.class,
		                                   XqlExceptionBundle.DATE_ERROR_OFFSET,
		                                   "", sArray);
			}
		  refResults.addValue(lDate, n.getPosition());
	    }
		// The parameter's result set is handed back to the context only after all its values are
		// read; an exception thrown in the loop skips this call.
		cx.putResultSet(refQueryResults);
	}
	//---------------------------------------------------------------

	boolean getBoolean (QueryContext cx, ReferenceNode n)
		throws WattEvaluationException
	{
		// True without evaluating the parameter or parsing any date.
		return true;
	}
	//--------------------------------------------------------------------------
	// Debugging
	//--------------------------------------------------------------------------

	String toXmlString (int indent)
	{
		return tab(indent) + "<DATE>\n"
			+ parameter.toXmlString(indent + 1)
			+ tab(indent) + "</DATE>\n";
	}

	//---------------------------------------------------------------

	String toXqlString ()
	{
		return "date(" + parameter.toXqlString() + ")";
	}
}
