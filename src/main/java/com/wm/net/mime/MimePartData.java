package com.wm.net.mime;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.net.mime.resources.MimeExceptionBundle;
import com.wm.util.ByteOutputBuffer;
import com.wm.util.EncUtil;
import com.wm.util.EncodingNames;
import com.wm.util.List;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds the part as a doubly linked list of key/value elements from first to last. All access goes
 * through cursors, and the "headers", "content" and "smime" keys carry the part's data.
 */
public class MimePartData implements IData, java.io.Serializable
{
	static final long serialVersionUID = 932528005360284573L;
    final int version = 1;
	MimePartDataElement first;
	MimePartDataElement last;
	int size;
	/**
	 * This field is transient, so it is null after deserialization. getCursor checks for null, and
	 * MimePartDataCursor.destroy recreates the pool on first use.
	 */
	transient List oldCursors;
	private transient boolean recurse_flag = false; // are we currently
													// recursing
													// in toString()

	public final static String HEADERS = "headers";
	public final static String CONTENT = "content";
	public final static String SMIME = "smime";

	String content_type = "text/plain";
	String encoding = "7bit";
	private static final java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com.wm.net.mime.resources.MimeExceptionBundle");

	public MimePartData()
	{
		oldCursors = new List(); // cursor pool
	}

	// ---<Cursor support>--------------------------------------------------

	public com.wm.data.IDataCursor getCursor()
	{
		return getCursor(null);
	}

	public com.wm.data.IDataIndexCursor getIndexCursor()
	{
		return com.wm.data.IndexCursor.create(getCursor());
	}
	public com.wm.data.IDataTreeCursor getTreeCursor()
	{
		return com.wm.data.TreeCursor.create(getCursor());
	}
	public com.wm.data.IDataHashCursor getHashCursor()
	{
		return com.wm.data.HashCursor.create(getCursor());
	}
	public com.wm.data.IDataSharedCursor getSharedCursor()
	{
		return com.wm.data.DataSharedCursorEmulator.create(getCursor());
	}

	/**
	 * A destroyed cursor is reused from the pool when one exists. init always repositions it, so a
	 * pooled cursor never keeps its old position.
	 */
	private MimePartDataCursor getCursor(MimePartDataElement item)
	{
		MimePartDataCursor ret = null;
		if( oldCursors != null && oldCursors.size() > 0 )
			ret = (MimePartDataCursor)oldCursors.removeLastElement();
		if( ret == null )
			ret = new MimePartDataCursor(item,this);
		ret.init(item, this);
		return ret;
	}

	/**
	 * Get object by key
	 */
	private Object get(String key)
	{
		// The cursor is destroyed on both paths so it goes back to the pool.
		com.wm.data.IDataHashCursor idhc = getHashCursor();
		if( idhc.first(key) )
		{
			Object value = idhc.getValue();
			idhc.destroy();
			return value;
		}
		idhc.destroy();
		return null;
	}

	/**
	 * Insert/modify a key within the structure
	 */
	private void set(String key, Object value)
	{
		com.wm.data.IDataHashCursor idhc = getHashCursor();
		if( idhc.first(key) )
			idhc.setValue(value);
		else
			idhc.insertAfter(key, value);
	}

	// ---<Data access>-----------------------------------------------------

	/**
	 * Get the mime headers.
	 */
	public IData getHeaders()
	{
		return (IData)get(HEADERS);
	}

	/**
	 * Get the mime contents.  If the contents of the mimepartbody is an 
	 * instance of ByteArrayInputStream, then a copy of that stream is returned.
	 */
	public Object getContent() throws com.wm.net.mime.MimeDataException
	{
		try
		{
			// A stored byte stream is handed out as a copy, so reading the result leaves the
			// stored stream intact for later calls.
			Object content = get(CONTENT);
			if(content instanceof ByteArrayInputStream) 
			{
				java.io.ByteArrayInputStream bs = (java.io.ByteArrayInputStream)content;
				return copyStream(bs);
			}
			return content;
		}
		catch(java.io.IOException ioe)
		{
			throw new com.wm.net.mime.MimeDataException(ioe.getMessage());
		}
	}

	/**
	* Create a copy of the passed in input stream as a java.io.ByteArrayInputStream.
	* Does _not_ close the input stream.
	* @param input the input stream to copy.
	* @return ByteArrayInputStream the copied input stream.
	*/
	private static ByteArrayInputStream copyStream(InputStream input) throws IOException
	{
		// The current position is marked and restored after the copy, so a markable source ends up
		// where it started. The copy holds only the bytes from that position to the end. A failed
		// reset is ignored, and the source may then be left at its end.
		if(input.markSupported()) input.mark(0);
		ByteOutputBuffer out = new ByteOutputBuffer();
		byte[] buffer = new byte[32*1024];
		while(true)
		{
			int bytesread = input.read(buffer);
			if(bytesread == -1) break;
			out.write(buffer, 0, bytesread);
		}
		ByteArrayInputStream output = new ByteArrayInputStream(out.toByteArray());
		out = null;
		buffer = null;
		if(input.markSupported())
			try
			{
				input.reset();
			}
			catch(Exception ioe) { }
		return output;
	}

	/**
	 * Set all the mime headers at once using an IData object
	 */
	public void setHeaders(IData headers)
	{
		// The stored headers are a separate IData, so adding or removing keys in the caller's
		// object afterwards does not change them.
		IData dstHdr = IDataFactory.create( );
		IDataUtil.copy (headers, dstHdr );
		set(HEADERS, dstHdr);
		// get content_type and encoding
		com.wm.data.IDataCursor idc = headers.getCursor();
		// Keys match case-insensitively, the last match wins, and values must be Strings. The
		// content_type set here decides the charset used by setContent(String), so set the headers
		// first.
		while(idc.next())
		{
			if(idc.getKey().equalsIgnoreCase("content-type"))
			{
				content_type = (String)idc.getValue();
			}
			if(idc.getKey().equalsIgnoreCase("content-transfer-encoding"))
			{
				encoding = (String)idc.getValue();
			}
		}
	}

