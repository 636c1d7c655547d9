package com.wm.net.mime;

import com.sun.mail.util.ASCIIUtility;
import com.wm.data.DataSharedCursorEmulator;
import com.wm.data.HashCursor;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataHashCursor;
import com.wm.data.IDataIndexCursor;
import com.wm.data.IDataSharedCursor;
import com.wm.data.IDataTreeCursor;
import com.wm.data.IndexCursor;
import com.wm.data.TreeCursor;
import com.wm.net.mime.resources.MimeExceptionBundle;
import com.wm.util.ByteOutputBuffer;
import com.wm.util.List;

import iaik.security.smime.EncryptedContent;
import iaik.security.smime.SignedContent;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimePart;
import javax.mail.internet.MimeUtility;
import javax.mail.internet.ParameterList;
import javax.mail.internet.ParseException;

/**
 * The MimeData class parses MIME data into an IData structure. The first element
 * is a "headers" object, followed by zero or more "part" objects. Nested multiparts
 * are parsed recursively and stored as MimeData objects under the "part" key, making
 * it possible for multiparts to be nested within one another.
 */
public class MimeData implements IData, Serializable
{

	// ---
	// public interface with accessor methods
	// ---
	
	public static final String HEADERS = "headers";
	public static final String PART = "part";
	public static final String MULTIPART = "multipart";
	static final long serialVersionUID = 932528005360284573L;

	// The content handlers of the MIME types are registered before any part is read or written.
	static {
		DataContentHandlerFactory_WM.init();
	}
	final int version = 1;
	
	ContentType ctype;
	InputStream input;
	IData hdrData = null;
	
	int pIndex = 0;
	
	int numParts = 0;

	// to store subtype of multipart
	private String subType = null;
	// to store all content type parameters
	private ParameterList parameterList = null;
	
	static final String MIME_DECODE_HEADERS = "watt.server.mime.decodeHeaders";
	public String decodeHeaders = null; 
	
	/**
		* Creates an empty MimeData holding only an empty headers object
		*/
	public MimeData()
	{
		// create a headers object in MimeData so output will be consistent w/
		// supplied InputStream
	    
	  IData headers = IDataFactory.create();
	  addElement(HEADERS,headers);
	}
	
