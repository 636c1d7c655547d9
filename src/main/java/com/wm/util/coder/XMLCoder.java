package com.wm.util.coder;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Base64;
import com.wm.util.JournalLogger;
import com.wm.util.List;
import com.wm.util.Name;
import com.wm.util.Values;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Codes objects to/from XML.  Supported types include:
 * <ul>
 * <li>com.wm.data.IData
 * <li>java.lang.Boolean
 * <li>java.lang.Character
 * <li>java.lang.String
 * <li>java.lang.String[]
 * <li>java.lang.String[][]
 * <li>java.lang.Float
 * <li>java.lang.Double
 * <li>java.lang.Number
 * <li>com.wm.util.Values
 * <li>com.wm.util.Values[]
 * <li>ValuesCodable
 * <li>ValuesCodable[]
 * <li>java.util.Date
 * <li>java.util.Vector
 * <li>byte[]
 * </ul>
 * Other objects are skipped, or rejected when invalid data is not ignored.
 */

public class XMLCoder extends Coder {
	static final double version = 2.0;

	static com.wm.util.Name recordTag = com.wm.util.Name.create("record");
	static com.wm.util.Name listTag = com.wm.util.Name.create("list");
	static com.wm.util.Name arrayTag = com.wm.util.Name.create("array");
	static com.wm.util.Name valueTag = com.wm.util.Name.create("value");
	static com.wm.util.Name byteTag = com.wm.util.Name.create("byte");
	static com.wm.util.Name floatTag = com.wm.util.Name.create("float");
	static com.wm.util.Name doubleTag = com.wm.util.Name.create("double");
	static com.wm.util.Name numberTag = com.wm.util.Name.create("number");
	static com.wm.util.Name dateTag = com.wm.util.Name.create("date");
	static com.wm.util.Name BooleanTag = com.wm.util.Name.create("Boolean");
	static com.wm.util.Name CharacterTag = com.wm.util.Name.create("Character");
	static com.wm.util.Name nullTag = com.wm.util.Name.create("null");
	static com.wm.util.Name objectTag = com.wm.util.Name.create("object");

	com.wm.util.Name rootTag;
	String ctype = "text/xml";
	boolean pretty = true;
	boolean useOIDs = false;
	boolean useXMLHeader = true;
	boolean first = true;
	boolean ignoreInvalid = true;
	boolean useUTF8 = false;
	Hashtable hash;
	int nextID = 0;
	int nest = 0;
	static String fileEncoding = System.getProperty("file.encoding");
	double cVersion;

