package com.wm.util.codec;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataPortable;
import com.wm.io.codec.CodecException;
import com.wm.io.codec.IDecodeContainer;
import com.wm.io.codec.IObjectCodec;
import com.wm.io.codec.IObjectReference;
import com.wm.io.codec.IObjectReferer;
import com.wm.util.BasisRuntimeException;
import com.wm.util.data.MemData;
import com.wm.util.io.ByteOutputBuffer;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Date;

/**
 * A Binary Codec.  This class will take a given object and store it to a
 * stream in binary format.
 */
public class BinaryCodec implements IObjectCodec {
	/**
	 * The format version that we are currently using.
	 */
	private final static int version = 1;
	
	/**
	 * Tag values are the wire format and must match between encoder and decoder. In the header
	 * byte the low 7 bits hold the tag and LONG_DATA (the high bit) means a 4-byte length follows
	 * instead of 1 byte.
	 */
	private final static int
		LONG_DATA = 0x80,
		DT_NULL = 0,       //  0
		DT_OBJREF = 1,     //  1
		DT_STRING = 2,     //  2
		DT_DATA = 3,       //  3
		DT_CODABLE = 4,    //  4
		DT_BINARY = 5,     //  5
		DT_ARRAY = 6,      //  6
		DT_INTEGER = 7,    //  7
		DT_LONG = 8,       //  8
		DT_DOUBLE = 9,     //  9
		DT_FLOAT = 10,     // 10
		DT_SHORT = 11,     // 11
		DT_BOOLEAN = 12,   // 12
		DT_JAVA_SER = 13,  // 13
		DT_DATE1 = 14,     // 14
		DT_BYTE = 15;      // 15
	
	// use these for reconstruction
	private static Object[]  initArgs  = new Object[0];
	/**
	 * Empty argument and parameter lists, used to look up and call a static no-argument create()
	 * when a class has no usable public constructor.
	 */
	private static Class[]   parmTypes = new Class[0];
	
	/**
	 * The class loader used to load classes for IData and IDataPortable
	 * objects.  If this is null, it is not used.
	 */
	private static ClassLoader globalLoader = null;

	/***************************************************************************
	 * The version coded (or to be coded) for this instance.
	 */
	private int asVersion;
	
	/***************************************************************************
	 * Constructor accepting the version to code to.  If the given version is
	 * greater than the maximum version supported, a BasisRuntimeException() is
	 * thrown.
	 *
	 * @param asVersion the version to code to.
	 */
	public BinaryCodec(int asVersion) {
		// Only versions above the supported one are rejected; lower values are accepted unchecked.
		if(asVersion > version)
			throw new BasisRuntimeException("BAC.0009.0031",
										new String[] {
											"version:" +
											asVersion +
											">" +
											version});
		this.asVersion = asVersion;
	}
	
	/***************************************************************************
	 * Default constructor.  The version is defaulted to the latest release.
	 */
	public BinaryCodec() { this(version); }
	
	/***************************************************************************
	 * Methods in the interface
	 */
	public void encode(Object toEncode, OutputStream os, IObjectReferer referer)
			throws IOException, CodecException {
		// code our header information
		os.write(asVersion);
		// Next, perform the recursive encoding
		_encode(os, toEncode, referer);
	} /* void encode(Object, OutputStream, IObjectReferer) throws IOException, CodecException */
	
	/**
	 * The header byte read here replaces the version this instance was built with; the body decode
	 * does not branch on it.
	 */
	public Object decode(InputStream is, IObjectReferer referer)
			throws IOException, CodecException {
		// Read the header information
		asVersion = is.read();
		// Next, decode from the stream and return results.
		return _decode(is, referer);
	} /* Object decode(InputStream, IObjectReferer) throws IOException, CodecException */
	
