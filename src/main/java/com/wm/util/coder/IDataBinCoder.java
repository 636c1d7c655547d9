/*
 * Converts an IData document and the values nested in it to a compact tagged byte stream and back.
 * Each value is written by _encode as a header, which holds a type code plus a one-byte or
 * four-byte length, followed by a type-specific body, and _decode reads it back by switching on
 * that code and recursing for nested values. A call to encode writes the protocol version as an
 * Integer and then the document; a call to decode reads the version, rejects any value above
 * VERSION_3_5, and then decodes the document. When object IDs are on, both sides number every
 * value they visit in the same order through nextOID, so a repeat is written as DT_OBJREF plus
 * that number and resolved from objOut, which putDecode fills. Class names read from the stream
 * are turned into classes by loadClass, which tries several class loaders in turn.
 */
package com.wm.util.coder;

import com.wm.data.BasicData;
import com.wm.data.BasicIDataCodable;
import com.wm.data.BasicIDataPortable;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataDeserializable;
import com.wm.data.IDataPortable;
import com.wm.data.ISMemDataImpl;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.List;
import com.wm.util.LocalizedIOException;
import com.wm.util.Table;
import com.wm.util.ThreadSafeSimpleDateFormat;
import com.wm.util.Values;
import com.wm.util.codec.CodecObjectInputStream;
import com.wm.util.coder.resources.CoderExceptionBundle;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * <p>
 * Encodes and decodes IData in a packed binary format.
 *
 * @exclude 
 */
public class IDataBinCoder extends IDataCoder {

    final static boolean debug = false;

    /**
     * These shared parsers are used only on the decode side, one for each accepted date layout;
     * each use is wrapped in a synchronized block on the parser itself.
     */
    private static SimpleDateFormat _sdf 		= null;
    private static SimpleDateFormat _sdfOld  	= null;
    private static SimpleDateFormat _sdfEra  	= null;
    private static SimpleDateFormat _sdfOldEra  = null;
    private static SimpleDateFormat _sdfSql  	= null;

	/**
	 * Encoder for java.util.Date values: weekday, month, day, time, zone, year, milliseconds and
	 * era. Its pattern matches _sdfEra, which the decoder tries first.
	 */
	private static ThreadSafeSimpleDateFormat formatter =
		new ThreadSafeSimpleDateFormat("EEE MMM dd HH:mm:ss zz yyyy SSS G", 2, 5);

