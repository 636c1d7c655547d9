/*
 * Keeps three lookup tables for type coders: Java class to coder, schema QName to coder, and Java
 * class to its schema QName. The class-keyed register fills only the two class tables, and the
 * QName-keyed register fills only the schema table. A type that must be found both ways therefore
 * has to be registered through both overloads, as EncodingStyles.bootstrap does for its complex
 * types. The public getters are plain lookups that return null for unknown keys, while
 * registration and removal are package-private.
 */
package com.wm.soap.coder;

import com.wm.soap.coder.resources.SoapCoderExceptionBundle;
import com.wm.util.JournalLogger;
import com.wm.util.QName;

import java.util.Hashtable;

/**
 * The EncodingRegistry registers all the various type coders available
 * for use by the encoder and decoders.
 *
 * The following type coders are registered by default with the EncodingRegistry.
 *
 * <table>
 *		<tr><td><b>Java Type</b></td><td><b>XML Type</b></td><td><b>Type Coder</b></td></tr>
 *		<tr><td>BigDecimal</td><td>xsd:decimal</td><td>BigDecimalCoder</td></tr>
 *		<tr><td>BigInteger</td><td>xsd:integer</td><td>BigIntegerCoder</td></tr>
 *		<tr><td>Boolean</td><td>xsd:boolean</td><td>BooleanCoder</td></tr>
 *		<tr><td>Byte</td><td>xsd:byte</td><td>ByteCoder</td></tr>
 *		<tr><td>Date</td><td>xsd:dateTime</td><td>ISO8601DateTimeCoder</td></tr>
 *		<tr><td>Double</td><td>xsd:double</td><td>DoubleCoder</td></tr>
 *		<tr><td>Float</td><td>xsd:float</td><td>FloatCoder</td></tr>
 *		<tr><td>Integer</td><td>xsd:int</td><td>IntegerCoder</td></tr>
 *		<tr><td>Long</td><td>xsd:long</td><td>LongCoder</td></tr>
 *		<tr><td>Short</td><td>xsd:short</td><td>ShortCoder</td></tr>
 *		<tr><td>String</td><td>xsd:string</td><td>StringCoder</td></tr>
 *		<tr><td>byte[]</td><td>base64</td><td>Base64Coder</td></tr>
 *
 *		<tr><td>GregorianCalendar</td><td>xsd:dateTime</td><td>DateTimeCoder</td></tr>
 *		<tr><td>IData</td><td>data</td><td>BasicDataCoder</td></tr>
 *		<tr><td>Object</td><td>xsd:anyType</td><td>ObjectCoder</td></tr>
 *		<tr><td>Vector</td><td>Vector</td><td>VectorCoder</td></tr>
 *		<tr><td>Hashtable</td><td>Hashtable</td><td>HashtableCoder</td></tr>
 *		<tr><td>Document</td><td>xml-1.0-Document</td><td>DocumentCoder</td></tr>
 *		<tr><td>ElementNode</td><td>xml-1.0-Element</td><td>ElementNodeCoder</td></tr>
 *
 * </table>
 */
public class EncodingRegistry
{
	/**
	 * Keyed by Class and filled only by register(Class, QName, ITypeCoder), which refuses a second
	 * coder for a class already present.
	 */
	Hashtable _javaCoders;
	/**
	 * Keyed by schema QName and filled only by register(QName, ITypeCoder), so a class
	 * registration alone leaves getTypeCoder(QName) returning null for that class's schema type.
	 */
	Hashtable _schemaCoders;
	/**
	 * Written together with _javaCoders on register and cleared together with it on unregister.
	 */
	Hashtable _javaType2SchemaTypes;

	public EncodingRegistry()
	{
		_javaCoders = new Hashtable(11);
		_schemaCoders = new Hashtable(11);
		_javaType2SchemaTypes = new Hashtable(11);
	}

	public ITypeCoder getTypeCoder(QName schemaType)
	{
		return (ITypeCoder)_schemaCoders.get(schemaType);
	}

	public ITypeCoder getTypeCoder(Class javaType)
	{
		return (ITypeCoder)_javaCoders.get(javaType);
	}

	public QName getSchemaType(Class javaType)
	{
		return (QName)_javaType2SchemaTypes.get(javaType);
	}

	void register(Class javaType, QName schemaType, ITypeCoder typeCoder)
             throws SoapCoderException
	{
		// A duplicate class is rejected even when the coder is the same instance, unlike the QName
		// overload below, and the tables are left as they were.
		if (_javaCoders.containsKey(javaType))
		{
			throw new SoapCoderException(SoapCoderExceptionBundle.class,
                    SoapCoderExceptionBundle.DUPLICATE_JAVATYPE_CODER, "", javaType.toString());
		}
		else
		{
			// Hashtable accepts no null keys or values, so a null coder or schema type makes these
			// puts throw NullPointerException.
			_javaCoders.put(javaType, typeCoder);
			_javaType2SchemaTypes.put(javaType, schemaType);
		}
	}

	/*
    Registering the same coder again for a schema type is
    allowed (and logged); registering a different coder
    for an already registered schema type fails.
    */

	void register(QName schemaType, ITypeCoder typeCoder)
             throws SoapCoderException
	{
        ITypeCoder existingTypeCoder = (ITypeCoder)_schemaCoders.get(schemaType);
		
    	if(existingTypeCoder!=null)
		{
		// Coders are compared by reference, so an equal but distinct instance counts as a
		// different coder. EncodingStyles caches coder instances by name, so repeated names in its
		// tables pass this check.
		if (existingTypeCoder!=typeCoder) 
			{
			JournalLogger.log(12, JournalLogger.FAC_CODER, JournalLogger.VERBOSE3, schemaType.toString());
			throw new SoapCoderException(SoapCoderExceptionBundle.class, SoapCoderExceptionBundle.DIFFERENT_SCHEMATYPE_CODER,
                      "", schemaType.toString());
		    }
        else
        			JournalLogger.log(12, JournalLogger.FAC_CODER, JournalLogger.VERBOSE3, schemaType.toString());

	 }
		// Reached for a new schema type or for a re-registration of the same instance, where the
		// put replaces the entry with itself.
		_schemaCoders.put(schemaType, typeCoder);
	}

	void unregister(Class javaType) throws SoapCoderException
	{
		if (_javaCoders.containsKey(javaType))
		{
			// The paired schema type is read before removal so the schema-keyed coder under that
			// QName goes too. For example, unregistering Vector.class after bootstrap also removes
			// the coder registered for the WmSOAP Vector QName.
			QName schemaType = this.getSchemaType(javaType);
			_javaCoders.remove(javaType);
			_schemaCoders.remove(schemaType);
			_javaType2SchemaTypes.remove(javaType);
		}
		else
		{
			throw new SoapCoderException(SoapCoderExceptionBundle.class,
                    SoapCoderExceptionBundle.UNREGISTERED_JAVA_TYPE, "", javaType.toString());
		}
	}

	void unregister(QName schemaType) throws SoapCoderException
	{
		if (_schemaCoders.containsKey(schemaType))
		{
			_schemaCoders.remove(schemaType);
		}
		else
		{
			throw new SoapCoderException(SoapCoderExceptionBundle.class,
                    SoapCoderExceptionBundle.UNREGISTERED_SCHEMA_TYPE, "", schemaType.toString());
		}
	}

	public String toString()
	{
		return "JavaCoders: " + _javaCoders.toString() +
                        "\n\nschemaCoders: " + _schemaCoders.toString() +
                        "\n\njavaType2SchemaTypes: " + _javaType2SchemaTypes.toString();
	}

}