	/**
	 * Specify the class loader to use when loading IData and IDataPortable
	 * objects.  If the given class loader is null, it is not used.  Any
	 * previously assigned class loader is replaced.
	 *
	 * @param cl the class loader to use, or null to reset to the default
	 *   loading mechanism.
	 */
	public static void setClassLoader(ClassLoader cl) {
		// Static, so it is shared by every codec instance and replacing it affects all of them.
		globalLoader = cl;
	} /* static void setClassLoader(ClassLoader) */
	
	/***************************************************************************
	 * Methods for internal use, taking care of the tag/length information.
	 */
	protected final void writeHeader(OutputStream os, int length, int dtype)
			throws IOException {
		// Anything outside 0..255, negatives included, needs the 4-byte form. For example, 300
		// becomes tag|0x80, 00 00 01 2C, while 5 is just tag, 05.
		if(length > 255 || length < 0) {
			// we need to use the longdata mechanism
			os.write(dtype | LONG_DATA);
			writeInt(os, length);
		} else { // we can use min data format
			os.write(dtype);
			os.write(length);
		}
	} /* void writeHeader(OutputStream, int, int) throws IOException */
	
	/**
	 * Writes only the low 16 bits, big-endian.
	 */
	private final void writeShort(OutputStream os, int iv) throws IOException {
		os.write((iv >> 8) & 0xff);
		os.write( iv       & 0xff);
	} /* void writeShort(OutputStream, int) throws IOException */
	
	/**
	 * Big-endian; readInt reverses it, so -1 is written as FF FF FF FF and read back as -1.
	 */
	private final void writeInt(OutputStream os, int iv) throws IOException {
		os.write((iv >> 24) & 0xff);
		os.write((iv >> 16) & 0xff);
		os.write((iv >>  8) & 0xff);
		os.write( iv        & 0xff);
	} /* void writeInt(OutputStream, int) throws IOException */
	
	private final void writeLong(OutputStream os, long lv) throws IOException {
		os.write((int)((lv >> 56) & 0xff));
		os.write((int)((lv >> 48) & 0xff));
		os.write((int)((lv >> 40) & 0xff));
		os.write((int)((lv >> 32) & 0xff));
		os.write((int)((lv >> 24) & 0xff));
		os.write((int)((lv >> 16) & 0xff));
		os.write((int)((lv >>  8) & 0xff));
		os.write((int)( lv        & 0xff));
	} /* void writeLong(OutputStream, long) throws IOException */
	