	static {
		formatter.setWaitTime(-1);
		_sdf        = new SimpleDateFormat("EEE MMM dd HH:mm:ss zz yyyy SSS", Locale.US);
		_sdfOld     = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
		_sdfEra     = new SimpleDateFormat("EEE MMM dd HH:mm:ss zz yyyy SSS G", Locale.US);
		_sdfOldEra  = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy G", Locale.US);
		_sdfSql     = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		// Only the parser with milliseconds and no era is pinned to GMT; the other parsers keep
		// the default time zone.
		_sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	/**
	 * Version 2 adds DT_IDATA_ENTRY headers around IData fields. decode rejects any version above
	 * VERSION_3_5, so only an encoder set through setVersion writes this format.
	 */
	public static final int VERSION_4_0 = 2;
    public static final int VERSION_3_5 = 1;

	/**
	 * Protocol version -- new DT_IDATA_ENTRY datatype introduced in version 4.0 (v2).
	 */
	private static final int VERSION_WRITE_DT_IDATA_ENTRY = VERSION_4_0;

    /**
     * Protocol version written by default.
     */
    static final int VERSION = VERSION_3_5;

    /**
     * Initial capacity of the objOut table created at the start of each decode.
     */
    static final int INIT_HASH  = 113;
    // mode setting for encoding and decoding
    static final int ENCODE = 1;
    static final int DECODE = 2;

    static final String ctype = "application/x-wmidatabin";

    /** Indicates that a data block is long (longer then 0xFF bytes). */
    static final int LONG_DATA = (1 << 7);

    // data type constants
    public static final int DT_OBJREF  		= 0x00;
    /**
     * Type codes go in the low six bits of the header byte (the decoder masks with 0x3F), and bit
     * 7 is LONG_DATA. DT_UNKNOWN carries only the class name of a value that could not be encoded
     * any other way.
     */
    public static final int DT_UNKNOWN 		= 0x01;
    public static final int DT_NULL    		= 0x02;
    public static final int DT_BYTE_ARRAY 	= 0x03;
    public static final int DT_STRING 		= 0x04;
    public static final int DT_IDATA        = 0x05;
    public static final int DT_LIST         = 0x06;
    public static final int DT_TABLE        = 0x07;
    public static final int DT_HASH         = 0x08;
    public static final int DT_VECTOR       = 0x09;
    public static final int DT_ARRAY        = 0x0A;
    public static final int DT_INTEGER      = 0x0B;
    public static final int DT_FLOAT        = 0x0C;
    public static final int DT_AS_STRING    = 0x0D;
    public static final int DT_CODABLE      = 0x0E;

    public static final int DT_REMOTE_REF   = 0x0F;
    public static final int DT_JAVA_SER     = 0x10; // handler to make java serializable available to us
    public static final int DT_RREF_TABLE   = 0x11; // RREF table (not quite arbitrary table)
    public static final int DT_IDATCODABLE  = 0x12; // IDataCodable is used instead of IData
    public static final int DT_IDATA_ENTRY     = 0x13; // single key/value entry of an IData (v2 format)

    public static final int DT_IDATAPORTABLE   = 0x14; // Portable classes
    public static final int DT_CHAR            = 0x15; // Character values

    /**
     * Array element type written for RemoteReferenceCodable arrays; the decoder builds a plain
     * Object[] when it reads this name.
     */
    public static final String TYPE_REMOTE_REF = "com.wm.util.RemoteReference";
  
    /**
     * Text written by Float.toString and Double.toString for the special values, matched exactly
     * when these values are decoded.
     */
    public static final String NUMBER_NAN = "NaN";
    public static final String NUMBER_NEGATIVE_INFINITY = "-Infinity";
    public static final String NUMBER_POSITIVE_INFINITY = "Infinity";
    // member variables
    private int     version;
    /**
     * Set to ENCODE or DECODE at the start of each call.
     */
    private int     mode;
    private boolean gEncodeUnkAsStr;
    /**
     * Maps remote-reference keys to objects: encoding stores each reference under its key, and
     * decoding looks keys up again, so only references registered with this manager come back as
     * objects.
     */
    private ReferenceManager gRefMgr;

    /**
     * Encode-side table from values already written to their object numbers, created afresh by
     * each encode.
     */
    private transient volatile IDataCoderHash objIn;
    /**
     * Decode-side list indexed by object number, created afresh by each decode; a DT_OBJREF header
     * is resolved by indexing into it.
     */
    private transient volatile Vector objOut;
    /**
     * Next object number. encode and decode reset it only while object IDs are on.
     */
    private int       nextOID;
    /**
     * Class loader shared by all instances, set through setClassLoader. loadClass and resolveClass
     * use it when Class.forName with this class's own loader cannot find a class.
     */
    private static ClassLoader cloader;

    /**
     * Scratch buffer that gathers alternating keys and values for an IDataDeserializable document;
     * setObjArrayEntry doubles it whenever an index passes the end.
     */
    private Object objArray[] = new Object[128]; // for deserialize of IDataDeserializable data

    /**
     * When false, Serializable values are not written through Java serialization but fall through
     * to the unknown-as-string or null branches.
     */
    private boolean supportJavaSerializable = true;
    private boolean supportObjID = true;
    /**
     * Loader tried first for any class name not in the fixed set in getClassWithoutLoading.
     */
    private ClassLoader priorityClassLoader;

	static {
		cloader = null;
	}
    
    /**
     * Uses a fresh DefaultReferenceManager, so remote references are resolved only within this
     * coder.
     */
    public IDataBinCoder() {
        this(new DefaultReferenceManager());
    }

	/**
	 * Delegates to the reference-manager constructor first, so the version and unknown-as-string
	 * defaults are set before the priority loader is recorded.
	 */
	public IDataBinCoder (ClassLoader thePriorityClassLoader, ReferenceManager rm) {
		this(rm);
		setPriorityClassLoader(thePriorityClassLoader);
	}
	
	public IDataBinCoder (ClassLoader thePriorityClassLoader) {
		this(thePriorityClassLoader, new DefaultReferenceManager());
	}
	
	/**
	 * Defaults: unknown types are written as their class name, and the write version is the
	 * highest supported, VERSION_3_5.
	 */
	public IDataBinCoder(ReferenceManager rm) {
        gRefMgr = rm;
        gEncodeUnkAsStr = true;
        setVersion(getHighestVersionSupported());
    }

    public int getVersion() {
        return version;
    }
    
    /**
     * The highest version written by default. decode accepts no higher value.
     */
    public static int getHighestVersionSupported() {
        return VERSION;
    }

    public void setVersion(int version) {
        this.version = version;
    }
    
    public boolean getSupportJavaSerializable() {
        return supportJavaSerializable;
    }
    
    public void setSupportJavaSerializable(boolean support) {
        supportJavaSerializable = support;
    }

    public boolean getUseOIDs() {
        return supportObjID;
    }

    /**
     * Turning IDs off means repeats are written out in full and every DT_OBJREF is decoded as
     * null. Both ends must use the same setting, because the numbering is implied by the order of
     * values in the stream.
     */
    public void setUseOIDs(boolean support) {
        supportObjID = support;
    }

    @Override
    public String getContentType() {
        return ctype;
    }

    /**
     * Controls the last-resort branch of _encode: when true a value of an unsupported type becomes
     * DT_UNKNOWN with its class name, and when false it becomes DT_NULL.
     */
    public boolean getEncodeUnkAsString() {
		return gEncodeUnkAsStr;
	}

	public void setEncodeUnkAsString(boolean bVal) {
		gEncodeUnkAsStr = bVal;
	}

    /**
     * Encodes the IData in binary form and writes it to the
     * specified OutputStream.
     * @param os The OutputStream to write to.
     * @param data The IData document to encode.
     * @exception java.io.IOException An exception occurred while writing
     *                      IData to the OutputStream.
     * @exception InvalidDatatypeException An invalid datatype was encountered.
     */
    @Override
    public void encode(OutputStream os, IData data)
                       throws IOException, InvalidDatatypeException {

        // Per-call state is reset here, so one coder cannot encode and decode at the same time.
        mode = ENCODE;
		if (supportObjID) {
			objIn = new IDataCoderHash();
			nextOID = 0;
		}

        // The version goes through _encode as an ordinary Integer and so takes object number 0.
        // decode reads it with _decode, which keeps the numbering on both sides in step.
        _encode(os, new Integer(version));
        _encode(os, data);
        os.flush();
    }

    /**
     * Decodes binary encoded data that is being read from the
     * specified InputStream into an IData.
     * @param is The InputStream to read from.
     * @return An IData document.
     * @exception java.io.IOException An exception occurred while reading
     *                      from the InputStream, or the data has an
     *                      unsupported version.
     * @exception InvalidDatatypeException An invalid datatype was encountered.
     */
    @Override
    public IData decode(InputStream is)
                        throws IOException, InvalidDatatypeException {

        // The version is read back as the first decoded value; if the stream holds null there, the
        // version already set on this coder is used.
        mode = DECODE;

        if (supportObjID) {
            objOut = new Vector(INIT_HASH);
            nextOID = 0;
        }

        Object o;
        Integer ver = (Integer)_decode(is);

        if (ver != null) {
            setVersion(ver.intValue());
        }

        // Only versions up to VERSION_3_5 are accepted; any higher number read from the stream
        // ends the call with an IOException.
        if (getVersion() > VERSION_3_5) {
            throw new LocalizedIOException(CoderExceptionBundle.class,
                            CoderExceptionBundle.IDATABINCODER_DECODE_IO, "", Integer.toString(version));
        }

        o = _decode(is);
        return (IData)o;
    }

    /**
     * Header layout: a short block is a type byte followed by one length byte, for example length
     * 5 of DT_STRING gives 0x04 0x05. A length of 256 or more sets bit 7 and writes a four-byte
     * big-endian length, so 300 characters gives 0x84 00 00 01 2C.
     */
    public void writeHeader(OutputStream os, int length, int dtype)
    throws IOException {
        if (length > 0xFF) {
            // data block is longer than 255 bytes => store an integer
            // for the lenght and prepend the flag for long data
            // info field
            os.write(LONG_DATA | dtype);
            writeInt(os, length);
        }
        else {
            // data block is shorter than 256 bytes => store it as byte
            os.write(dtype);
            os.write(length);
        }
    }
    
    /**
     * Writes four bytes, most significant first; readInt reassembles them in the same order.
     */
    public void writeInt(OutputStream os, int iv) throws IOException {

        // write integer data
        os.write( ( (iv >> 24) & 0xFF));
        os.write( ( (iv >> 16) & 0xFF));
        os.write( ( (iv >> 8) & 0xFF));
        os.write( ( (iv & 0xFF)));

    }
    
    /**
     * Writes each char as two bytes, high byte first, in chunks of 1024 chars through a 2048-byte
     * buffer. For example, 2500 chars give two full chunks and a tail of 452 chars, which is 904
     * bytes.
     */
    public void writeCharArray(OutputStream os, char[] c) throws IOException {
        byte[] temp = new byte[2048];
        int len = c.length;
        int loops = len / 1024;
        // remain counts bytes, not chars, because each char takes two bytes.
        int remain = ((len % 1024) * 2);
        int cOff = 0;
        for (int loopCnt = 0; loopCnt < loops; loopCnt++) {
            for (int i = 0; i < 2048; i += 2) {
                temp[i] = (byte) ((c[cOff] >> 8) & 0xFF);
                temp[i + 1] = (byte) (c[cOff] & 0xFF);
                cOff++;
            }
            os.write(temp);
        }
        for (int i = 0; i < remain; i += 2) {
            temp[i] = (byte) ((c[cOff] >> 8) & 0xFF);
            temp[i + 1] = (byte) (c[cOff] & 0xFF);
            cOff++;
        }
        os.write(temp, 0, remain);

    }
    
    /**
     * Encodes one value with its header and recurses for nested values. The instanceof checks run
     * in a fixed order that decides the wire type when a value matches more than one branch:
     * IDataCodable comes before IDataPortable and plain IData, Integer before the general Number
     * branch, and RemoteReferenceCodable[][] before Object[]. Reordering them changes the format.
     */
    public void _encode(OutputStream os, Object value)
    throws IOException {


        String key;
        Object[] o;

		// Numbering happens before the null check, so nulls also use a number, just as _decode
		// takes one for every header it reads. The value is recorded under its original object,
		// before any codable substitution below.
		if (supportObjID) {
			int id = nextOID++;
			if (value == null) {
				writeHeader(os, 0, DT_NULL);
				return;
			}
			// A non-negative result is the number given when this value was first written. The
			// reference carries that number in the header's length field instead of a real length.
			int oid = objIn.get(value);
			if (oid >= 0) {
				writeHeader(os, oid, DT_OBJREF);
				return;
			}
			objIn.put(value, id);
		}
        
        // emulate special features
        if (value instanceof ValuesCodable) {
            value = ((ValuesCodable)value).getValues();
        }
        else if (value instanceof StringCodable) {
            value = ((StringCodable)value).getValue();
        }

        // A codable may expose null, which is why null is checked again after substitution; this
        // check also covers the case where object IDs are off.
        if (value == null) {
            writeHeader(os, 0, DT_NULL);
            return;
        }

        // For this header and the other composite headers below, the length 1 is not a count; the
        // decoder reads and ignores it for these types.
        if (value instanceof RemoteReferenceCodable) {

            writeHeader(os, 1, DT_REMOTE_REF);

            key = ((RemoteReferenceCodable)value).getValue();

            gRefMgr.put(key, value);
            _encode(os, key);

        }
        else if (value instanceof String) {
          // we stored a string
          String strTmp = (String) value;
          // The header length is the number of chars, not bytes. Strings of 2048 chars or more are
          // written in chunks, shorter ones byte by byte.
          int len = strTmp.length();
          char[] c = new char[len];
          strTmp.getChars(0, len, c, 0);

          writeHeader(os, len, DT_STRING);
          if (len < 2048) {
              for (int i=0; i<len; i++) {
                  os.write((c[i]>>8) & 0xFF);
                  os.write(c[i] & 0xFF);
              }
          } else { 
              writeCharArray(os, c);
          }
        }
        else if(value instanceof IDataCodable && !(value instanceof Table)){
            writeHeader(os, 1, DT_IDATCODABLE);
            _encode(os,getEquiv(value.getClass().getName()));
            _encode(os, ((IDataCodable) value).getIData());
        }
        else if (value instanceof IDataPortable && !(value instanceof Table)) {
            writeHeader(os, 1, DT_IDATAPORTABLE);
            _encode(os, getEquiv(value.getClass().getName()));
            _encode(os, ((IDataPortable) value).getAsData());
	}
        else if (value instanceof IData) {
            IDataCursor c = ((IData) value).getCursor();
            writeHeader(os, 1, DT_IDATA);
            _encode(os, getEquiv(value.getClass().getName()));
            while (c.next()) {

                // In version 2 each field is wrapped in a DT_IDATA_ENTRY header; that header is
                // written directly and takes no object number.
                if (getVersion() >= VERSION_4_0) { //v2 format
                    writeHeader(os, 1, DT_IDATA_ENTRY);
                }

                Object k = c.getKey();
                if (k == null) {
                    continue;
                }
                _encode(os, k);
                _encode(os, c.getValue());
            }
            // terminate IData
            c.destroy();
            // The version 2 terminator is a bare DT_NULL header that _decodeIDataEntry reads
            // without numbering. The version 1 terminator goes through _encode, so it takes a
            // number, just as the null key the decoder reads does.
            if (getVersion() >= VERSION_4_0) { //v2 format
                writeHeader(os, 0, DT_NULL);
            } else {
                _encode(os, null);
            }

        }
        else if (value instanceof Table) {
            // The header length is the row count, which the decoder ignores. The name, column
            // names, sizes and rows follow in the order the decoder reads them.
            Table t = (Table) value;
            writeHeader(os, t.getRowCount(), DT_TABLE);
            _encode(os, t.getValue("name"));
            _encode(os, t.getValue("cols"));
            _encode(os, t.getValue("sizes"));
            _encode(os, t.getValue("rows"));
        }
        else if (value instanceof List) {
            List v = (List) value;
            int vSize = v.size();
            writeHeader(os, vSize, DT_LIST);
            for (int i=0; i<vSize; i++) {
                _encode(os, v.elementAt(i));
            }
        }
        else if (value.getClass() == Hashtable.class) {
            Hashtable v = (Hashtable) value;
            writeHeader(os, v.size(), DT_HASH);
            for (Enumeration e = v.keys(); e.hasMoreElements(); ) {
                Object k = e.nextElement();
                _encode(os, k);
                _encode(os, v.get(k));
            }
        }
        else if (value.getClass() == Vector.class) {
            Vector v = (Vector) value;
            int vSize = v.size();
            writeHeader(os, vSize, DT_VECTOR);
            for (int i=0; i<vSize; i++) {
                _encode(os, v.elementAt(i));
            }
        }
        else if (value instanceof byte[]) {
            byte[] b = (byte[]) value;
            writeHeader(os, b.length, DT_BYTE_ARRAY);
            os.write(b);
        }
        else if (value instanceof RemoteReferenceCodable[][]) {
            RemoteReferenceCodable[][] o_rref = (RemoteReferenceCodable[][]) value;

            writeHeader(os, o_rref.length, DT_RREF_TABLE);
            writeInt(os, o_rref[0].length);

            for (int i = 0; i < o_rref.length; i++) {
                for (int j = 0; j < o_rref[0].length; j++) {
                    String key_rref;
                    if (o_rref[i][j] != null) {
                        key_rref = o_rref[i][j].getValue();
                        gRefMgr.put(key_rref, o_rref[i][j]);
                    }
                    else {
                        key_rref = null;
                    }
                    _encode(os, key_rref);
                }
            }

        }
        else if (value instanceof Object[]) {
            // The element class name comes before the elements so the decoder can create a typed
            // array. Remote references, Values and string codables are written under fixed names
            // because each element is substituted during its own encoding.
            o = (Object[]) value;
            writeHeader(os, o.length, DT_ARRAY);
            Class atype = o.getClass().getComponentType();
            if (o instanceof RemoteReferenceCodable[])  {
                _encode(os, TYPE_REMOTE_REF);
            }
            else if (o instanceof ValuesCodable[] || o instanceof Values[]) {
                _encode(os, "com.wm.util.Values");
            }
			else if (o instanceof StringCodable[]) {
			    _encode(os, "java.lang.String");
		    }
			else {
                _encode(os, getEquiv(atype.getName()));
			}

            for (int i=0; i<o.length; i++) {
                _encode(os, o[i]);
            }
        }
        else if (value instanceof Integer) {
            // Four bytes, big-endian. All other Number types go through the DT_AS_STRING branch.
            int iv = ((Integer) value).intValue();
            writeHeader(os, 4, DT_INTEGER);
            writeInt(os, iv);
        }
        else if (value instanceof Float) {
            // Floats travel as their toString text. The decoder maps the NaN and infinity
            // spellings back explicitly.
            String fv = value.toString();
            writeHeader(os, 1, DT_FLOAT);
            _encode(os, fv);
        }
        else if (value instanceof Character) {
            String ch = value.toString();
            writeHeader(os, 1, DT_CHAR);
            _encode(os, ch);
        }
        else if (value instanceof Codable) {
            // The header length is the number of value keys; the class name and then each
            // key/value pair follow.
            Codable code = (Codable) value;
            String[] vk = code.getValueKeys();
            writeHeader(os, vk.length, DT_CODABLE);
            _encode(os, getEquiv(value.getClass().getName()));
            for (int i=0; i<vk.length; i++) {
                _encode(os, vk[i]);
                _encode(os, code.getValue(vk[i]));
            }
        }
        else if (value instanceof Number || value instanceof Boolean || 
			     (value instanceof Date &&
		         value.getClass() != Time.class && 
				  value.getClass() != Timestamp.class)) {

			// Number, Boolean and Date values other than Time and Timestamp are written as class
			// name plus text. java.util.Date uses the era formatter, while java.sql.Date uses
			// toString, which gives yyyy-MM-dd for the decoder's _sdfSql.
			Class c = value.getClass();
			c.getDeclaredFields();
			writeHeader(os, 1, DT_AS_STRING);
			_encode(os, c.getName());

			if (value instanceof Date && c != java.sql.Date.class) {
				_encode(os, formatter.format((Date)value));
			}
			else {
				_encode(os, value.toString());				
			}
        }
        else if (NonSerializableTypes.contains(value.getClass().getName())) {
            // value cannot be handled by the generic coder
            writeHeader(os, 0, DT_NULL);
        }
        else if (supportJavaSerializable && value instanceof Serializable) {
            // Both header bytes precede the object stream; a fresh ObjectOutputStream per value
            // writes its own stream header, which the decoder's fresh input stream expects.
            writeHeader(os, 1, DT_JAVA_SER);
            doJavaSerializationEncode(os, value);
        }
        else if (gEncodeUnkAsStr) {
            // for anything else, store its class name, then encode it as a String
            writeHeader(os, 1, DT_UNKNOWN);
            // Only the class name is kept, so the decoder gets back a String, not the original
            // value.
            Class c = value.getClass();
			_encode(os, c.getName());
        }
        else {
            // value cannot be handled by the generic coder
            writeHeader(os, 0, DT_NULL);
        }
    }

    /**
     * @exclude 
     */
	protected void doJavaSerializationEncode(OutputStream os, Object value)
        throws IOException {

        // A new stream for each value, wrapping the same output, so serialized values do not share
        // back-references with each other.
        ObjectOutputStream oos = new ObjectOutputStream(os);
        oos.writeObject(value);
    }
    //--------------------------------------------------------------------------------------//
    
    public final int nextByte(InputStream c) throws IOException {
    	    	
        // End of stream raises EOFException instead of returning -1, so a truncated body fails
        // instead of producing zero bytes.
        int i = c.read();
                
        if (i < 0) {
        	throw new EOFException();
        }                        
        return i;
    }
        
    public int readInt(InputStream c) throws IOException {
        int v;
                
        // Big-endian: bytes 00 00 01 2C give 300.
        v = (nextByte(c) << 24) | (nextByte(c) << 16) | (nextByte(c) << 8) | nextByte(c);
                
        return v;
    }   
    
    /*
     * Reads length two-byte characters from the stream.
     */
	public String readString(InputStream is, int length) throws IOException {
		
		// A negative length can only come from a long header whose top bit is set; it yields null.
		if (length < 0) {
			return null;
		}

		if (length == 0) {
			return "";
		}
		char[] data = new char[length];
		int offset = 0;
		int chunkSize = 4096;
		byte[] chunk = new byte[chunkSize];
		boolean hiByte = true;
		int b1 = 0, b2 = 0;
		// Reads up to 4096 bytes at a time until length times two bytes have been consumed. hiByte
		// carries across reads, so a read that stops in the middle of a char is completed by the
		// next one.
		for (int remaining = length * 2; remaining > 0;) {
			if (remaining < chunkSize) {
                chunkSize = remaining;
            }
			
			int read = is.read(chunk, 0, chunkSize);
			if (read < 0) {
				throw new EOFException();
			}
			for (int i = 0; i < read; i++) {
				if (hiByte) {
					b1 = chunk[i] & 0xFF;
				} else {
					b2 = chunk[i] & 0xFF;
					data[offset++] = (char) ((b1 << 8) | b2);
				}
				hiByte = !hiByte;
			}
			remaining -= read;
		}

		return new String(data);
	}
	
    /**
     * Decodes one value and its nested values, taking object numbers in the same order as _encode.
     * Containers that can be referenced from inside (List, Hashtable, Vector, arrays) are
     * registered with putDecode before their elements are read. Other composites are registered
     * after their parts, so they fill a lower slot after higher ones already exist.
     */
    public Object _decode(InputStream is) throws IOException {

        int id = nextOID++;
        int length;
        int idx;

        byte[] b;
        Vector vl;
        Hashtable h;
        Object o;
        IData[] do_alloc;
        Object[] oo_alloc;
        int i;
        String atype;
        Class[] parmTypes;
        Object[] initArgs;
        Method meth;
        IData data;
        Object key, val;
        Object temp;
        List l;

        int hdrByte = nextByte(is);
        if (hdrByte == -1) return null;

        // The mask keeps the low six bits as the type code; bit 7 selects the four-byte length
        // form.
        int dtype = hdrByte & 0x3F;

        if ((hdrByte & LONG_DATA) > 0) {
            length = readInt(is);
        }
        else {
            length = nextByte(is);
        }
		
        switch (dtype) {
            case DT_STRING:
                o = readString(is,length);
                putDecode(o, id);
                return o;
            case DT_IDATA:
	       
				// Three known classes are created directly; any other name is loaded and its
				// static no-argument create method is invoked. Any failure, including a class that
				// is not an IData, is logged and falls back to ISMemDataImpl, and the fields are
				// still read, so the stream stays aligned.
				String classname = (String) _decode(is);
				parmTypes = new Class[0];
				initArgs = new Object[0];
				try
		        {
                    if ("com.wm.data.ISMemDataImpl".equals(classname))
                    {
                        data = ISMemDataImpl.create();
                    }
                    else if ("com.wm.data.BasicData".equals(classname))
                    {
                        data = BasicData.create();
                    }
                    else if ("com.wm.util.Values".equals(classname))
                    {
                        data = Values.create();
                    }
                    else
                    {
                        Class clazz = loadClass(classname).asSubclass(IData.class);			
                        // now get an IData impl from the clazz if possible
                        meth = clazz.getMethod("create", parmTypes);
                        
                        data = (IData)meth.invoke(null, initArgs);
                    }
								
		        }
				catch (Throwable cce) {
					
					String[] parms = { classname, "ISMemDataImpl", cce.toString() };
					JournalLogger.log(1, JournalLogger.FAC_CODER, JournalLogger.VERBOSE4,parms);
		    		
		            // use default IDataImpl
		            data = ISMemDataImpl.create();
                }
				
		        // Deserializable documents receive all fields at once as an array of alternating
		        // keys and values, ending at the first null key, which is stored in the array as
		        // well.
		        if (data instanceof IDataDeserializable)
		        {
		            // Keys and values decoded below may include nested documents that also use
		            // objArray; the outer array is saved here and restored after deserialize.
		            Object[] outer = objArray; // a nested document fills an array of its own
		            objArray = new Object[outer.length];
		            i = 0;
		            String kd;
		            while (true) 
					{
		                // After a key is stored the index points past it; checking i-1 tests that
		                // key, and a null key ends the loop before any value is read.
		                kd = (String)_decode(is);
						setObjArrayEntry(i, kd);		            	
		            		            	
		        		i++; //increment index
		                if (objArray[i-1] == null)
			            	break;    		       
		               	setObjArrayEntry(i, _decode(is));				
		                i++; //increment index
		            }			
		            ((IDataDeserializable)data).deserialize(objArray);
		            objArray = outer;
				}
		        else
		        {
			        // Fields are appended in stream order with insertAfter, so the decoded
			        // document keeps the encoded key order, duplicate keys included.
			        IDataCursor cur = data.getCursor();
			        
			        //decode version 2 data: each field is a single IData object
			        if (getVersion() >= VERSION_4_0) { //v2 format
                        
			        	IDataEntry ide = null;
			        	// The same IDataEntry object is reused for every field; its key and value
			        	// are copied into the document before the next read overwrites them.
			        	while ((ide = _decodeIDataEntry(ide, is)) != null) {
						
			        		String k = ide.getKey();
			        		Object v = ide.getValue();	
							
			        		cur.insertAfter(k, v);
			        	}
					
			        } else {
						
                        //decode version 1 data: each field is not a single IData object
			        	String k;
			        	while ((k = (String) _decode(is)) != null) {
						
	            			Object v = _decode(is);
	            			cur.insertAfter(k, v);
			        	}	
			        }
			        cur.destroy();
		        }
														
				putDecode(data, id);
            	return data;
            case DT_NULL:
                return null;
            case DT_BYTE_ARRAY:

            	// The body is exactly length bytes. The loop repeats because InputStream.read may
            	// return fewer bytes than asked for.
            	b = new byte[length];

            	idx = b.length;
				int toRead = idx;
		        while (toRead>0) {
		            int read = is.read(b, idx-toRead, toRead);
		            if (read < 0) {
		            	throw new EOFException();
		            }
		            toRead -= read;
		        }
				
		        putDecode(b, id);
            	return b;
            case DT_LIST:
                // The header length is the element count and also the initial capacity.
                // Registering first lets an element that refers back to this list resolve to it.
                l = new List(length);

                putDecode(l, id);

                for (i=0; i<length; i++) {
                    l.addElement(_decode(is));
                }
                return l;
            case DT_TABLE:
                // The constructor arguments are evaluated left to right, so name, columns and
                // sizes are read in the encoder's order; the header length is not used.
                Table t = new Table((String) _decode(is),
                                    (String[]) _decode(is),
							        (String[]) _decode(is));
				t.setValue("rows", (java.util.Vector) _decode(is));
				putDecode(t, id);
				return t;

            case DT_HASH:
                h = new Hashtable(length == 0 ? 1 : length); // must not be 0

                putDecode(h, id);

                for (i=0; i<length; i++) {
                    key = _decode(is);
                    val = _decode(is);
                    h.put(key, val);
                }
                return h;
            case DT_VECTOR:
                vl = new Vector(length);

                putDecode(vl, id);

                for (i=0; i<length; i++) {
                    vl.addElement(_decode(is));
                }
                return vl;
            case DT_ARRAY:
                // The element class name decides the array type. A null name or the
                // remote-reference name gives a plain Object[]; a class that cannot be loaded is
                // logged and also gives Object[].
                atype = (String) _decode(is);

                try {
					if (atype != null && !atype.equalsIgnoreCase(TYPE_REMOTE_REF))   {
                        o = (Object[]) Array.newInstance(loadClass(atype), length);
                    }
                    else {
                        o = new Object[length];
                    }
                }
                catch (Throwable ncfe) {

					String[] parms = { atype };
					JournalLogger.log(6, JournalLogger.FAC_CODER, JournalLogger.WARNING,parms);
        
                    o = new Object[length];
                }

                putDecode(o, id);

                temp = null;

                for (i=0; i<length; i++) {
                    temp = _decode(is);

                    try {
                        ((Object[]) o)[i] = temp;
                    }
                    catch (ArrayStoreException ase) {
                        // An element the typed array rejects causes a switch to IData[] when the
                        // element is an IData, or to Object[] otherwise, and the elements decoded
                        // so far are copied over.
                        if (temp instanceof IData) {
                            do_alloc = new IData[length];
                            for (int j=0; j<i; j++) {
                                do_alloc[j] = (IData) ((Object []) o)[j];
                            }
                            do_alloc[i] = (IData) temp;
                            o = do_alloc;
                        }
                        else {
                            oo_alloc = new Object[length];
                            for (int j=0; j<i; j++) {
                                oo_alloc[j] = ((Object []) o)[j];
                            }
                            oo_alloc[i] = temp;
                            o = oo_alloc;
                        }

                    }

                }
                return (Object[]) o;
            case DT_INTEGER:
                // Four bytes, big-endian, as writeInt wrote them.
                o = new Integer(readInt(is));
                putDecode(o, id);
                return o;
            case DT_FLOAT:
                String floatStr = (String) _decode(is);
                if (floatStr.equals(NUMBER_NAN))
			        o = new Float(Float.NaN);
                else if (floatStr.equals(NUMBER_NEGATIVE_INFINITY))
			        o = new Float(Float.NEGATIVE_INFINITY);
                else if (floatStr.equals(NUMBER_POSITIVE_INFINITY))
			        o = new Float(Float.POSITIVE_INFINITY);
                else o = new Float(floatStr);
				
                putDecode(o, id);
                return o;

            case DT_AS_STRING:
                String asdtype = null;
		        String sdval = null;

                try {
					asdtype = (String) _decode(is);
					sdval = (String) _decode(is);

					// Date text is tried against four layouts in turn: with milliseconds and era,
					// with milliseconds only, then without milliseconds with and without era. A
					// ParseException moves on to the next layout; a failure in the last one
					// reaches the Throwable handler below, which yields null.
					if (asdtype.equals("java.util.Date"))
					{
						try {
  							// The parsers are static and shared by all instances and threads, so
  							// each parse holds the parser's own lock.
  							synchronized (_sdfEra)  {
                                o = _sdfEra.parse(sdval);
                            }
						}
						catch (java.text.ParseException pe)
						{
							try {
								synchronized (_sdf)  {
                                    o = _sdf.parse(sdval);
                                }
							}
						    catch (java.text.ParseException pe1)
							{
							    try {
									synchronized (_sdfOldEra)  {
                                        o = _sdfOldEra.parseObject(sdval);
                                    }
								}							 
								catch (java.text.ParseException pe2)
								{
									synchronized (_sdfOld)  {
                                        o = _sdfOld.parseObject(sdval);
                                    }
								}
							}
						}
					}
        	        else if (asdtype.equals("java.sql.Date"))
					{
        			    // Parsed as yyyy-MM-dd and rebuilt from year, month and day. For example
        			    // "2001-03-04" gives year 101 (2001-1900), month 2 (zero-based) and day 4
        			    // in the constructor.
        			    Calendar cal = Calendar.getInstance();
						Date d ;
						synchronized (_sdfSql)
						{ d = _sdfSql.parse(sdval); } 
						cal.setTime(d) ;					
        				o = new java.sql.Date(cal.get(Calendar.YEAR)-1900,cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH));					
					}
					else if (asdtype.equals("java.lang.Double")) {
						// The special texts are matched before the Double(String) constructor is
						// used.
						if (sdval.equals(NUMBER_NAN)) {
							o = new Double(Double.NaN);
						} else if (sdval.equals(NUMBER_NEGATIVE_INFINITY)) {
							o = new Double(Double.NEGATIVE_INFINITY);
						} else if (sdval.equals(NUMBER_POSITIVE_INFINITY)) {
							o = new Double(Double.POSITIVE_INFINITY);
						} else {
							o = new Double(sdval);
						}
					} else {
						// Any other class must be a Number, Boolean or Date type and is built with
						// its String constructor; for example java.lang.Long with "42" gives new
						// Long("42"). Other classes raise ClassCastException, which the handler
						// below turns into null.
						Class c = loadClass(asdtype);
						if (!Number.class.isAssignableFrom(c) && !Boolean.class.isAssignableFrom(c) && !Date.class.isAssignableFrom(c))
							throw new ClassCastException(asdtype);
						String[] ss = { sdval };
						Class[] cc = { sdval.getClass() };
						o = c.getConstructor(cc).newInstance((Object[]) ss);
					}                        

                }
                catch (IOException ie) {

		            // IOExceptions are logged and rethrown, since the stream itself has failed;
		            // all other failures leave null in place of the value.
		            String[] parms = { asdtype, sdval, ie.toString() };
	            	JournalLogger.log(4, JournalLogger.FAC_CODER, JournalLogger.WARNING,parms);
                    
		            ie.fillInStackTrace();
		            throw ie;
                }
                catch (Throwable e) {
                    o = null;
		            String[] parms = { asdtype, sdval, e.toString() };
	            	JournalLogger.log(4, JournalLogger.FAC_CODER, JournalLogger.WARNING,parms);

                }
                
                putDecode(o, id);

                return o;
            case DT_IDATCODABLE:
                // The class name and the document are both read before the class is loaded, so a
                // failure to load or create the class leaves the stream aligned and falls back to
                // BasicIDataCodable over the same data.
                String cname = (String) _decode(is);
                IData codedata = (IData) _decode(is);
				try
                {
					Class c = loadClass(cname).asSubclass(IDataCodable.class);
					Class[] ct = new Class[0];
					Object[] oc = new Object[0];
					Constructor ctor = c.getConstructor(ct);
					IDataCodable codeable = (IDataCodable) ctor.newInstance(oc);
					codeable.setIData(codedata);
					o = codeable;
				}
				catch (Throwable cce) 
				{
					String[] parms = { cname, "BasicIDataCodable", cce.toString() };
					JournalLogger.log(2, JournalLogger.FAC_CODER, JournalLogger.VERBOSE4,parms);
		            // use default BasicIDataCodable
		            o = new BasicIDataCodable(codedata);

	            }
                putDecode(o, id);
                return o;			               
			case DT_IDATAPORTABLE:
                // Same scheme as for IDataCodable: the class is built through its no-argument
                // constructor and given the data through setFromData, with BasicIDataPortable as
                // the fallback.
                String portName = (String) _decode(is);
                IData portData = (IData) _decode(is);
				try
                {
					Class c = loadClass(portName).asSubclass(IDataPortable.class);
					Class[] ct = new Class[0];
					Object[] oc = new Object[0];
					Constructor ctor = c.getConstructor(ct);
					IDataPortable codeable = (IDataPortable) ctor.newInstance(oc);
					codeable.setFromData(portData);
					o = codeable;
				}
				catch (Throwable cce) 
				{
					String[] parms = { portName, "BasicIDataPortable", cce.toString() };
					JournalLogger.log(2, JournalLogger.FAC_CODER, JournalLogger.VERBOSE4,parms);
		            // use default BasicIDataPortable
		            o = new BasicIDataPortable(portData);

	            }
                putDecode(o, id);
                return o;			               
            case DT_CODABLE:
                // Creates the class with its no-argument constructor and sets one value for each
                // of the length key/value pairs. Argument order in setValue makes the key decode
                // before its value.
                String classn = (String) _decode(is);
                try {
                    Class c = loadClass(classn).asSubclass(Codable.class);
                    Class[] ct = new Class[0];
                    Object[] oc = new Object[0];
                    Codable code = (Codable) c.getConstructor(ct).newInstance(oc);
                    for (i=0; i<length; i++) {
                        code.setValue((String) _decode(is), _decode(is));
                    }
                    o = code;
                }
                catch (IOException ie) {

		            String[] parms = { classn, ie.toString() };
	            	JournalLogger.log(3, JournalLogger.FAC_CODER, JournalLogger.WARNING,parms);
                    
		            ie.fillInStackTrace();
		            throw ie;

                }
                catch (Throwable e) {
		            String[] parms = { classn, e.toString() };
	            	JournalLogger.log(3, JournalLogger.FAC_CODER, JournalLogger.WARNING,parms);
                    
                    // When a non-I/O failure occurs, the key/value pairs are read into a plain
                    // Values instead.
                    Values uv = new Values();
                    for (i=0; i<length; i++) {
                        uv.put((String) _decode(is), _decode(is));
                    }
                    o = uv;
                }                
                
                putDecode(o, id);

                return o;

            case DT_REMOTE_REF:

                // The key is resolved through gRefMgr; a key it does not hold gives whatever the
                // manager returns for an unknown key.
                key = (String) _decode(is);
                o = gRefMgr.get((String) key);

                putDecode(o, id);

                return o;

            case DT_JAVA_SER:
                o = doJavaSerializationDecode(is);
                putDecode(o, id);
                return o;

            case DT_RREF_TABLE:
                // The header length is the row count; the column count follows as a four-byte int,
                // then one key per cell in row order.
                int width = readInt(is);
                Object[][] refTab = new Object[length][width];
                for (i=0; i<length; i++) {
                    for (int j=0; j<width; j++) {
                        String refKey = (String) _decode(is);
                        refTab[i][j] = gRefMgr.get(refKey);
                    }
                }
                putDecode(refTab, id);
                return refTab;

            case DT_CHAR:
                String charStr = (String) _decode(is);
                // The character is the first char of the decoded string; a null string gives null.
                if (charStr == null) {
                    o = null;
                }
                else {
                    o = new Character(charStr.charAt(0));
                }
                putDecode(o, id);
                return o;

            case DT_OBJREF:
				if (supportObjID) {
					try {
						// The header length field holds the object number; a number past the end
						// of objOut gives null instead of an exception.
						o = objOut.elementAt(length);
					}
					catch (ArrayIndexOutOfBoundsException oie) {
						o = null;
					}
					return o;
				}
				return null;
            case DT_UNKNOWN: 
			    // The class name string itself is the decoded value.
			    cname = (String) _decode(is);
                putDecode(cname, id);
				return cname;
            default:
				// An unrecognised type code yields null without reading any body; DT_IDATA_ENTRY
				// also ends up here when read through _decode.
				return null;
        }	
    }

