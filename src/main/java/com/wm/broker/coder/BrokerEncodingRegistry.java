/*
 * Maps Java classes and XML Schema type names to broker type coder instances, and broker type
 * codes back to Java classes, using three hashtables held by one shared instance. Callers reach it
 * through current(), which fills it once on first use. It first registers fixed Java class coders,
 * then two legacy coders under WEBM_NS, then the schema-type entries produced by getSimpleTypeMap.
 * Those coder classes are loaded by name, and one instance is shared per class. Lookups by class,
 * schema QName or broker type code return the coder or null, and getBrokerType returns -1 when
 * nothing is registered. register refuses duplicates and unregister refuses missing keys, both by
 * throwing BrokerCoderException, while toString and list render the current contents for display.
 */
package com.wm.broker.coder;

import com.wm.broker.coder.resources.BrokerCoderExceptionBundle;
import com.wm.broker.encoding.BigDecimalCoder;
import com.wm.broker.encoding.BigIntegerCoder;
import com.wm.broker.encoding.BooleanCoder;
import com.wm.broker.encoding.ByteCoder;
import com.wm.broker.encoding.CharacterCoder;
import com.wm.broker.encoding.DateCoder;
import com.wm.broker.encoding.DoubleCoder;
import com.wm.broker.encoding.FloatCoder;
import com.wm.broker.encoding.GregorianCalendarCoder;
import com.wm.broker.encoding.IntegerCoder;
import com.wm.broker.encoding.LegacyCharacterCoder;
import com.wm.broker.encoding.LegacyStringCoder;
import com.wm.broker.encoding.LongCoder;
import com.wm.broker.encoding.ShortCoder;
import com.wm.broker.encoding.UnicodeValueCoder;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ISMemDataImpl;
import com.wm.util.JournalLogger;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Values;
import com.wm.util.sort.QuickSort;
import com.wm.util.sort.Sortable;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;

/**
 * This is the controller for the type coder registry.  It maps both Java Types and
 * Schema Types to instances of <code>IBrokerTypeCoder</code>.
 *
 * <p>The BrokerEncodingRegistry is pre-loaded with type coders for the most commonly
 * used types.
 *
 */
final class BrokerEncodingRegistry implements BrokerConstants {
	/**
	 * Java class to coder. Its keys are the only classes that getTypeCoder(Class) and
	 * getBrokerType(Class) recognise, and getTypeCoder(int) also ends its lookup here.
	 */
	private Hashtable _javaCoders;
	/**
	 * Schema QName to coder, filled by register(QName, ...) and never linked to _brokerTypeToJava,
	 * so schema coders cannot be found by broker type code.
	 */
	private Hashtable _schemaCoders;
	/**
	 * Integer broker type code to Java class, written only by register(Class, ...). Because the
	 * key is the coder's broker type, a later class whose coder reports the same code replaces the
	 * earlier class here, while both stay in _javaCoders.
	 */
	private Hashtable _brokerTypeToJava;

	/**
	 * Returned by both int getBrokerType overloads when no coder is registered for the key.
	 */
	private static final int BROKER_TYPE_UNKNOWN = -1;

	/**
	 * Set by bootstrap even when bootstrap stops on an exception, so the registry is filled at
	 * most once per class load.
	 */
	private static boolean bootstrapped = false; 
	
	/**
	 * Private so that _er is the only instance; the tables start empty and are filled by
	 * bootstrap.
	 */
	private BrokerEncodingRegistry() {
		_javaCoders = new Hashtable(11);
		_schemaCoders = new Hashtable(11);
		_brokerTypeToJava = new Hashtable(11);
	}
	
	/**
	 * Created during class initialisation but left empty until current() triggers bootstrap, so
	 * code that reads _er directly instead of calling current() may see empty tables.
	 */
	static final BrokerEncodingRegistry _er = new BrokerEncodingRegistry();

	/**
	 * Entry point for callers: returns the shared registry after making sure bootstrap has run.
	 */
	static BrokerEncodingRegistry current() {
		
		// bootstrap lazily on first use
		if (!bootstrapped) 
			bootstrap();
		
		return _er;
	}

