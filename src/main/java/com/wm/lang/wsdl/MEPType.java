package com.wm.lang.wsdl;

/**
 * Message exchange pattern types and their pattern URIs:
 * <ul>
 * <li>MEP_URI_IN_ONLY: http://www.w3.org/ns/wsdl/in-only</li>
 * <li>MEP_URI_ROBUST_IN_ONLY: http://www.w3.org/ns/wsdl/robust-in-only</li>
 * <li>MEP_URI_IN_OUT: http://www.w3.org/ns/wsdl/in-out</li>
 * </ul>
 */
public enum MEPType
{
   MEP_URI_IN_ONLY,
   MEP_URI_ROBUST_IN_ONLY,
   MEP_URI_IN_OUT;
   
   /**
    * Returns the WSDL message exchange pattern URI for this constant.
    */
   public String toURI() {
      switch (this) {
         case MEP_URI_IN_ONLY:
            return "http://www.w3.org/ns/wsdl/in-only";
         case MEP_URI_ROBUST_IN_ONLY:
            return "http://www.w3.org/ns/wsdl/robust-in-only";
         case MEP_URI_IN_OUT:
            return "http://www.w3.org/ns/wsdl/in-out";
         default:
            return null;
      }
   }
}