	private MimeData(IData hdrs, MimeMultipart_WM mp) throws MimeDataException{
		try{
			if (hdrs != null)
				addElement(HEADERS, hdrs);
			// set subType of this Multipart
			setSubType(hdrs);
			loadMultipart(mp);
		}catch(Exception e){
			// for all exceptions, create a MimeDataException to be thrown
			MimeDataException mde = new MimeDataException("Error parsing mime message");
			throw mde;
		}

	}
	public MimeData(InputStream is, String decodeHdrs) throws MimeDataException
	{
		decodeHeaders = decodeHdrs;
		intializeMimeData(is);
	}
	/**
	 * Creates a MimeData by parsing the given stream
	 *
	 */
	public MimeData(InputStream is) throws MimeDataException{
		
		intializeMimeData(is);
	}
	private void intializeMimeData(InputStream is) throws MimeDataException{
				
		byte[] inBytes;
		boolean smime = false;
		Object bodyContent = null;
		try {
			inBytes = getBytes(is);
			
		} catch(IOException ioe) {
				throw new MimeDataException(MimeExceptionBundle.class, MimeExceptionBundle.INVALID_INPUT_STREAM, "");
		}
		MimePart mimeData = null;
		try{
		
			Properties props = System.getProperties();
			Session sess = Session.getDefaultInstance(props,null);
			
			// make an attempt to successfully instantiate MimePart, if
			// it is a MimeMessage, use that header data
			try{
				mimeData = new MimeMessage(sess,new ByteArrayInputStream(inBytes));
			}catch(MessagingException me){
				// not parseable as a message, read it as a body part
				mimeData = new MimeBodyPart(new ByteArrayInputStream(inBytes));
			}
	
			// bodyContent is still null here, so this check always passes; it touches neither
			// stream nor parsed content.
			if(!inputVerified(bodyContent))
				throw new MimeDataException(MimeExceptionBundle.class, MimeExceptionBundle.COULD_NOT_PARSE_STREAM, "");
			hdrData = loadHeaders(mimeData.getAllHeaders(),false);
			
			
			
			if(isSMime(hdrData)){
				// smime object
				smime = true;
				// S/MIME input is not loaded as parts: throwing jumps to the catch block, which
				// builds an exception carrying the headers and decoded content instead of adding
				// elements.
				throw new Exception();
			}
			
			addElement(HEADERS,hdrData);
			bodyContent = mimeData.getContent();
			
			// The body is checked too, since a signed or encrypted payload can hide behind
			// ordinary headers; by now the headers element has already been added.
			if(isSMime(bodyContent)){
				smime = true;
				throw new Exception();
			}
			
			if(bodyContent instanceof MimeMultipart_WM){
				MimeMultipart_WM mp = (MimeMultipart_WM)bodyContent;
				loadMultipart(mp);
			}else{
				MimePartData mpd = MimePartData.create();
				mpd.setSMime(false);	
				
				IData hdrs;
				hdrs = loadPartHeaders(mimeData.getAllHeaders(),true);
				
				mpd.setHeaders(hdrs);
	
				if (bodyContent instanceof String){
					mpd.setContent((String)bodyContent);
					addElement(PART,mpd);
					
				}else if (bodyContent instanceof InputStream){
					mpd.setContent((InputStream)bodyContent);
					addElement(PART,mpd);
					
				}else{
					throw new MimeDataException(MimeExceptionBundle.class, MimeExceptionBundle.COULD_NOT_PARSE_STREAM, "",bodyContent.getClass().getName());
					
				}
				
			}
	
		}catch(Exception e){
			MimeDataException mde;
			if (e.getMessage() != null){
				if (e instanceof java.io.UnsupportedEncodingException){
					mde = new MimeDataException(MimeExceptionBundle.class, MimeExceptionBundle.INVALID_ENCODING, "", e.getMessage());
				}else{
					mde = new MimeDataException(e.getMessage());
				}
			}else{
				mde = new MimeDataException();
			}
			
			// hdrData is set before either S/MIME check can throw, so it is non-null in this
			// branch and supplies the transfer encoding used to decode the body.
			if (smime){
				
	
				String encoding = MimeDataUtil.getHeaderValue(hdrData,"content-transfer-encoding");
				InputStream decode_stream;
				// strip the headers from the input and decode the remaining content
				try{
					
							
					InputStream in = new ByteArrayInputStream(inBytes);
					// read past the headers to reach the content
					InternetHeaders headers = new InternetHeaders(in);
	
					// read the remaining content bytes
					byte [] content = null;
					try{
						content = com.sun.mail.util.ASCIIUtility.getBytes(in);
					}catch(IOException ioex){
						throw new MimeDataException(ioex.getMessage());
					}
	  
					in = new ByteArrayInputStream(content);
		
					decode_stream = MimeUtility.decode(in,encoding);					
											
				}catch(MessagingException me){
					throw new MimeDataException(me.getMessage());
				}catch(IOException ioe){
					throw new MimeDataException(ioe.getMessage());
				}
				
				mde.setSMime();
				// sign, encrypted and scontenttype were set as side effects of the isSMime call
				// that led here.
				mde.setSigned(sign);
				mde.setEncrypted(encrypted);
				mde.setContentype(scontenttype);
				mde.setHeaders(hdrData);
				mde.setContent(decode_stream);
			}
			// Every failure, S/MIME or not, hands back a fresh stream over the full buffered input
			// so the caller can reprocess the raw message.
			mde.setInputStream(new ByteArrayInputStream(inBytes));
			// the exception carries the original input data
			throw mde;
		}
			
	}
	
	
	String scontenttype = null;
	boolean sign = false, encrypted = false;
	/**
	 * Returns true for signed or encrypted data and records the kind in sign, encrypted and
	 * scontenttype. These flags are only ever set to true, never reset, so they accumulate across
	 * calls on one instance.
	 */
	private boolean isSMime(Object obj){
		
		if(obj instanceof SignedContent){
			SignedContent sc = ((SignedContent)obj);
			// Signed content reports its own S/MIME type, while encrypted content always gets
			// "enveloped-data". For IData input scontenttype is left unchanged.
			scontenttype = sc.getSMimeType();
			sign = true;
			return true;
		}else if(obj instanceof EncryptedContent){
			scontenttype = "enveloped-data";
			encrypted = true;
			return true;
		}
		try{
			if(obj instanceof IData){
				if(MimeDataUtil.isEncrypted(obj)){
					encrypted = true;
					return true;
				}else if(MimeDataUtil.isSigned(obj)){
					sign = true;
					return true;
				}else
					return false;
			}else
			return false;
		}catch(MimeDataException mde){
			return false;
		}
	}
	