	/**
	 * Fills _er with the built-in coders. The order matters: the Java class coders go first so
	 * that the UnicodeValueCoder instance used for String can be reused for the schema string
	 * types.
	 */
	private static void bootstrap() {
		synchronized (BrokerEncodingRegistry.class) {
			// A thread that waited on the lock finds the work done and returns; registering again
			// would throw duplicate-type exceptions.
			if (bootstrapped) return; // already bootstrapped
			
		  // One try surrounds all registrations, so the first exception from any register call
		  // skips every registration after it.
		  try {
			// Each register(Class, ...) call also records the coder's broker type code in
			// _brokerTypeToJava, so getTypeCoder(int) can later resolve that code back to this
			// class.
			_er.register(byte[].class, new byteArrayCoder());
			_er.register(ISMemDataImpl.class, new ISMemDataCoder());
	
			// Java types
			IBrokerTypeCoder stringCoder = new UnicodeValueCoder();
			_er.register(BigDecimal.class, new BigDecimalCoder());
			_er.register(BigInteger.class, new BigIntegerCoder());
			_er.register(GregorianCalendar.class, new GregorianCalendarCoder());
	
			_er.register(Byte.class, new ByteCoder());
			_er.register(Character.class, new CharacterCoder());
			// This same instance is seeded into the coders cache below, so String.class and the
			// schema string types share one coder object.
			_er.register(String.class, stringCoder);
			_er.register(Boolean.class, new BooleanCoder());
			_er.register(Double.class, new DoubleCoder());
			_er.register(Float.class, new FloatCoder());
			_er.register(Long.class, new LongCoder());
			_er.register(Short.class, new ShortCoder());
			_er.register(Integer.class, new IntegerCoder());
			_er.register(Date.class, new DateCoder());

			// Register some basic coders
			_er.register(QName.create(WEBM_NS, Name.create("ISOLatin1String")), new LegacyStringCoder());
			// Both legacy coders are keyed only by QName in WEBM_NS, so getTypeCoder(QName) finds
			// them, but lookups by Java class or broker type code do not.
			_er.register(QName.create(WEBM_NS, Name.create("ISOLatin1Character")), new LegacyCharacterCoder());


			// Register the simple schema type mappings, sharing one coder instance per class
			{
				// Cache from coder class name to instance, so a class named by many schema types
				// is loaded and instantiated once. Seeding it with the String coder makes the
				// UnicodeValueCoder entries reuse that instance instead of creating a second one.
				Hashtable coders = new Hashtable();
				coders.put("com.wm.broker.encoding.UnicodeValueCoder", stringCoder);

				// Each entry holds a coder class name as key and a schema QName as value, and the
				// same class name is inserted as a key many times. The loop walks every entry with
				// the cursor instead of looking keys up.
				IData simpleTypeMap = getSimpleTypeMap();
				IDataCursor cursor = simpleTypeMap.getCursor();

				while(cursor.next()) {
					String className = cursor.getKey();
					QName schemaType = (QName) cursor.getValue();
					IBrokerTypeCoder coder = (IBrokerTypeCoder) coders.get(className);
					
					// The first time a class name is seen, it is loaded reflectively and built
					// with its no-argument constructor; the result must implement IBrokerTypeCoder
					// or the cast throws.
					if (coder == null) {
						try {
							Class clazz = Class.forName(className);
							coder = (IBrokerTypeCoder) clazz.newInstance();
							coders.put(className, coder);
						} catch (Exception ex) {
							// A class that cannot be loaded, built or cast is logged by name, and
							// only this schema type is skipped. Because a failed name is not
							// cached, every later entry with the same class name tries again and
							// logs again.
							JournalLogger.log(31, JournalLogger.FAC_CODER, JournalLogger.ERROR, className);
							continue;
						}
					}
					// register throws if this QName is already present. The exception is not
					// caught inside the loop; it reaches the outer catch and ends the loop.
					_er.register(schemaType, coder);
				}
			}
			
			
		  } catch (Exception ex) {
			// Captures the full stack trace as text so it can be passed to JournalLogger's debug
			// call, which takes a string.
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			String exceptionAsString = sw.toString();
			JournalLogger.logDebug(31, JournalLogger.FAC_CODER, exceptionAsString);
		 	}
		  // Reached whether or not an exception occurred, so a partly filled registry is kept and
		  // bootstrap is not retried.
		  bootstrapped = true;
		  return;
		}
	}

	/**
	 * Null when no coder is registered for this QName; Hashtable matches the key through QName's
	 * equals and hashCode.
	 */
	IBrokerTypeCoder getTypeCoder(QName schemaType) {
		return (IBrokerTypeCoder) _schemaCoders.get(schemaType);
	}

	/**
	 * Exact-class lookup: a subclass of a registered class gets null, because Hashtable.get
	 * matches keys by equals, not by assignability.
	 */
	IBrokerTypeCoder getTypeCoder(Class javaType) {
		return (IBrokerTypeCoder) _javaCoders.get(javaType);
	}
	
