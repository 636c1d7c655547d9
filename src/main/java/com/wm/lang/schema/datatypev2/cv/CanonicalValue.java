package com.wm.lang.schema.datatypev2.cv;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.W3CKeys;
import com.wm.lang.schema.datatypev2.Datatype2Keys;
import com.wm.lang.schema.datatypev2.cv.gc.VDate;
import com.wm.lang.schema.datatypev2.cv.gc.VDateTime;
import com.wm.lang.schema.datatypev2.cv.gc.VDuration;
import com.wm.lang.schema.datatypev2.cv.gc.VTime;
import com.wm.lang.schema.datatypev2.cv.gc.VgDay;
import com.wm.lang.schema.datatypev2.cv.gc.VgMonth;
import com.wm.lang.schema.datatypev2.cv.gc.VgMonthDay;
import com.wm.lang.schema.datatypev2.cv.gc.VgYear;
import com.wm.lang.schema.datatypev2.cv.gc.VgYearMonth;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.util.QName;

/**
 * Base of the typed value holders built from a lexical string. The type code is an index into both
 * class tables below, and each subclass's getType() returns its own index.
 */
public abstract class CanonicalValue implements W3CKeys, Datatype2Keys 

{
	/**
	 * Entry order must match _valueClasses and the type codes. For example, index 17 is VQName and
	 * 18 is VNotation, which the QName/NOTATION branches below rely on.
	 */
	private static String[] _valueClassNames = {
			"com.wm.lang.schema.datatypev2.cv.VString",				//stringType
			"com.wm.lang.schema.datatypev2.cv.VBoolean",			//booleanType
			"com.wm.lang.schema.datatypev2.cv.VFloat",				//floatType
			"com.wm.lang.schema.datatypev2.cv.VDouble",				//doubleType
			"com.wm.lang.schema.datatypev2.cv.VDecimal",			//decimalType
			"com.wm.lang.schema.datatypev2.cv.gc.VDuration",		//durationType
			"com.wm.lang.schema.datatypev2.cv.gc.VDateTime",		//dateTimeType
			"com.wm.lang.schema.datatypev2.cv.gc.VTime",			//timeType
			"com.wm.lang.schema.datatypev2.cv.gc.VDate",			//dateType
			"com.wm.lang.schema.datatypev2.cv.gc.VgYearMonth",		//gYearMonthType
			"com.wm.lang.schema.datatypev2.cv.gc.VgYear",			//gYearType
			"com.wm.lang.schema.datatypev2.cv.gc.VgMonthDay",		//gMonthDayType
			"com.wm.lang.schema.datatypev2.cv.gc.VgDay",			//gDayType
			"com.wm.lang.schema.datatypev2.cv.gc.VgMonth", 			//gMonthType
			"com.wm.lang.schema.datatypev2.cv.VHexBinary",			//hexBinaryType
			"com.wm.lang.schema.datatypev2.cv.VBase64Binary",		//base64BinaryType
			"com.wm.lang.schema.datatypev2.cv.VAnyUri",      		//anyURIType
			"com.wm.lang.schema.datatypev2.cv.VQName",				//qNameType
			"com.wm.lang.schema.datatypev2.cv.VNotation"    		 //notationType
	};
	/**
	 * Same order as _valueClassNames. createCanonicalValue(int, String, String) instantiates from
	 * this table, while the element-node variants load by name from the other table.
	 */
	private static Class[] _valueClasses = {
			VString.class,
			VBoolean.class,
			VFloat.class,
			VDouble.class,
			VDecimal.class,
			VDuration.class,
			VDateTime.class,
			VTime.class,
			VDate.class,
			VgYearMonth.class,
			VgYear.class,
			VgMonthDay.class,
			VgDay.class,
			VgMonth.class,
			VHexBinary.class,
			VBase64Binary.class,
			VAnyUri.class,
			VQName.class,
			VNotation.class
	};                    
	/**
	 * XML Schema spellings of the special float values. Java prints infinity as "Infinity", so
	 * VDouble maps between the two forms.
	 */
	public static final String INFINITE_NUM = "INF";
	public static final String NEG_INF_NUM = "-" + INFINITE_NUM;
	public static final String NOT_A_NUM = "NaN";
	public static final String JAVA_INFINITE_NUM = "Infinity";
	public static final String JAVA_NEG_INF_NUM = "-" + JAVA_INFINITE_NUM;