	public static final String NUMBER_NAN               = "NaN";
	public static final String NUMBER_NEGATIVE_INFINITY = "-Infinity";
	public static final String NUMBER_POSITIVE_INFINITY = "Infinity";

public XMLCoder() {
	this(true);
}

/**
 * Each constructor overwrites the static fileEncoding, which every instance shares.
 */
public XMLCoder(boolean utf8) {
	setRootTag("Values");
	useUTF8 = utf8;
    fileEncoding = com.wm.util.EncUtil.getFileEncoding();	
}

public void setUseXMLHeader(boolean use) {
	useXMLHeader = use;
}

public void setUseOIDs(boolean use) {
	useOIDs = use;
}

public void setUseUTF8(boolean use) {
	useUTF8 = use;
}

public void setIgnoreInvalid(boolean ignore) {
	ignoreInvalid = ignore;
}

public void setRootTag(String tag) {
	rootTag = com.wm.util.Name.create(tag);
}

String getHeader() {
	// The encoding is declared only for UTF-8 output. Either way the root element carries the
	// version, e.g. <Values version="2.0">, which decode reads back into cVersion.
	if (useUTF8) return com.wm.util.Strings.cat(useXMLHeader ? "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" : "",
		"\n\n<",
		rootTag.toString(),
		" version=\"",
		Double.toString(XMLCoder.version),
		"\">\n");

	else return com.wm.util.Strings.cat(useXMLHeader ? "<?xml version=\"1.0\"?>" : "",
		"\n\n<",
		rootTag.toString(),
		" version=\"",
		Double.toString(XMLCoder.version),
		"\">\n");

}

String getFooter() {
	return com.wm.util.Strings.cat("</", rootTag.toString(), ">\n");
}

public void setContentType(String ctype) {
	this.ctype = ctype;
}

public String getContentType() {
	return ctype;
}

/**
 * Encodes data to an <code>OutputStream</code>.
 * @param os an <code>OutputStream</code> to write output to.
 * @param data the data to be encoded.
 * @exception IOException an I/O problem occurred.
 * @exception InvalidDatatypeException the data could not be encoded.
 */
public void encode(OutputStream os, Values data)
	throws IOException, InvalidDatatypeException {
	
	// Per-call state is reset, but nextID keeps counting, so ids stay unique across calls on one
	// coder. A null data encodes as an empty root element.
	cVersion = version;
	first = true;
	hash = new Hashtable();
	if (data == null)
		data = new Values();

	Writer stream;
	if (useUTF8) stream = new OutputStreamWriter(os, "UTF8");
	else stream = new OutputStreamWriter(os, fileEncoding);
	
	stream.write(getHeader());
	doEncode(stream, null, data);
	stream.write(getFooter());
	stream.flush();
}

/**
 * Decodes data from an <code>InputStream</code>.
 * @param is an <code>InputStream</code> to read data from.
 * @return the decoded data
 * @exception IOException an I/O problem occurred.
 * @exception InvalidDatatypeException the data could not be decoded.
 */
public Values decode(InputStream is) throws IOException, InvalidDatatypeException {
	hash = new Hashtable();

	Document doc = null;
	Node root;
	try {

		// Up to 64 bytes are peeked and the stream is reset, so the parser still sees the document
		// from its first byte. ISO-8859-1 maps each byte to one char, which lets the encoding
		// declaration be read before the real encoding is known.
		byte[] bhdr = new byte[64];
		String hdr = null;
		is = new java.io.BufferedInputStream(is, 64);
		is.mark(64);
		int i = is.read(bhdr);
		is.reset();
		String encoding = null;
		if (i > 0){	
				hdr=new String(bhdr,0,i,"8859_1");
		        encoding = com.wm.util.EncUtil.getDocEncoding(hdr.toCharArray(),true);
		}
		// With no declared encoding, the configured XML encoding is used, and a blank value counts
		// as none. If that is also none, the document is read as UTF-8. A found name is translated
		// to its Java charset name.
		if (encoding == null) {
    		encoding = com.wm.util.EncUtil.getXmlEncoding();
    		if (null != encoding)
    	      encoding=encoding.trim();
    		if( null != encoding && encoding.length()>0 && JournalLogger.isLogEnabledDebug(35,JournalLogger.FAC_CODER))
    			JournalLogger.logDebug(35,JournalLogger.FAC_CODER, new String[] {hdr, encoding});
    		else if( null != encoding && encoding.length()==0)
    			encoding = null;
    	}
    	if (encoding == null) encoding = "UTF8";
    	else encoding = com.wm.util.EncodingNames.getJavaName(encoding);
    	
		doc = new Document(is, null, encoding, false, true);
		root = doc.getFirstChildWm();
		if (root == null)
			throw new InvalidDatatypeException(com.wm.util.coder.resources.CoderExceptionBundle.class, com.wm.util.coder.resources.CoderExceptionBundle.XMLCODER_ROOTNULL , "");
		// Top-level siblings are skipped until one is named rootTag. Tag names are compared by
		// reference here and throughout, as with the Name.create constants. If none matches, the
		// error carries the expected tag, the last name seen and that node.
		while (rootTag != root.getLocalNameWm()) {
			Node newRoot = doc.getNextSiblingOfChild(root);
			if (newRoot == null) {
				String subs[] = new String[3];
				subs[0] = rootTag.toString();
				subs[1] = (root.getLocalNameWm() == null) ? "null" : root.getLocalNameWm().toString();
				subs[2] = root.toString();
				throw new InvalidDatatypeException(com.wm.util.coder.resources.CoderExceptionBundle.class, com.wm.util.coder.resources.CoderExceptionBundle.XMLCODER_ROOTTAG , "", subs);
			}
			root = newRoot;
		}
		// A missing version attribute means a 1.0 document. A non-numeric value throws
		// NumberFormatException, which the catch below does not cover.
		String sVersion = root.getAttributeValue(null, com.wm.util.Name.create("version"));
		if (sVersion == null)
			cVersion = 1.0;
		else
			cVersion = (new Double(sVersion)).doubleValue();
	} catch (WMDocumentException e) {
		throw new InvalidDatatypeException(e.toString());
	}

	return (Values) doRecordDecode((ElementNode) root, true, null);
}

/**
 * Same root search and version handling as decode(InputStream), but for an already parsed
 * document, so there is no encoding detection.
 */
public Values decode(Document doc) throws IOException, InvalidDatatypeException {
	hash = new Hashtable();
	Node root;
	try {
		root = doc.getFirstChildWm();
		if (root == null)
			throw new InvalidDatatypeException(com.wm.util.coder.resources.CoderExceptionBundle.class, com.wm.util.coder.resources.CoderExceptionBundle.XMLCODER_ROOTNULL , "");
		while (rootTag != root.getLocalNameWm()) {
			Node newRoot = doc.getNextSiblingOfChild(root);
			if (newRoot == null) {
				String subs[] = new String[3];
				subs[0] = rootTag.toString();
				subs[1] = (root.getLocalNameWm() == null) ? "null" : root.getLocalNameWm().toString();
				subs[2] = root.toString();
				throw new InvalidDatatypeException(com.wm.util.coder.resources.CoderExceptionBundle.class, com.wm.util.coder.resources.CoderExceptionBundle.XMLCODER_ROOTTAG , "", subs);
			}
			root = newRoot;
		}
		String sVersion = root.getAttributeValue(null, com.wm.util.Name.create("version"));
		if (sVersion == null)
			cVersion = 1.0;
		else
			cVersion = (new Double(sVersion)).doubleValue();
	} catch (WMDocumentException e) {
		throw new InvalidDatatypeException(e.toString());
	}

	return (Values) doRecordDecode((ElementNode) root, true, null);
}

/**
 * Checks whether an object is in the hash table.
 * @param stream the writer to write to.
 * @param o the object to check.
 * @param name the name of the object.
 * @return true if the object was in the hash table, false if not.
 * @exception IOException an I/O problem occurred.
 */
boolean inHash(Writer stream, Object o, String name) throws IOException {
	if (useOIDs && o != null) {
		// With OIDs on, the first sighting of an object takes the next id and returns false, so
		// the caller writes it in full. Later sightings write only an object element whose idref
		// points back. Hashtable matches keys by equals and hashCode, so two distinct but equal
		// Strings also collapse to one reference. Null is never stored.
		Integer wo = (Integer) hash.get(o);
		if (wo == null) {
			hash.put(o, new Integer(nextID++));
			return false;
		} else {
			stream.write(
				com.wm.util.Strings.cat(
					pad(nest + 1),
					"<" + objectTag.toString(),
					name("idref", wo.toString()),
					name("name", name),
					"/>",
					pretty ? "\n" : ""));
			return true;
		}
	} else
		return false;
}

/**
 * Pads a line of code so that substructure will fall on the next line.
 * @param len the length of the line so far.
 * @return a String containing two spaces for each level of nesting.
 */
String pad(int len) {
	if (!pretty)
		return "";
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < len; i++)
		sb.append("  ");
	return sb.toString();
}