	/**
	 * Two-step lookup: the broker type code leads to a class through _brokerTypeToJava, then the
	 * class leads to a coder through _javaCoders. The int is autoboxed to an Integer, which
	 * matches the Integer keys stored by register. A code that only a schema-type coder reports is
	 * not found.
	 */
	IBrokerTypeCoder getTypeCoder(int brokerType) {
		Class clazz = (Class) _brokerTypeToJava.get(brokerType);
		if (clazz != null)
			return (IBrokerTypeCoder) _javaCoders.get(clazz);
		
		// No class is recorded for this code.
		return null;
	}
	
	/**
	 * Get the broker type for a given Java class. 
	 * 
	 * @return the broker type code, or BROKER_TYPE_UNKNOWN
	 */
	int getBrokerType(Class javaType) {
		// Asks the registered coder for its code, so the answer follows whichever coder is
		// currently registered for the class.
		IBrokerTypeCoder coder = (IBrokerTypeCoder) _javaCoders.get(javaType);
		if (coder == null)
			return BROKER_TYPE_UNKNOWN;
		else
			return coder.getBrokerType();
	}
	
	/**
	 * Get the broker type for a given QName. 
	 * 
	 * @return the broker type code, or BROKER_TYPE_UNKNOWN
	 */
	int getBrokerType(QName schemaType) {
		// Same steps as the Class overload, but through the schema table.
		IBrokerTypeCoder coder = (IBrokerTypeCoder) _schemaCoders.get(schemaType);
		if (coder == null)
			return BROKER_TYPE_UNKNOWN;
		else
			return coder.getBrokerType();
		
	}
	
	/*package*/ void register(Class javaType, IBrokerTypeCoder typeCoder) throws BrokerCoderException {
		// Refuses a second coder for the same class, so callers must unregister the old one before
		// replacing it. The exception carries javaType.toString() as its argument.
		if (_javaCoders.containsKey(javaType)) {
			throw new BrokerCoderException(
						BrokerCoderExceptionBundle.class, BrokerCoderExceptionBundle.DUPLICATE_JAVA_TYPE_CODER,
						"", javaType.toString());
		}
		
		_javaCoders.put(javaType, typeCoder);

		// save the typeCoder.getBrokerType() -> javaType mapping
		Integer type = new Integer(typeCoder.getBrokerType());
		// Overwrites any class previously mapped to this code, so getTypeCoder(int) returns the
		// coder of the most recently registered class that reports the code.
		_brokerTypeToJava.put(type, javaType);
	}
	
	/*package*/ void register(QName schemaType, IBrokerTypeCoder typeCoder) throws BrokerCoderException {
		// The duplicate check on QName formats the message argument as "{namespace} localName",
		// the same form that toString and list use.
		if (_schemaCoders.containsKey(schemaType)) {
			throw new BrokerCoderException(
						BrokerCoderExceptionBundle.class, BrokerCoderExceptionBundle.DUPLICATE_SCHEMA_TYPE_CODER,
						"", "{" + schemaType.getNamespace() + "} " + schemaType.getNCName());
		}
		
		// Only the schema table changes; no broker type mapping is kept for schema coders.
		_schemaCoders.put(schemaType, typeCoder);
	}
	
	/*package*/ void unregister(Class javaType) throws BrokerCoderException {
		// The coder is read before it is removed, because its broker type code is the key needed
		// to clear _brokerTypeToJava.
		if (_javaCoders.containsKey(javaType)) {
			// get the class for the broker type; we need it so we can remove
			// the broker type/class to java coder
			IBrokerTypeCoder typeCoder = (IBrokerTypeCoder) _javaCoders.get(javaType);
			Integer type = new Integer(typeCoder.getBrokerType());

			_javaCoders.remove(javaType); // remove the coder
			_brokerTypeToJava.remove(type); // remove the broker type/java coder coder
		} else
			throw new BrokerCoderException(
						BrokerCoderExceptionBundle.class, BrokerCoderExceptionBundle.NON_EXISTENT_JAVA_TYPE_CODER,
						"", javaType.toString());
	}
	
	/*package*/ void unregister(QName schemaType) throws BrokerCoderException {
		// Throws for a QName that was never registered instead of ignoring it.
		if (_schemaCoders.containsKey(schemaType))
			_schemaCoders.remove(schemaType);
		else
			throw new BrokerCoderException(
						BrokerCoderExceptionBundle.class, BrokerCoderExceptionBundle.NON_EXISTENT_SCHEMA_TYPE_CODER,
						"", "{" + schemaType.getNamespace() + "} " + schemaType.getNCName());
	}
	