	/**
	 * Used to create concrete instances of this abstract class.  There are exceptions thrown
	 * for each way an instance can't be created.
	 */
	public static CanonicalValue createCanonicalValue(int pType,
																			String		lexRep
																	) throws NSException
	{
		return createCanonicalValue(pType, lexRep, "");
	}
	
	/**
	 * Rejects codes outside 0..18 before indexing. QName (17) and NOTATION (18) reach
	 * setCanonicalValue(String), which does nothing for VNotation, so those types need an element
	 * node or QName to get a value.
	 */
	public static CanonicalValue createCanonicalValue(int pType, String lexRep, String ncName) throws NSException
	{
		CanonicalValue cv = null;
		if (pType < 0 || pType >= _valueClassNames.length)
			throw new NSException("incorrect Type");
		try
		{
			// Requires each value class to have a public no-argument constructor. Reflection
			// failures are rethrown as NSException with only the message text.
			cv = (CanonicalValue)(_valueClasses[pType]).newInstance();
		}
		catch (InstantiationException e)
		{
			throw new NSException(e.toString());
		}
		catch (IllegalAccessException e)
		{
			throw new NSException(e.toString());
		}
		// The ncName is passed so subclasses can apply type-name rules, such as VDecimal rejecting
		// fractions for integer-derived types.
		cv.setCanonicalValue(lexRep, ncName);
		return cv;
	}
	
	/**
	 * For QName and NOTATION. 
	 */
	public static CanonicalValue createCanonicalValue(int pType,
			String lexRep, ElementNodeBase eNode) throws NSException
	{
		return createCanonicalValue(pType, lexRep, eNode, "");   
	}
	
	/**
	 * Returns null rather than throwing when a QName or NOTATION value has no element node to
	 * resolve its prefix against. All other codes ignore eNode and go through the ncName path.
	 */
	public static CanonicalValue createCanonicalValue(int pType,
			String lexRep, ElementNodeBase eNode, String ncName) throws NSException
	{
		CanonicalValue cv = null;
		// 17 = QName, 18 = NOTATION
		if (pType == 18 || pType == 17)       
		{  
			// "" is not supported for QName and NOTATION
			if (eNode == null) return null; 
			try
			{
			    Class clazz = Class.forName(_valueClassNames[pType]);          
				cv = (CanonicalValue)clazz.newInstance();
				cv.setCanonicalValue(lexRep, eNode);                              
			}
			catch (ClassNotFoundException e)
			{
				throw new NSException(e.toString());
			}
			catch (SecurityException e)
			{
				throw new NSException(e.toString());
			}
			catch (IllegalAccessException e)
			{
				throw new NSException(e.toString());
			}
			catch (InstantiationException e)
			{
				throw new NSException(e.toString());
			}
		}
		else {
			cv = createCanonicalValue(pType, lexRep, ncName);
		}
		return cv;
	}

	/**
	 * For QName and NOTATION.
	 */
	public static CanonicalValue createCanonicalValue(int pType,
			String lexRep, ElementNodeBase eNode, QName qname) 
	throws NSException
	{
		return createCanonicalValue(pType, lexRep, eNode, qname, "");   
	}
	