	//---------------------------------------------------------------------------
	protected void _encode(OutputStream os, Object value, IObjectReferer referer)
			throws IOException, CodecException {
		IObjectReference ref = referer.beginEncode(value);
		// Reference ids are Integers. If Integers could be references, writing an id would itself
		// turn into a reference. beginEncode is still called for them so the encode and decode
		// counters stay in step.
		if(ref != null && !(value instanceof Integer))  {// Integers are never written as references
			// An object seen before is written as an OBJREF header followed by its reference
			// value, encoded as a nested object.
			writeHeader(os, 0, DT_OBJREF);
			_encode(os, ref.getReferenceValue(), referer);
		} else if(value == null) {
			writeHeader(os, 0, DT_NULL);
		} else if(value instanceof String) {
			String stmp = (String)value;
			// The length is the char count, and each char takes two bytes, high byte first; "Hi"
			// is 02 02 00 48 00 69.
			int len = stmp.length();
			char[] c = new char[len];
			writeHeader(os, len, DT_STRING);
			stmp.getChars(0, len, c, 0);
			for(int i = 0; i < len; i++) {
				os.write((c[i] >> 8) & 0xff);
				os.write( c[i]       & 0xff);
			}
		} else if(value instanceof IData) {
			// The length 1 is fixed and unused. The class name comes first, then key/value pairs,
			// then a null terminator.
			writeHeader(os, 1, DT_DATA);
			IDataCursor c = ((IData)value).getCursor();
			_encode(os, value.getClass().getName(), referer);
			Object k;
			while(c.next()) {
				k = c.getKey();
				// Null keys are skipped because a null key marks the end of the pairs.
				if(k == null) continue;
				_encode(os, k, referer);
				_encode(os, c.getValue(), referer);
			} /* while() */
			c.destroy();
			_encode(os, null, referer); // NULL terminate
		} else if(value instanceof IDataPortable) {  // IDataCodable
			// The class name is written first so the decoder can instantiate it before calling
			// setFromData.
			writeHeader(os, 1, DT_CODABLE);
			_encode(os, value.getClass().getName(), referer);
			_encode(os, ((IDataPortable)value).getAsData(), referer);
		} else if(value instanceof byte[]) { // binary data
			byte[] b = (byte[])value;
			writeHeader(os, b.length, DT_BINARY);
			os.write(b);
		} else if(value instanceof Object[]) {
			Object[] o = (Object[])value;
			// The element count goes in the header and the component type name comes before the
			// elements. Only reference-type arrays reach this branch.
			writeHeader(os, o.length, DT_ARRAY);
			_encode(os, o.getClass().getComponentType().getName(), referer);
			for(int i = 0; i < o.length; i++)
				_encode(os, o[i], referer);
		} else if(value instanceof Integer) {
			int iv = ((Integer)value).intValue();
			// The value itself is stored in the length field and no payload follows. 7 encodes as
			// 07 07, while 1000 or any negative uses the long form, 87 00 00 03 E8.
			writeHeader(os, iv, DT_INTEGER);
		} else if(value instanceof Long) {
			long lv = ((Long)value).longValue();
			writeHeader(os, 8, DT_LONG);
			writeLong(os, lv);
		} else if(value instanceof Double) {
			long lv = Double.doubleToLongBits(((Double)value).doubleValue());
			writeHeader(os, 8, DT_DOUBLE);
			writeLong(os, lv);
		} else if(value instanceof Float) {
			int iv = Float.floatToIntBits(((Float)value).floatValue());
			// Float bits also ride in the length field, which usually needs the long form.
			writeHeader(os, iv, DT_FLOAT);
		} else if(value instanceof Short) {
			// Negative shorts use the long form; the decoder's (short) cast restores the sign.
			writeHeader(os, ((Short)value).intValue(), DT_SHORT);
		} else if(value instanceof Boolean) {
			writeHeader(os, ((Boolean)value).booleanValue() ? 1 : 0, DT_BOOLEAN);
		} else if(value instanceof Date) {
			// The length 1 is a placeholder; the 8-byte millisecond value follows.
			writeHeader(os, 1, DT_DATE1);
			writeLong(os, ((Date)value).getTime());
		} else if(value instanceof Byte) {
			writeHeader(os, 1, DT_BYTE);
			// A signed byte goes out as 16 bits, so -1 becomes FF FF and decodes back to -1
			// through the (byte) cast.
			writeShort(os, ((Byte)value).byteValue());
		} else if(value instanceof Serializable) {  // default to Java Serialization
			// The object is serialized into a buffer first because the header needs its byte count
			// before the payload.
			ByteOutputBuffer bob = new ByteOutputBuffer();
			new ObjectOutputStream(bob).writeObject(value);
			writeHeader(os, bob.size(), DT_JAVA_SER);
			bob.writeToStream(os);
		} else {  // not directly serialized by Java
			unknownEncodeType(os, value, referer);
		}
	} /* void _encode(OutputStream, Object, IObjectReferer) throws IOException, CodecException */
	
	/**
	 * This method is called whenever the encode mechanism doesn't know how to
	 * encode the object runtime type <code>value</code>.  This implementation
	 * simply throws an exception.  Subclasses may choose to override this to
	 * encode the remaining types as they see fit.
	 * The OutputStream and IObjectReferer instances are as given to the
	 * encode() method.  This method should write the header information as well
	 * as the encoded version of the given value to the given output stream.
	 *
	 * @param os the output stream to write encoded data to.
	 * @param value the object to encode to the given output stream.
	 * @param referer the object referer used to encode.
	 * @throws IOException from any I/O errors encountered en-route.
	 * @throws CodecException from any encoding errors (but not I/O errors).
	 */
	protected void unknownEncodeType(OutputStream os, Object value, IObjectReferer referer)
			throws IOException, CodecException {
		throw new CodecException("BAC.0005.0001", new String[]{value.getClass().getName()});
	} /* void unknownEncodeType(OutputStream, Object, IObjectReferer) throws IOException, CodecException */
	