	/**
	 * Builds a text dump in three sections: broker codes, Java coders, schema coders. Hashtable
	 * enumeration order is not specified, so lines within a section come in no fixed order.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		// print the broker type => java
		// print Java Classes => Coders
		// print Schema Types => Coders
		
		sb.append("Registered Java Classes for Broker Types\n");
		Enumeration brokerTypes = _brokerTypeToJava.keys();
		while (brokerTypes.hasMoreElements()) {
			Object key = brokerTypes.nextElement();
			// Broker type codes are printed in hexadecimal; for example, a code of 66 prints as
			// "42".
			sb.append(Integer.toHexString((Integer) key));
			sb.append(" = ");
			sb.append(_brokerTypeToJava.get(key).toString());
			sb.append('\n');
		}
		
		// print the Java type coders
		sb.append("Registered Java Type Coders\n");
		Enumeration javaCoders = _javaCoders.keys();
		while (javaCoders.hasMoreElements()) {
			Object key = javaCoders.nextElement();
			sb.append(key.toString());
			sb.append(" = ");
			// Only the coder's class is printed, not the coder's own toString.
			sb.append(_javaCoders.get(key).getClass().toString());
			sb.append('\n');
		}
		
		// print the Schema type coders
		sb.append("Registered Schema Type Coders\n");
		Enumeration schemaCoders = _schemaCoders.keys();
		while (schemaCoders.hasMoreElements()) {
			QName schemaType = (QName) schemaCoders.nextElement();
			sb.append('{');
			sb.append(schemaType.getNamespace());
			sb.append("} ");
			sb.append(schemaType.getNCName());
			sb.append(" = ");
			sb.append(_schemaCoders.get(schemaType).getClass().toString());
			sb.append('\n');
		}

		return sb.toString();
	}
	
	/** 
	 * Return a sorted array containing data for all Schema and Java type coders registered
	 * with BrokerEncodingRegistry.
	 */
	public IData[] list() {
		// One slot per registered entry across both tables. The counter i fills the Java entries
		// first and then continues into the schema entries, so while the tables do not change
		// during the call, every slot is filled.
		Values[] list = new Values[_javaCoders.size() + _schemaCoders.size()];

		// collect the Java type coders
		Enumeration javaCoders = _javaCoders.keys();
		int i=0;
		while (javaCoders.hasMoreElements()) {
			Object key = javaCoders.nextElement();
			IBrokerTypeCoder coder = (IBrokerTypeCoder) _javaCoders.get(key);
			
			// The brokerType value is a text label from the private
			// getBrokerType(IBrokerTypeCoder) overload, not the numeric code.
			Object[][] props = { {"name", key.toString()}, {"typeCoder", coder.getClass().toString()}, {"brokerType", getBrokerType(coder)} };
			list[i++] = new Values(props);
		}
		
		// collect the Schema type coders
		Enumeration schemaCoders = _schemaCoders.keys();
		while (schemaCoders.hasMoreElements()) {
			QName schemaType = (QName) schemaCoders.nextElement();
			IBrokerTypeCoder coder = (IBrokerTypeCoder) _schemaCoders.get(schemaType);
			
			// Schema rows use the "{namespace} localName" form for the name, matching toString.
			Object[][] props = { {"name", "{"+schemaType.getNamespace()+"} " + schemaType.getNCName()}, {"typeCoder", coder.getClass().toString()},
							 {"brokerType", getBrokerType(coder)} };
			list[i++] = new Values(props);
		}
		
		// The ordering comes from the Sortable contract of the Values rows; Values and QuickSort
		// decide which field is compared.
		Sortable[] sortedList = QuickSort.sort(list);
		
		// cast each element from Sortable to Values
		IData[] idataList = new IData[sortedList.length];
		// arraycopy moves the sorted references into an IData array of the same length, checking
		// each element's type as it is stored.
		System.arraycopy(sortedList, 0, idataList, 0, sortedList.length);
		
		return idataList;
	}
	
	/**
	 * A private overload, told apart from the int-returning ones by its parameter type, that turns
	 * a coder's broker type code into a display label for list(); for instance, a coder reporting
	 * 66 yields "UNICODE_STRING".
	 */
	private String getBrokerType(IBrokerTypeCoder coder) {
		int brokerType = coder.getBrokerType();
		switch(brokerType) {
			case 1:
				return "BYTE";
			case 2:
				return "SHORT";
			case 4:
				return "INT";
			case 8:
				return "LONG";
			case 20:
				return "FLOAT";
			case 24:
				return "DOUBLE";
			case 40:
				return "DATE";
			case 33:
				return "BOOLEAN";
			case 65:
				return "STRING";
			case 66:
				return "UNICODE_STRING";
			case 49:
				return "CHAR";
			case 50:
				return "UNICODE_CHAR";
			case 129:
				return "SEQUENCE";
			case 130:
				return "STRUCTURE";
		}
		
		// Any code not listed in the switch gets this label instead of an exception.
		return "I don't know";
	}

