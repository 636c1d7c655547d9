package com.wm.util.coder;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.MBoolean;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Base64;
import com.wm.util.ByteOutputBuffer;
import com.wm.util.IntegerList;
import com.wm.util.JournalLogger;
import com.wm.util.List;
import com.wm.util.Name;
import com.wm.util.Strings;
import com.wm.util.Table;
import com.wm.util.Values;
import com.wm.util.coder.resources.CoderExceptionBundle;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * XML coder for IData objects.  If useOIDs is set, object identifiers
 * will be appended to each tag and a reference hash table will be maintained.
 *
 * The "type" attribute is used when encoding/decoding Number datatypes. If
 * we encode a Number for example, the encoder appends to the tag the
 * "type=java.lang.Integer". This is how the decoder knows that this particular
 * Number should be recreated to be an Integer instead of a Double.
 */
public class IDataXMLCoder extends IDataCoder
{

        static final double version    = 1.0;
        static Name recordTag             = Name.create("record");
        static Name idatacodableTag       = Name.create("idatacodable");
        static Name idataportableTag      = Name.create("idataportable");
        static Name arrayTag              = Name.create("array");
        static Name floatTag              = Name.create("float");
        static Name doubleTag             = Name.create("double");
        static Name numberTag             = Name.create("number");
        static Name valueTag              = Name.create("value");
        static Name listTag               = Name.create("list");
        static Name nullTag               = Name.create("null");
        static Name objectTag             = Name.create("object");
        static Name booleanTag           = Name.create("boolean");
        static Name jbooleanTag           = Name.create("jboolean");
        static Name dateTag              = Name.create("Date");
        static Name CharacterTag             = Name.create("Character");
        static Name gCalendarTag             = Name.create("GregorianCalendar");
        static Name byteTag               = Name.create("byte");

        static Name javaClassName         = Name.create("javaclass");
        static Name nameName              = Name.create("name");
        static Name typeName              = Name.create("type");
        static Name versionName           = Name.create("version");
        static Name depthName             = Name.create("depth");
        static Name idrefName             = Name.create("idref");
        static Name idName                = Name.create("id");

        static Name YEAR                  = Name.create("year");
        static Name MONTH                 = Name.create("month");
        static Name DAY                   = Name.create("day");
        static Name HOUR                  = Name.create("hour");
        static Name MIN                   = Name.create("min");
        static Name SEC                   = Name.create("sec");
        static Name MSEC                  = Name.create("millSec");

        static final String CLOSE_TAG    = "/>";
        static final TimeZone UTC        = TimeZone.getTimeZone("GMT");

        private static ClassLoader cloader = null;

        // format of Date String, e.g., 'EEE MMM dd HH:mm:ss z yyyy'
        private static final String DATE_TIME_FORMAT = "EEE MMM dd HH:mm:ss z yyyy";

        /**
         * Root xml tag for the document
         */
        Name rootTag;

        /**
         * Content-Type for the coder.
         */
        String ctype = "text/xml";

         /**
         * Generate formatted xml if set to true, otherwise run all data
         * together on the same line.
         */
        boolean pretty   = true;

        /**
         * Use OIDs to preserve object inter-relationships.  This is required
         * when encoding IData objects that contain Vectors, cyclic referencing,
         * etc.
         */
        boolean useOIDs     = false;

        /**
         * Include an XML header in the output?
         */
        boolean useXMLHeader = true;

        /**
         * Remember is this is the first invocation of this coder
         */
        boolean first = true;

        /**
        * Remember if the coder should ignore values of unsupported types.
        * Throw an InvalidDatatype exception in case value of
        * this variable is false.
        */
       boolean ignoreInvalid = true;



        /**
         * OID hash table
         */
        Hashtable hash;

        /**
         * Next object ID to assign.
         */
        int nextID = 0;

        /**
         * Nest level (ie number of indents)
         */
        int nest = 0;

        /**
         * Requested XML version to decode.
         */
        double cVersion;

        public static final String NUMBER_NAN = "NaN";
        public static final String NUMBER_NEGATIVE_INFINITY = "-Infinity";
        public static final String NUMBER_POSITIVE_INFINITY = "Infinity";

        private String encoding = null;

	/**
         * Constructor with encoding options
         */

	public IDataXMLCoder(String encoding)
	{
		this();
		this.encoding = encoding;
		
	}

       /**
         * IDataXMLCoder constructor
         */
        public IDataXMLCoder()
        {
                rootTag = Name.create("IDataXMLCoder");
        }

        /**
         * Set the useXMLHeader flag to use.
         * @param use boolean, true if xml format should be included in the output, else false [default=true]
         */
        public void setUseXMLHeader(boolean use)
        {
                useXMLHeader = use;
        }

        /**
         * Set the useOIDs flag
         * @param use boolean, if true, preserve object inter-relationships using identifiers.
         */
        public void setUseOIDs(boolean use)
        {
                useOIDs = use;
        }

        /**
         * Set the ignore invalid values flag to truth value of passed in argument.
         * Set this to true in case you want the coder to skip values of
         * unsupported types while encoding.
         * Setting it to false will make the coder throw an InvalidDatatype exception
         * in such cases.
         * @param ignore true or false
         */
        public void setIgnoreInvalid(boolean ignore) {
            ignoreInvalid = ignore;
        }

        /**
         * Set ClassLoader which can load classes for decoding.
         * @param cl as java.lang.ClassLoader
         */
        public static void setClassLoader(ClassLoader cl)
        {
           cloader = cl;
        }

        /**
         * Load and return the class passed as param, without initialising it.
         * @param cname as java.lang.String, fully qualified class name
         * @return Class as java.lang.Class
         * @exception ClassNotFoundException
         */
        private Class loadClass(String cname) throws ClassNotFoundException
        {
           Class clazz = null;
           if (cloader == null)
            clazz = Class.forName(cname, false, IDataXMLCoder.class.getClassLoader());
           else
            clazz = cloader.loadClass(cname);

           return clazz;
        }

