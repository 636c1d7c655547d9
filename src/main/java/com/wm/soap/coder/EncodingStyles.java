/*
 * Holds one process-wide map from encoding-style names to EncodingRegistry instances and fills it
 * lazily. The first getEncodingRegistry call runs bootstrap, which builds a single registry from
 * the static type tables and stores it under the SOAP 1.1 encoding namespace. Bootstrap creates
 * each coder reflectively and reuses it by name. The static factory methods choose an encoder or
 * decoder by comparing the style name by reference, and the decoder factory gets its registry
 * through the same lazy path. Failures during bootstrap are logged instead of thrown, so a failed
 * entry leaves a partly filled registry rather than an exception.
 */
package com.wm.soap.coder;

import com.wm.data.BasicData;
import com.wm.data.IData;
import com.wm.data.ISMemDataImpl;
import com.wm.data.MBoolean;
import com.wm.data.MByte;
import com.wm.data.MDouble;
import com.wm.data.MFloat;
import com.wm.data.MInteger;
import com.wm.data.MLong;
import com.wm.data.MShort;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNode;
import com.wm.soap.coder.resources.SoapCoderExceptionBundle;
import com.wm.util.JournalLogger;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Values;

import java.io.Writer;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This singleton class represents all the EncodingRegistry instances.
 * It handles all the bootstrapping of registries.
 */
public class EncodingStyles
{
    private static final boolean debug = false;

    /**
     * Maps an encoding-style Name to its EncodingRegistry. register refuses a name already
     * present, and unregister removes an entry without checking for it.
     */
    Hashtable _styles;
    //type Coder instances
    Hashtable typeCoderNames;

    //Singleton support
    static final EncodingStyles _es = new EncodingStyles();
    /**
     * Returns the instance created at class initialization; its registries are built only on the
     * first getEncodingRegistry call.
     */
    public static final EncodingStyles current()
    {
        return _es;
    }

    // Encoding style names that select the BogusDecoder
    static final Name NULL = Name.create("NULL");
    static final Name NO_CLAIMS = Name.create("");
    /**
     * Only ever goes from false to true, and bootstrap checks it again under its lock.
     */
    private boolean bootstrapped = false;

    /**
     * Private, so code outside the class reaches the shared instance only through current().
     */
    private EncodingStyles()
    {
        _styles = new Hashtable(11);
        typeCoderNames =  new Hashtable();
    }

    void register(Name NS, EncodingRegistry er)
             throws SoapCoderException
    {
        // A style name can be registered once; a second registration throws SoapCoderException and
        // keeps the existing registry.
        if (_styles.containsKey(NS))
        {
            throw new SoapCoderException(SoapCoderExceptionBundle.class,
                    SoapCoderExceptionBundle.DUPLICATE_ENTRY, "", NS.toString());
        }
        else
        {
            _styles.put(NS, er);
        }
    }

    void unregister(Name NS)
    {
        _styles.remove(NS);
    }

    public EncodingRegistry getEncodingRegistry(Name NS)
    {
        // The flag is read here without the lock, and bootstrap rechecks it under synchronization,
        // so a second caller that passes this test does not build another registry.
        if (!bootstrapped)
        {
            bootstrap();
        }
        // Returns null for a style with no registry. After bootstrap that is every name other than
        // the SOAP 1.1 encoding namespace, unless register added one.
        return (EncodingRegistry)_styles.get(NS);
    }

    /**
    * Get an instance of StyleEncoder for the specified encoding style.
    */
    public final static StyleEncoder createStyleEncoder(Name encoding,Writer writer, Context context)
    {
        // Names are compared with ==, so only the same Name instance as the SoapConstants field
        // matches, and any other style yields null instead of an encoder.
        if (encoding == SoapConstants.SOAP_ENCODING_11_NS)
        {
            return new Soap11Encoder(writer,context);
        }
        else
        {
            return null;
        }
    }