	/**
	 * Only an empty String or an InputStream with nothing available counts as unverified; null,
	 * other types, and streams whose available() throws all pass.
	 */
	private boolean inputVerified(Object o){
		boolean rtn = true;
		if(o instanceof String){
			// if data
			String s = (String)o;
			if(s.length()==0)
				rtn = false;
		}else if (o instanceof InputStream){
			InputStream in = (InputStream)o;
			try{
				if(in.available()==0)
					rtn = false;
				
			}catch(IOException ioe){
				
			}
		}
	
		return rtn;
	}
	/**
	 * Unlike loadHeaders, this keeps only headers whose lower-cased name starts with "content". It
	 * adds no default content-type and leaves its cursor undestroyed.
	 */
	private IData loadPartHeaders(Enumeration headers,boolean mimeBodyPartHeader) throws Exception{
		// gather headers for this data
		IData headersData = IDataFactory.create();
		IDataCursor idc = headersData.getCursor();
		boolean encoding_found = false;

		while(headers.hasMoreElements()) {
			Header hdr = (Header)headers.nextElement();
			
			String name = hdr.getName();
			name = name.toLowerCase();
			// Matching is case-insensitive, but the stored key keeps the header's original
			// spelling.
			if(name.startsWith("content")) {
				if(name.equalsIgnoreCase("content-transfer-encoding"))
					encoding_found = true;

				if(isDecodeHeader(mimeBodyPartHeader))
					idc.insertAfter(hdr.getName(), MimeDataUtil.decodeHeader(hdr.getValue()));
				else
					idc.insertAfter(hdr.getName(), hdr.getValue());
			}
		}
		// Default added when absent so consumers can always read an encoding: for example, a part
		// with only "Content-Type: text/plain" gains content-transfer-encoding=7bit.
		if (!encoding_found) {
			idc.insertAfter("content-transfer-encoding", "7bit");
		}
		return headersData;
	}
	/**
	 * Copies every header in arrival order. Duplicates become repeated keys, and defaults are
	 * appended at the end only when the header is absent.
	 */
	private IData loadHeaders(Enumeration headers,boolean mimeBodyPartHeader) throws Exception{
		// gather headers for this data
		IData headersData = IDataFactory.create();
		IDataCursor idc = headersData.getCursor();
		boolean encoding_found = false;
		boolean ctype_found = false;

		while(headers.hasMoreElements()) {
			Header hdr = (Header)headers.nextElement();
			
			if(hdr.getName().equalsIgnoreCase("content-transfer-encoding"))
				encoding_found = true;
			if(hdr.getName().equalsIgnoreCase("content-type"))
				ctype_found = true;

			if(isDecodeHeader(mimeBodyPartHeader))
				idc.insertAfter(hdr.getName(), MimeDataUtil.decodeHeader(hdr.getValue()));
			else
				idc.insertAfter(hdr.getName(), hdr.getValue());
		}
		if (!encoding_found) {
			idc.insertAfter("content-transfer-encoding", "7bit");
		}
		if (!ctype_found) {
			idc.insertAfter("content-type", "text/plain");
		}
		
		idc.destroy();
		return headersData;
	}
	/**
	 * The per-instance decodeHeaders value, when set, wins over the system property; an
	 * unrecognised property value falls back to NONE. An unrecognised per-instance value means no
	 * decoding at all, since it is not replaced by the global setting.
	 */
	private boolean isDecodeHeader(boolean mimeBodyPartHeader){
		String decodeHdrGlobal = System.getProperty(MIME_DECODE_HEADERS, "NONE");
		if (!(decodeHdrGlobal.equalsIgnoreCase("NONE") || decodeHdrGlobal.equalsIgnoreCase("ONLY_MIME_HEADER")
				|| decodeHdrGlobal.equalsIgnoreCase("ONLY_BODY_PART_HEADERS") || decodeHdrGlobal.equalsIgnoreCase("BOTH"))) {
			decodeHdrGlobal= "NONE";
		}
		if(!mimeBodyPartHeader){
			// If MIME Header
			if(decodeHeaders != null){
				// Look for overridden flag
				if(decodeHeaders.equalsIgnoreCase("ONLY_MIME_HEADER") || decodeHeaders.equalsIgnoreCase("BOTH"))
					return true;
				else
					return false;
			}else{
				// Look for global flag
				if(decodeHdrGlobal.equalsIgnoreCase("ONLY_MIME_HEADER") || decodeHdrGlobal.equalsIgnoreCase("BOTH"))
					return true;
				else
					return false;
			}
		}else{
			//If MIME body part header
			if(decodeHeaders != null){
				// Look for overridden flag
				if(decodeHeaders.equalsIgnoreCase("ONLY_BODY_PART_HEADERS") || decodeHeaders.equalsIgnoreCase("BOTH"))
					return true;
				else
					return false;
			}else{
				// Look for global flag
				if(decodeHdrGlobal.equalsIgnoreCase("ONLY_BODY_PART_HEADERS") || decodeHdrGlobal.equalsIgnoreCase("BOTH"))
					return true;
				else
					return false;
			}
		}
	}
	