        /**
         * get the XML header for this document
         * @return String
         */
        private String getHeader()
        {
                String encodingType = encoding == null ? "UTF-8" : encoding;
                return Strings.cat(
                                                (useXMLHeader ? "<?xml version=\"1.0\" encoding=\""+encodingType+"\"?>" : ""),
                                                "\n\n<",
                                                rootTag.toString(),
                                                " version=\"",
                                                Double.toString(IDataXMLCoder.version),
                                                "\">\n");
        }

        /**
         * get the XML footer for this document
         * @return String, the footer
         */
        private String getFooter()
        {
                return Strings.cat("</", rootTag.toString(), ">\n");
        }

        /**
         * Set the content type of data that this coder handles.
         * @param ctype coder content type [default = 'text/xml']
         */
        public void setContentType(String ctype)
        {
                this.ctype = ctype;
        }

        /**
         * Return the content type that this coder handles.
         * @return String content_type = coder.getContentType();
         */
        @Override
        public String getContentType()
        {
                return this.ctype;
        }

        /**
         * Encode the IData document onto the output stream.
         * @param os OutputStream to write to
         * @param data IData object to encode
         * @exception IOException from the passed output stream
         */
        @Override
        public void encode(OutputStream os, IData data) throws IOException,
                                                                                                         InvalidDatatypeException
        {
                cVersion = IDataXMLCoder.version;

                // Reset to first time through.
                first = true;

                // Reset HashTable
                hash = new Hashtable();

                // Handle null argument.
                if (data == null)
                        data = IDataFactory.create();

                Writer stream = null;

                try
                {
                	stream =
                        new BufferedWriter(new OutputStreamWriter(os, encoding != null ? encoding : "UTF8"));

                	stream.write(getHeader());

                        // Invoke the encoding helper method.
                        doEncode(stream, null, data);

                        stream.write(getFooter());

                        stream.flush();
                }
                finally
                {
                        if(stream != null)
                                stream.close();
                }
        }

        /**
         * Parse the input stream and return this as an IData Object.
         * @param is InputStream to read from
         * @return an IData object represented by the input stream
         * @exception IOException from the passed input stream
         */
        @Override
        public IData decode(InputStream is) throws IOException,
                                                                                                InvalidDatatypeException
        {
                Document doc = null;

                try{
                	doc = new Document(is, null, this.encoding, false, true);
                    return decode(doc);
                }catch(WMDocumentException e){
                	throw new InvalidDatatypeException(e.toString());
                }
        }

        /**
         * Parses input document and returns this as an IData. Intended to be used internally.
         * Code which calls this should setup, catch and tear-down the document because this
         * method does not do any work against the document.
         *
         */

        public IData decode(Document doc) throws IOException,
                                                                                InvalidDatatypeException
        {
                // Reset HashTable
                hash = new Hashtable();

                Node root;
                ElementNode rootData = null;
                try
                {
                	// Get root element.
                	for (root = doc.getFirstChildWm();
                                 (root != null && !rootTag.equals(root.getLocalNameWm()));
                                 root = doc.getNextSiblingOfChild(root));

                	if (root == null)
                	{
                        throw new InvalidDatatypeException(CoderExceptionBundle.class,
                                                                                CoderExceptionBundle.IDATAXMLCODER_DATATYPE,
                                                                                "");
                	}

                	// Save the version
                	String sVersion = root.getAttributeValue(null, versionName);
                	if (sVersion == null)
                		cVersion = IDataXMLCoder.version;
                	else
                		cVersion = (new Double(sVersion)).doubleValue();

                	rootData = null;
                	for (Node node = root.getFirstChildWm();
                                node != null;
                                node = root.getNextSiblingOfChild(node))
                            if (node.getNodeType() == Node.ELEMENT_NODE) {
                                rootData = (ElementNode)node;
                                break;
                            }
                }
                catch (WMDocumentException e)
                {
                    throw new InvalidDatatypeException(e.toString());
                }
                String javaclass = attribute(rootData, javaClassName);
                return (IData) doRecordDecode(rootData, true, javaclass);
        }

        /**
         * return a String consisting of a number of indents.
         * @param len number of indents
         * @return String
         */
        String pad(int len)
        {
                if (!pretty)
                        return "";

                StringBuffer sb = new StringBuffer();

                for (int i = 0; i < len; i++)
                        sb.append("  ");

                return(sb.toString());
        }

        /**
         * In cases where OIDs are used, write a special XML tag for each object that
         * has already been encoded.  The return value is to indicate if the
         * object has been encoded already or not.
         * @param stream Writer to write data to
         * @param o Object
         * @param name String
         * @return boolean
         * @exception IOException
         */
        private boolean inHash(Writer stream,
                                Object o,
                                String name) throws IOException
        {
                if (useOIDs && o != null)
                {
                        Integer wo = (Integer)hash.get(o);

                        if (wo == null)
                        {
                                hash.put(o, new Integer(nextID++));
                                return false;
                        }
                        else
                        {
                                stream.write(Strings.cat(pad(nest+1),
                                                         "<" + this.objectTag.toString(),
                                                         attrEncode(this.idrefName.toString(), wo.toString()),
                                                         attrEncode(this.nameName.toString(), name),
                                                         CLOSE_TAG,
                                                         (this.pretty ? "\n" : "")));
                                return true;
                        }
                }
                else
                {
                        return false;
                }
        }

        /**
         * encode an attribute
         * @param attr String
         * @param val String
         * @return String
         */
        private String attrEncode(String attr, String val)
        {
                return(val != null ? Strings.cat(" ", attr, "=\"", val, "\"") : "");
        }