    /**
    * Get an instance of StyleDecoder for the specified encoding style.
    */
    public final static StyleDecoder createStyleDecoder(Name s, Context context)
    {
        if (s == SoapConstants.SOAP_ENCODING_11_NS)
        {
            // Going through current() runs bootstrap if needed, so the decoder receives the
            // registry that bootstrap built.
            EncodingRegistry er = EncodingStyles.current().getEncodingRegistry(s);
            return new SOAP11Decoder(context, er);
        }
        else if (s == NULL || s == NO_CLAIMS)
        {
            // The NULL style and the empty style name both get a BogusDecoder with no registry.
            return new BogusDecoder(context, null);
        }
        else
        {
            return null;
        }
    }

    private ITypeCoder getITypeCoder(String typeCoderName)
    {
        ITypeCoder typeCoder = null;
        // Coders are cached by simple class name, so every table row naming the same coder shares
        // one instance. This lets EncodingRegistry.register(QName, ITypeCoder) accept that coder
        // again.
        if (typeCoderNames.containsKey(typeCoderName))
        {
            typeCoder = (ITypeCoder)typeCoderNames.get(typeCoderName);
        }
        else
        {
            try
            {
                // The name is resolved in the com.wm.soap.encoding package and created through its
                // public no-argument constructor; for example, StringCoder becomes
                // com.wm.soap.encoding.StringCoder.
                Class clazz = Class.forName("com.wm.soap.encoding." + typeCoderName);
                typeCoder = (ITypeCoder)clazz.newInstance();
                typeCoderNames.put(typeCoderName,typeCoder);
            }
            catch (Exception ex)
            {
                // On any load or instantiation failure the trace is printed and null is returned
                // without caching it, so a later call tries the class again. Registering that null
                // coder makes Hashtable.put throw, and bootstrap's catch turns this into a logged
                // warning.
                ex.printStackTrace();
            }
        }
        return typeCoder;
    }

    /**
     * Flat pairs of schema local name and coder class name, registered under the October 2000
     * schema namespace. Reading them as pairs needs the array to have an even length.
     */
    private static final String [] coderMap_SCHEMA_OCTOBER_2000_NS=
    {
        "CDATA", "StringCoder",
        "ENTITIES", "StringCoder",
        "ENTITY", "StringCoder",
        "ID", "StringCoder",
        "IDREF", "StringCoder",
        "IDREFS", "StringCoder",
        "NCName", "StringCoder",
        "NMTOKEN", "StringCoder",
        "NMTOKENS", "StringCoder",
        "NOTATION", "StringCoder",
        "Name", "StringCoder",
        "QName", "StringCoder",
        "binary", "StringCoder",
        "boolean", "BooleanCoder",
        "byte", "ByteCoder",
        "century", "StringCoder",
        "date", "DateCoder",
        "decimal", "BigDecimalCoder",
        "double", "DoubleCoder",
        "float", "FloatCoder",
        "int", "IntegerCoder",
        "integer", "BigIntegerCoder",
        "language", "StringCoder",
        "long", "LongCoder",
        "month", "StringCoder",
        "negativeInteger", "BigIntegerCoder",
        "nonNegativeInteger", "BigIntegerCoder",
        "nonPositiveInteger", "BigIntegerCoder",
        "positiveInteger", "BigIntegerCoder",
        "recurringDate", "StringCoder",
        "recurringDay", "StringCoder",
        "recurringDuration", "StringCoder",
        "short", "ShortCoder",
        "string", "StringCoder",
        "time", "TimeCoder",
        "timeDuration", "StringCoder",
        "timeInstant", "StringCoder",
        "timePeriod", "StringCoder",
        "token", "StringCoder",
        "unsignedByte", "ShortCoder",
        "unsignedInt", "LongCoder",
        "unsignedLong", "BigIntegerCoder",
        "unsignedShort", "IntegerCoder",
        "uriReference", "StringCoder",
        "year", "StringCoder",
        "anyList", "StringCoder",
        "anyUnion", "StringCoder",
    };