	/*
	 * Gets an IData mapping coder class names to the schema types they handle.
	 */
	private static IData getSimpleTypeMap() {
		// Builds a new map on each call; bootstrap calls it once.
		IData map = IDataFactory.create();
		IDataCursor cursor = map.getCursor();

		// Fully qualified names handed to Class.forName in bootstrap. A misspelt name only shows
		// up there as a logged error, and the schema types mapped to it get no coder.
		String _string = "com.wm.broker.encoding.UnicodeValueCoder";
		String _boolean = "com.wm.broker.encoding.SchemaBooleanCoder";
		String _byte = "com.wm.broker.encoding.SchemaByteCoder";
		String _date = "com.wm.broker.encoding.SchemaDateCoder";
		String _dateTime = "com.wm.broker.encoding.SchemaDateTimeCoder";
		String _double = "com.wm.broker.encoding.SchemaDoubleCoder";
		String _float = "com.wm.broker.encoding.SchemaFloatCoder";
		String _int = "com.wm.broker.encoding.SchemaIntCoder";
		String _long = "com.wm.broker.encoding.SchemaLongCoder";
		String _short = "com.wm.broker.encoding.SchemaShortCoder";
		String _time = "com.wm.broker.encoding.SchemaTimeCoder";

		/********************************/
		/* Schema 1.0 */
		/********************************/

		cursor.insertAfter(_string, QName.create(SCHEMA_10_NS, Name.create("anySimpleType")));

		// Within each namespace, every local name must appear once: a repeated QName would make
		// register throw in bootstrap and end the loading of all entries after it.
		cursor.insertAfter(_string, QName.create(SCHEMA_10_NS, Name.create("string")));
		cursor.insertAfter(_boolean, QName.create(SCHEMA_10_NS, Name.create("boolean")));
		// decimal, integer and the integer types without fixed bounds map to the string coder,
		// while long, int, short and byte have their own coders.
		cursor.insertAfter(_string, QName.create(SCHEMA_10_NS, Name.create("decimal")));
		cursor.insertAfter(_float, QName.create(SCHEMA_10_NS, Name.create("float")));
		cursor.insertAfter(_double, QName.create(SCHEMA_10_NS, Name.create("double")));
		cursor.insertAfter(_string, QName.create(SCHEMA_10_NS, Name.create("duration")));
		cursor.insertAfter(_dateTime, QName.create(SCHEMA_10_NS, Name.create("dateTime")));
		cursor.insertAfter(_time, QName.create(SCHEMA_10_NS, Name.create("time")));
		// skipping recurring types
		cursor.insertAfter(_date, QName.create(SCHEMA_10_NS, Name.create("date")));
		cursor.insertAfter(_string, QName.create(SCHEMA_10_NS, Name.create("gYearMonth")));
		cursor.insertAfter(_string, QName.create(SCHEMA_10_NS, Name.create("gYear")));
		cursor.insertAfter(_string, QName.create(SCHEMA_10_NS, Name.create("gMonthDay")));
		cursor.insertAfter(_string, QName.create(SCHEMA_10_NS, Name.create("gDay")));
		cursor.insertAfter(_string, QName.create(SCHEMA_10_NS, Name.create("gMonth")));
		cursor.insertAfter(_string, QName.create(SCHEMA_10_NS, Name.create("hexBinary")));
		cursor.insertAfter(_string, QName.create(SCHEMA_10_NS, Name.create("base64Binary")));
		cursor.insertAfter(_string, QName.create(SCHEMA_10_NS, Name.create("anyURI")));
		cursor.insertAfter(_string, QName.create(SCHEMA_10_NS, Name.create("QName")));

		cursor.insertAfter(_string, QName.create(SCHEMA_10_NS, Name.create("NOTATION")));
		cursor.insertAfter(_string, QName.create(SCHEMA_10_NS, Name.create("normalizedString")));
		cursor.insertAfter(_string, QName.create(SCHEMA_10_NS, Name.create("token")));
		cursor.insertAfter(_string, QName.create(SCHEMA_10_NS, Name.create("language")));
		cursor.insertAfter(_string, QName.create(SCHEMA_10_NS, Name.create("NMTOKEN")));
		cursor.insertAfter(_string, QName.create(SCHEMA_10_NS, Name.create("NMTOKENS")));
		cursor.insertAfter(_string, QName.create(SCHEMA_10_NS, Name.create("Name")));
		cursor.insertAfter(_string, QName.create(SCHEMA_10_NS, Name.create("NCName")));
		cursor.insertAfter(_string, QName.create(SCHEMA_10_NS, Name.create("ID")));
		cursor.insertAfter(_string, QName.create(SCHEMA_10_NS, Name.create("IDREF")));
		cursor.insertAfter(_string, QName.create(SCHEMA_10_NS, Name.create("IDREFS")));
		cursor.insertAfter(_string, QName.create(SCHEMA_10_NS, Name.create("ENTITY")));
		cursor.insertAfter(_string, QName.create(SCHEMA_10_NS, Name.create("ENTITIES")));

		cursor.insertAfter(_string, QName.create(SCHEMA_10_NS, Name.create("integer")));
		cursor.insertAfter(_string, QName.create(SCHEMA_10_NS, Name.create("nonPositiveInteger")));
		cursor.insertAfter(_string, QName.create(SCHEMA_10_NS, Name.create("negativeInteger")));
		cursor.insertAfter(_long, QName.create(SCHEMA_10_NS, Name.create("long")));
		cursor.insertAfter(_int, QName.create(SCHEMA_10_NS, Name.create("int")));
		cursor.insertAfter(_short, QName.create(SCHEMA_10_NS, Name.create("short")));
		cursor.insertAfter(_byte, QName.create(SCHEMA_10_NS, Name.create("byte")));

		cursor.insertAfter(_string, QName.create(SCHEMA_10_NS, Name.create("nonNegativeInteger")));
		cursor.insertAfter(_string, QName.create(SCHEMA_10_NS, Name.create("unsignedLong")));
		// Unsigned types map to the next larger signed coder: unsignedInt to the long coder,
		// unsignedShort to int, unsignedByte to short. unsignedLong falls back to the string
		// coder.
		cursor.insertAfter(_long, QName.create(SCHEMA_10_NS, Name.create("unsignedInt")));
		cursor.insertAfter(_int, QName.create(SCHEMA_10_NS, Name.create("unsignedShort")));
		cursor.insertAfter(_short, QName.create(SCHEMA_10_NS, Name.create("unsignedByte")));
		cursor.insertAfter(_string, QName.create(SCHEMA_10_NS, Name.create("positiveInteger")));


		/***********************************/
		/* Schema Data Types, October 2000 */
		/***********************************/

		cursor.insertAfter(_string, QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("anySimpleType")));