/**
 * Creates an XML name/value attribute pair.
 * @param attr the attribute name.
 * @param val the attribute value.
 * @return the attribute pair.
 */
String name(String attr, String val) {
	if (val != null)
		return com.wm.util.Strings.cat(" ", attr, "=\"", val, "\"");
	else
		return "";
}

/**
 * generate an open tag for xml data coder
 * @param type the type of the data
 * @param name the name of the data
 * @param o the actual object to generate. Could be of date, String[], String[][],
 * Values[], IData[], ValuesCodable[], IDataCodable[], Object[], Number, Boolean, Character
 * or any other Object
 * @param javaclass the java class of the data
 * @return a xml open tag
 */
String openTag(com.wm.util.Name type, String name, Object o, String javaclass) {
	String depth = null;
	String subtype = null;
	String oid = null;
	boolean value = false;

	if (useOIDs) {
		// inHash has normally registered the object already, so this reuses its id instead of
		// taking a new one. The id written here is what a later idref refers to.
		Integer i = (Integer) hash.get(o);
		if (i == null) {
			i = new Integer(nextID++);
			hash.put(o, i);
		}
		oid = i.toString();
	}
	if (o instanceof String)
		value = true;
	else if (o instanceof String[]) {
		subtype = valueTag.toString();
		depth = "1";
	} else if (o instanceof String[][]) {
		subtype = valueTag.toString();
		depth = "2";
	} else if (o instanceof Values[]) {
		subtype = recordTag.toString();
		depth = "1";
	} else if (o instanceof IData[]) {
		subtype = recordTag.toString();
		depth = "1";
	} else if (o instanceof ValuesCodable[]) {
		subtype = recordTag.toString();
		depth = "1";
	} else if (o instanceof IDataCodable[]) {
		subtype = recordTag.toString();
		depth = "1";
	} else if (o instanceof com.wm.data.IDataPortable[]) {
		subtype = recordTag.toString();
		depth = "1";
	} else if (o instanceof Object[]) {
		// An array counts as uniform when all non-null elements are instances of the first
		// non-null element's class. An empty or all-null array never counts as uniform. For
		// example, {"a", Integer} gives type="object" with no javaclass.
		int len = ((Object[]) o).length;
		Class firstNonNullClass = Object.class;
		for (int i = 0; i < len; i++)
			if (((Object[]) o)[i] != null) {
				firstNonNullClass = ((Object[]) o)[i].getClass();
				break;
			}
		boolean same = true;
		if (firstNonNullClass == Object.class)
			same = false;
		else
			for (int i = 0; i < len; i++)
				if (((Object[]) o)[i] != null) {
					same = firstNonNullClass.isInstance(((Object[]) o)[i]);
					if (!same)
						break;
				}

		if (!same) {
			subtype = objectTag.toString();
			depth = "1";
		} else {
			// The test is on the array's own component type, not on its elements. An Integer[]
			// gives type="object" with javaclass="java.lang.Integer", while an Object[] holding
			// only Integers is not a Number[] and gets type="object" without javaclass. Only
			// String elements give type="value".
			if (o instanceof Boolean[]
				|| o instanceof Character[]
				|| o instanceof Date[]
				|| o instanceof Number[]
				|| o instanceof Vector[]) {
				subtype = objectTag.toString();
				depth = "1";
				try {
					javaclass = firstNonNullClass.getName();
				} catch (Exception cce) {
					javaclass = null;
				}
			} else if (firstNonNullClass == String.class)
				subtype = valueTag.toString();
			else
				subtype = objectTag.toString();
			// Runs after either branch above, whatever the indentation suggests, so every Object[]
			// reaching this point gets depth 1.
			depth = "1";
		}
	} else if (o instanceof Number) {
		String s = o.getClass().getName();
		// The simple class name becomes the type attribute, e.g. java.math.BigDecimal gives
		// "BigDecimal". doNumberDecode resolves it by trying java.lang, then com.wm.data, then
		// java.math.
		subtype = s.substring(s.lastIndexOf('.') + 1);
		value = true;
	} else if (o instanceof Date)
		value = true;
	else if (o instanceof Boolean)
		value = true;
	else if (o instanceof Character)
		value = true;

	String tag =
		com.wm.util.Strings.cat(
			type.toString(),
			name("name", name),
			name("type", subtype),
			name("depth", depth),
			name("id", oid),
			name("javaclass", javaclass));

	// While pretty is set, each open raises nest and the matching closeTag lowers it after
	// padding, so opens and closes must pair. String, Number, Date, Boolean and Character keep
	// their text on the opening line, and their closeTag calls pass false so the closing tag
	// follows the text directly.
	return com.wm.util.Strings.cat(pretty ? pad(++nest) : "", "<", tag, ">", (pretty && !value) ? "\n" : "");
}

