/*
 * Holds a per-thread IS46 SOAP request flag, which reads false on threads that never set it.
 */
package com.wm.util;

public class SOAPUtil {
	
	private static ThreadLocal isIS46Soapreqest = new ThreadLocal();
	
	public static void setIS46SOAPRequest(boolean status){
		isIS46Soapreqest.set(status ? Boolean.TRUE : Boolean.FALSE);
	}
	
	public static boolean isIS46SOAPRequest(){
		// Identity comparison works because the setter stores only the shared Boolean constants.
		return isIS46Soapreqest.get() == Boolean.TRUE;
	}

}