    /**
     * @exclude 
     */
	protected Object doJavaSerializationDecode(InputStream is)
        throws IOException {

        try {
            // A new stream for each value, matching the encoder's fresh ObjectOutputStream; class
            // resolution goes through the inner class, which adds the static loader as a fallback.
            IDataBinCoderObjectInputStream ois = new IDataBinCoderObjectInputStream(is);
            return ois.readObject();
        }
        catch (IOException ioe) {

		    // I/O failures are logged and rethrown.
		    String[] parms = { ioe.toString() };
	    	JournalLogger.log(5, JournalLogger.FAC_CODER, JournalLogger.ERROR,parms);
        
            ioe.fillInStackTrace();
            throw ioe;

        }
        catch (Throwable oosce) {
		    // Any other failure, such as a class that cannot be found, is logged.
		    String[] parms = { oosce.toString() };
	    	JournalLogger.log(5, JournalLogger.FAC_CODER, JournalLogger.ERROR, parms);

            // if unserializable class, don't choke this Thread!
            // The size of the rest of this serialized object is needed to skip its bytes
            int siz = 0;
            byte[] b = new byte[1024];
            while (siz > 0) {
                is.read(b);
            }

            // The text "interface java.io.Serializable" is returned in place of the object.
            return Serializable.class.toString();
        }
        
	}
    //--------------------------------------------------------------------------------------//