	/**
	 * Set the mime contents of the mimebody.  Input streams are buffered,
	 * strings are converted to bytes and other objects are stored as they are.
	 */
	public void setContent(Object content) throws com.wm.net.mime.MimeDataException
	{
		// Null is ignored and any earlier content stays. A String here goes through
		// EncUtil.getNetBytes, not the header charset that setContent(String) uses.
		if(content == null) return;
		try
		{
			if(content instanceof InputStream)
			{
				java.io.InputStream in = (InputStream)content;
				ByteArrayInputStream contentcopy = copyStream(in);
				set(CONTENT, contentcopy);
			}
			else if(content instanceof String) 
			{
				String strContent = (String)content;
				java.io.ByteArrayInputStream bis = new java.io.ByteArrayInputStream(EncUtil.getNetBytes(strContent));
				set(CONTENT, bis);
			}
			else
			{
				set(CONTENT, content);
			}
		}
		catch(java.io.IOException ioe)
		{
			throw new com.wm.net.mime.MimeDataException(ioe.getMessage());
		}
	}
	
	/**
	 * This is a utility method that takes an InputStream, buffers it (to the
	 * end of the input stream) and stores the copy as the content.
	 */
	public void setContent(InputStream in) throws com.wm.net.mime.MimeDataException
	{
		try 
		{
			ByteArrayInputStream content = copyStream(in);
			set(CONTENT, content);
		}
		catch(java.io.IOException ioe)
		{
			throw new com.wm.net.mime.MimeDataException(ioe.getMessage());
		}
	}
	

	/**
	 * Set the content of the mimepartbody, this is a utility method
	 */
	public void setContent(String content) 
	{
		if(content == null)
			return;
		java.io.ByteArrayInputStream bis = null;
		String _charset = null;
		try 
		{
			// the charset is taken from the content type header
			int ind = 0;
			// Only a lowercase "charset=" after the first character is found, and everything after
			// it is taken. For text/plain; charset="UTF-8" this gives UTF-8.
			if((ind = content_type.indexOf("charset=")) > 0) 
			{
				_charset = content_type.substring(ind + 8).trim();
				if(_charset.startsWith("\"") && _charset.endsWith("\"")) 
				{
					_charset = _charset.substring(1, _charset.length() - 1);
				}
				String charset = EncodingNames.getIANAName(_charset);
				bis = new java.io.ByteArrayInputStream(content.getBytes(charset));
			}
			else
			{
				bis = new java.io.ByteArrayInputStream(com.wm.util.EncUtil.getNetBytes(content));
			}
		} 
		catch(Exception e) 
		{
			// Any failure, including an unknown charset or a missing content type, logs a warning
			// and falls back to EncUtil.getNetBytes. No exception from the charset lookup or
			// encoding escapes.
			String msg1 = bundle.getString(MimeExceptionBundle.INVALID_ENCODING);
			String message = java.text.MessageFormat.format(msg1, _charset);	
			com.wm.util.JournalLogger.logWarning(13, com.wm.util.JournalLogger.FAC_NETSVC, message);
			bis = new java.io.ByteArrayInputStream(com.wm.util.EncUtil.getNetBytes(content));
		}
		set(CONTENT, bis);
	}

	public void setSMime(boolean value)
	{
		// The flag is stored as the string "true" or "false". isSMime reads it case-insensitively
		// and treats a missing key as false.
		if(value)
			set(SMIME, "true");
		else
			set(SMIME, "false");
	}

	public boolean isSMime()
	{
		String value = (String)get(SMIME);
		if(value != null && value.equalsIgnoreCase("true"))
			return true;
		return false;
	}

	// ---<Object control>--------------------------------------------------

	public static MimePartData create()
	{
		return new MimePartData();
	}

	public MimePartData copy()
	{
		MimePartData copy = new MimePartData();
		// The walk goes from first to last so the copy keeps key order. Each value object is
		// passed as it is to the new element.
		MimePartDataElement e = first;
		while(e != null)
		{
			MimePartDataElement e1 = new MimePartDataElement(copy, e.key, e.value);
			e1.addToEnd();
			e = e.next;
		}
		return copy;
	}

	public String toString()
	{
		// This guards against endless recursion when a value, directly or nested, refers back to
		// this object.
		if(recurse_flag)
			return " >>> IData object recursed <<< ";
		recurse_flag = true; // turn on lockout

		MimePartDataElement de = first;
		StringBuffer sb = new StringBuffer();
		sb.append(">>>MimePartData:");
		while(de != null)
		{
			sb.append(de.key);
			sb.append("=");
			sb.append(de.value);
			de = de.next;
			if(de == null)
				break;
			sb.append(",");
		}
		sb.append("<<<");

		recurse_flag = false; // turn off lockout
		return sb.toString();
	}
	public static void main(String[] args)
	{
		try
		{
			MimePartData mpd = new MimePartData();
			java.io.InputStream in = new java.io.BufferedInputStream(new java.io.FileInputStream("textfile"));
			java.io.ByteArrayInputStream bis = copyStream(in);
			mpd.setContent(bis);
			java.io.InputStream content = (java.io.InputStream)mpd.getContent();
			
		}
		catch(Exception mde)
		{
			System.err.println("Caught exception: " + mde.getMessage());
		}

	}
		

}
