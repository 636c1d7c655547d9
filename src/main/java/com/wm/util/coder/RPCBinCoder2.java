package com.wm.util.coder;

import com.wm.data.BasicIDataCodable;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataDeserializable;
import com.wm.data.IDataIndexCursor;
import com.wm.data.ISMemDataImpl;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.List;
import com.wm.util.LocalizedIOException;
import com.wm.util.Table;
import com.wm.util.Values;
import com.wm.util.coder.resources.CoderExceptionBundle;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class RPCBinCoder2 extends Coder
{
	static final boolean debug = false;

	static final int VERSION_2x = 4;

	static final String PROPERTY_RPCVER = "watt.xmlrpc.version";
	static final String PROPERTY_RPCCMP = "watt.xmlrpc.compressSize";
	// Don't allow less than 64 KB as the rollover specification.
	static final int comprSizeMin = 65535;
	// By default, don't rollover.
	static int comprSize = Integer.MAX_VALUE;
	
	static final int initHashSize = 113;
	static final int rpc2Version = 7;
	static int dfltVersion = -1;

	/** Indicator that data block size consumes the next word. */
	static final int LONG_DATA = 128;

	/** 
	 *	Indicator that data is the send or
	 *	receive in a compressed form.   
	 */
	static final int COMP_DATA = 64;

	/**
	 *	Indication to the recurse routine
	 *	that the call should:  read an obj, write an obj.
	 */
	static final int ENCODE = 1;
	static final int DECODE = 2;

	static final String ctype = "application/x-wmrpc2";

	/* BEGIN datatypes
	 *	Datatypes -- *NOTE* that the value must be less than
	 *	64 because the two high bits are flags
	 *	(LONG_DATA and COMP_DATA).
	 */
	/** represents a reference */
	public static final int DT_OBJREF = 0;
	/** represents an unencodable object -- sent as the name of its class */
	public static final int DT_UNKNOWN = 1;
	/** represents a null object */
	public static final int DT_NULL = 2;
	/** represents an 8 bit byte array */
	public static final int DT_BYTE_ARRAY = 3;
	/** represents a 16 bit char array */
	public static final int DT_CHAR_ARRAY = 4;
	/** represents a set of name value pairs */
	public static final int DT_VALUES = 5;
	/** represents a List of values */
	public static final int DT_LIST = 6;
	/** represents a Table (col names, cols, sizes, rows) */
	public static final int DT_TABLE = 7;
	/** represents a Hashtable of objects */
	public static final int DT_HASH = 8;
	/** represents a Vector of objects */
	public static final int DT_VECTOR = 9;
	/** represents a generic Object array */
	public static final int DT_ARRAY = 10;
	/** represents a Java Integer object */
	public static final int DT_INTEGER = 11;
	/** represents a Java Float object */
	public static final int DT_FLOAT = 12;
	/** represents a object as a string -- via toString */
	public static final int DT_AS_STRING = 13;
	/** represents a object which implements Codable */
	public static final int DT_CODABLE = 14;
	/** represents a remote reference */
	public static final int DT_REMOTE_REF = 15;
	/** next message data has been compressed */
	public static final int DT_COMPRESS = 16;
	/** represents a 2-dimensional array of remote references */
	public static final int DT_RREF_TABLE = 17;
	/** represents an object that implements IDataCodable */
	public static final int DT_IDATCODABLE = 18;
	/** represents an entry in IData */
	public static final int DT_IDATA_ENTRY = 19;
	/** represents an object that implements IData */
	public static final int DT_IDATA = 20;
	/** END datatypes */

	public static final String TYPE_REMOTE_REF = "com.wm.util.RemoteReference";

	// INSTANCE
	
	private Object[] objArray = new Object[128];

	int	version;
	String		encoding;
	transient volatile RPCHash objIn;
	transient volatile Vector	objOut;
	int nextOID;
	int mode;
	private boolean gEncodeUnkAsStr;

	private ReferenceManager gRefMgr;

	public RPCBinCoder2()
	{
		this(new DefaultReferenceManager());
	}

	public RPCBinCoder2(int ver)
	{
		this(new DefaultReferenceManager());
		setVersion(ver);
	}

	public RPCBinCoder2(ReferenceManager rm)
	{
		if (dfltVersion == -1)
			initFromProps();
		version = dfltVersion;
		gEncodeUnkAsStr = true;
		gRefMgr = rm;
	}

	private void initFromProps()
	{
		int iver = -1;
		dfltVersion = rpc2Version;
		String pval = System.getProperty(PROPERTY_RPCVER);
		if (pval != null)
		{
			try
			{
				iver = Integer.parseInt(pval);
			}
			catch (NumberFormatException NFE)
			{}

			if ((iver >= 0) && (iver <= rpc2Version))
				dfltVersion = iver;
		}

		pval = System.getProperty(PROPERTY_RPCCMP);
		if (pval != null)
		{
			try
			{
				iver = Integer.parseInt(pval);
			}
			catch (NumberFormatException NFE)
			{}
			if (iver >= comprSizeMin)
				comprSize = iver;
		}
	}

	public int getVersion()
	{
		return (version);
	}

	public void setVersion(int v)
	{
		if (v >= 0)
		{
			if (v > rpc2Version)
				version = rpc2Version;
			else
				version = v;
		}
	}

	public static int getHighestVersionSupported()
	{
		return (rpc2Version);
	}

	public boolean getEncodeUnkAsString()
	{
		return (gEncodeUnkAsStr);
	}

	public void setEncodeUnkAsString(boolean bVal)
	{
		gEncodeUnkAsStr = bVal;
	}

	public String getContentType()
	{
		return (ctype);
	}

	/**
	 *	Turn on compression from this point.
	 */
	public ZOutputStream startCompression(OutputStream os) throws IOException
	{
		if (os instanceof ZOutputStream)
			return ((ZOutputStream) os);

		writeHeader(os, 0, DT_COMPRESS);
		return (new ZOutputStream(new BlockOutputStream(os, comprSize)));
	}

	/**
	 *	Turn off compression from this point.
	 */
	public boolean endCompression(OutputStream os) throws IOException
	{
		if (os instanceof ZOutputStream)
		{
			((ZOutputStream) os).end();
			return (true);
		}
		return (false);
	}

	/**
	 *	Turn on DEcompression from this point.
	 */
	public ZInputStream startCompression(InputStream is) throws IOException
	{
		if (is instanceof ZInputStream)
			return ((ZInputStream) is);
		return (new ZInputStream(new BlockInputStream(is)));
	}

	/**
	 *	Turn off DEcompression from this point.
	 */
	public boolean endCompression(InputStream is) throws IOException
	{
		if (is instanceof ZInputStream)
		{
			ZInputStream gz = (ZInputStream) is;
			gz.end();
			return (true);
		}
		return (false);
	}

	// coder interface
	public void encode(OutputStream os, Values data) throws IOException, InvalidDatatypeException
	{
		mode = ENCODE;
		objIn = new RPCHash();
		nextOID = 0;

		// Encode the header with UTF8.
		encoding = "UTF8";

		// Encode the version and encoding being used.
		_encode(os, new Integer(version));
		_encode(os, encoding);

		// now use the real one from config to encode the data.
		encoding = Config.getEncoding();
		_encode(os, data);

		os.flush();
	}

	public Values decode(InputStream is) throws IOException, InvalidDatatypeException
	{
		mode = DECODE;
		objOut = new Vector(initHashSize);
		nextOID = 0;

		// The version and encoding header was encoded using UTF8,
		// so decode it using UTF8 also.
		encoding = "UTF8";
		Integer ret = (Integer) _decode(is);
		if (ret != null)
			version = ret;

		if (version > rpc2Version)
			throw new LocalizedIOException(CoderExceptionBundle.class, CoderExceptionBundle.RPCBINCODER_UNSUPPORT, "", new Integer(version).toString());

		Object o = _decode(is);
		encoding = (String) o;

		return ((Values) _decode(is));
	}

	public void writeHeader(OutputStream os, int length, int dtype) throws IOException
	{
		if (length > 0xFF)
		{
			os.write(dtype | LONG_DATA);
			writeInt(os, length);
		}
		else
		{
			os.write(dtype);
			os.write(length);
		}
	}

	public void writeInt(OutputStream os, int iv) throws IOException
	{
		os.write((iv >> 24) & 0xFF);
		os.write((iv >> 16) & 0xFF);
		os.write((iv >> 8) & 0xFF);
		os.write((iv) & 0xFF);
	}

	///////////////// PROCESSING //////////////////
	//
	//////////////////////////////////////////////
	public void _encode(OutputStream os, Object value) throws IOException
	{
		int	id = nextOID++;

		// Before version 7, an IData that isn't already a Values
		// is sent as a Values.
		if (version < 7 && value instanceof IData && !(value instanceof Values))
			value = Values.use((IData) value);

		// null --
		if (value == null)
		{
			writeHeader(os, 0, DT_NULL);
			return;
		}
		// a previously serialized object: write reference marker.
		else
		{
			int oid = objIn.get(value);
			if (oid >= 0)
			{
				writeHeader(os, oid, DT_OBJREF);
				return;
			}
		}
		objIn.put(value, id);

		if ((version >= 6) && (value instanceof RemoteReferenceCodable))
		{
			writeHeader(os, 1, DT_REMOTE_REF);

			String key = ((RemoteReferenceCodable) value).getValue();
			gRefMgr.put(key, value);
			_encode(os, key);
			return;
		}

		/* a StringCodable is encoded as its String value.
		 */
		else if (value instanceof StringCodable)
		{
			value = ((StringCodable) value).getValue();
		}

		// Strings are encoded depending on the version: as UTF8 bytes,
		// as bytes in the configured encoding, or as 16 bit chars.
		if (value instanceof String)
		{
			switch (version)
			{ //
			case 0 :
				{ // 0 -- UTF8 bytes as byte[]
					byte[] b = ((String) value).getBytes("UTF8");
					writeHeader(os, b.length, DT_BYTE_ARRAY);
					os.write(b);
					break; //
				}

			case 1 : // 1 uses the configured encoding.
			{
				byte[] b = ((String) value).getBytes(encoding);
				writeHeader(os, b.length, DT_BYTE_ARRAY); // use byte[]
				os.write(b);
				break; //
			}

			default : // 16 bits per char
				{
					char[] c = new char[((String) value).length()];
					((String) value).getChars(0, c.length, c, 0);

					OutputStream orig = os;
					// check char[] length against compressSize
					if (c.length > comprSize)
						os = startCompression(os);

					writeHeader(os, c.length, DT_CHAR_ARRAY);
					for (int i = 0; i < c.length; i++)
					{
						os.write((c[i] >> 8) & 0xFF);
						os.write((c[i]) & 0xFF);
					}

					// check char[] length against compressSize
					if (c.length > comprSize)
					{
						if (endCompression(os))
						{
						}
						os = orig;
					}
					break;
				}
			}
		}
		else if ((version >= 7) && (value instanceof IDataCodable) && !(value instanceof com.wm.util.Table))
		{
			writeHeader(os, 1, DT_IDATCODABLE);
			_encode(os, getEquiv(value.getClass().getName()));
			_encode(os, ((IDataCodable) value).getIData());
		}
		else if ((version >= 7) && (value instanceof IData))
		{
			// when IData is not IDataCodable, use generic version with
			// getCursor()
			IDataCursor c = ((IData) value).getCursor();

			writeHeader(os, 1, DT_IDATA);
			_encode(os, getEquiv(value.getClass().getName()));

			while (c.next())
			{
				writeHeader(os, 1, DT_IDATA_ENTRY);
				_encode(os, c.getKey());
				_encode(os, c.getValue());
			}
			c.destroy();

			writeHeader(os, 0, DT_NULL);
		}
		else if (value instanceof Values)
		{
			/* Encodes the Values keys in the same order as in the
			* underlying IData, and wraps nested IData values as Values.
			*/
			IData idata = ((Values) value).getIData();
			IDataIndexCursor icur = idata.getIndexCursor();
			writeHeader(os, icur.count(), DT_VALUES);
			icur.destroy();

			IDataCursor cur = idata.getCursor();
			while (cur.next())
			{
				Object v = cur.getValue();
				v = Values.wrapIData(v);

				_encode(os, cur.getKey());
				_encode(os, v);
			}
			cur.destroy();

		}
		else if (value instanceof ValuesCodable)
		{
			Values v = ((ValuesCodable) value).getValues();
			writeHeader(os, v.size(), DT_VALUES);
			Enumeration e = v.keys();
			while (e.hasMoreElements())
			{
				String k = (String) e.nextElement();
				_encode(os, k);
				_encode(os, v.get(k));
			}
		}

		else if (value instanceof Table)
		{
			Table t = (Table) value;
			writeHeader(os, t.getRowCount(), DT_TABLE);
			_encode(os, t.getValue("name"));
			_encode(os, t.getValue("cols"));
			_encode(os, t.getValue("sizes"));
			_encode(os, t.getValue("rows"));
		}
		else if (value instanceof List)
		{
			List v = (List) value;
			int vSize = v.size();
			writeHeader(os, vSize, DT_LIST);
			for (int i = 0; i < vSize; i++)
			{
				_encode(os, v.elementAt(i));
			}
		}
		else if (value instanceof Hashtable)
		{
			Hashtable v = (Hashtable) value;
			writeHeader(os, v.size(), DT_HASH);
			Enumeration e = v.keys();
			while (e.hasMoreElements())
			{
				Object k = e.nextElement();
				_encode(os, k);
				_encode(os, v.get(k));
			}
		}
		else if (value instanceof Vector)
		{
			Vector v = (Vector) value;
			int vSize = v.size();
			writeHeader(os, vSize, DT_VECTOR);
			for (int i = 0; i < vSize; i++)
			{
				_encode(os, v.elementAt(i));
			}
		}
		else if (value instanceof byte[])
		{
			byte[] b = (byte[]) value;
			writeHeader(os, b.length, DT_BYTE_ARRAY);
			os.write(b);
		}
		else if ((version >= 6) && (value instanceof RemoteReferenceCodable[][]))
		{
			RemoteReferenceCodable[][] o = (RemoteReferenceCodable[][]) value;
			writeHeader(os, o.length, DT_RREF_TABLE);
			writeInt(os, o[0].length);

			for (int i = 0; i < o.length; i++)
			{
				for (int j = 0; j < o[0].length; j++)
				{
					String key;
					if (o[i][j] != null)
					{
						key = o[i][j].getValue();
						gRefMgr.put(key, o[i][j]);
					}
					else
					{
						key = null;
					}
					_encode(os, key);
				}
			}
		}
		else if (value instanceof Object[])
		{
			Object[] o = (Object[]) value;
			writeHeader(os, o.length, DT_ARRAY);

			// do magic here to get class name for object.
			Class atype = o.getClass().getComponentType();

			if ((version >= 6) && (o instanceof RemoteReferenceCodable[]))
				_encode(os, TYPE_REMOTE_REF);
			else if (o instanceof ValuesCodable[])
				_encode(os, "com.wm.util.Values");
			else if (o instanceof StringCodable[])
				_encode(os, "java.lang.String");
			else
			{
				// versions up to 4 expect the old Values class name.
				String tmp = getEquiv(atype.getName());
				if (!((version > VERSION_2x) || !(tmp.equals("com.wm.util.Values"))))
					tmp = "watt.util.Values";

				_encode(os, tmp);
			}

			for (int i = 0; i < o.length; i++)
				_encode(os, o[i]);
		}
		//// for Java Number Objects
		else if (value instanceof Integer)
		{
			int iv = ((Integer) value).intValue();
			writeHeader(os, 4, DT_INTEGER);
			writeInt(os, iv);
		}
		else if (value instanceof Float)
		{
			String fv = ((Float) value).toString();
			writeHeader(os, 1, DT_FLOAT);
			_encode(os, fv);
		}
		else if (value instanceof Codable)
		{
			Codable code = (Codable) value;
			String vk[] = code.getValueKeys();
			writeHeader(os, vk.length, DT_CODABLE);
			// write classname and value keys
			_encode(os, getEquiv(value.getClass().getName()));
			for (int i = 0; i < vk.length; i++)
			{
				_encode(os, vk[i]);
				_encode(os, code.getValue(vk[i]));
			}
		}
		else if ((value instanceof java.lang.Number) || (value instanceof java.lang.Boolean) || (value instanceof java.util.Date))
		{
			Class c = value.getClass();
			c.getDeclaredFields();
			writeHeader(os, 1, DT_AS_STRING);
			_encode(os, c.getName());
			_encode(os, value.toString());
		}
		else if (gEncodeUnkAsStr)
		{
			writeHeader(os, 1, DT_UNKNOWN);

			Class c = value.getClass();
			_encode(os, c.getName());
		}
		else
			writeHeader(os, 0, DT_NULL);
	}

	public final int nextByte(InputStream is) throws IOException
	{
		return (is.read() & 0xFF);
	}

	public int readInt(InputStream is) throws IOException
	{
		int i4 = (nextByte(is) << 24);
		int i3 = (nextByte(is) << 16);
		int i2 = (nextByte(is) << 8);
		int i1 = (nextByte(is));
		return (i4 | i3 | i2 | i1);
	}

	public Object _decode(InputStream is) throws IOException
	{
		int id = nextOID++;
		int hdrByte = nextByte(is);
		if (hdrByte == -1)
		{
			return (null);
		}

		int dtype = (hdrByte & ~(LONG_DATA | COMP_DATA));
		int length = 0;

		if ((hdrByte & LONG_DATA) > 0)
			length = readInt(is);
		else
			length = nextByte(is);

		Object	ret;

		// read the data, if appropriate.
		switch (dtype)
		{
			//// OBJ REFS
			case DT_OBJREF :
			{
				ret = objOut.elementAt(length);
				break;
			}

			case DT_UNKNOWN :
			{
				String sdtype = (String) _decode(is);
				sdtype = getEquiv(sdtype);
				ret = sdtype;

				putDecode(ret, id);
				break; // string as object
			}

			///// BASIC TYPES
			case DT_NULL :
			{
				ret = null;
				break;
			}
			case DT_REMOTE_REF :
			{
				if (version >= 6)
				{
					String key = (String) _decode(is);
					ret = gRefMgr.get(key);
					putDecode(ret, id);
					break;
				}
			}
			// before version 6, falls through to byte array
			case DT_BYTE_ARRAY :
			{
				byte[] b = new byte[length];

				int toRead = b.length;
				int blen = toRead;

				// Read all of the byte array, blocking if necessary.
				while (toRead > 0)
				{
					int n = is.read(b, blen - toRead, toRead);
					if (n < 0)
						throw new EOFException();
					toRead -= n;
				}

				switch (version)
				{
					case 0 :
						ret = new String(b, "UTF8");
						break;

					case 1 :
					case 2 :
						ret = new String(b, encoding);
						break;

					default :
						ret = b;
				}

				putDecode(ret, id);
				break;
			}

			case DT_CHAR_ARRAY :
			{
				char[] ca = new char[length];
				for (int ci = 0; ci < ca.length; ci++)
					ca[ci] = (char) (nextByte(is) << 8 | nextByte(is));

				ret = new String(ca);

				putDecode(ret, id);
				break;
			}
			case DT_VALUES :
				{
					Values v = new Values();
					ret = v;

					// use cursor API for performance, avoiding
					// duplicate key search since the keys sent are unique
					IDataCursor cur = v.getIData().getCursor();

					putDecode(ret, id);
					for (int i = 0; i < length; i++)
					{
						Object key = _decode(is);
						Object val = _decode(is);
						cur.insertAfter((String) key, val);
					}
					break;
				}

			case DT_LIST :
				{
					List l = new List(length);
					ret = l;

					putDecode(ret, id);
					for (int i = 0; i < length; i++)
					{
						l.addElement(_decode(is));
					}
					break;
				}

			case DT_TABLE :
				{
					Table t = new Table((String) _decode(is), (String[]) _decode(is), (String[]) _decode(is));
					t.setValue("rows", (Vector) _decode(is));
					ret = t;

					putDecode(ret, id);
					break;
				}

			case DT_HASH :
				{
					Hashtable h = new Hashtable(length == 0 ? 1 : length);
					ret = h;

					putDecode(ret, id);
					for (int i = 0; i < length; i++)
					{
						Object key = _decode(is);
						Object val = _decode(is);
						h.put(key, val);
					}
					break;
				}

			case DT_VECTOR :
				{
					Vector vl = new Vector(length);
					ret = vl;

					putDecode(ret, id);
					for (int i = 0; i < length; i++)
						vl.addElement(_decode(is));
					break;
				}
			case DT_RREF_TABLE :
			{
				int width = readInt(is);

				Object[][] refTab = new Object[length][width];

				for (int i = 0; i < length; i++)
				{
					for (int j = 0; j < width; j++)
					{
						String key = (String) _decode(is);
						refTab[i][j] = gRefMgr.get(key);
					}
				}

				putDecode(refTab, id);
				ret = refTab;
				break;
			}

			case DT_ARRAY :
			{
				String atype = getEquiv((String) _decode(is));
				Object[] o;
				try
				{
					if (atype == null || (atype.equalsIgnoreCase(TYPE_REMOTE_REF) && (version >= 6)))
						o = new Object[length];
					else
						o = (Object[]) Array.newInstance(Class.forName(atype, false, RPCBinCoder2.class.getClassLoader()), length);
				}
				catch (Exception e)
				{
					// We need not halt on this. Just return the base object values.
					String[] parms = { atype };
					JournalLogger.log(9, JournalLogger.FAC_CODER, JournalLogger.ERROR, parms);
					o = new Values[length];
				}

				ret = o;
				putDecode(ret, id);

				for (int i = 0; i < length; i++)
					o[i] = _decode(is);

				ret = o;
				break; // array
			}
			///// JAVA OBJS
			case DT_INTEGER :
				{
					ret = new Integer(readInt(is));

					putDecode(ret, id);
					break;
				}

			case DT_FLOAT :
				{
					ret = new Float((String) _decode(is));
					putDecode(ret, id);
					break;
				}

			case DT_AS_STRING :
				{
					String asdtype = null;
					try
					{
						String sdval;
						asdtype = (String) _decode(is);
						asdtype = getEquiv(asdtype);
						sdval = (String) _decode(is);

						if (asdtype.equals("java.util.Date"))
						{
							// Parse with a fixed US locale so the date string
							// is read the same way regardless of the default locale.
							String format = "EEE MMM dd HH:mm:ss z yyyy";
							SimpleDateFormat df = new SimpleDateFormat(format, Locale.US);
							ret = df.parse(sdval);
						}
						else if (asdtype.equals("java.sql.Date"))
						{
							String format = "yyyy-MM-dd";
							Calendar cal = Calendar.getInstance();
							// use US for parsing
							SimpleDateFormat df = new SimpleDateFormat(format, Locale.US);
							Date d = df.parse(sdval);
							cal.setTime(d);
							ret = new java.sql.Date(cal.get(Calendar.YEAR) - 1900, cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
						}
						else
						{
							Class c = Class.forName(asdtype, false, RPCBinCoder2.class.getClassLoader());
							// only the types the encoder sends as strings
							if (!(Number.class.isAssignableFrom(c) || Boolean.class.isAssignableFrom(c) || Date.class.isAssignableFrom(c)))
								throw new ClassCastException(asdtype);
							c.getDeclaredFields();

							String[] ss = new String[1];
							ss[0] = sdval;

							Class[] cc = new Class[1];
							cc[0] = sdval.getClass();

							ret = c.getConstructor(cc).newInstance((Object[]) ss);
						}
					}
					catch (IOException ie)
					{
						ie.fillInStackTrace();
						throw ie;
					}
					catch (Exception e)
					{
						// for the deserialization error, should be okay for the date/time value object to be of null instead
						// of throwing Exception and stop the processing -
						ret = null;
						String parms[] = { asdtype };
						JournalLogger.log(11, JournalLogger.FAC_CODER, JournalLogger.ERROR, parms);
					}

					putDecode(ret, id);
					break;
				}

			case DT_CODABLE :
				{
					String cname = (String) _decode(is);
					try
					{
						Class c = Class.forName(cname, false, RPCBinCoder2.class.getClassLoader());
						if (!Codable.class.isAssignableFrom(c))
							throw new ClassCastException(cname);
						Class[] ct = new Class[0];
						Object[] oc = new Object[0];
						Codable code = (Codable) c.getConstructor(ct).newInstance(oc);

						for (int i = 0; i < length; i++)
						{
							String key = (String) _decode(is);
							code.setValue(key, _decode(is));
						}
						ret = code;
					}
					catch (IOException ie)
					{
						ie.fillInStackTrace();
						throw ie;
					}
					catch (Throwable e)
					{
						// We need not halt on this. Just return a values object.
						// send it all over as a Values.
						String[] parms = { cname };
						JournalLogger.log(10, JournalLogger.FAC_CODER, JournalLogger.ERROR, parms);
						Values uv = new Values();
						for (int i = 0; i < length; i++)
							uv.put((String) _decode(is), _decode(is));
						ret = uv;
					}
					putDecode(ret, id);
					break;
				}

			case DT_COMPRESS :
				{
					InputStream nis = startCompression(is);
					// Hack, if not compressed after all...
					if (nis != is)
					{
						nextOID--;
						Object ret1 = _decode(nis);
						endCompression(nis);
						return (ret1);
					}

					ret = _decode(is);
					break;
				}
			case DT_IDATCODABLE :
			{
				String cname = (String) _decode(is);
				IData data = (IData) _decode(is);
				try
				{
					Class c = Class.forName(cname, false, RPCBinCoder2.class.getClassLoader());
					if (!IDataCodable.class.isAssignableFrom(c))
						throw new ClassCastException(cname);

					Class[] ct = new Class[0];
					Object[] oc = new Object[0];
					Constructor ctor = c.getConstructor(ct);

					IDataCodable codeable = (IDataCodable) ctor.newInstance(oc);
					codeable.setIData(data);

					ret = codeable;
				}
				catch (Throwable e)
				{
					// We need not halt on this. Just return the base object values.
					String[] parms = { cname, "BasicDataCodable", e.toString() };
					JournalLogger.log(25, JournalLogger.FAC_CODER, JournalLogger.WARNING, parms);
					ret = new BasicIDataCodable(data);
				}
				putDecode(ret, id);
			}
			break;
			
			case DT_IDATA :
			{
				String classname = (String) _decode(is);

				Class[] parmTypes = new Class[0];
				Object[] initArgs = new Object[0];

				IData data;
				try
				{
					Class clazz = Class.forName(classname, false, RPCBinCoder2.class.getClassLoader());
					if (!IData.class.isAssignableFrom(clazz))
						throw new ClassCastException(classname);
					Method meth = clazz.getMethod("create", parmTypes);
					data = (IData) meth.invoke(null, initArgs);
				}
				catch (Throwable e)
				{
					// We need not halt on this. Just return the base object values.
					String[] parms = { classname, "ISMemDataImpl", e.toString() };
					JournalLogger.log(24, JournalLogger.FAC_CODER, JournalLogger.WARNING, parms);
					data = ISMemDataImpl.create();
				}

				if (data instanceof IDataDeserializable)
				{
					// collect alternating keys and values until a null key
					Object[] outer = objArray; // a nested document fills an array of its own
					objArray = new Object[outer.length];
					IDataEntryRPC ide = null;
					int i = 0;
					do
					{
						ide = _decodeIDataEntry(ide, is);
						setObjArrayEntry(i, ide == null ? null : ide.getKey());
						if (objArray[i++] == null)
							break;
						setObjArrayEntry(i++, ide.getValue());
					}
					while (true);

					((IDataDeserializable) data).deserialize(objArray);
					objArray = outer;
				}
				else	
				{
					IDataCursor cur = data.getCursor();
					IDataEntryRPC ide = null;
					do
					{
						ide = _decodeIDataEntry(ide, is);
						if (ide == null)
						{
							cur.destroy();
							break;
						}

						String k = ide.getKey();
						Object v = ide.getValue();

						cur.insertAfter(k, v);
					}
					while (true);
				}

				ret = data;

				putDecode(ret, id);
			}
			break;

			default :
				ret = null;
				break;
		}
		return (ret);
	} // _decode

	// Stores a decoded object at its id, padding with nulls as needed.
	void putDecode(Object val, int idx)
	{
		int sz = objOut.size();
		if (idx == sz)
			objOut.addElement(val);
		else if (idx > sz)
		{
			for (int i = (idx - sz); i > 0; i--)
				objOut.addElement(null);
			objOut.addElement(val);
		}
		else
			objOut.setElementAt(val, idx);
	}

	private void setObjArrayEntry(int index, Object obj)
	{
		if (index < objArray.length)
		{
			objArray[index] = obj;
		}
		else
		{		
			int len = objArray.length;
			Object[] newArray = new Object[len << 1];
			System.arraycopy(objArray, 0, newArray, 0, len);
			objArray = newArray;
			
			objArray[index] = obj;
		}
	}

	private IDataEntryRPC _decodeIDataEntry(IDataEntryRPC ide, InputStream is) throws IOException
	{
		int hdrByte = nextByte(is);
		if (hdrByte == -1)
		{
			return (null);
		}

		int dtype = (hdrByte & ~(LONG_DATA | COMP_DATA));
		int length = 0;

		if ((hdrByte & LONG_DATA) > 0)
			length = readInt(is);
		else
			length = nextByte(is);

		if (dtype == DT_IDATA_ENTRY)
		{
			if (ide == null)
				ide = new IDataEntryRPC();

			ide.setKey((String) _decode(is));
			ide.setValue(_decode(is));

			return(ide);
		}

		return(null);
	}

} // RPCBinCoder2