        /**
         * Append an open tag for this object.
         * @param type Name
         * @param name String
         * @param o Object
         * @param javaclass String
         * @return String
         */
        private String openTag(Name type, String name, Object o, String javaclass)
        {
                String depth = null;
                String subtype = null;
                String oid = null;
                boolean value = false;

                if (this.useOIDs)
                {
                        Integer i = (Integer)this.hash.get(o);
                        if (i == null)
                        {
                                i = new Integer(this.nextID++);
                                this.hash.put(o, i);
                        }
                        oid = i.toString();
                }

                if (o instanceof String)
                {
                        value = true;
                }
                else if (o instanceof String[])
                {
                        value = false;
                        subtype = this.valueTag.toString();
                        depth = "1";
                }
                else if (o instanceof String[][])
                {
                        value = false;
                        subtype = this.valueTag.toString();
                        depth = "2";
                }
                else if (o instanceof IDataCodable[])
                {
                        value = false;
                        subtype = this.idatacodableTag.toString();
                        depth = "1";
                }
                else if (o instanceof IDataPortable[])
                {
                        value = false;
                        subtype = this.idataportableTag.toString();
                        depth = "1";
                }
                else if (o instanceof IData[])
                {
                        value = false;
                        subtype = this.recordTag.toString();
                        depth = "1";
                }

                // An Object array of Strings or of nulls only is represented as
                // valueTag; other Object arrays as objectTag.

                else if (o instanceof Object[])
                {
                        value = false;
                        int len = ((Object[])o).length;
                        boolean isAllNull = true;
                        Class firstNonNullClass = Object.class;
                        for (int i = 0 ; i < len ; i++)
                        {
                            if (((Object[])o)[i] != null)
                            {
                                firstNonNullClass = ((Object [])o)[i].getClass();
                                isAllNull = false;
                                break;
                            }
                        }
                        boolean same = true;
                        if (firstNonNullClass == Object.class)
                        {
                            if (isAllNull)
                            {
                                Class componentType = o.getClass().getComponentType();
                                if (componentType.isArray())
                                    same = false;
                                else
                                    firstNonNullClass = componentType;
                            }
                            else
                            {
                                same = false;
                            }
                        }
                        else
                        {
                            for (int i = 0 ; i < len ; i++)
                            {
                                if (((Object[])o)[i] != null)
                                {
                                    same = firstNonNullClass.isInstance(((Object[])o)[i]);
                                    if (!same) break;
                                }
                            }
                        }
                        if (!same)
                        {
                            subtype = this.objectTag.toString();
                            depth = "1";
                        }
                        else if ((o instanceof Boolean[])   ||
                                 (o instanceof Character[]) ||
                                 (o instanceof Date[])      ||
                                 (o instanceof Number[])    ||
                                 (o instanceof Vector[]))
                        {
                            subtype = this.objectTag.toString();
                            depth = "1";
                            try
                            {
                                javaclass = firstNonNullClass.getName();
                            }
                            catch (Exception cce)
                            {
                                javaclass = null;
                            }
                            depth = "1";
                        }
                        else if (isAllNull || firstNonNullClass == String.class)
                        {
                            subtype = this.valueTag.toString();
                            depth = "1";
                        }
                        else
                        {
                            subtype = this.objectTag.toString();
                            depth = "1";
                        }
                }
                else if (o instanceof Number)
                {
                        value = true;
                        subtype = o.getClass().getName();
                }
                else if (o instanceof MBoolean)
                {
                        value = true;
                }
                else if (o instanceof Boolean)
                {
                	value = true;
                }
                else if (o instanceof Date)
                {
                        value = true;
                        subtype = o.getClass().getName();
                }
                else if (o instanceof Character)
                {
                        value = true;
                }
                else if (o instanceof GregorianCalendar)
                {
                        value = true;
                }

                String tag = Strings.cat(type.toString(),
                                         attrEncode(this.nameName.toString(), name),
                                         attrEncode(this.typeName.toString(), subtype),
                                         attrEncode(this.depthName.toString(), depth),
                                         attrEncode(this.idName.toString(), oid),
                                         attrEncode(this.javaClassName.toString(), javaclass));

                return Strings.cat((this.pretty ? pad(++this.nest) : ""),
                                "<",
                                tag,
                                ">",
                                (this.pretty && !value ? "\n" : ""));
        }

        /**
         * Add a close tag
         * @param type Name
         * @return String
         */
        private String closeTag(Name type)
        {
                return closeTag(type, this.pretty);
        }

        /**
         * Add a close tag
         * @param type Name
         * @param pad whether to indent the tag
         * @return String
         */
        private String closeTag(Name type, boolean pad)
        {
                String s = Strings.cat(pad ? pad(this.nest) : "",
                                "</",
                                type.toString(),
                                ">",
                                this.pretty ? "\n" : "");
                this.nest--;
                return s;
        }