	//---------------------------------------------------------------------------
	private final int nextByte(InputStream is) throws IOException {
		// End of stream becomes EOFException so a truncated input cannot yield -1 as a data byte.
		int i = is.read();
		if(i < 0) throw new EOFException();
		return i;
	} /* int nextByte(InputStream) throws IOException */
	
	private final int readShort(InputStream is) throws IOException {
		return (nextByte(is) << 8) | nextByte(is);
	} /* int readShort(InputStream) throws IOException */
	
	private final int readInt(InputStream is) throws IOException {
		return (nextByte(is) << 24) |
			   (nextByte(is) << 16) |
			   (nextByte(is) <<  8) |
			   (nextByte(is));
	} /* int readInt(InputStream) throws IOException */
	
	private final long readLong(InputStream is) throws IOException {
		// Each byte is widened to long before shifting. An int shift by 56 would use only the low
		// 5 bits of the distance and corrupt the value.
		return (((long)nextByte(is)) << 56) |
			   (((long)nextByte(is)) << 48) |
			   (((long)nextByte(is)) << 40) |
			   (((long)nextByte(is)) << 32) |
			   (((long)nextByte(is)) << 24) |
			   (((long)nextByte(is)) << 16) |
			   (((long)nextByte(is)) <<  8) |
			   (nextByte(is));
	} /* long readLong(InputStream) throws IOException */
	
