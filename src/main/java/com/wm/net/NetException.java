package com.wm.net;

import com.wm.util.LocalizedIOException;

import java.io.InputStream;

/**
 * Class NetException provides informational details when an error occurs.
 * 
 *
 */

public class NetException 
	extends LocalizedIOException 
{
	/**
	 * code is set only by the constructor that takes an int; the others leave it 0.
	 */
	int code;
	/**
	 * Set only by the InputStream constructor or setResponseInputStream; otherwise null. This
	 * class never reads or closes the stream.
	 */
	InputStream responseInputStream;
	/**
 	 * Constructor - Use this constructor when you want to display a message
 	 * that requires sustitution, that is, has a %s in it.
 	 *
 	 * @param detailMessageClass  Class pointer
 	 *                  with name of message bundle.
 	 * @param detailMessageBundle  string, version of detail message, sent
 	 *                  to detailMessageClass to produce localized
 	 *                  message, and recorded in the detail field.
 	 * @param subject user/group/permission for which this exception
 	 *		applies
 	 * @param code code returned by getCode
	 * 
	 */
	public NetException(Class detailMessageClass,
			    String detailMessageBundle,
			    String subject, int code)
	{
	    super(detailMessageClass, detailMessageBundle, subject);
	    this.code = code;
	}

	/**
 	 * Constructor - Use this constructor when you want to display a message
 	 * that requires sustitution, that is, has a %s in it.
 	 *
 	 * @param detailMessageClass  Class pointer
 	 *                  with name of message bundle.
 	 * @param detailMessageBundle  string, version of detail message, sent
 	 *                  to detailMessageClass to produce localized
 	 *                  message, and recorded in the detail field.
 	 * @param subject user/group/permission for which this exception
 	 *		applies
 	 * @param httpCode parameter passed on to the message
 	 * @param is  An InputStream that can be read to provide additional information
	 * 
	 */
	public NetException(Class detailMessageClass,
			    String detailMessageBundle,
			    String subject, String httpCode, InputStream is)
	{
	    // httpCode is passed to the message as text and is not stored in code, so getCode()
	    // returns 0 for exceptions built here.
	    super(detailMessageClass, detailMessageBundle, subject, httpCode);
	    responseInputStream = is;
	}

	/**
 	 * Constructor - Use this constructor when you want to display a message
 	 * that requires sustitution, that is, has a %s in it.
 	 *
 	 * @param detailMessageClass  Class pointer
 	 *                  with name of message bundle.
 	 * @param detailMessageBundle  string, version of detail message, sent
 	 *                  to detailMessageClass to produce localized
 	 *                  message, and recorded in the detail field.
 	 * @param subject user/group/permission for which this exception
 	 *		applies
 	 * @param detail Information about this Exception.
	 * 
	 */
	public NetException(Class detailMessageClass,
			    String detailMessageBundle,
			    String subject, String detail)
	{
	    super(detailMessageClass, detailMessageBundle, subject, detail);
	}

    	/**
         * Constructs a <code>NetException</code> with a detail message.<BR>
	 * This exception is instantiated when the Exception's detail message
	 * does not require substitution, that is, has no %s in it.
         * 
	 * @param detailMessageClass  Class pointer with name of 
	 *                  message bundle who's messages is used by 
	 *                  detailMessageBundle, used to produce
	 *                  localized message.
 	 * @param detailMessageBundle	detail message string used to find
 	 *		detail message in detailMessageClass's message
 	 *		bundle.
 	 * @param subject		user/group/permission for which this exception
 	 *		applies
	 */
    	public NetException(Class detailMessageClass, String detailMessageBundle, String subject)
	{
	    super(detailMessageClass, detailMessageBundle, subject);
	}

	/**
	 * Constructor - Use this constructor when the message needs substitution values.
	 *
	 * @param detailMessageClass  Class pointer with name of message bundle.
	 * @param detailMessageBundle	detail message string used to find
	 *		detail message in detailMessageClass's message bundle.
	 * @param subject		user/group/permission for which this exception
	 *		applies
	 * @param subs substitution values for the message
	 */
	public NetException(Class detailMessageClass, String detailMessageBundle, String subject, Object[] subs)
	{
	    super(detailMessageClass, detailMessageBundle, subject, subs);
	}

    	/**
         * Constructs a <code>NetException</code> with a detail message.
         * 
	 * @param detailMessageBundle	detail message string
	 */
    	public NetException(String detailMessageBundle)
	{
	    super(detailMessageBundle);
	}
	
	/**
	 * getCode - returns the code that was passed into the constructor
	 * 
	 * @precondition
	 * none.
	 * 
	 * @postcondition
	 * none.
	 * 
	 * @return	int the code passed in
	 */
	public final int 
	getCode() {
		return this.code;
	}
	
	
	/**
	 * getResponseInputStream - returns the input stream that was passed into the constructor
	 * 
	 * @precondition
	 * None.
	 * 
	 * @postcondition
	 * None.
	 * 
	 * @return	InputStream.  It may be null.
	 */
	public InputStream
	getResponseInputStream() {
		return this.responseInputStream;
	}
	
	public void 
	setResponseInputStream(InputStream responseInputStream) {
		this.responseInputStream=responseInputStream;
	}
	
}