         /**
         * This code has to exactly mirror doRecordDecode!
         */
        private void doEncode(Writer stream, String name, Object data) throws IOException
        {
            // XML encode
            name = XMLCoderHelper.encodeString(name);

            // see if this object has already been done via oid.
            // If it has, it will write it into the stream for us
            if (inHash(stream,data,name)) return;

            if (data == null)
            {
                stream.write(Strings.cat(pad(this.nest+1),
                                         "<",
                                         this.nullTag.toString(),
                                         (name != null ? Strings.cat(" name=\"", name, "\"") : ""),
                                         CLOSE_TAG,
                                         (this.pretty ? "\n" : "")));
                return;
            }
            Object orig = data;
            if (data instanceof ValuesCodable)
            {
                data = ((ValuesCodable)data).getValues();
            }
            else if (data instanceof StringCodable)
            {
                data = ((StringCodable)data).getValue();
            }
            if (useOIDs && data != orig && hash.get(orig) != null)
                hash.put(data, hash.get(orig));
            if (data instanceof IDataCodable && !(data instanceof Table)) // Table is excluded from this special encoding case
            {
                // This bit of code takes an IDataCodable object, gets its
                // IData object and encodes this through the cursor.  Meaning
                // we don't have to worry about serializing our objects inside
                // or reflection or anything like that... This is only for IData
                // objects that implememnt IDataCodable.

                IData idat = ((IDataCodable)data).getIData();
                IDataCursor c = idat.getCursor();
                stream.write(openTag(this.idatacodableTag,name,data,this.getEquiv(data.getClass().getName())));
                while (c.next())
                        doEncode(stream, c.getKey(), c.getValue());
                c.destroy();
                stream.write(closeTag(this.idatacodableTag));
            }
            else if (data instanceof IData)
            {
                stream.write(openTag(this.recordTag,name,data,this.getEquiv(data.getClass().getName())));
                IDataCursor c = ((IData)data).getCursor();
                while (c.next())
                        doEncode(stream, c.getKey(), c.getValue());
                c.destroy();
                stream.write(closeTag(this.recordTag));
            }
            else if (data instanceof IDataPortable && !(data instanceof Table)) // Table is excluded from this special encoding case
            {
                // This bit of code takes an IDataPortable object, gets its
                // IData object and encodes this through the cursor.  Meaning
                // we don't have to worry about serializing our objects inside
                // or reflection or anything like that... This is only for IData
                // objects that implement IDataPortable.

                IData idat = ((IDataPortable)data).getAsData();
                IDataCursor c = idat.getCursor();
                stream.write(openTag(this.idataportableTag, name, data, data.getClass().getName() ) );
                while (c.next())
                        doEncode(stream, c.getKey(), c.getValue());
                c.destroy();
                stream.write(closeTag(this.idataportableTag));
            }
            else if (data instanceof Codable)
            {
                stream.write(openTag(this.recordTag, name, data, data.getClass().getName()));

                // Recursively encode the value of each key
                String[] k = ((Codable)data).getValueKeys();
                for (int i = 0; i < k.length; i++)
                        doEncode(stream, k[i], ((Codable)data).getValue(k[i]));
                stream.write(closeTag(this.recordTag));
            }
            else if (data instanceof Vector)
            {
                stream.write(openTag(this.listTag, name, data, null));

                for (int i = 0; i < ((Vector)data).size(); i++)
                        doEncode(stream, null, ((Vector)data).elementAt(i));

                stream.write(closeTag(this.listTag));
            }

            // Float and Double are checked before the generic Number case.

            else if (data instanceof Float)
            {
                stream.write(openTag(this.floatTag, name, data, null));
                stream.write(((Float)data).toString());
                stream.write(closeTag(this.floatTag, false));
            }
            else if (data instanceof Double)
            {
                stream.write(openTag(this.doubleTag, name, data, null));
                stream.write(((Double)data).toString());
                stream.write(closeTag(this.doubleTag, false));
            }
            else if (data instanceof Number)
            {
                stream.write(openTag(this.numberTag, name, data, null));
                stream.write(((Number)data).toString());
                stream.write(closeTag(this.numberTag, false));
            }
            else if (data instanceof MBoolean)
            {
                stream.write(openTag(this.booleanTag, name, data, null));
                stream.write(((MBoolean)data).toString());
                stream.write(closeTag(this.booleanTag, false));
            }
            else if (data instanceof String)
            {
                stream.write(openTag(this.valueTag, name, data,null));
                String dStr = (String)data;
                int ch;
                int iLength = dStr.length();
                for (int i = 0; i < iLength; i++) {
                    ch = dStr.charAt(i);
                    if (ch == 0x3C) {
                        stream.write("&lt;");
                    }
                    else if (ch == 0x3E) {
                        stream.write("&gt;");
                    }
                    else if (ch == 0x26) {
                        stream.write("&amp;");
                    }
                    else {
                        stream.write(ch);
                    }
                }
                stream.write(closeTag(this.valueTag, false));
            }
            else if (data instanceof Boolean)
            {
                stream.write(openTag(this.jbooleanTag, name, data, null));
                stream.write(((Boolean)data).toString());
                stream.write(closeTag(this.jbooleanTag, false));
            }
            else if (data instanceof Date)
            {
                stream.write(openTag(this.dateTag, name, data, null));

                if (data instanceof Timestamp)
                    stream.write(((Timestamp)data).toString());
                else
                {
                    SimpleDateFormat sdf =
                       new SimpleDateFormat(IDataXMLCoder.DATE_TIME_FORMAT,
                                            Locale.US);
                    stream.write(sdf.format((Date) data));
                }

                stream.write(closeTag(this.dateTag, false));
            }
            else if (data instanceof Character)
            {
                stream.write(openTag(this.CharacterTag, name, data, null));
                Character Cha = (Character)data;
                int ch = Cha.charValue();
                if (ch == 0x3C) {
                    stream.write("&lt;");
                }
                else if (ch == 0x3E) {
                    stream.write("&gt;");
                }
                else if (ch == 0x26) {
                    stream.write("&amp;");
                }
                else {
                    stream.write(Cha.toString());
                }
                stream.write(closeTag(this.CharacterTag, false));
            }
            else if (data instanceof byte[])
            {
                stream.write(openTag(this.byteTag, name, data, null));
                byte[] ba2 = Base64.encode((byte[])data, false);
                String tmp = new String(ba2);
                stream.write(tmp);
                stream.write(closeTag(this.byteTag));
            }
            // Generic arrays come last; any other type is logged and,
            // unless invalid values are ignored, rejected.
            else if (data instanceof Object[])
            {
                stream.write(openTag(this.arrayTag, name, data, null));
                Object oA[] = (Object[])data;
                int iLength = oA.length;
                for (int i = 0; i < iLength; i++) {
                        doEncode(stream, null, (oA[i]));
                }
                stream.write(closeTag(this.arrayTag));
            } else {
            	String[] parms = { data.getClass().getName() };
            	JournalLogger.log(7, JournalLogger.FAC_CODER, JournalLogger.WARNING, parms);

            	if(!ignoreInvalid)
            		throw new InvalidDatatypeException(CoderExceptionBundle.class,
                    CoderExceptionBundle.IDATAXMLCODER_ENCODING,
                    "",
                    data.getClass().getName());
            	return;
            }
        }

        /**
         * Returns the text of the element as a String.
         * @param e Node
         * @return String
         * @exception IOException
         * @exception WMDocumentException
         */
        private String doStringDecode(ElementNode e) throws IOException,WMDocumentException
        {
                return (String)putHash(e.getText(),e);
        }