    void putDecode(Object o, int id) {
        // Stores the value at its object number. Numbers skipped by values that are never
        // registered, such as nulls, are padded with null; for example, with a size of 3 and id 5,
        // two nulls are added and then the value at index 5. A number below the size overwrites
        // the padding left earlier.
        if (supportObjID) {
			int sz = objOut.size();
			if (id == sz)  {
				objOut.addElement(o);
			}
			else if (id > sz) {
				for (int i=id-sz; i>0; i--) {
					objOut.addElement(null);
				}
				objOut.addElement(o);
			}
			else {
				objOut.setElementAt(o, id);
			}
		}
	}

    /**
     * Defines the loader for reading IDataBin as a global setting
     * of this class
     */
    public static void setClassLoader(ClassLoader cl) {

        // Static and shared by every coder instance, and read by loadClass and the inner stream's
        // resolveClass.
        cloader = cl;
    }
    
    /**
     * Maps a fixed set of class names to their classes without asking any class loader; any other
     * name gives null.
     */
    private Class getClassWithoutLoading(String classn) {
        Class clz = null;
 
        if ("com.wm.data.ISMemDataImpl".equals(classn))
        {
            clz = com.wm.data.ISMemDataImpl.class;
        }
        else if ("com.wm.data.BasicData".equals(classn))
        {
            clz = com.wm.data.BasicData.class;
        }
        else if ("com.wm.data.IData".equals(classn))
        {
            clz = com.wm.data.IData.class;
        }
        else if ("com.wm.util.Values".equals(classn))
        {
            clz = com.wm.util.Values.class;
        }
        else if ("java.lang.String".equals(classn))
        {
            clz = String.class;
        }
        else if ("java.lang.Long".equals(classn))
        {
            clz = Long.class;
        }        
        else if ("java.lang.Integer".equals(classn))
        {
            clz = Integer.class;
        }
        else if ("java.lang.Short".equals(classn))
        {
            clz = Short.class;
        }
        else if ("java.lang.Boolean".equals(classn))
        {
            clz = Boolean.class;
        }      
        /* Add handling for type as BigDecimal */        
        else if ("java.math.BigDecimal".equals(classn))
        {
            clz = BigDecimal.class;
        }        
        return clz;
    }
    
