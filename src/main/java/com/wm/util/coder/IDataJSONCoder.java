/*
 * Converts IData trees to and from JSON with Jackson's streaming generator and parser. encode
 * walks the entries recursively through encodeIData and encodeObject and picks a JSON form for
 * each Java type. It tracks the IData and Object[] values on the current path, so a cycle is
 * written as null instead of recursing forever. decode checks the first token, then
 * decodeJSONObject and decodeJSONArrays call each other; each leaves the parser on the closing
 * token of what it read, and the caller steps past it. Numbers become Long or Integer and Double
 * or Float per instance flags, and an array becomes a typed Java array when it has a non-null
 * element and all non-null elements share one class. A top-level JSON array is stored under
 * $rootArray, and an IData whose first key is $rootArray is written back without braces.
 */
package com.wm.util.coder;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.Config;
import com.wm.util.Values;
import com.wm.util.coder.resources.CoderExceptionBundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.util.DefaultPrettyPrinter;

/* IDataCoder that codes Jackson JSON data representation */
public class IDataJSONCoder extends IDataCoder
{

    /**
     * Output encodings selectable for encode; each constant carries the charset name that toString
     * returns and fromString matches, and getJsonEncoding maps each one to Jackson's matching
     * JsonEncoding.
     */
    public enum JSON_ENCODING
    {
        UTF8("UTF-8"), UTF16_BE("UTF-16BE"), UTF16_LE("UTF-16LE"), UTF32_BE("UTF-32BE"), UTF32_LE(
                "UTF-32LE");
        private final String encoding;

        private JSON_ENCODING(String encoding)
        {
            this.encoding = encoding;
        }

        /**
         * Matching is exact and case-sensitive, so "UTF-8" gives UTF8 while "utf-8" or "UTF8"
         * reaches the IllegalArgumentException; a null argument makes the string switch throw
         * NullPointerException.
         */
        public static JSON_ENCODING fromString(String s)
        {
            switch (s)
            {
                case "UTF-8":
                    return UTF8;
                case "UTF-16BE":
                    return UTF16_BE;
                case "UTF-16LE":
                    return UTF16_LE;
                case "UTF-32BE":
                    return UTF32_BE;
                case "UTF-32LE":
                    return UTF32_LE;
            }
            throw new IllegalArgumentException("Invalid encoding: " + s);
        }

        public final String toString()
        {
            return encoding;
        }
    }

    /**
     * The first two keys are read through Config for the per-instance decoding defaults below; the
     * third is read as a JVM system property.
     */
    public static final String WATT_SERVER_JSON_DECODE_INTEGER_AS_LONG =
            "watt.server.json.decodeIntegerAsLong";
    public static final String WATT_SERVER_JSON_DECODE_REAL_AS_DOUBLE =
            "watt.server.json.decodeRealAsDouble";
    public static final String WATT_SERVER_JSON_PRETTY_PRINT = "watt.server.json.prettyPrint";

    private static final String JSON_CONTENTTYPE = "application/json";
    /**
     * decode stores a top-level JSON array under this key, and encodeIData writes an IData without
     * object braces when this is its first key.
     */
    private static final String ROOT_ARRAY_KEY = "$rootArray";

    /**
     * Parser features go on decodingFactory and generator features on encodingFactory, so the two
     * are configured independently; both are shared by every instance and are configured only in
     * the static initializer.
     */
    private static final JsonFactory encodingFactory;
    private static final JsonFactory decodingFactory;

    private JSON_ENCODING encoding = JSON_ENCODING.UTF8;

    /**
     * These defaults are read each time an instance is constructed, so a coder created after a
     * property changes sees the new value; the setters override them for one instance only.
     * prettyPrint uses Boolean.getBoolean, so it is on only when the system property equals
     * "true", ignoring case.
     */
    private boolean decodeRealAsDouble =
            Config.getBooleanProperty(true, IDataJSONCoder.WATT_SERVER_JSON_DECODE_REAL_AS_DOUBLE);
    private boolean decodeIntegerAsLong = Config.getBooleanProperty(true,
            IDataJSONCoder.WATT_SERVER_JSON_DECODE_INTEGER_AS_LONG);
    private boolean prettyPrint = Boolean.getBoolean(IDataJSONCoder.WATT_SERVER_JSON_PRETTY_PRINT); 