		// This namespace has its own type names such as timeInstant, timeDuration,
		// recurringDuration and timePeriod. The same coder class names are reused, and
		// recurringDuration here goes to the dateTime coder.
		cursor.insertAfter(_string, QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("string")));
		cursor.insertAfter(_boolean, QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("boolean")));
		cursor.insertAfter(_float, QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("float")));
		cursor.insertAfter(_double, QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("double")));		
		cursor.insertAfter(_string, QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("decimal")));
		cursor.insertAfter(_string, QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("timeDuration")));
		cursor.insertAfter(_dateTime, QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("recurringDuration")));
		cursor.insertAfter(_string, QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("binary")));
		cursor.insertAfter(_string, QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("uriReference")));
		cursor.insertAfter(_string, QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("ID")));
		cursor.insertAfter(_string, QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("IDREF")));
		cursor.insertAfter(_string, QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("ENTITY")));
		cursor.insertAfter(_string, QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("QName")));
		cursor.insertAfter(_string, QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("CDATA")));
		cursor.insertAfter(_string, QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("token")));
		cursor.insertAfter(_string, QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("language")));
		cursor.insertAfter(_string, QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("IDREFS")));
		cursor.insertAfter(_string, QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("ENTITIES")));
		cursor.insertAfter(_string, QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("NMTOKEN")));
		cursor.insertAfter(_string, QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("NMTOKENS")));
		cursor.insertAfter(_string, QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("Name")));
		cursor.insertAfter(_string, QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("NCName")));
		cursor.insertAfter(_string, QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("NOTATION")));
		cursor.insertAfter(_string, QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("integer")));
		cursor.insertAfter(_string, QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("nonPositiveInteger")));
		cursor.insertAfter(_string, QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("negativeInteger")));
		cursor.insertAfter(_long, QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("long")));
		cursor.insertAfter(_int, QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("int")));
		cursor.insertAfter(_short, QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("short")));
		cursor.insertAfter(_byte, QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("byte")));
		cursor.insertAfter(_string, QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("nonNegativeInteger")));
		cursor.insertAfter(_string, QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("unsignedLong")));
		cursor.insertAfter(_long, QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("unsignedInt")));
		cursor.insertAfter(_int, QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("unsignedShort")));
		cursor.insertAfter(_short, QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("unsignedByte")));
		cursor.insertAfter(_string, QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("positiveInteger")));
		cursor.insertAfter(_dateTime, QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("timeInstant")));
		cursor.insertAfter(_time, QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("time")));
		cursor.insertAfter(_string, QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("timePeriod")));
		cursor.insertAfter(_date, QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("date")));
		cursor.insertAfter(_string, QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("month")));
		cursor.insertAfter(_string, QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("year")));
		cursor.insertAfter(_string, QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("century")));
		cursor.insertAfter(_string, QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("recurringDate")));
		cursor.insertAfter(_string, QName.create(SCHEMA_OCTOBER_2000_NS, Name.create("recurringDay")));



		/********************************/
		/* Schema, September 2000 */
		/********************************/

		cursor.insertAfter(_string, QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("anySimpleType")));

		// Same list as the October 2000 block but under SCHEMA_SEPTEMBER_2000_NS, so each
		// namespace gets separate QName keys that resolve to the same shared coder instances.
		cursor.insertAfter(_string, QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("string")));
		cursor.insertAfter(_boolean, QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("boolean")));
		cursor.insertAfter(_float, QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("float")));
		cursor.insertAfter(_double, QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("double")));		
		cursor.insertAfter(_string, QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("decimal")));
		cursor.insertAfter(_string, QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("timeDuration")));
		cursor.insertAfter(_dateTime, QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("recurringDuration")));
		cursor.insertAfter(_string, QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("binary")));
		cursor.insertAfter(_string, QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("uriReference")));
		cursor.insertAfter(_string, QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("ID")));
		cursor.insertAfter(_string, QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("IDREF")));
		cursor.insertAfter(_string, QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("ENTITY")));
		cursor.insertAfter(_string, QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("QName")));
		cursor.insertAfter(_string, QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("CDATA")));
		cursor.insertAfter(_string, QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("token")));
		cursor.insertAfter(_string, QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("language")));
		cursor.insertAfter(_string, QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("IDREFS")));
		cursor.insertAfter(_string, QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("ENTITIES")));
		cursor.insertAfter(_string, QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("NMTOKEN")));
		cursor.insertAfter(_string, QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("NMTOKENS")));
		cursor.insertAfter(_string, QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("Name")));
		cursor.insertAfter(_string, QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("NCName")));
		cursor.insertAfter(_string, QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("NOTATION")));
		cursor.insertAfter(_string, QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("integer")));
		cursor.insertAfter(_string, QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("nonPositiveInteger")));
		cursor.insertAfter(_string, QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("negativeInteger")));
		cursor.insertAfter(_long, QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("long")));
		cursor.insertAfter(_int, QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("int")));
		cursor.insertAfter(_short, QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("short")));
		cursor.insertAfter(_byte, QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("byte")));
		cursor.insertAfter(_string, QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("nonNegativeInteger")));
		cursor.insertAfter(_string, QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("unsignedLong")));
		cursor.insertAfter(_long, QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("unsignedInt")));
		cursor.insertAfter(_int, QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("unsignedShort")));
		cursor.insertAfter(_short, QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("unsignedByte")));
		cursor.insertAfter(_string, QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("positiveInteger")));
		cursor.insertAfter(_dateTime, QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("timeInstant")));
		cursor.insertAfter(_time, QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("time")));
		cursor.insertAfter(_string, QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("timePeriod")));
		cursor.insertAfter(_date, QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("date")));
		cursor.insertAfter(_string, QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("month")));
		cursor.insertAfter(_string, QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("year")));
		cursor.insertAfter(_string, QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("century")));
		cursor.insertAfter(_string, QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("recurringDate")));
		cursor.insertAfter(_string, QName.create(SCHEMA_SEPTEMBER_2000_NS, Name.create("recurringDay")));



		/********************************/
		/* Schema, April 2000 */
		/********************************/

		cursor.insertAfter(_string, QName.create(SCHEMA_APRIL_2000_NS, Name.create("urSimpleType")));

		// This namespace uses urSimpleType in place of anySimpleType and has no token or CDATA
		// entry; otherwise it mirrors the two blocks above.
		cursor.insertAfter(_string, QName.create(SCHEMA_APRIL_2000_NS, Name.create("string")));
		cursor.insertAfter(_boolean, QName.create(SCHEMA_APRIL_2000_NS, Name.create("boolean")));
		cursor.insertAfter(_float, QName.create(SCHEMA_APRIL_2000_NS, Name.create("float")));
		cursor.insertAfter(_double, QName.create(SCHEMA_APRIL_2000_NS, Name.create("double")));		
		cursor.insertAfter(_string, QName.create(SCHEMA_APRIL_2000_NS, Name.create("decimal")));
		cursor.insertAfter(_string, QName.create(SCHEMA_APRIL_2000_NS, Name.create("timeDuration")));
		cursor.insertAfter(_dateTime, QName.create(SCHEMA_APRIL_2000_NS, Name.create("recurringDuration")));
		cursor.insertAfter(_string, QName.create(SCHEMA_APRIL_2000_NS, Name.create("binary")));
		cursor.insertAfter(_string, QName.create(SCHEMA_APRIL_2000_NS, Name.create("uriReference")));
		cursor.insertAfter(_string, QName.create(SCHEMA_APRIL_2000_NS, Name.create("ID")));
		cursor.insertAfter(_string, QName.create(SCHEMA_APRIL_2000_NS, Name.create("IDREF")));
		cursor.insertAfter(_string, QName.create(SCHEMA_APRIL_2000_NS, Name.create("ENTITY")));
		cursor.insertAfter(_string, QName.create(SCHEMA_APRIL_2000_NS, Name.create("NOTATION")));
		cursor.insertAfter(_string, QName.create(SCHEMA_APRIL_2000_NS, Name.create("QName")));
		cursor.insertAfter(_string, QName.create(SCHEMA_APRIL_2000_NS, Name.create("language")));
		cursor.insertAfter(_string, QName.create(SCHEMA_APRIL_2000_NS, Name.create("IDREFS")));
		cursor.insertAfter(_string, QName.create(SCHEMA_APRIL_2000_NS, Name.create("ENTITIES")));
		cursor.insertAfter(_string, QName.create(SCHEMA_APRIL_2000_NS, Name.create("NMTOKEN")));
		cursor.insertAfter(_string, QName.create(SCHEMA_APRIL_2000_NS, Name.create("NMTOKENS")));
		cursor.insertAfter(_string, QName.create(SCHEMA_APRIL_2000_NS, Name.create("Name")));
		cursor.insertAfter(_string, QName.create(SCHEMA_APRIL_2000_NS, Name.create("NCName")));
		cursor.insertAfter(_string, QName.create(SCHEMA_APRIL_2000_NS, Name.create("integer")));
		cursor.insertAfter(_string, QName.create(SCHEMA_APRIL_2000_NS, Name.create("nonPositiveInteger")));
		cursor.insertAfter(_string, QName.create(SCHEMA_APRIL_2000_NS, Name.create("negativeInteger")));
		cursor.insertAfter(_long, QName.create(SCHEMA_APRIL_2000_NS, Name.create("long")));
		cursor.insertAfter(_int, QName.create(SCHEMA_APRIL_2000_NS, Name.create("int")));
		cursor.insertAfter(_short, QName.create(SCHEMA_APRIL_2000_NS, Name.create("short")));
		cursor.insertAfter(_byte, QName.create(SCHEMA_APRIL_2000_NS, Name.create("byte")));
		cursor.insertAfter(_string, QName.create(SCHEMA_APRIL_2000_NS, Name.create("nonNegativeInteger")));
		cursor.insertAfter(_string, QName.create(SCHEMA_APRIL_2000_NS, Name.create("unsignedLong")));
		cursor.insertAfter(_long, QName.create(SCHEMA_APRIL_2000_NS, Name.create("unsignedInt")));
		cursor.insertAfter(_int, QName.create(SCHEMA_APRIL_2000_NS, Name.create("unsignedShort")));
		cursor.insertAfter(_short, QName.create(SCHEMA_APRIL_2000_NS, Name.create("unsignedByte")));
		cursor.insertAfter(_string, QName.create(SCHEMA_APRIL_2000_NS, Name.create("positiveInteger")));
		cursor.insertAfter(_dateTime, QName.create(SCHEMA_APRIL_2000_NS, Name.create("timeInstant")));
		cursor.insertAfter(_time, QName.create(SCHEMA_APRIL_2000_NS, Name.create("time")));
		cursor.insertAfter(_string, QName.create(SCHEMA_APRIL_2000_NS, Name.create("timePeriod")));
		cursor.insertAfter(_date, QName.create(SCHEMA_APRIL_2000_NS, Name.create("date")));
		cursor.insertAfter(_string, QName.create(SCHEMA_APRIL_2000_NS, Name.create("month")));
		cursor.insertAfter(_string, QName.create(SCHEMA_APRIL_2000_NS, Name.create("year")));
		cursor.insertAfter(_string, QName.create(SCHEMA_APRIL_2000_NS, Name.create("century")));
		cursor.insertAfter(_string, QName.create(SCHEMA_APRIL_2000_NS, Name.create("recurringDate")));
		cursor.insertAfter(_string, QName.create(SCHEMA_APRIL_2000_NS, Name.create("recurringDay")));

		// bootstrap reads the returned map once through its cursor loop and then drops it.
		return map;
	}
}
