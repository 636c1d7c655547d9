/*
 * Shared WS-Addressing constants: namespace and URI strings for the final (2005/08) specification
 * plus its WSDL and metadata bindings, and for the earlier 2004/08 submission. Each QName is built
 * from one of those namespaces and a shared local name such as "Action" or "EndpointReference".
 */
package com.wm.lang.websvc;

import javax.xml.namespace.QName;

public interface WSAddressingConstants{

	public static final String WSA_ADDRESS_LOCAL_NAME = "Address";
	public static final String WSA_METADATA_LOCAL_NAME = "Metadata"; //$NON-NLS-1$	
	public static final String WSA_ENDPOINT_REFERENCE_LOCAL_NAME = "EndpointReference";
	public static final String WSA_REFERENCE_PARAMETERS_LOCAL_NAME = "ReferenceParameters";
	public static final String WSA_ACTION_LOCAL_NAME = "Action";	
	
	public static final String WSA_NAMESPACE_FINAL = "http://www.w3.org/2005/08/addressing";
	
	public static final String  WSA_WSDL_NAMESPACE_FINAL = "http://www.w3.org/2006/05/addressing/wsdl";
	public static final String WSA_METADATA_NAMESPACE_FINAL =  "http://www.w3.org/2007/05/addressing/metadata";
	
	public static final String  WSA_ANONYMOUS_URL_FINAL =  "http://www.w3.org/2005/08/addressing/anonymous";


	public static final String WSA_NONE_URI_FINAL = "http://www.w3.org/2005/08/addressing/none"; 

	/**
	 * The same "Action" local name yields a different QName under each namespace, so a match must
	 * use the whole QName, not just the local part.
	 */
	public static final QName WSA_ACTION_FINAL = new QName(WSA_NAMESPACE_FINAL, WSA_ACTION_LOCAL_NAME);
	public static final QName WSA_METADATA_ACTION_FINAL = new QName(WSA_METADATA_NAMESPACE_FINAL, WSA_ACTION_LOCAL_NAME); //$NON-NLS-1$
	public static final QName WSA_WSDL_ACTION_FINAL = new QName(WSA_WSDL_NAMESPACE_FINAL, WSA_ACTION_LOCAL_NAME); //$NON-NLS-1$
	
	public static final QName WSA_ENDPOINT_REFERENCE_FINAL = new QName(WSA_NAMESPACE_FINAL, WSA_ENDPOINT_REFERENCE_LOCAL_NAME);
	
	 /*Submission related constants */
	public static final String WSA_NAMESPACE_SUBMISSION = "http://schemas.xmlsoap.org/ws/2004/08/addressing";
	public static final String  WSA_ANONYMOUS_URL_SUBMISSION =  "http://schemas.xmlsoap.org/ws/2004/08/addressing/role/anonymous";
	public static final QName WSA_ACTION_SUBMISSION = new QName(WSA_NAMESPACE_SUBMISSION, WSA_ACTION_LOCAL_NAME);
	public static final QName WSA_ENDPOINT_REFERENCE_SUBMISSION = new QName(WSA_NAMESPACE_SUBMISSION, WSA_ENDPOINT_REFERENCE_LOCAL_NAME);
	public static final String WSA_DEFAULT_FAULT_ACTION_SUBMISSION = "http://schemas.xmlsoap.org/ws/2004/08/addressing/fault";
	                        
	public static final String WSA_DEFAULT_FAULT_ACTION_FINAL = "http://www.w3.org/2005/08/addressing/fault";
}