    /**
     * Uses the same pair layout for the April 2000 schema namespace. bootstrap also registers each
     * pair a second time under the SOAP 1.1 encoding namespace.
     */
    private static final String [] coderMap_SCHEMA_APRIL_2000_NS=
    {
        "ENTITIES", "StringCoder",
        "ENTITY", "StringCoder",
        "ID", "StringCoder",
        "IDREF", "StringCoder",
        "IDREFS", "StringCoder",
        "NCName", "StringCoder",
        "NMTOKEN", "StringCoder",
        "NMTOKENS", "StringCoder",
        "NOTATION", "StringCoder",
        "Name", "StringCoder",
        "QName", "StringCoder",
        "binary", "StringCoder",
        "boolean", "BooleanCoder",
        "byte", "ByteCoder",
        "century", "StringCoder",
        "date", "DateCoder",
        "decimal", "BigDecimalCoder",
        "double", "DoubleCoder",
        "float", "FloatCoder",
        "int", "IntegerCoder",
        "integer", "BigIntegerCoder",
        "language", "StringCoder",
        "long", "LongCoder",
        "month", "StringCoder",
        "negativeInteger", "BigIntegerCoder",
        "nonNegativeInteger", "BigIntegerCoder",
        "nonPositiveInteger", "BigIntegerCoder",
        "positiveInteger", "BigIntegerCoder",
        "recurringDate", "StringCoder",
        "recurringDay", "StringCoder",
        "recurringDuration", "StringCoder",
        "short", "ShortCoder",
        "string", "StringCoder",
        "time", "TimeCoder",
        "timeDuration", "StringCoder",
        "timeInstant", "StringCoder",
        "timePeriod", "StringCoder",
        "unsignedByte", "ShortCoder",
        "unsignedInt", "LongCoder",
        "unsignedLong", "BigIntegerCoder",
        "unsignedShort", "IntegerCoder",
        "uriReference", "StringCoder",
        "year", "StringCoder",
    };

    /**
     * Pairs for SCHEMA_10_NS; these supply the schema-keyed coders for the simple types in
     * coderMap_JavaTypes, which are registered by class alone.
     */
    private static final String [] coderMap_SCHEMA_10_NS=
    {
        "ENTITIES", "StringCoder",
        "ENTITY", "StringCoder",
        "ID", "StringCoder",
        "IDREF", "StringCoder",
        "IDREFS", "StringCoder",
        "NCName", "StringCoder",
        "NMTOKEN", "StringCoder",
        "NMTOKENS", "StringCoder",
        "NOTATION", "StringCoder",
        "Name", "StringCoder",
        "anyURI", "StringCoder",
        "base64Binary", "StringCoder",
        "boolean", "BooleanCoder",
        "byte", "ByteCoder",
        "date", "DateCoder",
        "dateTime", "ISO8601DateTimeCoder",
        "decimal", "BigDecimalCoder",
        "double", "DoubleCoder",
        "duration", "StringCoder",
        "float", "FloatCoder",
        "gDay", "StringCoder",
        "gMonth", "StringCoder",
        "gMonthDay", "StringCoder",
        "gYear", "StringCoder",
        "gYearMonth", "StringCoder",
        "hexBinary", "HexBinaryCoder",
        "int", "IntegerCoder",
        "integer", "BigIntegerCoder",
        "language", "StringCoder",
        "long", "LongCoder",
        "negativeInteger", "BigIntegerCoder",
        "nonNegativeInteger", "BigIntegerCoder",
        "nonPositiveInteger", "BigIntegerCoder",
        "normalizedString", "StringCoder",
        "positiveInteger", "BigIntegerCoder",
        "QName", "QNameCoder",
        "short", "ShortCoder",
        "string", "StringCoder",
        "time", "TimeCoder",
        "token", "StringCoder",
        "unsignedByte", "ShortCoder",
        "unsignedInt", "LongCoder",
        "unsignedLong", "BigIntegerCoder",
        "unsignedShort", "IntegerCoder",
        "anyList", "StringCoder",
        "anyUnion", "StringCoder",
    };