	/**
	 * Nested multiparts become child MimeData elements and leaf parts become MimePartData. All are
	 * added under the same "part" key in body order.
	 */
	private void loadMultipart(MimeMultipart_WM mp) throws Exception{
		int count = mp.getCount();
		for (int i=0; i<count; i++) {
			BodyPart mbp = mp.getBodyPart(i);
			Object partContent = mbp.getContent();
			if(partContent instanceof MimeMultipart_WM){
				IData hdrs; 
				hdrs = loadHeaders (mbp.getAllHeaders(), true);

				MimeMultipart_WM mp1 = (MimeMultipart_WM)partContent;
				MimeData md = new MimeData(hdrs,mp1);
				addElement(PART,md);
			}else if (partContent instanceof InputStream){
				MimePartData mpd = MimePartData.create();
				mpd.setSMime(false);
				IData hdrs; 
				hdrs = loadHeaders (mbp.getAllHeaders(), true);
				mpd.setHeaders(hdrs);
				mpd.setContent((InputStream)partContent);
				addElement(PART,mpd);
			}else if(partContent instanceof String){
					String content = (String)partContent;
					MimePartData mpd = MimePartData.create();
				mpd.setSMime(false);
				IData hdrs = loadHeaders(mbp.getAllHeaders(),true);
				mpd.setHeaders(hdrs);
				mpd.setContent(content);
				addElement(PART,mpd);	
			}else{
			
				// unrecognised content is only accepted as S/MIME data,
				// whose raw stream is taken from the body part
			
				hdrData = loadHeaders (mbp.getAllHeaders(), true);
				partContent = mbp.getContent();
				if(isSMime(hdrData) || isSMime(partContent)){
					MimePartData mpd = MimePartData.create();
					mpd.setHeaders(hdrData);
					mpd.setContent(mbp.getInputStream());
					mpd.setSMime(true);
					addElement(PART,mpd);
				}else
					throw new MimeDataException(MimeExceptionBundle.class, MimeExceptionBundle.UNKNOWN_CONTENT, "",partContent.getClass().getName());
			}
		}
	}
	
	
	/**
		* Not supported; always returns null
		* @return null
		*/
	public InputStream getInputStream()
	{	
	return null;
		
	}
	
	/**
	 * add an element to the MimeData object
	 * @param key key of item
	 * @param value	value of the item
	 */
	private void addElement(String key, Object value){
		
		// Appends to the tail of the element list, so keys keep insertion order and duplicate keys
		// are kept.
		DataElement data = new DataElement(this,key,value);
		if (first == null) {
			first = data;			
			last = first;
		} 
		else {
			data.insert(data, last);
			last = data;
		}
		size++;
	}
	
	/**
	 * sets the content-type member after parsing headers
	 * with the information
	 * @throws MessagingException is a malformed Content-Type header is found
	 */
	private void setContentType() throws MessagingException{
		IDataHashCursor idhc = hdrData.getHashCursor();
		if(idhc.first("content-type")){
			ctype = new ContentType((String)idhc.getValue());
		}else{
			ctype = new ContentType("text/plain");
		}
	
	}
	/**
	 * set the Subtype of the MultiPart data, with the following conditions
	 * 1. If subtype is NOT null then set with it
	 * 2. If NULL, check the headers for the subtype
	 * @param stype subtype of multipart data. If null, then it is looked for in the headers.
	 * @throws MimeDataException if the content-type header cannot be parsed. 
	 */
	public void setSubType(String stype, IData headers) throws MimeDataException {
		if(stype != null){
			// look for subtype passed in
			setSubType(stype);
		}else if ( headers != null ){
			// not supplied, query headers object passed in 
			setSubType(headers);
		}
		
	}
	