String closeTag(com.wm.util.Name type) {
	return closeTag(type, pretty);
}

/**
 * generate an close tag for xml data coder
 * @param type the type of the data
 * @param pad whether to indent the tag
 * @return a closed xml tag
 */
String closeTag(com.wm.util.Name type, boolean pad) {
	String s = com.wm.util.Strings.cat(pad ? pad(nest) : "", "</", type.toString(), ">", pretty ? "\n" : "");
	nest--;
	return s;
}

/**
 * Convenience routine for encoding substructure to an XML document.
 * @param stream the writer to write to.
 * @param name the name of the data to encode.
 * @param data the data to encode.
 */
void doEncode(Writer stream, String name, Object data) throws IOException {
	// Checked before any conversion, so OID identity is that of the object as passed in, not of
	// the Values or String it becomes.
	if (inHash(stream, data, name))
		return;
	name = XMLCoderHelper.encodeString(name);
	if (data == null) {
		stream.write(
			com.wm.util.Strings.cat(
				pad(nest + 1),
				"<",
				nullTag.toString(),
				name != null ? com.wm.util.Strings.cat(" name=\"", name, "\"") : "",
				"/>",
				pretty ? "\n" : ""));
		return;
	}
	// Conversion order matters. ValuesCodable and StringCodable are unwrapped first, and IData
	// forms are wrapped as Values only when the object is not Codable. A Codable that also
	// implements IData therefore keeps its getValueKeys encoding.
	Object orig = data;
	if(data instanceof ValuesCodable)
			data = ((ValuesCodable) data).getValues();
	
	if(data instanceof StringCodable)
			data = ((StringCodable) data).getValue();

	if(!(data instanceof Codable) && !(data instanceof ValuesCodable))
	{
		if (data instanceof IDataCodable)
			data = Values.use(((IDataCodable) data).getIData());
		else if (data instanceof IData)
			data = Values.use((IData) data);
		else if(data instanceof com.wm.data.IDataPortable) 
			data = Values.use(((com.wm.data.IDataPortable)data).getAsData());
	}
	if (useOIDs && data != null && data != orig && hash.get(orig) != null)
		hash.put(data, hash.get(orig));

	
	
	if (data instanceof Values) {
		// Only the first Values reached in an encode call is written without a record element,
		// because its entries sit directly inside the root element from getHeader. encode resets
		// first to true, so every Values met after that gets its own record tag, including those
		// inside arrays and Vectors.
		boolean doTag = !first;
		first = false;
		if (doTag)
			stream.write(openTag(recordTag, name, data, data.getClass().getName()));
		
		IData idata = ((Values) data).getIData(); 
		IDataCursor cur = idata.getCursor();
		while (cur.next()) {
			String k = cur.getKey();
			Object v = cur.getValue();
			v = Values.wrapIData(v);			
			doEncode(stream, k, v);
		}
		if (doTag)
			stream.write(closeTag(recordTag));
	} else if (data instanceof Codable) {
		stream.write(openTag(recordTag, name, data, data.getClass().getName()));
		String[] k = ((Codable) data).getValueKeys();
		for (int i = 0; i < k.length; i++)
			doEncode(stream, k[i], ((Codable) data).getValue(k[i]));
		stream.write(closeTag(recordTag));
	} else if (data instanceof Vector) {
		stream.write(openTag(listTag, name, data, null));
		for (int i = 0; i < ((Vector) data).size(); i++) {
			doEncode(stream, null, ((Vector) data).elementAt(i));
		}
		stream.write(closeTag(listTag));
	} else if (data instanceof Float) {
		stream.write(openTag(floatTag, name, data, null));
		stream.write(((Float) data).toString());
		stream.write(closeTag(floatTag, false));
	} else if (data instanceof Double) {
		stream.write(openTag(doubleTag, name, data, null));
		stream.write(((Double) data).toString());
		stream.write(closeTag(doubleTag, false));
	} else if (data instanceof Number) {
		stream.write(openTag(numberTag, name, data, null));
		stream.write(((Number) data).toString());
		stream.write(closeTag(numberTag, false));
	} else if (data instanceof Date) {
		stream.write(openTag(dateTag, name, data, null));
		// Date.toString gives English day and month names at second precision. doDateDecode parses
		// this with the matching pattern and Locale.US, and milliseconds do not survive the round
		// trip.
		stream.write(((Date) data).toString());
		stream.write(closeTag(dateTag, false));
	} else if (data instanceof Character) {
		stream.write(openTag(CharacterTag, name, data, null));
		int ch;
		Character Cha = (Character) data;
		ch = Cha.charValue();
		if (ch == 60) { //'<'
			stream.write("&lt;");
		} else if (ch == 62) { //'>'
			stream.write("&gt;");
		} else if (ch == 38) { //'&'
			stream.write("&amp;");
		} else {
			stream.write(Cha.toString());
		}
		stream.write(closeTag(CharacterTag, false));
	} else if (data instanceof Boolean) {
		stream.write(openTag(BooleanTag, name, data, null));
		stream.write(((Boolean) data).toString());
		stream.write(closeTag(BooleanTag, false));
	} else if (data instanceof String) {
		stream.write(openTag(valueTag, name, data, null));
		int iLength;
		int ch;
		String dStr = (String) data; 
		iLength = dStr.length();
		for (int i = 0; i < iLength; i++) {			
			ch = dStr.charAt(i);
			// Only markup characters are escaped; quotes need no escaping inside element text.
			if (ch == 60) { //'<' = 60
				stream.write("&lt;");
			} else if (ch == 62) { //'>' = 62
				stream.write("&gt;");
			} else if (ch == 38) { //'&' = 38
				stream.write("&amp;");
			} else {
				stream.write(ch);
			}
		}
		stream.write(closeTag(valueTag, false));
	} else if (data instanceof byte[]) {
		stream.write(openTag(byteTag, name, data, null));
		byte ba2[] = Base64.encode((byte[]) data, false);
		String tmp = new String(ba2);
		stream.write(tmp);
		stream.write(closeTag(byteTag));
	} else if (data instanceof Object[]) {
		stream.write(openTag(arrayTag, name, data, null));
		Object[] oArray = (Object[]) data;
		int iLength = oArray.length;
		// Array elements are always written without a name attribute, as are Vector elements
		// above.
		String objName = null;
		for (int i = 0; i < iLength; i++) {
			doEncode(stream, objName, oArray[i]);
		}
		stream.write(closeTag(arrayTag));
	} else if (!ignoreInvalid)
		throw new InvalidDatatypeException(com.wm.util.coder.resources.CoderExceptionBundle.class, com.wm.util.coder.resources.CoderExceptionBundle.IDATAXMLCODER_ENCODING , "", data.getClass().getName());
}