   /**
    * Returns null when no loader finds the class and the thread has no context class loader.
    * Callers that dereference the result then fail inside their own catch-all handlers and take
    * their fallback paths.
    */
   private Class loadClass(String classn) throws ClassNotFoundException {

	  /**
	   * Lookup order: well-known classes, the priority class loader, optionally
	   * the server context class loader, then the cloader property or
	   * Class.forName, and finally the thread's context class loader. The class
	   * is not initialised here.
	   */
      
      Class clazz = null;
      /** First check the well-known classes that need no loading **/
      //if Not lets try to load class using priority ClassLoader
      clazz = getClassWithoutLoading(classn);
      if (clazz != null)
      {
          return clazz;
      }
      if (getPriorityClassLoader() != null)
      {
          try {
              clazz = getPriorityClassLoader().loadClass(classn);
              
          } catch ( ClassNotFoundException cnfe) {            
              clazz = null; 
              JournalLogger.log(34, JournalLogger.FAC_CODER, JournalLogger.WARNING);
          }
      }    
      if ( clazz != null ) { return clazz;
      }      
	  // Determine whether to look up server classloader first, default to false;
	  // only done when watt.server.serverclassloadername is set
	  final String ctxLoaderFirst = "watt.server.coder.bincoder.trycontextloaderfirst";
	  // Trying the context loader first is enabled through configuration, and only counts when the
	  // server class loader name below is also configured.
	  boolean tryCtxLoaderFirst = (new Boolean(com.wm.util.Config.getProperty("false", ctxLoaderFirst))).booleanValue();
	  
			  final String serCLN = "watt.server.serverclassloadername";
			  final String clzName =  Config.getProperty(serCLN);
			  boolean isCtxLoaderTried = false;
				  
			   if ( clzName == null ) {
				tryCtxLoaderFirst = false;
			    }  
	  
			  ClassLoader loader = null;
			  // The context loader is tried first only when its runtime class name equals the
			  // configured name; a miss there falls through to the normal lookup.
			  if ( tryCtxLoaderFirst )  {

				  if ( (loader = Thread.currentThread().getContextClassLoader()) != null  &&
					   loader.getClass().getName().equals(clzName)) {

					  try   {
						   isCtxLoaderTried = true; // Note the intent
						   clazz = loader.loadClass(classn);						   
						   return clazz;
						}
					catch ( ClassNotFoundException ccnfe )   {
						// not doing anything: let the default loading mechanism continued.
					}
				  }
			   }
	  
	  // try the cloader property, otherwise default to Class.forName
	  
	  if (cloader == null) {
			try {
				// The class is not initialised; the coder's own loader is used when no static
				// loader is set.
				clazz = Class.forName(classn, false, IDataBinCoder.class.getClassLoader());
			}
			catch (ClassNotFoundException cnfe)   {
		        // Once the context loader has already been tried, its failure is not repeated and
		        // the exception is rethrown.
		        if( isCtxLoaderTried ) {
				  throw cnfe;
				 }
		   }
		
	   }
        else {
			try { 
				clazz = cloader.loadClass(classn); 
			} catch ( ClassNotFoundException cnfe) {
		    if( isCtxLoaderTried ) {
              throw cnfe;
			 }
	    }
		}
	  
	  // Fall back to the context class loader, which throws ClassNotFoundException if the class is not found there either.
		if ((clazz == null) && ((loader = Thread.currentThread().getContextClassLoader()) != null))	{
			// A ClassNotFoundException from this last attempt propagates to the caller.
			clazz = loader.loadClass(classn);						
	    }
	  
      return clazz;

  }
    
   
    /**
     * Sets values in a temporary object array. Size of array expanded as required
     * @param index, index of the object to be set
     * @param obj, object to be set to array
     */
    private void setObjArrayEntry(int index, Object obj) {
    	// Indexes only ever advance one at a time, so doubling once is always enough; for example,
    	// index 128 in a 128-slot array grows it to 256.
    	int len;
        if (index < objArray.length)
        {
        	objArray[index] = obj;
        }
        else
        {
        	len = objArray.length;
        	Object[] newArray = new Object[len << 1];
        	System.arraycopy(objArray, 0, newArray, 0, len);
        	objArray = newArray;			
        	objArray[index] = obj;
        }
    }
	