	/**
	 * sets the contenttype subtype with the value passed in.
	 */
	public void setSubType(String stype){
		subType = stype;
	}
	/**
	 *Method to get the subtype. This searches for the content-Type
	 * headers of the MimeData object and then sets the Subtype to the
	 * corresponding call of the Content-Type:multipart<subtype>;
	 * If not found, the original subtype is not updated
	 * @param hdrs IData of headers to search for
	 * 
	 */
	public void setSubType(IData hdrs) throws MimeDataException {	
		// Only the first content-type key found is examined, since the loop breaks after it. A
		// non-multipart value leaves subType and parameterList unchanged.
		IDataHashCursor idhc = hdrs.getHashCursor();
		while(idhc.next()){
			String name = idhc.getKey();
			name = name.toLowerCase();
			if(name.equalsIgnoreCase("content-type")){
				String value = (String)idhc.getValue();
				// get parameters for this content-type
				if(value.toLowerCase().startsWith("multipart")){
					
					try{
						ContentType ct = new ContentType(value);
						String stype = ct.getSubType();
						if(stype != null)
							setSubType(stype);
						
						// get ParameterList
						parameterList = ct.getParameterList();
						
					}catch(ParseException pe){
							
						throw new MimeDataException(MimeExceptionBundle.class, MimeExceptionBundle.INVALID_CONTENT_TYPE, "");
					} 
				}
			break;			
			}
		}
	idhc.destroy();
	}
	
	/**
	* This method returns the paramterList from contentType
	* @return ParamaterList for this MIME data 
	*/
	public ParameterList getParameterList(){
		return parameterList;
	}
	
	/**
	 * This method sets the parameterList
	 * @param parameterList to be set for this MIME data
	 */
	public void setParameterList(ParameterList parameterList){
		this.parameterList = parameterList;
	}
	public String getContentType(){
		// ctype is never assigned by the constructors shown, so the content type is read from
		// the headers element when ctype is not set.
		ContentType ct = contentType();
		return ct == null ? null : ct.getBaseType();
	}
	
	public String getPrimaryType(){
		ContentType ct = contentType();
		return ct == null ? null : ct.getPrimaryType();
	}

	private ContentType contentType(){
		if(ctype != null)
			return ctype;
		String value = null;
		if(first != null && HEADERS.equals(first.key) && first.value instanceof IData)
			value = MimeDataUtil.getHeaderValue((IData)first.value, "content-type");
		try{
			return new ContentType(value == null ? "text/plain" : value);
		}catch(ParseException pe){
			return null;
		}
	}
	public String getSubType(){
		// An explicit or header-derived subtype takes precedence over the parsed content type.
		if(subType != null){
			return subType;
		}
		else if(ctype != null) {
			return ctype.getSubType();
		}
		else {
			return null;
		}
	}
	
	private String getBoundary(){
		return ctype.getParameter("boundary");
	}

	// linked list of the elements held by this object
	//
	DataElement first = null;
	DataElement last = null;
	int size;
	
	// keeps track of objects released.. 
	transient List oldCursors = new List(); 
	
	// prevent recursion of tostring
	private transient boolean recurse_flag = false;
	
	/**
	 * Creates an <code>IDataCursor</code> for fast positioning within 
	 * an <code>IData</code> object.
	 *
	 * Do not try the use the <code>IDataCursor</code> Object 
	 * after the IData object itself has been set to null.
	 * 
	 * @return The created cursor
	 * @see com.wm.data.IDataCursor 
	 */
	@Override
	public IDataCursor getCursor() {
		return getCursor(null);
	}
		
	/**
	 * @return IDataIndexCursor for this object
	 */
	@Override
	public IDataIndexCursor getIndexCursor() {
		return IndexCursor.create(getCursor());
	}
	
	/**
	 * Creates an <code>IDataTreeCursor</code> for fast positioning within 
	 * an <code>IData</code> object based on dotted key names.
	 *
	 * Do not try the use the <code>IDataTreeCursor</code> Object 
	 * after the IData object itself has been set to null or another
	 * cursor has been created on this IData object.
	 *
	 * @return IDataTreeCursor the created object
	 */
	@Override
	public IDataTreeCursor getTreeCursor() {
		return TreeCursor.create(getCursor());
	}
	