/**
 * Convenience routine for decoding String elements from an <code>ElementNode</code>
 * @param e the <code>ElementNode</code> to decode.
 * @return the String element decoded.
 * @exception IOException an I/O problem occurred.
 * @exception WMDocumentException the <code>ElementNode</code> could not be decoded.
 */
public String doStringDecode(ElementNode e) throws IOException, WMDocumentException {
	String str = e.getText();
	return (String) putHash(str, e);
}

/**
 * Convenience routine for decoding Boolean elements from an <code>ElementNode</code>
 * @param e the <code>ElementNode</code> to decode.
 * @return the Boolean element decoded.
 * @exception IOException an I/O problem occurred.
 */
public Boolean doBooleanDecode(ElementNode e) throws IOException {
	Boolean b = null;
	try {
		// Boolean(String) never throws. Only "true", in any case, gives true, so "yes" decodes to
		// false.
		b = new Boolean(e.getText());
	} catch (Throwable t) {
		throw new InvalidDatatypeException(com.wm.util.coder.resources.CoderExceptionBundle.class, com.wm.util.coder.resources.CoderExceptionBundle.IDATAXMLCODER_DECODING_1 , "", t.toString());
	}
	return (Boolean) putHash(b, e);
}

private Object doBytesDecode(ElementNode ne) throws IOException, WMDocumentException {
	byte[] b = null;
	String tmp = doStringDecode(ne);
	// Base64 text is ASCII, so getBytes with the platform default charset gives the same bytes
	// under any ASCII-compatible encoding.
	b = tmp.getBytes();
	b = Base64.decode(b);
	return b;
}

/**
 * Convenience routine for decoding Character elements from an <code>ElementNode</code>
 * @param e the <code>ElementNode</code> to decode.
 * @return the Character element decoded.
 * @exception IOException an I/O problem occurred.
 */
public Character doCharacterDecode(ElementNode e) throws IOException {
	Character C = null;
	try {
		// Only the first character is kept. Empty text makes charAt throw, which is reported as an
		// invalid datatype.
		C = new Character(e.getText().charAt(0));
	} catch (Throwable t) {
		throw new InvalidDatatypeException(com.wm.util.coder.resources.CoderExceptionBundle.class, com.wm.util.coder.resources.CoderExceptionBundle.IDATAXMLCODER_DECODING_1 , "", t.toString());
	}
	return (Character) putHash(C, e);
}

/**
 * Convenience routine for decoding Date elements from an <code>ElementNode</code>
 * @param e the <code>ElementNode</code> to decode.
 * @return the Date element decoded.
 * @exception IOException an I/O problem occurred.
 */
public Date doDateDecode(ElementNode e) throws IOException {
	Date dt = null;
	try {
		String format = "EEE MMM dd HH:mm:ss z yyyy";
		// Parse with a fixed locale rather than the machine's default.
		SimpleDateFormat df = new SimpleDateFormat(format, Locale.US);
		Object[] sig = { e.getText()};
		dt = df.parse((String) sig[0]);
	} catch (Exception ex) {
		throw new InvalidDatatypeException(com.wm.util.coder.resources.CoderExceptionBundle.class, com.wm.util.coder.resources.CoderExceptionBundle.IDATAXMLCODER_DECODING_2, "" , "date");
	}
	return (Date) putHash(dt, e);
}