        /**
         * This method will return a Number of the class named by the type attribute.
         * It is used by doArrayDecode.
         * @param e Node
         * @return Number
         * @exception IOException
         */
        private Number doNumberDecode(ElementNode e) throws IOException
        {
                String type = attribute(e,this.typeName);

                Number n;

                try
                {
                Class cl = loadClass(type).asSubclass(Number.class);
                Constructor cn = cl.getConstructor(new Class[] {
                            Class.forName("java.lang.String") });

                Object[] sig = new Object[] { e.getText() };
                n = (Number)cn.newInstance(sig);
            }
                catch(Exception ex)
                {
                String[] subs = new String[] { type, ex.toString() };
                throw new InvalidDatatypeException(CoderExceptionBundle.class,
                                                   CoderExceptionBundle.IDATAXMLCODER_DECODING,
                                                   "",
                                                   subs);
            }

            return (Number) putHash(n,e);
        }

        /**
         * This method will return a float.
         * It is used by doArrayDecode.
         * @param e Node
         * @return Float
         * @exception IOException
         */
        private Number doFloatDecode(ElementNode e) throws IOException
        {
            Number n = null;
            String type = attribute(e,this.typeName);

            try
            {
                // Non-numeric values are written as NaN or Infinity.
                String floatStr = e.getText();
                if ( floatStr.equals(IDataXMLCoder.NUMBER_NAN) ) n = new Float(Float.NaN);
                else if ( floatStr.equals(IDataXMLCoder.NUMBER_NEGATIVE_INFINITY) ) n = new Float(Float.NEGATIVE_INFINITY);
                else if ( floatStr.equals(IDataXMLCoder.NUMBER_POSITIVE_INFINITY) ) n = new Float(Float.POSITIVE_INFINITY);
                else n = new Float( floatStr );
            }
            catch (Exception ex)
            {
                String[] subs = new String[] { type, ex.toString() };
                throw new InvalidDatatypeException(CoderExceptionBundle.class,
                                                            CoderExceptionBundle.IDATAXMLCODER_DECODING,
                                                            "",
                                                            subs);
            }

            return (Number) putHash(n,e);
        }

        /**
         * This method will return double.
         * It is used by doArrayDecode.
         * @param e Node
         * @return Double
         * @exception IOException
         */
        private Number doDoubleDecode(ElementNode e) throws IOException
        {
            Number n = null;
            String type = attribute(e, this.typeName);

            try
            {
                // Non-numeric values are written as NaN or Infinity.
                String doubleStr = e.getText();
                if ( doubleStr.equals(IDataXMLCoder.NUMBER_NAN) ) n = new Double(Double.NaN);
                else if ( doubleStr.equals(IDataXMLCoder.NUMBER_NEGATIVE_INFINITY) ) n = new Double(Double.NEGATIVE_INFINITY);
                else if ( doubleStr.equals(IDataXMLCoder.NUMBER_POSITIVE_INFINITY) ) n = new Double(Double.POSITIVE_INFINITY);
                else n = new Double( doubleStr );
            }
            catch (Exception ex)
            {
                String[] subs = new String[] { type, ex.toString() };
                throw new InvalidDatatypeException(CoderExceptionBundle.class,
                                                            CoderExceptionBundle.IDATAXMLCODER_DECODING,
                                                            "",
                                                            subs);
            }

            return (Number) putHash(n,e);
        }


        /**
         * This method will return Character objects.
         * It is used by doArrayDecode.
         * @param e Node
         * @return Character
         * @exception IOException
         */
        public Character doCharacterDecode(ElementNode e) throws IOException
        {
                Character C = null;

                try
                {
                C = new Character(e.getText().charAt(0));
            }
                catch (Throwable t)
                {
            throw new InvalidDatatypeException(CoderExceptionBundle.class,
                                                CoderExceptionBundle.IDATAXMLCODER_DECODING_1,
                                                "",
                                                t.toString());
        }

            return (Character) putHash(C, e);
        }

        /**
         * This method will return MBoolean objects.
         * It is used by doArrayDecode.
         * @param e Node
         * @return MBoolean
         * @exception IOException
         */
        private MBoolean doBooleanDecode(ElementNode e) throws IOException
        {
                MBoolean b = null;

                try
                {
                b = new MBoolean(e.getText());
            }
                catch (Exception ex)
                {
                throw new InvalidDatatypeException(CoderExceptionBundle.class,
                                                CoderExceptionBundle.IDATAXMLCODER_DECODING_1,
                                                   "",
                                                   ex.toString());
            }

            return (MBoolean) putHash(b, e);
        }

        /**
         * This method will return Boolean objects.
         * It is used by doArrayDecode.
         * @param e Node
         * @return Boolean
         * @exception IOException
         */
        private Boolean doJBooleanDecode(ElementNode e) throws IOException
        {
                Boolean b = null;

                try
                {
                b = new Boolean(e.getText());
            }
                catch (Exception ex)
                {
                throw new InvalidDatatypeException(CoderExceptionBundle.class,
                                                CoderExceptionBundle.IDATAXMLCODER_DECODING_1,
                                                   "",
                                                   ex.toString());
            }

            return (Boolean) putHash(b, e);
        }

        /**
         * doDateDecode
         * This method will return Date objects.
         * It is used by doArrayDecode.
         * @param e Node
         * @return Date
         * @exception IOException
         */
        private Date doDateDecode(ElementNode e) throws IOException
        {
                Date d = null;
                String type = attribute(e, this.typeName);

                try
                {
                    if (type == null || "".equals(type))
                        type = "java.util.Date";

                    Class cl = loadClass(type).asSubclass(Date.class);
                    Class timestampCls = loadClass("java.sql.Timestamp");
                    if (timestampCls.isAssignableFrom(cl))
                        d = Timestamp.valueOf(e.getText());
                    else
                    {
                        // construct an instance of the saved type, using the saved time stamp
                        SimpleDateFormat sdf =
                           new SimpleDateFormat(IDataXMLCoder.DATE_TIME_FORMAT,
                                                Locale.US);
                        Date tmpDate = sdf.parse( e.getText() );
                        Constructor cn = cl.getConstructor(new Class[] { long.class });
                        Object[] sig = new Object[] { new java.lang.Long(tmpDate.getTime()) };
                        d = (Date)cn.newInstance(sig);
                    }
                }
                catch (Exception ex)
                {
                    throw new InvalidDatatypeException(CoderExceptionBundle.class,
                                                       CoderExceptionBundle.
                                                           IDATAXMLCODER_DECODING_1,
                                                       "",
                                                       ex.toString());
                }

                return (Date) putHash(d, e);
        }