    /**
     * Reads one version 2 field: a header, then a key and a value through _decode. Returns null
     * for any other header type, which in practice is the DT_NULL terminator. The header takes no
     * object number, matching the encoder.
     */
    private IDataEntry _decodeIDataEntry(IDataEntry ide, InputStream is) throws IOException {
		int dtype;
        int hdrByte = nextByte(is);
		if (hdrByte == -1) return null;
		dtype = hdrByte & 0x3F;
		// the length field is read and ignored
		if ((hdrByte & LONG_DATA) > 0) {
			readInt(is);
	    }
        else {
			nextByte(is);
	    }
		// The passed-in entry is reused if there is one, so each call overwrites the previous key
		// and value.
		if (dtype == DT_IDATA_ENTRY) {
	    	if (ide == null) {
	    		ide = new IDataEntry();
	    	} 
	    	ide.setKey( (String) _decode(is));
	    	ide.setValue( _decode(is));
            return ide;
         }
		 return null;
	}
	    
    /**
     * @exclude
     */
    class IDataBinCoderObjectInputStream extends CodecObjectInputStream {
        
        /**
         * Constructor just passes parameters.
         */
        public IDataBinCoderObjectInputStream(InputStream stream)
                                    throws IOException {

            super(stream);
        }

        /**
         * Try to locate the class using the ClassLoader that created this, then
         * try using the custom classloader.
         */
        @Override
        protected Class resolveClass(ObjectStreamClass desc)
             throws IOException, ClassNotFoundException {

            // The default resolution is tried first; the static loader is used only after it
            // fails, without initialising the class.
            try {
                return super.resolveClass(desc);
            }
            catch(ClassNotFoundException notFound) {
               if (cloader != null ) {
                  try {
                      return Class.forName(desc.getName(), false, cloader);
                  }
                  catch (ClassNotFoundException notFoundInLoader) {
                      // report the original failure
                  }
               }
               // When the static loader also misses, the first exception is thrown, not the one
               // from the fallback.
               throw notFound;
            }
        }
    }
        /**
		* Gets the priority classloader
		* @return a classloader instance
		*/
	public ClassLoader getPriorityClassLoader() {
		return priorityClassLoader;
	}

    /**
     * Set the priority classloader
     */
	public void setPriorityClassLoader(ClassLoader priorityClassLoader) {
		this.priorityClassLoader = priorityClassLoader;
	}

}