private Number doFloatDecode(ElementNode e) throws IOException {
	Number n;
	String type = attribute(e, "type");
	try {
		// NaN and the infinities arrive in their text forms.
		String floatStr =  e.getText();
		if ( floatStr.equals(XMLCoder.NUMBER_NAN))
		{
			n = new Float(Float.NaN);
		}
		else if (floatStr.equals(XMLCoder.NUMBER_NEGATIVE_INFINITY))
		{
			n = new Float(Float.NEGATIVE_INFINITY);
		}
		else if (floatStr.equals(XMLCoder.NUMBER_POSITIVE_INFINITY))
		{
			n = new Float(Float.POSITIVE_INFINITY);
		}
		else
		{
			n = new Float(floatStr);
		}
	} catch (Exception ex) {
		String subs[] = new String[2];
		subs[0] = type ;
		subs[1] = ex.toString();
		throw new InvalidDatatypeException(com.wm.util.coder.resources.CoderExceptionBundle.class, com.wm.util.coder.resources.CoderExceptionBundle.IDATAXMLCODER_DECODING, "" , subs);
	}
	return (Number) putHash(n, e);
}

private Number doDoubleDecode(ElementNode e) throws IOException {
	Number n;
	String type = attribute(e, "type");
	try {
		// NaN and the infinities arrive in their text forms.
		String doubleStr = e.getText();
		if ( doubleStr.equals(XMLCoder.NUMBER_NAN))
		{
			n = new Double(Double.NaN);
		}
		else if (doubleStr.equals(XMLCoder.NUMBER_NEGATIVE_INFINITY))
		{
			n = new Double(Double.NEGATIVE_INFINITY);
		}
		else if (doubleStr.equals(XMLCoder.NUMBER_POSITIVE_INFINITY))
		{
			n = new Double(Double.POSITIVE_INFINITY);
		}
		else
			n = new Double(doubleStr);
	} catch (Exception ex) {
		String subs[] = new String[2];
		subs[0] = type ;
		subs[1] = ex.toString();
		throw new InvalidDatatypeException(com.wm.util.coder.resources.CoderExceptionBundle.class, com.wm.util.coder.resources.CoderExceptionBundle.IDATAXMLCODER_DECODING, "" , subs);
	}
	return (Number) putHash(n, e);
}

/**
 * Convenience routine for decoding Number elements from an <code>ElementNode</code>
 * @param e the <code>ElementNode</code> to decode.
 * @return the Number element decoded.
 * @exception IOException an I/O problem occurred.
 */
public Number doNumberDecode(ElementNode e) throws IOException {
	Class cl = null;
	Number n;
	String type = attribute(e, "type");


	// Look the type up in java.lang first, then in com.wm.data
	try {
		// Classes are loaded without initialization. For example, "Integer" resolves to
		// java.lang.Integer, while "BigInteger" falls through to java.math.BigInteger. The class
		// must extend Number and have a public String constructor, which receives the element
		// text. A missing type attribute ends in the exception below.
		cl = Class.forName("java.lang." + type, false, XMLCoder.class.getClassLoader());
	} catch (Exception ex) {
	} // Ignore

	try {
		if (cl == null)
			cl = Class.forName("com.wm.data." + type, false, XMLCoder.class.getClassLoader());
	} catch (Exception ex) {
	};

	// Fall back to java.math, then construct the number through
	// the class's String constructor; any failure is reported as
	// an invalid datatype
	try {
		Class cs[] = { Class.forName("java.lang.String")};
		if (cl == null)
			cl = Class.forName("java.math." + type, false, XMLCoder.class.getClassLoader());
		if (!Number.class.isAssignableFrom(cl))
			throw new InvalidDatatypeException(com.wm.util.coder.resources.CoderExceptionBundle.class, com.wm.util.coder.resources.CoderExceptionBundle.IDATAXMLCODER_DECODING_2 , "" , type);
		Constructor cn = cl.getConstructor(cs);
		Object[] sig = { e.getText()};

		n = (Number) cn.newInstance(sig);

	} catch (Exception ex) 
		{
			throw new InvalidDatatypeException(com.wm.util.coder.resources.CoderExceptionBundle.class, com.wm.util.coder.resources.CoderExceptionBundle.IDATAXMLCODER_DECODING_2 , "" , type);
		}

	return (Number) putHash(n, e);
}

/**
 * Convenience routine for decoding array elements from an <code>ElementNode</code>
 * @param e the <code>ElementNode</code> to decode.
 * @return the array element decoded.
 * @exception IOException an I/O problem occurred.
 * @exception WMDocumentException the <code>ElementNode</code> could not be decoded.
 */
public Object doArrayDecode(ElementNode e) throws IOException, WMDocumentException {
	if (name(e) == objectTag)
		return getHash(e);
	else if (name(e) == nullTag)
		return null;
	String t = attribute(e, "type");
	String d = attribute(e, "depth");
	if (t == null)
		return null;
	// A missing depth means one level, and a non-numeric depth throws NumberFormatException.
	int depth = (d != null) ? Integer.parseInt(d) : 1;
	String javaclass = attribute(e, "javaclass");
	com.wm.util.Name type = com.wm.util.Name.create(t);
	return doArrayDecode(e, type, depth, javaclass);
}