        /**
         * This method will return array objects.
         * It is used by doRecordDecode.
         * @param e Node
         * @return Object
         * @exception IOException
         * @exception WMDocumentException
         */
        private Object doArrayDecode(ElementNode e) throws IOException,
                                                                                                 WMDocumentException
        {
                if (name(e) == this.objectTag)
                {
                    return getHash(e);
                }

                if (name(e) == this.nullTag)
                {
                    return null;
                }

                String t = attribute(e,this.typeName);
                String d = attribute(e,this.depthName);

                if (t == null) return null;

                int depth = (d != null ? Integer.parseInt(d) : 1);
                Name type = Name.create(t);

                return doArrayDecode(e, type, depth);
        }

        /**
         * This method will return array objects.
         * It supports arrays of mixed objects and uses the stored
         * javaclass of object arrays.
         * @param e Node
         * @param type Name
         * @param depth int
         * @return Object
         * @exception IOException
         * @exception WMDocumentException
         */
        private Object doArrayDecode(ElementNode e, Name type, int depth) throws IOException,
                                                                                                                                 WMDocumentException
        {
            boolean objectType = type == this.objectTag;
            boolean allIDataValues = true;

            if (name(e) == this.objectTag)
            {
                ; // Shouldn't be possible because of earlier check in doArrayDecode(e).
                return getHash(e);
            }

            ElementNode[] c = children(e, depth > 1 ? this.arrayTag : type);

            if (c == null) return null;

            Object co[];

            // Create the storage for the return value.
            if (depth == 2)
            {
                co = new String[c.length][];
            }
            else
            {

                // The java class of an object array is stored in the xml as
                // an attribute; an array of that class is created if it
                // can be loaded, otherwise an Object[] is used.

                if (type == this.valueTag )
                {
                    co = new String[c.length];
                }
                else if (type == this.objectTag)
                {
                    String javaclass = attribute(e, javaClassName);

                    if (javaclass == null)
                    {
                        co = new Object[c.length];
                    }
                    else
                    {
                        try
                        {
                           co = (Object[])Array.newInstance(loadClass(javaclass), c.length);
                        }
                        catch( Exception cce )
                        {
                            // we were unable to load the tagged java class
                            // in this jvm. so, play safe and return an array of obj.
                            co = new Object[c.length];
                        }
                    }
                }
                else if (type == this.idatacodableTag)
                {
                    co = new IDataCodable[c.length];
                }
                else if ( type == this.idataportableTag)
                {
                    co = new IDataPortable[c.length];
                }
                else
                {
                    co = new IData[c.length];
                }
            }

            // Loop through the XML tags and fill into original array obj.
            for (int i=0;i<c.length;i++)
            {
                ElementNode ne = c[i];

                if (name(ne) == this.objectTag)
                {
                    co[i] = getHash(ne);
                }
                                else if (name(ne) == this.nullTag)
                                {
                                        co[i] = null;
                                }
                else
                {
                    // If depth is not one or we are an object array
                    // then some new type needs to be figured out by looking at
                    // an embedded child tag.

                    if (depth > 1)
                    {
                        co[i] = doArrayDecode(ne, type, depth - 1);
                    }
                    else
                    {
                        if (objectType)
                        {
                            type = name(ne);
                        }

                        if (type == this.valueTag)
                            {
                                                        if (name(ne) != this.nullTag) {
                                                                co[i] = doStringDecode(ne);
                                                        }
                        }
                        else if (type == this.idatacodableTag)
                        {
                            // Decode an individual IDataCodable of the array; the record
                            // decode seeds the newly instantiated object with its IData.

                            String javaclass = attribute(ne, this.javaClassName);
                            co[i] = (IDataCodable)doRecordDecode(ne, true, javaclass);
                        }
                        else if (type == this.idataportableTag)
                        {
                            // Decode an individual IDataPortable of the array; the record
                            // decode seeds the newly instantiated object with its IData.

                            String javaclass = attribute(ne, this.javaClassName);
                            co[i] = (IDataPortable)doRecordDecode(ne, true, javaclass);
                        }
                        else if (type == this.recordTag)
                        {
                            // Decode an individual IData of the array.

                            String javaclass = attribute(ne, this.javaClassName);
                            co[i] = doRecordDecode(ne, true, javaclass);

                            // Check to see if this IData could be a Values type.
                            if (!(co[i] instanceof Values))
                               allIDataValues = false;
                        }
                        else if (type == this.listTag)
                        {
                            co[i] = (Vector)doRecordDecode(ne, false, null);
                        }
                        else if (type == this.floatTag)
                        {
                            co[i] = doFloatDecode(ne);
                        }
                        else if (type == this.doubleTag)
                        {
                            co[i] = doDoubleDecode(ne);
                        }
                                                else if (type == this.numberTag)
                                                {
                                                        co[i] = doNumberDecode(ne);
                                                }
                        else if (type == this.jbooleanTag)
                        {
                            co[i] = doJBooleanDecode(ne);
                        }
                        else if (type == this.booleanTag)
                        {
                            co[i] = doBooleanDecode(ne);
                        }
                        else if (type == this.CharacterTag)
                        {
                            co[i] = doCharacterDecode(ne);
                        }
                        else if (type == this.dateTag)
                        {
                            co[i] = doDateDecode(ne);
                        }
                        else
                        {
                            // null
                            co[i] = null;
                        }
                    }
                }
            }

            // Register the array, typed as String[][], String[] or IData[] where it applies

            if (depth == 2)
            {
                if (type == this.valueTag)
                return putHash((String[][])co,e);
            }
            else
            {
                if (! objectType)
                {
                    if (type == this.valueTag)
                    {
                        return putHash((String[])co,e);
                    }
                    else if (type == this.recordTag)
                    {
                        if (co instanceof IData[] && allIDataValues)
                        {
                                // an IData[] can't be cast to Values[], so copy it
                                Values[] va = new Values[co.length];
                                System.arraycopy(co, 0, va, 0, co.length);
                                co = va;
                           }

                            return putHash((IData[])co,e);
                    }
                }
            }

            return putHash(co,e);
        }

