package com.wm.net.email;

/**
* Selects one of the following 3 SSL modes for Java Mail Sessions
* a.  Use SSL for data over an already established plain socket connection [explicit]
* b.  Use SSL for data over a secure socket connection [implicit]
* c.  Do not use SSL.
*/
public enum EMailTLSType {
	/** Do not use SSL */
	None,
	/** Use SSL for data over an already established plain socket connection */
	Explicit,
	/** Use SSL for data over a secure socket connection */
	Implicit;
	
}
