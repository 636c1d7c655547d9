package com.wm.util;

import com.wm.util.resources.UtilExceptionBundle;

/**
 * ParseUtilities composition and decomposition capabilty for QName objects.
*/
public class QNameComposer {
  
    static final char COLON = ':';
    /* 
     * @param tag The XML element we want to parse into a namespace and local name
     * @param namespaceName The namespace that contains the local name we parsed out of tag. Can be null.
     * @param useSoapRPCStyle If true, the prefix is dropped and an invalid local name is encoded instead of rejected.
     * @return QName The qualified name built from the namespace and the parsed local name.
    */
    public static final QName compose(String tag,String namespaceName,boolean useSoapRPCStyle)
    throws LocalizedException{

	String localName;
	
	if(useSoapRPCStyle){
	    
	    localName=tag;
	    int indexOfColon=tag.indexOf(QNameComposer.COLON);
	    if( indexOfColon>-1){
		if(   indexOfColon+1  <  tag.length() ){
		    localName= tag.substring(indexOfColon+1);
		}else{
		    localName="";
		}
	    }
	    // In SOAP RPC style the prefix is discarded and an invalid local name is encoded rather
	    // than rejected; "p:" yields an empty local name.
	    return QName.create(namespaceName,NCName.validate(localName) ? localName : NCName.encode(localName));
	}else{
	    localName=tag;
	    int indexOfColon=tag.indexOf(QNameComposer.COLON);
	    String prefix=null;
	    if( indexOfColon>-1){
		prefix=tag.substring(0,indexOfColon);
		if( indexOfColon + 1 < tag.length() ){
		    localName= tag.substring(indexOfColon+1);
		}else{
		    localName="";
		}
	    }
	    // A prefix is only allowed when the caller supplies the namespace it maps to.
	    if(   namespaceName==null &&  prefix!=null ){
		throw new LocalizedException(UtilExceptionBundle.class, UtilExceptionBundle.PREFIX_WO_NAMESPACE, null,tag);
	    }
	    // A tag such as "p:" leaves an empty local name, which fails validation here.
	    if(!NCName.validate(localName))
		{
		    throw new LocalizedException(UtilExceptionBundle.class, UtilExceptionBundle.INVALID_NC_NAME, null,tag);
		}
	    return QName.create(namespaceName,localName);
	}
    }
}