/**
 * Convenience routine for decoding array elements from an <code>ElementNode</code>
 * @param e the <code>ElementNode</code> to decode
 * @param type the type of the array to decode
 * @param depth the depth of the array to decode
 * @param javaclass the java class of the array component
 * @return the array element decoded.
 * @exception IOException an I/O problem occurred.
 * @exception WMDocumentException the <code>ElementNode</code> could not be decoded.
 */
public Object doArrayDecode(ElementNode e, com.wm.util.Name type, int depth, String javaclass) throws IOException, WMDocumentException {
	
	if (name(e) == objectTag)
		return getHash(e);
	// Captured before the loop because type is overwritten with each child's tag name when
	// decoding an object array.
	boolean objectType = (type == objectTag) ? true : false;
	// Depth above 1 means the children are nested array elements.
	ElementNode[] c = children(e, (depth > 1 ? arrayTag : type));
	Object[] co;
	if (c == null)
		return null;
	// Depth 2 is written only for String[][], so a String[][] shell is built here. A javaclass
	// that cannot be loaded falls back to Object[].
	if (depth == 2)
		co = new String[c.length][];
	else if (type == valueTag)
		co = new String[c.length];
	else if (type == objectTag) {
		if (javaclass == null) {
			co = new Object[c.length];
		} else {
			try {
				co =
					(Object[]) java.lang.reflect.Array.newInstance(
						Class.forName(javaclass, false, XMLCoder.class.getClassLoader()),
						c.length);
			} catch (Exception cce) {
				co = new Object[c.length];
			}
		}
	} else
		co = new Values[c.length];
	for (int i = 0; i < c.length; i++) {
		ElementNode ne = c[i];
		if (name(ne) == objectTag)
			co[i] = getHash(ne);
		else if (name(ne) == nullTag)
			co[i] = null;
		else if (depth > 1)
			co[i] = doArrayDecode(ne, type, depth - 1, javaclass);
		else {
			// In an object array each element's own tag chooses its decoder. Tags without a branch
			// below decode to null.
			if (objectType)
				type = name(ne);
			if (type == valueTag) {
				if (name(ne) != nullTag)
					co[i] = doStringDecode(ne);
			} else if (type == recordTag)
				co[i] = (Values) doRecordDecode(ne, true, null);
			else if (type == listTag)
				co[i] = (Vector) doRecordDecode(ne, false, null);
			else if (type == floatTag)
				co[i] = doFloatDecode(ne);
			else if (type == doubleTag)
				co[i] = doDoubleDecode(ne);
			else if (type == numberTag)
				co[i] = doNumberDecode(ne);
			else if (type == BooleanTag)
				co[i] = doBooleanDecode(ne);
			else if (type == CharacterTag)
				co[i] = doCharacterDecode(ne);
			else if (type == dateTag)
				co[i] = doDateDecode(ne);
			else
				co[i] = null;
		}
	}
	// Value and record arrays are returned with their exact array types; every other case returns
	// co as built.
	if (depth == 2) {
		if (type == valueTag)
			return putHash((String[][]) co, e);
	} else if (!objectType) {
		if (type == valueTag)
			return putHash((String[]) co, e);
		else if (type == recordTag) {
			return putHash((Values[]) co, e);
		}
	} 
	return putHash(co, e);
}

/**
 * Convenience routine for getting the name of an <code>ElementNode</code>
 * @param e the <code>ElementNode</code> to query.
 * @return the name of the <code>ElementNode</code>
 */
Name name(ElementNode e) {
	return e.getLocalNameWm();
}

/**
 * Convenience routine for getting the children of an <code>ElementNode</code>
 * @param e the <code>ElementNode</code> to query.
 * @param type the type of children to look for.
 * @return An array of <code>ElementNode</code>s containing the children.
 * @exception WMDocumentException the <code>ElementNode</code> could not be queried.
 */
ElementNode[] children(ElementNode e, com.wm.util.Name type) throws WMDocumentException {
	List v = new List();
	List c = new List();
	Node node = e.getFirstChildWm();
	for (node = e.getFirstChildWm(); node != null; node = e.getNextSiblingOfChild(node)) {
	    if (node.getNodeType() == Node.ELEMENT_NODE)
			v.addElement(node);
	}
	for (int i = 0; i < v.size(); i++) {
		ElementNode ne = (ElementNode) v.elementAt(i);
		Name n = name(ne);
		// For an object array every named element is kept. Otherwise only matching tags pass, plus
		// null and object placeholders, so those positions are preserved.
		if (type == objectTag && n != null)
			c.addElement(ne);
		else if (n == type || n == nullTag || n == objectTag)
			c.addElement(ne);
	}
	ElementNode[] ret = new ElementNode[c.size()];
	c.copyInto(ret);
	return ret;
}


/**
 * Convenience routine for getting an object from the hash table.
 * @param e the <code>ElementNode</code> from which to decode the OID.
 * @return the object hashed at that OID.
 */
Object getHash(ElementNode e) {
	// Returns null when no element with a matching id has been registered so far.
	String oid = attribute(e, "idref");
	return hash.get(oid);
}

/**
 * Convenience routine for storing an object in the hash table.
 * @param o the object to store.
 * @param e the <code>ElementNode</code> from which to get the OID for the object.
 * @return the object passed in.
 */
