package com.wm.lang.wsdl;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.Namespace;
import com.wm.util.LocalizedMessage;
import com.wm.util.Values;

import java.util.Locale;
import java.util.Vector;

/**
 * Workspace used by both compiler and translator to hold arrays of
 * errors and warnings.
 */
public class WSDWorkspace
{

   /**
    * Indicates WS-I compliant service.
    */
   public boolean _wsi;

   /**
    * b2bPackage NSName
    */
   public NSName b2bQName;

   /**
    * Namespace cache
    */
   public Namespace ns;

   /**
    * pkg cache
    */
   public NSPackage pkg;
   
   /**
    * The current Locale for messaging
    */
   public Locale locale;

   /*
    * Error storage
    */
   private Vector _errors;
   /**
    * Warnings are kept apart from errors so that only errors decide success in packageResults.
    */
   private Vector _warnings;
   /**
    * Defaults to true, so every coded add method stores its code until seUseErrorCode(false) is
    * called.
    */
   private boolean _useCode = true;

   /**
    * Create and initialize workspace
    */
   public WSDWorkspace()
   {
      // Both vectors start empty, so getErrors and getWarnings return null until something is
      // added.
      _errors = new Vector(10);
      _warnings = new Vector(10);
   }

   /**
    * Add an error (no source)
    * @param identifier where the error occurred.
    * @param errorCode  a resource bundle key for a particular type of error.
    * @param errorMessage the error message with parameters interpolated.
    */
   public void addError(String identifier, String errorCode, LocalizedMessage errorMessage)
   {
      //  add the error to an array of errors
      Values error = new Values();
      error.put("identifier", identifier);
      
      // With codes suppressed the entry has no "errorCode" key at all, rather than a null value.
      if ( _useCode )
         error.put("errorCode", errorCode);

      // The message is resolved against the locale at the moment of the call; changing locale
      // later does not re-translate entries already stored.
      error.put("errorMessage", errorMessage.getLocalizedMessage(locale));

      _errors.addElement(error);
   }
   
   /**
    * Add an error to the workspace (with location)
    * @param identifier where the error occurred.
    * @param source   The external location of the wsdl or schema
    * @param errorCode  a resource bundle key for a particular type of error.
    * @param errorMessage the error message with parameters interpolated.
    */
   public void addError(String identifier, String source, String errorCode, LocalizedMessage errorMessage)
   {
      //  add the error to an array of errors
      Values error = new Values();
      error.put("identifier", identifier);
      error.put("source", source);
      
      if ( _useCode )
         error.put("errorCode", errorCode);

      error.put("errorMessage", errorMessage.getLocalizedMessage(locale));

      _errors.addElement(error);
   }
   
   /**
    * Add an error to the workspace
    * @param errorMessage the error message with parameters interpolated.
    */
   public void addError(LocalizedMessage errorMessage)
   {
      //  add the error to an array of errors
      Values error = new Values();

      // This form stores only the message, so entries in the errors array may lack "identifier"
      // and "errorCode".
      error.put("errorMessage", errorMessage.getLocalizedMessage(locale));

      _errors.addElement(error);
   }

   /**
    * Get the array of errors stored in this workspace.
    * @return list of errors, null if none
    */
   public Values[] getErrors()
   {
      int size = _errors.size();

      // Callers get null rather than an empty array when there are no errors, and must check for
      // it.
      if (size > 0)
      {
         Values[] vArray = new Values[size];
         // The array is a snapshot; errors added afterwards do not appear in it.
         _errors.copyInto(vArray);

         return vArray;
      }
      else
      {
         return null;
      }
   }

   /**
    * Add a warning to the workspace
    * @param identifier where the warning occurred.
    * @param warningCode  a resource bundle key for a particular type of warning.
    * @param warningMessage the warning message with parameters interpolated.
    */
   public void addWarning(String identifier, String warningCode, LocalizedMessage warningMessage)
   {
      //  add to warning vector
      Values warning = new Values(4);
      warning.put("identifier", identifier);
      
      // Same rule as for errors: the key is left out entirely when codes are suppressed.
      if ( _useCode )
         warning.put("warningCode", warningCode);

      warning.put("warningMessage", warningMessage.getLocalizedMessage(locale));
      _warnings.addElement(warning);
   }
   
   /**
    * Add a warning to the workspace (with location)
    * @param identifier where the warning occurred.
    * @param source   The external location of the wsdl or schema
    * @param warningCode  a resource bundle key for a particular type of warning.
    * @param warningMessage the warning message with parameters interpolated.
    */
   public void addWarning(String identifier, String source, String warningCode, LocalizedMessage warningMessage)
   {
      //  add to warning vector
      Values warning = new Values(4);
      warning.put("identifier", identifier);
      warning.put("source", source);
      
      if ( _useCode )
         warning.put("warningCode", warningCode);

      warning.put("warningMessage", warningMessage.getLocalizedMessage(locale));
      _warnings.addElement(warning);
   }
   
   /**
    * Add a warning with no identifier location
    */
   public void addWarning(String warningCode, LocalizedMessage warningMessage)
   {
      //  add to warning vector
      Values warning = new Values(4);
      
      if ( _useCode )
         warning.put("warningCode", warningCode);

      warning.put("warningMessage", warningMessage.getLocalizedMessage(locale));
      _warnings.addElement(warning);
   }
   
   /**
    * Add a simple warning totally unformatted
    * @param warningMessage the warning text
    */
   public void addWarning(String warningMessage)
   {
      Values warning = new Values(4);

      // This text is stored as given, with no localization, so the workspace locale does not apply
      // to it.
      warning.put("warningMessage", warningMessage);

      //  add to warning vector
      _warnings.addElement(warning);
   }

   /**
    * Get the array of warnings stored in this workspace.
    * @return list of warnings, null if none
    */
   public Values[] getWarnings()
   {
      int size = _warnings.size();

      // Returns null rather than an empty array when there are no warnings.
      if (size > 0)
      {
         Values[] vArray = new Values[size];
         _warnings.copyInto(vArray);

         return vArray;
      }
      else
         return null;
   }
   
   public boolean isWSI()
   {
      return _wsi;
   }

   public void setWSI(boolean wsi)
   {
      _wsi = wsi;
   }

   /**
    * Used for suppressing the use of error and warning codes.
    */
   public void seUseErrorCode(boolean useCode)
   {
      // Affects only entries added after this call; entries already stored keep or lack their
      // codes as they were.
      _useCode = useCode;
   }
   
   /**
    * Package the results into IData for return.
    */
   public IData packageResults()
   {
      //  create an output IData object to hold the compile information
      IData result = IDataFactory.create();
      IDataCursor idc = result.getCursor();

      //  determine if the compile was successful
      IDataUtil.put( idc, "isSuccessful", Boolean.valueOf((_errors.size() <= 0)).toString() );

      //  add the warnings and errors
      IDataUtil.put(idc, "warnings", getWarnings());
      // With no warnings or no errors these values are null, as returned by the getters.
      IDataUtil.put(idc, "errors", getErrors());

      // The cursor is released before the result is returned; callers open their own cursor.
      idc.destroy();

      return result;
   }
   
   /**
    * Get the locale used to provide the language for
    * message localization
    */
   public Locale getLocale()
   {
      return locale;
   }

}