        /**
         * This method will return the Base64-decoded bytes of the element.
         * It is used by doRecordDecode.
         * @param ne Node
         * @return Object
         * @exception IOException
         * @exception WMDocumentException
         */
        private Object doBytesDecode(ElementNode ne) throws IOException, WMDocumentException
        {
            byte[] b = null;
            String tmp = doStringDecode(ne);

            b = tmp.getBytes();

            return Base64.decode(b);
        }

        /**
         * This method will return the type of the Node
         * @param e Node
         * @return Name
         */
        private Name name(ElementNode e)
        {
                return e.getLocalNameWm();
        }


        /**
         * This method will return a list of all the XML children of Node of the
         * type specified in the call to this method.
         * @param e Node
         * @param type Name
         * @return Node[]
         */
        private ElementNode[] children(ElementNode e, Name type) throws WMDocumentException
        {
                List v = new List();
                List c = new List();

                // we create an array of elements first
                Node node;
                for (node = e.getFirstChildWm();
                             node != null;
                             node = e.getNextSiblingOfChild(node))
                    if (node.getNodeType() == Node.ELEMENT_NODE)
                        v.addElement(node);

                for (int i = 0; i < v.size(); ++i)
                {
                        ElementNode ne = (ElementNode)v.elementAt(i);

                        Name n = name(ne);

                        // Object arrays may hold elements of different classes.
                        if (type == this.objectTag && n != null)
                        {
                                c.addElement(ne);
                        }

                        // we allow null and object references too
                        else if (n == type || n == nullTag || n == objectTag)
                        {
                                c.addElement(ne);
                        }
                }

                ElementNode[] ret = new ElementNode[c.size()];
                c.copyInto(ret);

                return ret;
        }

        /**
         * object hash table method
         * @param e Node
         * @return Object
         */
        private Object getHash(ElementNode e)
        {
                String oid = attribute(e,this.idrefName);
                return this.hash.get(oid);
        }

        /**
         * object hash table method
         * @param o Object
         * @param e Node
         * @return Object
         */
        private Object putHash(Object o, ElementNode e)
        {


            if (useOIDs && (o != null))
            {
                String oid = attribute(e, this.idName);

                if (oid != null)
                {
                    this.hash.put(oid, o);
                }

            }

            // The passed object is always returned unchanged.

            return o;
        }

        /**
         * return the String value of an XML attribute name
         * @param e Node
         * @param attrName Name
         * @return String
         */
        private String attribute(ElementNode e, Name attrName)
        {
                return e.getAttributeValue(null, attrName);
        }

