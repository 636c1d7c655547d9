package com.wm.soap.encoding;

import com.wm.data.IData;
import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.IComplexTypeCoder;
import com.wm.soap.coder.SoapConstants;

/**
 * Coder for Basic complex types
 */
public class BasicDataCoder extends BaseTypeCoder
							implements IComplexTypeCoder
{	
	/**
	 * Determines whether this coder codes for a simple data type.
	 * 
	 * @return false
	 */
	public boolean isSimpleTypeCoder() {
		return false;
	}
	
	/**
	 * Determines whether this coder codes for a
	 * complex data type. (List, Hashtable, IData, etc.)
	 * 
	 * @return true
	 */
	public boolean isComplexTypeCoder() {
		return true;
	}

	/**
	 * Obtains a serializable Java representation of this type instance from its sub-elements.
	 * This method is called as part of the decoding process.
	 * 
	 * @param children Read only IData
	 */
	public Object createContainer(IData children) {
		return children;
	}

	public IData breakup(Object data) {
		return (IData)data;
	}
	
	public Class getJavaClass() {
		return SoapConstants.DEFAULT_IDATA;
	}
}