Object putHash(Object o, ElementNode e) {
	// An element becomes resolvable by idref only after its own decoding has finished, since every
	// decoder calls this last. Decode keys are the id attribute strings, unlike the Integer keys
	// used while encoding.
	if (useOIDs && o != null) {
		String oid = attribute(e, "id");
		if (oid != null)
			hash.put(oid, o);
	}
	return o;
}

/**
 * Convenience routine for getting an attribute from an <code>ElementNode</code>
 * @param e the <code>ElementNode</code> to query.
 * @param attr the name of the attribute to query for.
 * @return the value of the attribute, or null if the attribute does not exist.
 */
String attribute(ElementNode e, String attr) {
	return e.getAttributeValue(null, Name.create(attr));
}

/**
 * Convenience routine for decoding elements with subelements from an <code>ElementNode</code>
 * @param e the <code>ElementNode</code> to decode
 * @param withNames true to decode named children into a record, false to decode them into a list
 * @param asClass the class to decode into, or null for the default type
 * @return the decoded record or list.
 * @exception IOException an I/O problem occurred.
 */
public Object doRecordDecode(ElementNode e, boolean withNames, String asClass) throws IOException {
	if (name(e) == objectTag) {
		return getHash(e);
	}
	Object ret;
	if (withNames) {
		if (asClass == null)
			ret = new Values();
		else
			try {
				// The class comes from the javaclass attribute written by openTag. It must
				// implement Codable and have an accessible no-arg constructor. Any failure is
				// reported as an invalid datatype naming the class.
				asClass = getEquiv(asClass);
				Class cl = Class.forName(asClass, false, XMLCoder.class.getClassLoader());
				// Only instantiate classes that can be decoded into
				if (!Codable.class.isAssignableFrom(cl))
					throw new InvalidDatatypeException(com.wm.util.coder.resources.CoderExceptionBundle.class, com.wm.util.coder.resources.CoderExceptionBundle.IDATAXMLCODER_DECODING_2, "" , asClass);
				Object o = cl.newInstance();
				if (o instanceof Codable)
					ret = o;
				else {
					throw new InvalidDatatypeException(com.wm.util.coder.resources.CoderExceptionBundle.class, com.wm.util.coder.resources.CoderExceptionBundle.IDATAXMLCODER_DECODING_2, "" , asClass);
				}
			} catch (Exception ex) {
				throw new InvalidDatatypeException(com.wm.util.coder.resources.CoderExceptionBundle.class, com.wm.util.coder.resources.CoderExceptionBundle.IDATAXMLCODER_DECODING_2, "" , asClass);
			}
	} else {
		if (asClass == null)
			ret = new Vector();
		else
			ret = new ArrayList();
	}

	List c = new List();
	try {

		Node node = e.getFirstChildWm();
		IDataCursor cur = null;
		for (node = e.getFirstChildWm(); node != null; node = e.getNextSiblingOfChild(node)) {
			if (node.getNodeType() == Node.ELEMENT_NODE)
				c.addElement(node);
		}
		if (c != null) {
			if (ret instanceof Values)
				cur = ((Values) ret).getIData().getCursor();
			for (int i = 0; i < c.size(); i++) {
				ElementNode ne = (ElementNode) c.elementAt(i);
				Name n = ne.getLocalNameWm();
				if (n != null) {
					String nm = attribute(ne, "name");
					String cl = attribute(ne, "javaclass");
					Object v;
					// Every recognized tag has a branch here; any other tag rejects the whole
					// record with an exception.
					if (n == recordTag)
						v = doRecordDecode(ne, true, cl);
					else if (n == listTag)
						v = doRecordDecode(ne, false, null);
					else if (n == arrayTag)
						v = doArrayDecode(ne);
					else if (n == valueTag)
						v = doStringDecode(ne);
					else if (n == floatTag)
						v = doFloatDecode(ne);
					else if (n == doubleTag)
						v = doDoubleDecode(ne);
					else if (n == numberTag)
						v = doNumberDecode(ne);
					else if (n == dateTag)
						v = doDateDecode(ne);
					else if (n == BooleanTag)
						v = doBooleanDecode(ne);
					else if (n == CharacterTag)
						v = doCharacterDecode(ne);
					else if (n == byteTag)
						v = doBytesDecode(ne);
					else if (n == objectTag) {
						v = getHash(ne);
					} else if (n == nullTag)
						v = null;
					else
						throw new InvalidDatatypeException(com.wm.util.coder.resources.CoderExceptionBundle.class, com.wm.util.coder.resources.CoderExceptionBundle.IDATAXMLCODER_DECODING_2, "" , n.toString());
					// Children are inserted in document order, each after the previous one, and a
					// missing name attribute gives the key "". Names are decoded to undo the
					// encodeString applied in doEncode.
					if (ret instanceof Values) {
						if (nm != null)
							cur.insertAfter(XMLCoderHelper.decodeString(nm), v);
						else
							cur.insertAfter("", v);
					} else if (ret instanceof Vector)
						((Vector) ret).addElement(v);
					else if (ret instanceof ArrayList)
						((ArrayList) ret).add(v);
					else if (ret instanceof Codable)
						((Codable) ret).setValue(nm, v);
				}
			}
		}
	} catch (WMDocumentException ex) {
		throw new InvalidDatatypeException(ex.toString());
	}
	return putHash(ret, e);
}

}