	/**
	 * Creates an <code>IDataHashCursor</code> for fast positioning within 
	 * an <code>IData</code> object based on key names.
	 *
	 * Do not try the use the <code>IDataHashCursor</code> Object 
	 * after the IData object itself has been set to null or another
	 * cursor has been created on this IData object.
	 *
	 * @return IDataHashCursor the created object
	 */
	@Override
	public final IDataHashCursor getHashCursor() {
		return HashCursor.create(getCursor());
	}

	
	/**
	 * Shared Cursors have a 'lock' on the underlying IData.
	 * 
	 * @return Returns an IDataSharedCursor interface to this object.
	 */
	@Override
	public IDataSharedCursor getSharedCursor() {
		return DataSharedCursorEmulator.create(getCursor());
	}
	
	/**
	 * Released cursors are reused from oldCursors; every cursor, new or reused, is reinitialised
	 * so no position from an earlier use survives.
	 */
	private DataCursor getCursor(DataElement item) {
		
		DataCursor ret = null;
		
		// oldCursors is transient, so it is null after deserialisation; this check guards against
		// that.
		if ((oldCursors!=null) && (oldCursors.size()>0)) {
			// reuse a released cursor
			ret = (DataCursor) oldCursors.removeLastElement();
		}
		
		if (ret==null) {
			ret = new DataCursor(item,this);
		} 
		
		//  (re)initialise cursor. 
		ret.init(item,this);
		
		return ret;

	}
	
	
	// ---
	// E N D   public interface
	// ---

	/**
	 * Create a new empty IData object.
	 * 
	 * @return the new object
	 */
	public static IData create() {
		return new MimeData();
	}
	/**
	 * Creates a MimeData object using an InputStream
	 * @param is input stream to create MIMEData from
	 * @return MimeData object from InputStream, or null if it cannot be parsed
	 */
	public static MimeData create(InputStream is) {
	    try {
				 return new MimeData(is);
	    }
	    catch (Exception ex) {
		return null;
	    }
	}
	
	/**
	 * Create new IData object that is a copy of this object. Child objects are copied
	 * by reference.
	 * 
	 * @return the new IData object
	 */
	public IData copy() {
		// The empty headers element of the new MimeData is dropped, so the copy holds
		// exactly this object's elements, including its own headers.
		MimeData copy = new MimeData();
		copy.first = null;
		copy.last = null;
		copy.size = 0;
		for(DataElement e = first; e != null; e = e.next) {
			copy.addElement(e.key, e.value);
		}
		return copy;
	}	
	
	
	@Override
	public String toString() {
		// A nested value that refers back to this object would otherwise recurse without end. The
		// flag is not reset if appending a value throws.
		if (recurse_flag) return " >>> IData object recursed <<< ";
		recurse_flag = true;
		DataElement de = first;
		StringBuffer sb = new StringBuffer();
		sb.append(">>>MimeData:");
		while(de != null)
		{
		    sb.append(de.key);
		    sb.append("=");		    
		    sb.append(de.value);
			de = de.next;
			if (de==null) break;
			sb.append(",");
		}
		sb.append("<<<");
		recurse_flag = false;
		return sb.toString();
	}
	
	/**
	 * Returns the contents of an InputStream as a byte array
	 * @param input the InputStream whose byte values will be used for the byte array
	 * @return a byte array containing the bytes found in the InputStream
	 * @throws IOException
	 */
	private static byte[] getBytes(InputStream input) throws IOException {
		ByteOutputBuffer out = new ByteOutputBuffer();
		
        // Reads in 32 KB chunks until end of stream; the whole input is kept in memory. An empty
        // stream yields a zero-length array.
        byte[] buffer = new byte[32 * 1024];

        while(true) {
        	int bytesread = input.read(buffer);
        	if (bytesread == -1) {
        		return out.toByteArray();
        	}
        	out.write(buffer, 0, bytesread);
        }
	}
	
	// Driver for testing....
	public static void main(String[] args) {
		try{
			
			String filename = args[0];
			InputStream in = new BufferedInputStream(new FileInputStream(filename));
			MimeData p = create(in);
			
			IDataHashCursor idhc = p.getHashCursor();
			String searchKey = "part";
			
			if(idhc.next(searchKey))
				System.err.println("Key found");
			else
				System.err.println("Key not found");
		
		}catch (Exception e) {
			System.err.println("Caught exception: " + e.getMessage());
		}
		
		

	}

}