	//---------------------------------------------------------------------------
	protected Object _decode(InputStream is, IObjectReferer referer)
			throws IOException, CodecException {
		// Get the data type of the next object and initialize a new type
		int hdrByte = nextByte(is);
		// The LONG_DATA bit is stripped to get the tag.
		int dtype = (hdrByte & 0x7f);
		int length;
		if((hdrByte & LONG_DATA) > 0) {
			length = readInt(is);
		} else {
			length = nextByte(is);
		}

		// The container is created before any child is decoded, so ids are handed out in the same
		// order as on the encode side.
		IDecodeContainer idc = referer.beginDecode();
		switch(dtype) {
			case DT_NULL: // 0 (for null)
				idc.setDecodedValue(null);
			break;
			
			case DT_OBJREF: // 1 (for a reference)
				// The nested value is the earlier object's id, and the container is redirected to
				// it.
				idc.setReferenceValue(_decode(is, referer));
			break;
			
			case DT_STRING: // 2 (for string)
				char[] ca = new char[length];
				for(int ci = 0; ci < ca.length; ci++)
					ca[ci] = (char)((nextByte(is) << 8) | nextByte(is));
				idc.setDecodedValue(new String(ca));
			break;
			
			case DT_DATA: // 3 (for IData)
				IData dat;
				String cname = (String)_decode(is, referer);
				try {
					// Any failure to load or instantiate the recorded class falls back to
					// getNewIData; only a null fallback is an error.
					dat = (IData)getInstance(loadClass(cname));
				} catch(Throwable t) {
					dat = getNewIData();
					if(dat == null) // no IData available, fail here
						throw new CodecException("BAC.0005.0002", new String[]{cname});
				}
				// The map is registered before its children are decoded so nested references back
				// to it resolve.
				idc.setDecodedValue(dat);
				// Now, decode the next object as the key followed by the value.
				// If it comes back NULL, we are done.
				IDataCursor cur = dat.getCursor();
				while(true) {
					// Keys are expected to be Strings; a null key ends the map.
					String k = (String)_decode(is, referer);
					if(k == null) break;
					Object v = _decode(is, referer);
					// insertAfter keeps the pairs in the order they were encoded.
					cur.insertAfter(k,v);
				} /* while(true) */
				cur.destroy();
			break;
			
			case DT_CODABLE: // IDataPortable
				String cab = (String)_decode(is, referer);
				// The IData is decoded before the instance is created and registered.
				IData data = (IData)_decode(is, referer);
				try {
					IDataPortable dc = (IDataPortable)getInstance(loadClass(cab));
					idc.setDecodedValue(dc);
					dc.setFromData(data);
				} catch(Throwable t) {
					throw new CodecException(t);
				}
			break;
			
			case DT_BINARY: // byte[]
				byte[] b = new byte[length];
				int toRead = b.length;
				final int blen = toRead;
				// read may return fewer bytes than asked, so it loops until the array is full; end
				// of stream fails.
				while(toRead > 0) {
					int read = is.read(b, blen-toRead, toRead);
					if(read < 0) throw new CodecException("BAC.0005.0003");
					toRead -= read;
				}
				idc.setDecodedValue(b);
			break;
			
			case DT_ARRAY:
				Object[] o;
				try {
					// If the component type cannot be loaded, a plain Object[] still receives the
					// elements.
					o = (Object[])Array.newInstance(
										loadClass((String)_decode(is, referer)),
										length);
				} catch(Throwable t) { o = new Object[length]; }
				// The array is registered before its elements are decoded so references back to it
				// resolve.
				idc.setDecodedValue(o);
				for(int i = 0; i < length; i++)
					o[i] = _decode(is, referer);
			break;
			
			case DT_INTEGER: // Integer
				idc.setDecodedValue(new Integer(length));
			break;
			
			case DT_LONG: // Long
				idc.setDecodedValue(new Long(readLong(is)));
			break;
			
			case DT_DOUBLE: // Double
				idc.setDecodedValue(new Double(Double.longBitsToDouble(readLong(is))));
			break;
			
			case DT_FLOAT: // Float
				Float fv = new Float(Float.intBitsToFloat(length));
				idc.setDecodedValue(fv);
			break;

			case DT_SHORT: // Short
				idc.setDecodedValue(new Short((short)length));
			break;

			case DT_BOOLEAN: // Boolean
				// Only exactly 1 is true.
				idc.setDecodedValue(new Boolean(length == 1));
			break;
			
			case DT_BYTE: //Byte
				idc.setDecodedValue(new Byte((byte)readShort(is)));
			break;
			
			case DT_DATE1: // Date
				idc.setDecodedValue(new Date(readLong(is)));
			break;

			case DT_JAVA_SER:
				try {
					// The header length is not used here; the object is read straight from the
					// stream.
					idc.setDecodedValue(new CodecObjectInputStream(is).readObject());
				} catch(Throwable t) { throw new CodecException(t); }
			break;
			
			default:
				unknownDecodeType(is, dtype, idc, referer);
			break;
		} /* switch(dtype) */
		
		// The value is read back through the container so a reference yields the previously
		// decoded object.
		return idc.getValue();
	} /* Object _decode(InputStream, IObjectReferer) throws IOException, CodecException */
	
	/**
	 * This method is called whenever the decoder finds a datatype that it
	 * does not understand, meaning that it's a datatype outside of the ones
	 * currently supported.  This implementation assumes that all possible
	 * types are supported (subject to class loader availability) and so
	 * simply throws an exception.  Any subclasses overriding this method may
	 * do so as necessary.
	 * The <code>is</code>, <code>idc</code>, and <code>referer</code> values
	 * are all the same as what was passed in to the _decode(InputStream,IObjectReferer)
	 * method originally.  This information can be used to force a successful
	 * decode of the current object, given that the datatype can be successfully
	 * accounted for.
	 *
	 * @param is the input stream being read from.
	 * @param dtype the value of the tag identifying the datatype to decode.
	 * @param idc the container used to store the decoded information.
	 * @param referer the reference container used for any object references.
	 * @throws IOException from any I/O-related errors encountered en-route.
	 * @throws CodecException from any errors encountered.
	 */
	protected void unknownDecodeType(InputStream is, int dtype, IDecodeContainer idc,
								  IObjectReferer referer) throws IOException, CodecException {
		throw new CodecException("BAC.0005.0004", new String[]{"" + dtype});
	} /* void unknownDecodeType(InputStream, int, IDecodeContainer, IObjectReferer) throws IOException, CodecException */