    /**
     * Triples of Java class, local name in SCHEMA_10_NS and coder name, registered by class only.
     * Several classes share a schema name: Date and GregorianCalendar both map to dateTime, but a
     * schema lookup of dateTime resolves to ISO8601DateTimeCoder from coderMap_SCHEMA_10_NS.
     */
    private static final Object[]coderMap_JavaTypes=
    {
        BigDecimal.class,              "decimal",   "BigDecimalCoder",
        BigInteger.class,              "integer",   "BigIntegerCoder",
        Boolean.class,                 "boolean",   "BooleanCoder",
        Byte.class,                    "byte",      "ByteCoder",
        Date.class,					   "dateTime", "ISO8601DateTimeCoder",
        Double.class,                  "double",    "DoubleCoder",
        Float.class,                   "float",     "FloatCoder",
        Integer.class,                 "int",       "IntegerCoder",
        Long.class,                    "long",      "LongCoder",
        QName.class,                   "QName",     "QNameCoder",
        Short.class,                   "short",     "ShortCoder",
        String.class,                  "string",    "StringCoder",
        GregorianCalendar.class,       "dateTime",  "DateTimeCoder",
        MBoolean.class,                "boolean",   "BooleanCoder",
        MByte.class,                   "byte",      "ByteCoder",
        MDouble.class,                 "double",    "DoubleCoder",
        MFloat.class,                  "float",     "FloatCoder",
        MInteger.class,                "int",       "IntegerCoder",
        MLong.class,                   "long",      "LongCoder",
        MShort.class,                  "short",     "ShortCoder"
    };

    /**
     * Triples laid out like coderMap_JavaTypes, but in the WEBM_SOAP_NS namespace and registered
     * both by class and by QName. The four data rows share one BasicDataCoder instance under one
     * QName, which the identity check in EncodingRegistry accepts.
     */
    private static final Object [] coderMap_ComplexJavaTypes =
    {
        ISMemDataImpl.class,           "data",      "BasicDataCoder",
        BasicData.class,               "data",      "BasicDataCoder",
        Values.class,                  "data",      "BasicDataCoder",
        IData.class,                   "data",      "BasicDataCoder",
        Vector.class,    "Vector",   "VectorCoder",
        Hashtable.class, "Hashtable","HashtableCoder",
        Document.class,  "xml-1.0-Document","DocumentCoder",
        ElementNode.class,"xml-1.0-Element","ElementNodeCoder"
    };