	/**
	 * For QName/NOTATION, eNode takes precedence when both it and qname are given. The lexical
	 * form is only used when resolving through eNode, and the result is null when both are null.
	 */
	public static CanonicalValue createCanonicalValue(int pType,
			String lexRep, ElementNodeBase eNode, QName qname, String ncName) 
	throws NSException
	{
		CanonicalValue cv = null;
		// 17 = QName, 18 = NOTATION
		if (pType == 18 || pType == 17)       
		{  
			// "" is not supported for QName and NOTATION
			if (qname == null && eNode == null) return null;
			try
			{
			    Class clazz = Class.forName(_valueClassNames[pType]);          
				cv = (CanonicalValue)clazz.newInstance();
				if (eNode != null)
					cv.setCanonicalValue(lexRep, eNode);
				else
					cv.setCanonicalValue(qname);
			}
			catch (ClassNotFoundException e)
			{
				throw new NSException(e.toString());
			}
			catch (SecurityException e)
			{
				throw new NSException(e.toString());
			}
			catch (IllegalAccessException e)
			{
				throw new NSException(e.toString());
			}
			catch (InstantiationException e)
			{
				throw new NSException(e.toString());
			}
		}
		else 
			cv = createCanonicalValue(pType, lexRep, ncName);
		return cv;
	}
	/**
	 * Set the value of this object to be the canonical value of the literal
	 * representation. If the literal representation can't be converted to a
	 * canonical value then throw an NSException.
	 */
	abstract public void setCanonicalValue(String lexRep)
			throws NSException;
	
	/**
	 * Default ignores ncName. Subclasses that depend on the type name override this method.
	 */
	public void setCanonicalValue(String lexRep, String ncName) throws NSException {
		setCanonicalValue(lexRep);
	}
	
	/**
	 * These overloads do nothing by default, so calling one on a subclass that doesn't override it
	 * leaves the value unset without any error.
	 */
	public void setCanonicalValue(String lexRep, int pType)
			throws NSException {}

	public void setCanonicalValue(String lexRep, int pType, 
			ElementNodeBase eNode, QName qname) throws NSException {}

	public void setCanonicalValue(String lexRep, ElementNodeBase eNode) throws NSException {}

	public void setCanonicalValue(String lexRep, ElementNodeBase eNode, String ncName) throws NSException
	{
		setCanonicalValue(lexRep, eNode);
	}
	
	public void setCanonicalValue(QName qname) throws NSException {}

	public void setCanonicalValue(QName qname, String ncName) throws NSException {
		setCanonicalValue(qname);
	}
	
	public QName getQName() { return null; }
	
	public ElementNode getElementNode() { return null; }
	
	abstract public int getType();
	abstract public String toString();

	/**
	 * The size method returns the size of the object.
	 */
	public int size()
	{
		return -1;
	}

	public int totalDigits()
	{
		return -1;
	}
	
	public int fractionDigits()
	{
		return -1;
	}

	/**
	 * This equals method compares this object to other objects of the same type for equality.
	 */
	public boolean equals(CanonicalValue cValue)
	{
		return false;
	}

	/**
	 * This greaterThan method compares this object to other objects of the same type which have been created using the createCanonicalValue
	 * method if this object is greater than the sent object.
	 */
	public boolean greaterThan(CanonicalValue cValue)
	{
		return false;
	}

	/**
	 * This lessThan method compares this object to other objects of the same type which have been created using the createCanonicalValue
	 * method if this object is less than the sent object.
	 */
	public boolean lessThan(CanonicalValue cValue)
	{
		return false;
	}

	/**
	 * This greaterThanOrEqualTo method compares this object to other objects of the same type which have been created using the createCanonicalValue
	 * method if this object is greater than the sent object or the two objects are equal.
	 */
	public boolean greaterThanOrEqualTo(CanonicalValue cValue)
	{
		return false;
	}

	/**
	 * This lessThanOrEqualTo method compares this object to other objects of the same type which have been created using the createCanonicalValue
	 * method if this object is less than the sent object or the two objects are equal.
	 */
	public boolean lessThanOrEqualTo(CanonicalValue cValue)
	{
		return false;
	}

}