	/***************************************************************************
	 * Returns a new IData creation instance.  This method is used during decoding
	 * to start decoding IData objects.  If this codec is used to decode objects
	 * from IData objects, this method may be overridden in order to specify the
	 * type of IData object to create.
	 *
	 * @return An empty IData object, or null if no IData objects can be instantiated.
	 */
	public IData getNewIData() throws CodecException {
		// The default fallback for IData classes that cannot be instantiated.
		return new MData();
	} /* IData getNewIData() throws CodecException */

	/***************************************************************************
	 * Load the class with the given name using any known class loader.  First
	 * tries to use "Class.forName()", but if that fails we attempt to load it
	 * using the thread context ClassLoader.  If that fails, we attempt to use
	 * the default (global) class loader.
	 *
	 * @param cname the name of the class to load (e.g., "x.y.Z").
	 * @return the loaded class.
	 * @throws ClassNotFoundException if any exceptions occur en-route.
	 */
	public Class loadClass(String cname) throws ClassNotFoundException {
		ClassNotFoundException notFound = null;
		try {
			// Lookup order is Class.forName, then the context loader, then globalLoader; the last
			// ClassNotFoundException is rethrown.
			return Class.forName(cname);
		} catch(ClassNotFoundException e) {
			notFound = e;
		}
		
		// try these class loaders in this order:
		ClassLoader[] loaders = new ClassLoader[] {
			Thread.currentThread().getContextClassLoader(),
			globalLoader
		};
		for(ClassLoader loader : loaders) {
			if(loader != null) {
				try {
					return loader.loadClass(cname);
				} catch(ClassNotFoundException e) {
					notFound = e;
				}
			}
		}
		
		// we are still not successful, just throw the last seen notFound exception
		throw notFound;
	} /* Class loadClass(String) throws ClassNotFoundException */

	/***************************************************************************
	 * Create a new instance of the given class.  First we try clazz.newInstance()
	 * and if that fails we attempt to call clazz.create() in case the instance
	 * is better constructed with a static create() method.
	 *
	 * @param clazz the Class instance to use in order to create a new instance.
	 * @return a new object with type <code>clazz</code>.
	 * @exception CodecException if any exception is encountered in the object
	 *   creation process.  This wraps the original exception thrown.
	 */
	public Object getInstance(Class clazz) throws CodecException {
		try {
			// If this fails for any reason, a public static no-argument create() is tried; if that
			// also fails, the error is wrapped.
			return clazz.newInstance();
		} catch(Throwable nm) {
			try {
				Method meth = clazz.getMethod("create", BinaryCodec.parmTypes);
				return meth.invoke(null, BinaryCodec.initArgs);
			} catch(Throwable t) {
				throw new CodecException("BAC.0005.0005",
										  new String[] {clazz.getName()}, t);
			}
		}
	} /* Object getInstance(Class) throws CodecException */

	/**
	 * The IData implementation created by getNewIData().
	 */
	private final class MData extends MemData {
		/**
		 * Returns this type rather than a plain MemData.
		 */
		public MemData newInstance() {
			return new MData();
		} /* MemData newInstance() */
		
		public String toString() {
			return "BC-MData:" + super.toString();
		}
	} /* class MData */

	/***************************************************************************
	 * Returns the codec version that this codec can support.
	 *
	 * @return the most recent codec version this codec supports.
	 */
	public static int getVersion() {
		return version;
	}
	
	//---------------------------------------------------------------------------
} /* class BinaryCodec */