        /**
         * This is where the main action is, decoding of a record. In the case of IData
         * and the helper Codable objects we continue through, for primitives we run through
         * to the various _Decode methods above and assign the results to the parent.
         * @param e Node to decode
         * @param withNames boolean
         * @param asClass String
         * @return Object
         * @exception IOException
         */
        private Object doRecordDecode(ElementNode e, boolean withNames, String asClass) throws IOException
        {
            if (name(e) == this.objectTag)
            {
                return getHash(e);
            }

            if (name(e) == this.nullTag)
            {
                return null;
            }

            IData idata = null;
            Object ret;

            if (withNames)
            {
                if (asClass == null)
                {
                    // After all this, we have a general IData, so lets use this.
                    idata = IDataFactory.create();
                    ret = idata;
                }
                else
                {
                    try
                    {
                        // Instantiate the object of the class named in the XML.
                        Class[] parmTypes  = new Class[0];
                        Object[] initArgs  = new Object[0];
                        Class clazz = loadClass(asClass);

                        if(Class.forName("com.wm.data.IData").isAssignableFrom(clazz))
                        {
                           Method meth = clazz.getMethod("create", parmTypes);

                           if(meth == null)
                              throw new InvalidDatatypeException(
                              CoderExceptionBundle.class,
                              CoderExceptionBundle.IDATAXMLCODER_RECORDDECODE,
                              "",
                              asClass);

                           ret = (IData)meth.invoke(null, initArgs);
                        }

                        else if (IDataCodable.class.isAssignableFrom(clazz) ||
                                 Codable.class.isAssignableFrom(clazz) ||
                                 IDataPortable.class.isAssignableFrom(clazz))
                           ret = clazz.newInstance();

                        else
                           ret = null;

                    }
                    catch(Exception ex)
                    {
                        String[] subs = new String[] { asClass, ex.toString() };
                        throw new InvalidDatatypeException(CoderExceptionBundle.class,
                                                                                 CoderExceptionBundle.IDATAXMLCODER_DECODING,
                                                                                 "",
                                                                                 subs);
                    }


                    // The object must implement one of the known interfaces (a
                    // class of another kind is not instantiated); pick the IData
                    // that collects its values.
                    if (ret instanceof IDataCodable)
                    {
                        // The values are collected in a new IData and set on the object afterwards.
                        idata = IDataFactory.create();
                    }
                    else if (ret instanceof IData)
                    {
                        idata = (IData)ret;
                    }
                    else if (ret instanceof Codable)
                    {
                        // Values of a Codable object are set on it directly.
                        idata = IDataFactory.create();
                    }
                    else if (ret instanceof IDataPortable)
                    {
                        // The approach here is the same as IDataCodable.
                        idata = IDataFactory.create();
                    }
                    else
                    {
                        throw new InvalidDatatypeException(CoderExceptionBundle.class,
                                                                               CoderExceptionBundle.IDATAXMLCODER_DECODING_2,
                                                                               "",
                                                                               asClass);
                    }
                }
            }
            else
            {
                // unnamed entries are kept in a Vector
                ret = new Vector();
            }

            List c = new List();

            try
            {
                // collect the element children
                Node node;

                for (node = e.getFirstChildWm();
                             node != null;
                             node = e.getNextSiblingOfChild(node))
                    if (node.getNodeType() == Node.ELEMENT_NODE)
                        c.addElement(node);

                if (c != null)
                {
                    IDataCursor cur = null;

                    for (int i = 0; i < c.size(); ++i)
                    {
                        ElementNode ne = (ElementNode)c.elementAt(i);
                                                Name n = ne.getLocalNameWm();

                        if (n != null)
                        {
                            Object v;
                            String nm = attribute(ne,this.nameName);

                            // Obtain the java class type of the element
                            String cl = attribute(ne, this.javaClassName);

                            if (n == this.recordTag)
                            {
                                v = doRecordDecode(ne, true, cl);
                            }
                            else if (n == this.idatacodableTag)
                            {
                                v = doRecordDecode(ne, true, cl);
                            }
                            else if (n == this.idataportableTag)
                            {
                                v = doRecordDecode(ne, true, cl);
                            }
                            else if (n == this.listTag)
                            {
                                v = doRecordDecode(ne, false, null);
                            }
                            else if (n == this.arrayTag)
                            {
                                v = doArrayDecode(ne);
                            }
                                                        else if (n == this.valueTag)
                                                        {
                                                                v = doStringDecode(ne);
                                                        }
                            else if (n == this.floatTag)
                            {
                                v = doFloatDecode(ne);
                            }
                            else if (n == this.doubleTag)
                            {
                                v = doDoubleDecode(ne);
                            }
                                                        else if (n == this.numberTag)
                            {
                                v = doNumberDecode(ne);
                            }
                            else if (n == this.booleanTag)
                            {
                                v = doBooleanDecode(ne);
                            }
                            else if (n == this.jbooleanTag)
                            {
                                v = doJBooleanDecode(ne);
                            }
                            else if (n == this.dateTag)
                            {
                                v = doDateDecode(ne);
                            }
                            else if (n == this.CharacterTag)
                            {
                                v = doCharacterDecode(ne);
                            }
                            else if (n == this.objectTag)
                            {
                                v = getHash(ne);
                            }
                            else if (n == this.byteTag)
                            {
                                v = doBytesDecode(ne);
                            }
                                                        else if (n == this.nullTag)
                                                        {
                                                                v = null;
                                                        }
                            else
                            {
                                    throw new InvalidDatatypeException(CoderExceptionBundle.class,
                                                        CoderExceptionBundle.IDATAXMLCODER_DECODING_2,
                                        "",
                                            n.toString());
                            }

                            if (ret instanceof IData ||
                                ret instanceof IDataCodable ||
                                ret instanceof IDataPortable)
                            {
                                    if (cur == null)
                                            {
                                    cur = idata.getCursor();

                                        // append after the existing entries
                                        cur.last();
                                        }
                                    if (nm != null)
                                        cur.insertAfter(XMLCoderHelper.decodeString(nm), v);
                                    else
                                        cur.insertAfter("", v);
                            }
                            else if (ret instanceof Vector)
                                ((Vector)ret).addElement(v);
                            else if (ret instanceof Codable)
                                ((Codable)ret).setValue(nm, v);
                        }

                            if (cur != null)
                            {
                                // Also destroy each cursor here before creating another.
                                cur.destroy();
                                cur = null;
                        }
                    }

                    // Done.

                    if(ret instanceof IDataCodable)
                                ((IDataCodable)ret).setIData(idata);
                        else if(ret instanceof IDataPortable)
                                ((IDataPortable)ret).setFromData(idata);
                }
            }
            catch (WMDocumentException ex)
            {
                    String[] parms = { ex.toString() };
                    JournalLogger.log(8, JournalLogger.FAC_CODER, JournalLogger.WARNING, parms);
                    throw new InvalidDatatypeException(ex.toString());
            }

            return putHash(ret, e);
        }

        /**
          * Test harness for this class.
          * @param args array of string arguments from the calling function
          * @exception Exception
          */
         public static void main(String args[]) throws Exception
         {
            IDataXMLCoder c = new IDataXMLCoder();
            Values v = new Values();
            byte[] bytes = new byte[255];

            for (int i=0; i < bytes.length; i++)
                bytes[i] = (byte)(-128+i);

            v.put("bytes", bytes);
            ByteOutputBuffer os = new ByteOutputBuffer();
            c.encode(os, v);

            InputStream is = new ByteArrayInputStream( os.toByteArray());
            IData id = c.decode(is);
            Values out = Values.use(id);
            byte[] bout = (byte[])out.get("bytes");
            boolean bad = false;
            for (int i=0; i < bytes.length; i++)
                if (bout[i] != bytes[i])
                {
                    System.out.println("bytes[" + i + "] bad:" + bytes[i] + " output:" + bout[i]);
                    bad = true;
                }
                else
                    System.out.println("bytes[" + i + "] good:" + bytes[i]);
            if (bad)
                System.out.println("bad!");
         }

         /**
          * computeArrayType
          * @param array Object[]
          * @return String
          */
         private String computeArrayType(Object[] array)
         {
                IntegerList iList = new IntegerList();
                Class clazz = array.getClass();
            Object[] anArray = array;

            while (true)
            {
              iList.addInteger(anArray.length);
              clazz = clazz.getComponentType();
              if (clazz.isArray())
              {
                anArray = (Object[]) anArray[0];
              } else
              break;
            }

            int[] dimensions = new int[iList.size()];
            iList.copyInto(dimensions);
            StringBuffer sb = new StringBuffer();
            sb.append("javaType=");
            sb.append(clazz.getName());
            sb.append(" [");
            for (int i=0;i<dimensions.length;i++)
            {
              sb.append(dimensions[i]);
              sb.append(']');
              if (i+1 < dimensions.length)
              {
                sb.append('[');
              }
            }
            return sb.toString();
         }

		public String getEncoding() {
			return encoding;
		}

		public void setEncoding(String encoding) {
			this.encoding = encoding;
		}
}