    public IDataJSONCoder()
    {
    }

    static
    {
        encodingFactory = new JsonFactory();
        decodingFactory = new JsonFactory();

        // optimizeForUniqueKeys defaults to "true", which leaves this flag false and keeps
        // interning and canonicalization off; only a value other than "true" (for example "false")
        // turns both on, so repeated field names share String instances.
        final boolean optimizeForDulicateKeys =
                !Boolean.parseBoolean(System.getProperty("watt.server.json.optimizeForUniqueKeys", "true"));

        // field name interning and canonicalization are only enabled when duplicate keys are expected
        decodingFactory.configure(JsonParser.Feature.INTERN_FIELD_NAMES,
                optimizeForDulicateKeys);
        decodingFactory.configure(JsonParser.Feature.CANONICALIZE_FIELD_NAMES,
                optimizeForDulicateKeys);

        // Off unless the system property is "true"; when on, the parser also accepts names such as
        // {a:1}.
        final boolean allowUnquotedFieldNames =
            Boolean.getBoolean("watt.server.json.allowUnquotedFieldNames");
        decodingFactory.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES,
                allowUnquotedFieldNames);

        // Quoting is on by default; any property value other than "true" makes the generator write
        // names like {a:1}, which is not standard JSON.
        final boolean quoteFieldNames =
            Boolean.parseBoolean(System.getProperty("watt.server.json.quoteFieldNames", "true"));
        encodingFactory.configure(JsonGenerator.Feature.QUOTE_FIELD_NAMES, quoteFieldNames);

    }

    @Override
    public String getContentType()
    {
        return IDataJSONCoder.JSON_CONTENTTYPE;
    }

    @Override
    public void encode(OutputStream os, IData data) throws IOException, InvalidDatatypeException
    {
        // A null root writes nothing at all, not even a JSON null, and leaves the stream
        // untouched.
        if (data == null)
            return;

        // A generator is created per call, so each encode uses this instance's current prettyPrint
        // and encoding settings.
        JsonGenerator jg = encodingFactory.createJsonGenerator(os, getJsonEncoding());
        if (prettyPrint)
            jg.setPrettyPrinter(new DefaultPrettyPrinter());

        // The set holds only the containers on the current recursion path: each one is added on
        // entry and removed on exit. A shared child that forms no cycle is therefore encoded every
        // time it appears, and only a real cycle is cut. Membership uses the values' equals and
        // hashCode.
        Set<Object> alreadyVisitedData = new HashSet<Object>();
        encodeIData(data, jg, alreadyVisitedData);
        // Closing the generator flushes its buffered JSON out to the stream.
        jg.close();
    }

    /**
     * Writes one IData as a JSON object, or writes each value bare with no braces or field names
     * when the first key is $rootArray; this applies at any nesting depth, not only the root. For
     * example {$rootArray: Long[]{1,2}} is written as [1,2], the reverse of decoding "[1,2]".
     */
    private void encodeIData(IData data, JsonGenerator jg, Set<Object> alreadyVisitedData)
            throws IOException, JsonGenerationException
    {
        if (data == null)
            return;

        // If A holds B and B holds A, the inner A is written as null and the recursion stops.
        if (alreadyVisitedData.contains(data))
        {
            jg.writeNull();
            return;
        }

        alreadyVisitedData.add(data);

        boolean arrayAtRoot = false;
        IDataCursor cursor = data.getCursor();
        if (cursor.first())
        {
            String key = cursor.getKey();
            // Only the first key decides the mode: a later $rootArray key in a normal object is
            // written as an ordinary field, and in root-array mode every later value is also
            // written without its key.
            if (IDataJSONCoder.ROOT_ARRAY_KEY.equals(key))
                arrayAtRoot = true;
            else
                jg.writeStartObject();

            do
            {
                Object value = cursor.getValue();

                if (!arrayAtRoot)
                {
                    key = cursor.getKey();
                    jg.writeFieldName(key);
                }

                encodeObject(value, jg, alreadyVisitedData);
            } while (cursor.next());

        }
        else
        {
            // An IData with no entries still needs an opening brace; the closing one is written
            // below because arrayAtRoot stays false, giving {}.
            jg.writeStartObject();
        }

        cursor.destroy();

        if (!arrayAtRoot)
            jg.writeEndObject();

        alreadyVisitedData.remove(data);
    }

    /**
     * The order of checks matters: the typed arrays and IData[] are all Object[] instances, so
     * they must be tested before the generic Object[] branch. A null value fails every instanceof
     * and only reaches the null test near the end. Anything not recognised, including primitive
     * arrays such as int[], is written as the string from its toString.
     */
    private void encodeObject(Object value, JsonGenerator jg, Set<Object> alreadyVisitedData)
            throws JsonGenerationException, IOException
    {
        if ((value instanceof Number)) // Integer/Float/Double/etc
            encodeNumber(jg, (Number) value);
        else if ((value instanceof Boolean))
            jg.writeBoolean((Boolean) value);
        else if (value instanceof String)
            jg.writeString((String) value);
        /* arrays */
        else if (value instanceof String[])
        {
            // Each typed-array branch writes null elements as JSON null; for the boxed number and
            // Boolean arrays this also avoids unboxing a null.
            jg.writeStartArray();
            String[] arrVal = (String[]) value;
            for (int count = 0; count < arrVal.length; count++)
            {
                String oneVal = arrVal[count];
                if (oneVal == null)
                    jg.writeNull();
                else
                    jg.writeString(oneVal);
            }
            jg.writeEndArray();
        }
        else if (value instanceof Integer[])
        {
            jg.writeStartArray();
            Integer[] arrVal = (Integer[]) value;
            for (int count = 0; count < arrVal.length; count++)
            {
                Integer oneVal = arrVal[count];
                if (oneVal == null)
                    jg.writeNull();
                else
                    jg.writeNumber(oneVal);
            }
            jg.writeEndArray();
        }
        else if (value instanceof Long[])
        {
            jg.writeStartArray();
            Long[] arrVal = (Long[]) value;
            for (int count = 0; count < arrVal.length; count++)
            {
                Long oneVal = arrVal[count];
                if (oneVal == null)
                    jg.writeNull();
                else
                    jg.writeNumber(oneVal);
            }
            jg.writeEndArray();
        }
        else if (value instanceof Float[])
        {
            jg.writeStartArray();
            Float[] arrVal = (Float[]) value;
            for (int count = 0; count < arrVal.length; count++)
            {
                Float oneVal = arrVal[count];
                if (oneVal == null)
                    jg.writeNull();
                else
                    jg.writeNumber(oneVal);
            }
            jg.writeEndArray();
        }
        else if (value instanceof Double[])
        {
            jg.writeStartArray();
            Double[] arrVal = (Double[]) value;
            for (int count = 0; count < arrVal.length; count++)
            {
                Double oneVal = arrVal[count];
                if (oneVal == null)
                    jg.writeNull();
                else
                    jg.writeNumber(oneVal);
            }
            jg.writeEndArray();
        }
        else if (value instanceof Boolean[])
        {
            jg.writeStartArray();
            Boolean[] arrVal = (Boolean[]) value;
            for (int count = 0; count < arrVal.length; count++)
            {
                Boolean oneVal = arrVal[count];
                if (oneVal == null)
                    jg.writeNull();
                else
                    jg.writeBoolean(oneVal);
            }
            jg.writeEndArray();
        }
        else if (value instanceof IData)
            encodeIData((IData) value, jg, alreadyVisitedData);
        else if (value instanceof IData[])
        {
            // The IData[] itself is not added to the visited set; only its IData elements are,
            // inside encodeIData.
            jg.writeStartArray();
            IData[] iDataArrVal = (IData[]) value;
            for (int count = 0; count < iDataArrVal.length; count++)
            {
                IData oneVal = iDataArrVal[count];
                if (oneVal == null)
                    jg.writeNull();
                else
                    encodeIData(oneVal, jg, alreadyVisitedData);
            }
            jg.writeEndArray();
        }
        else if (value instanceof Object[])
        {
            // Generic arrays join the visited set too, so an array that contains itself writes
            // null at the inner reference. Elements go back through encodeObject, so each element
            // of a mixed array keeps its own JSON type.
            if (!alreadyVisitedData.contains(value))
            {
                alreadyVisitedData.add(value);
                jg.writeStartArray();
                Object[] arrVal = (Object[]) value;
                for (int count = 0; count < arrVal.length; count++)
                {
                    Object oneVal = arrVal[count];
                    if (oneVal == null)
                        jg.writeNull();
                    else
                        encodeObject(oneVal, jg, alreadyVisitedData);
                }
                jg.writeEndArray();
                alreadyVisitedData.remove(value);
            }
            else
            {
                jg.writeNull();
            }
        }
        else if (value == null)
            jg.writeNull();
        else
            jg.writeString(value.toString());
    }

    /**
     * Only Integer, Long, Float and Double become JSON numbers. Any other Number, such as Short,
     * Byte, BigInteger or BigDecimal, is written as a JSON string, so a Short 5 becomes "5" and
     * decodes back as a String.
     */
    private void encodeNumber(JsonGenerator jg, Number value)
            throws JsonGenerationException, IOException
    {
        if (value instanceof Integer)
            jg.writeNumber((Integer) value);
        else if (value instanceof Long)
            jg.writeNumber((Long) value);
        else if (value instanceof Float)
            jg.writeNumber((Float) value);
        else if (value instanceof Double)
            jg.writeNumber((Double) value);
        else
            jg.writeString(value.toString());
    }

    /**
     * Decode the input stream into an IData instance.
     * <p>
     * The stream must begin with a JSON object or a JSON array. A root array
     * is stored under the key <code>$rootArray</code>. Once the decoding has
     * finished, the parser is closed.
     * </p>
     * 
     * @param is The input stream
     * @return The decoded IData
     * @throws IOException general input exception
     * @throws InvalidDatatypeException could not decode
     */
    @Override
    public IData decode(InputStream is) throws IOException, InvalidDatatypeException
    {

        // Only the first top-level value is read; decode returns once its closing token is
        // reached, and any later content is not parsed.
        JsonParser jp = decodingFactory.createJsonParser(is);

        // A new parser has no current token, so one nextToken moves onto the first token; empty
        // input leaves it null and fails the check below.
        if (!jp.hasCurrentToken())
            jp.nextToken();

        if (jp.getCurrentToken() != JsonToken.START_OBJECT
                && jp.getCurrentToken() != JsonToken.START_ARRAY)
            throw new InvalidDatatypeException(CoderExceptionBundle.class,
                    CoderExceptionBundle.JSONCODER_INVALID_JSON_STREAM, "");

        // The root container is a Values, while nested objects come from IDataFactory.create.
        IData decodedJSONObject =new Values();

        JsonToken currentToken = jp.getCurrentToken();
        decodeJSONObject(jp, decodedJSONObject, currentToken);

        jp.close();

        return decodedJSONObject;
    }


    /**
     * The parser must be positioned on currentToken. For START_OBJECT, entries are added to
     * decodedJSONObject in stream order and the parser is left on the matching END_OBJECT, which
     * the caller steps past. For START_ARRAY, the whole array is stored under $rootArray. Any
     * other token throws.
     */
    private void decodeJSONObject(JsonParser jp, IData decodedJSONObject, JsonToken currentToken)
            throws IOException, JsonParseException
    {
        if (currentToken == JsonToken.START_OBJECT)
        {
            // Moves onto the first field name, or straight onto END_OBJECT for {}; that skips the
            // loop and leaves the IData empty.
            JsonToken nextToken = jp.nextToken();

            IDataCursor cursor = decodedJSONObject.getCursor();

            while (nextToken != JsonToken.END_OBJECT)
            {
                // A null token means the stream ended before the closing brace, for example with
                // the input {"a":1.
                if (nextToken == null)
                {
                    throw new InvalidDatatypeException(CoderExceptionBundle.class,
                            CoderExceptionBundle.JSONCODER_NO_OBJECT_END, "");
                }

                // add the name into the IData
                String key = null;
                if (nextToken == JsonToken.FIELD_NAME)
                    key = jp.getText();
                else
                    return;

                // Moves from the field name onto its value. Each case below leaves the parser on
                // the last token of that value, so the nextToken at the bottom of the loop reaches
                // the next field name or END_OBJECT.
                nextToken = jp.nextToken();

                switch (nextToken)
                {
                    case START_OBJECT:
                        // value is an object
                        IData decodedObject = IDataFactory.create();
                        // add values
                        decodeJSONObject(jp, decodedObject, nextToken);
                        // add value into the IData
                        cursor.insertAfter(key, decodedObject);
                        break;
                    // With decodeIntegerAsLong on, "3000000000" becomes a Long; with it off,
                    // Integer.valueOf cannot hold that value and getIntValue throws.
                    case VALUE_NUMBER_INT:
                        String intValueAsString = jp.getText();
                        if (decodeIntegerAsLong)
                        {
                            cursor.insertAfter(key, getLongValue(jp, key, intValueAsString));
                        }
                        else
                        {
                            cursor.insertAfter(key, getIntValue(jp, key, intValueAsString));
                        }
                        break;
                    // For example, 1.5 becomes Double 1.5 while decodeRealAsDouble is on, and
                    // Float 1.5 when it is off.
                    case VALUE_NUMBER_FLOAT:
                        String realValueAsString = jp.getText();
                        if (decodeRealAsDouble)
                        {
                            cursor.insertAfter(key, getDoubleValue(jp, key, realValueAsString));
                        }
                        else
                        {
                            cursor.insertAfter(key, getFloatValue(jp, key, realValueAsString));
                        }
                        break;
                    case VALUE_TRUE:
                    case VALUE_FALSE:
                        cursor.insertAfter(key, jp.getBooleanValue());
                        break;
                    case VALUE_STRING:
                        cursor.insertAfter(key, jp.getText());
                        break;
                    // A JSON null is kept as an entry with a null value, so the key is still
                    // present.
                    case VALUE_NULL:
                        // value of the key is a JSON null
                        cursor.insertAfter(key, null);
                        break;
                    // decodeJSONArrays expects the first token inside the array, so that token is
                    // fetched here; the method returns with the parser on END_ARRAY.
                    case START_ARRAY:
                        nextToken = jp.nextToken();
                        Object decodedArray = decodeJSONArrays(jp, nextToken, key);
                        cursor.insertAfter(key, decodedArray);
                        break;
                    default:
                        throw new InvalidDatatypeException(CoderExceptionBundle.class,
                                CoderExceptionBundle.JSONCODER_INCORRECT_SYNTAX, "");
                }

                nextToken = jp.nextToken();
            }

            cursor.destroy();
        }
        else if (currentToken == JsonToken.START_ARRAY)
        {
            IDataCursor cursor = decodedJSONObject.getCursor();

            JsonToken nextToken = jp.nextToken();
            // key is not reassigned before the check below, so a top-level array is always stored
            // under $rootArray, and number errors inside it report a null key.
            String key = null;
            Object decodedArray = decodeJSONArrays(jp, nextToken, key);

            if (key == null)
            {
                key = IDataJSONCoder.ROOT_ARRAY_KEY;
            }

            cursor.insertAfter(key, decodedArray);

        }
        else
        {
            throw new InvalidDatatypeException(CoderExceptionBundle.class,
                    CoderExceptionBundle.JSONCODER_NO_OBJECT_START, "");
        }
    }


    /**
     * A malformed value throws InvalidDatatypeException carrying the parser's text, the field name
     * and the cause. Out-of-range values do not fail here: Float.valueOf("1e40") gives Infinity.
     */
    private Float getFloatValue(JsonParser jp, String key, String realValueAsString)
            throws IOException, JsonParseException
    {
        try
        {
            return Float.valueOf(realValueAsString);
        }
        catch (NumberFormatException nfe)
        {
            throw new InvalidDatatypeException(CoderExceptionBundle.class,
                    CoderExceptionBundle.JSONCODER_INVALID_FLOAT_NUMBER, "",
                    new Object[]{jp.getText(), key, nfe});
        }
    }


    /**
     * Same error contract as getFloatValue; "1e400" yields Infinity rather than an exception.
     */
    private Double getDoubleValue(JsonParser jp, String key, String realValueAsString)
            throws IOException, JsonParseException
    {
        try
        {
            return Double.valueOf(realValueAsString);
        }
        catch (NumberFormatException nfe)
        {
            throw new InvalidDatatypeException(CoderExceptionBundle.class,
                    CoderExceptionBundle.JSONCODER_INVALID_DOUBLE_NUMBER, "",
                    new Object[]{jp.getText(), key, nfe});
        }
    }


    /**
     * Values outside the Integer range, such as "2147483648", raise NumberFormatException and are
     * reported as InvalidDatatypeException with the text and the key.
     */
    private Integer getIntValue(JsonParser jp, String key, String intValueAsString)
            throws IOException, JsonParseException
    {
        try
        {
            return Integer.valueOf(intValueAsString);
        }
        catch (NumberFormatException nfe)
        {
            throw new InvalidDatatypeException(CoderExceptionBundle.class,
                    CoderExceptionBundle.JSONCODER_INVALID_INT_NUMBER, "",
                    new Object[]{jp.getText(), key, nfe});
        }
    }


    /**
     * Values beyond the Long range, such as "9223372036854775808", are reported the same way as in
     * getIntValue.
     */
    private Long getLongValue(JsonParser jp, String key, String intValueAsString)
            throws IOException, JsonParseException
    {
        try
        {
            return Long.valueOf(intValueAsString);
        }
        catch (NumberFormatException nfe)
        {
            throw new InvalidDatatypeException(CoderExceptionBundle.class,
                    CoderExceptionBundle.JSONCODER_INVALID_LONG_NUMBER, "",
                    new Object[]{jp.getText(), key, nfe});
        }
    }

    /**
     * nextToken is the first token inside the array; elements are collected until END_ARRAY, and
     * the parser is left on that token. key is used only in number-error messages, and nested
     * arrays pass the same key down.
     */
    private Object decodeJSONArrays(JsonParser jp, JsonToken nextToken, String key)
            throws IOException, JsonParseException
    {
        List<Object> arrayElements = new ArrayList<Object>();
        while (nextToken != JsonToken.END_ARRAY)
        {
            // get the array values and store into list
            if (nextToken == null)
            {
                // A null token means the input ended before the closing bracket.
                throw new InvalidDatatypeException(CoderExceptionBundle.class,
                        CoderExceptionBundle.JSONCODER_NO_ARRAY_END, "");
            }

            switch (nextToken)
            {
                case START_OBJECT:
                    // value is an object
                    IData nestedDecodedObject = IDataFactory.create();
                    // add values
                    decodeJSONObject(jp, nestedDecodedObject, nextToken);
                    // add value into array element
                    arrayElements.add(nestedDecodedObject);
                    break;
                case VALUE_NUMBER_INT:
                    if (decodeIntegerAsLong)
                    {
                        arrayElements.add(getLongValue(jp, key, jp.getText()));
                    }
                    else
                    {
                        arrayElements.add(getIntValue(jp, key, jp.getText()));
                    }
                    break;
                case VALUE_NUMBER_FLOAT:
                    if (decodeRealAsDouble)
                    {
                        arrayElements.add(getDoubleValue(jp, key, jp.getText()));
                    }
                    else
                    {
                        arrayElements.add(getFloatValue(jp, key, jp.getText()));
                    }
                    break;
                case VALUE_TRUE:
                case VALUE_FALSE:
                    // value is boolean
                    arrayElements.add(jp.getBooleanValue());
                    break;
                case VALUE_STRING:
                    // value is of string
                    arrayElements.add(jp.getText());
                    break;
                case VALUE_NULL:
                    // value of the key is a JSON null
                    arrayElements.add(null);
                    break;
                case START_ARRAY:
                    // Each nested array becomes one element, so [[1],[2]] yields two Long[]
                    // elements, which then form a Long[][] below.
                    nextToken = jp.nextToken();
                    // decode the nested array and store it as one element
                    arrayElements.add(decodeJSONArrays(jp, nextToken, key));
                    break;
                default:
                    throw new InvalidDatatypeException(CoderExceptionBundle.class,
                            CoderExceptionBundle.JSONCODER_INCORRECT_SYNTAX, "");
            }
            nextToken = jp.nextToken();
        }

        // convert list to array
        boolean isHomogeneousArray = true;
        // Nulls are skipped, and the class name of the first non-null element is compared with
        // every later non-null element; one mismatch stops the scan. For example [1, null, 2]
        // stays homogeneous, while [1, 1.5] (Long and Double) does not.
        Object firstNonNullElement = null;
        // check whether array is homogeneous array or mixed array
        if (arrayElements.size() > 0)
        {

            Object oneElement = null;
            for (int count = 0; count < arrayElements.size(); count++)
            {
                oneElement = arrayElements.get(count);

                if (firstNonNullElement == null && oneElement != null)
                    firstNonNullElement = oneElement;

                if (oneElement != null && firstNonNullElement != null && !oneElement.getClass()
                        .getName().equals(firstNonNullElement.getClass().getName()))
                {
                    isHomogeneousArray = false;
                    break;
                }
            }
        }

        if (arrayElements.size() > 0)
        {
            // A homogeneous array becomes an array of exactly the elements' runtime class:
            // [1,null,2] gives Long[]{1,null,2} and ["a","b"] gives String[]. An array of objects
            // gives an array of whatever class IDataFactory.create returns.
            if (isHomogeneousArray && firstNonNullElement != null)
            {
                Class<? extends Object> clazz = firstNonNullElement.getClass();
                Object[] array = (Object[]) Array.newInstance(clazz,
                        arrayElements.size());
                arrayElements.toArray(array);
                if (array != null)
                {
                    if (clazz == Integer.class)
                        return (Integer[]) array;
                    if (clazz == Long.class)
                        return (Long[]) array;
                    if (clazz == Float.class)
                        return (Float[]) array;
                    if (clazz == Double.class)
                        return (Double[]) array;
                    if (clazz == Boolean.class)
                        return (Boolean[]) array;

                    return arrayElements.toArray(array);
                }
                return null;

            }
            // Mixed types, or an array of nulls only such as [null,null] where firstNonNullElement
            // stays null, give a plain Object[].
            return arrayElements.toArray();
        }
        else
        {
            // An empty JSON array decodes to an empty Object[], since no element shows a type.
            return new Object[0];
        }


    }

    /**
     * These setters change only this instance and take effect on the next decode or encode call.
     */
    public void setDecodeRealAsDouble(boolean value)
    {
        decodeRealAsDouble = value;
    }

    public void setDecodeIntegerAsLong(boolean value)
    {
        decodeIntegerAsLong = value;
    }

    public void setPrettyPrint(boolean prettyPrint)
    {
        this.prettyPrint = prettyPrint;
    }

    /**
     * A null encoding is accepted and falls back to UTF-8 in getJsonEncoding.
     */
    public void setEncoding(JSON_ENCODING encoding)
    {
        this.encoding = encoding;
    }

    /**
     * Maps the chosen constant one to one onto Jackson's JsonEncoding; a null choice gives UTF8.
     */
    private JsonEncoding getJsonEncoding()
    {
        if (encoding == null)
            return JsonEncoding.UTF8;
        JsonEncoding jsonEncoding = JsonEncoding.UTF8;
        switch (encoding)
        {
            case UTF16_BE:
                jsonEncoding = JsonEncoding.UTF16_BE;
                break;
            case UTF16_LE:
                jsonEncoding = JsonEncoding.UTF16_LE;
                break;
            case UTF32_BE:
                jsonEncoding = JsonEncoding.UTF32_BE;
                break;
            case UTF32_LE:
                jsonEncoding = JsonEncoding.UTF32_LE;
                break;
            case UTF8:
                jsonEncoding = JsonEncoding.UTF8;
                break;

        }
        return jsonEncoding;


    }

}