    private synchronized void bootstrap()
    {
        if(bootstrapped)
            return;

        EncodingRegistry er = new EncodingRegistry();
        int counter = 0;

        try
        {
            int i;

            // XSD Schema-2001 primitive types
            for (i=0; i<coderMap_JavaTypes.length-2; i+=3)
            {
                // The bound of length minus 2 with a step of 3 keeps i+2 inside the array; with 20
                // triples (60 entries) the last pass runs at i=57.
                er.register((Class)(coderMap_JavaTypes[i]),
                QName.create(SoapConstants.SCHEMA_10_NS,Name.create((String) coderMap_JavaTypes[i+1])),
                getITypeCoder((String) coderMap_JavaTypes[i+2]));
                counter++;
            }

            // WmSOAP complex types
            for (i=0; i<coderMap_ComplexJavaTypes.length-2; i+=3)
            {
                Name n = Name.create((String) coderMap_ComplexJavaTypes[i+1]);
                QName q = QName.create(SoapConstants.WEBM_SOAP_NS,n);
                ITypeCoder it = getITypeCoder((String) coderMap_ComplexJavaTypes[i+2]);
                er.register((Class)(coderMap_ComplexJavaTypes[i]),q,it);
                // Also registered by QName so getTypeCoder(QName) finds these coders, which the
                // simple Java rows above do not get.
                er.register(q,it); //register(QName, type)
                counter++;
            }

            // base64
            Name n = Name.create("base64");
            // byte[] is placed in the DEFAULT_ENCODING_STYLE namespace, not the schema namespace
            // that the other Java types use.
            QName q = QName.create(SoapConstants.DEFAULT_ENCODING_STYLE,n);
            ITypeCoder it = getITypeCoder("Base64Coder");
            er.register(byte[].class, q, it);
            er.register(q, it);
            counter++;

            // XML Schema type for Object
            n = Name.create("anyType");
            q = QName.create(SoapConstants.SCHEMA_10_NS,n);
            it = getITypeCoder("ObjectCoder");
            // Object gets a class entry for the generic ObjectCoder, and anyType gets the matching
            // schema entry on the next line.
            er.register(Object.class, q, it);
            er.register(q, it);
            counter++;

            // Basic soap type maps
            for (i=0; i<coderMap_SCHEMA_10_NS.length-1; i+=2)
            {
                // A step of 2 with a bound of length minus 1 keeps i+1 in range for the pair
                // arrays.
                er.register(
                    QName.create(SoapConstants.SCHEMA_10_NS,
                    Name.create(coderMap_SCHEMA_10_NS[i])),
                    getITypeCoder(coderMap_SCHEMA_10_NS[i+1]));
                    counter++;
            }

            for (i=0; i<coderMap_SCHEMA_OCTOBER_2000_NS.length-1; i+=2)
            {
                er.register(
                    QName.create(SoapConstants.SCHEMA_OCTOBER_2000_NS,
                    Name.create(coderMap_SCHEMA_OCTOBER_2000_NS[i])),
                    getITypeCoder(coderMap_SCHEMA_OCTOBER_2000_NS[i+1]));
                    counter++;
            }

            for (i=0; i<coderMap_SCHEMA_APRIL_2000_NS.length-1; i+=2)
            {
                er.register(
                    QName.create(SoapConstants.SCHEMA_APRIL_2000_NS,
                    Name.create(coderMap_SCHEMA_APRIL_2000_NS[i])),
                    getITypeCoder(coderMap_SCHEMA_APRIL_2000_NS[i+1]));

                // Register the same types under the SOAP encoding namespace as well
                er.register(
                    QName.create(SoapConstants.SOAP_ENCODING_11_NS,
                    Name.create(coderMap_SCHEMA_APRIL_2000_NS[i])),
                    getITypeCoder(coderMap_SCHEMA_APRIL_2000_NS[i+1])
                );
                counter++;
            }
        }
        catch (Exception ex)
        {
            // Log the initialization failure
            JournalLogger.log(14, JournalLogger.FAC_CODER, JournalLogger.WARNING);
        }

        try
        {
            // current() returns this same instance, since the constructor is private and current()
            // returns the static field.
            EncodingStyles.current().register(SoapConstants.SOAP_ENCODING_11_NS, er);
        }
        catch (Exception ex)
        {
            // Log the initialization failure
            JournalLogger.log(14, JournalLogger.FAC_CODER, JournalLogger.WARNING);
        }

        // Reached even after a logged failure, so a partial registry stays in place for the life
        // of the process.
        bootstrapped = true;
    }

    public static void main(String [] args) throws Exception
    {
        // Runs the lazy bootstrap through getEncodingRegistry, then passes the registry back to
        // register under the same name; register throws SoapCoderException if that name is already
        // present.
        EncodingStyles es = EncodingStyles.current();
        EncodingRegistry er =
        es.getEncodingRegistry(SoapConstants.SOAP_ENCODING_11_NS);
        es.register(SoapConstants.SOAP_ENCODING_11_NS, er);
    }


}
