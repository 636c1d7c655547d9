package com.wm.net.mime;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataHashCursor;
import com.wm.data.IDataIndexCursor;
import com.wm.data.IDataUtil;
import com.wm.net.mime.resources.MimeExceptionBundle;
import com.wm.util.EncUtil;

import iaik.security.smime.EncryptedContent;
import iaik.security.smime.SignedContent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.ContentType;
import javax.mail.internet.HeaderTokenizer;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.ParameterList;
import javax.mail.internet.ParseException;

public class MimeDataUtil
{

    // Mime Headers
    public static final String CTYPE_HDR = "content-type";
    public static final String CID_HDR = "content-id";
    public static final String ENCODING_HDR = "content-transfer-encoding";
    public static final String CDISP_HDR = "content-disposition";
    public static final String CDESCRIPTION = "content-description";

    /**
     * Create a MimeData object from an input stream.
     *
     */
    static public Object createMimeMessage(InputStream is, String subType, IData headers)throws MimeDataException 
    {
        return createMimeData(is, subType, headers, null);
    }

    /**
     * Create a MimeData object from an input stream.
     *
     */
    static public Object createMimeMessage(InputStream is, String subType, IData headers, String decodeHdrs)throws MimeDataException 
    {
        return createMimeData(is, subType, headers, decodeHdrs);
    }


    /**
     * Used by createMimeMessage().
     *
     */
    private static Object createMimeData(InputStream is, String subType, IData headers, String decodeHdrs)throws MimeDataException 
    {
        MimeData md ;

        if (is != null)
        {
            if (decodeHdrs == null)
            {
                md = new MimeData(is);
            }
            else
            {
                md = new MimeData(is, decodeHdrs);
            }
        }
        else
        {
            md = new MimeData();
            md.setSubType(subType, headers);
            addMimeHeader(md, headers);
        }

        return md;
    }

    /**
     * Adds mime headers to a mime object.
     * The given headers are appended to the object's existing headers.
     *
     */
    static public void addMimeHeader(Object o, IData headers) throws MimeDataException 
    {

        if (headers == null) return;
        validateObject(o);

        IData hdrData = getMimeHeader(o);
        IDataCursor idcT = hdrData.getCursor();
        idcT.last();
        IDataCursor idcS = headers.getCursor();
        try
        {
            while (idcS.hasMoreData())
            {
                idcS.next();
                String key = idcS.getKey();
                String value = (String) idcS.getValue();
                idcT.insertAfter(key, value);
            }
        }
        finally
        {
            idcS.destroy();
            idcT.destroy();
        }
    }

    /**
     * Adds a body part to a MimeData object.
     *
     * if an InputStream is passed in, it is treated as a stream for
     * a body part, not the entire mime object.
     *
     */
    static public void addBodyPart(MimeData md, Object o, String contenttype, String encoding, String description, boolean multipart, boolean replace, IData hdr, boolean isEnvStream)throws MimeDataException 
    {

        // A stream that holds a whole envelope carries its own content-type, so any content-type
        // in hdr is dropped so it cannot compete with it.
        if (isEnvStream)
        {
            // We are creating this MimeData from a stream.  Just add the stream.  The contenttype argument
            // is disregarded.
            // also remove any existing content-type header from the special header data passed in.
            contenttype = null;
            if (hdr != null)
            {
                IDataHashCursor idhc = hdr.getHashCursor();
                while (idhc.next())
                {
                    if (idhc.getKey().equalsIgnoreCase(CTYPE_HDR))
                    {
                        // Deleting invalidates the hash cursor, so it is destroyed and a new one
                        // starts from the first entry. Every matching key is removed, whatever its
                        // case.
                        idhc.delete();
                        idhc.destroy();
                        idhc = hdr.getHashCursor();
                    }
                }
                idhc.destroy();
            }
        }
        else
        {
            if (contenttype == null)
            {
                // see if there is a content-type specified in the hdr
                contenttype = getHeaderValue(hdr, CTYPE_HDR);

                // With no type given and none in hdr, the part defaults to text/plain.
                if (contenttype == null) contenttype = "text/plain";
            }
        }

        addBodyPart(md, o, contenttype, encoding, description, multipart, replace, hdr);
    }

    /** Adds a body part to a MimeData object.
    *
    * if an InputStream is passed in, it is treated as a stream for a 
    * body part, not the entire mime object.
    *
    */
    static public void addBodyPart(MimeData md, Object o, String contenttype, String encoding, String description, boolean multipart, boolean replace, IData hdr)throws MimeDataException 
    {

        if (o == null) throw new MimeDataException(MimeExceptionBundle.class, MimeExceptionBundle.CONTENT_TYPE_NULL_MISSING, "");

        // need to determine whether we got an inputstream or a mimedata
        // object or a mimedatapart object.
        IDataHashCursor idhc = md.getHashCursor();
        // The cursor is moved to the end, so a new part is always appended after the existing
        // entries.
        idhc.last();
        try
        {
            if (o instanceof InputStream) 
            {
                try
                {
                    // See if it's an smime mime object and if so, don't treat it like a mime
                    // object.  
                    if (contenttype != null ||
                    getHeaderValue(hdr, CTYPE_HDR) != null)
                    {
                        MimeDataException mde = new MimeDataException("");
                        mde.setInputStream((InputStream) o);
                        throw mde;
                    }

                    // we have an embedded mime message, add it in
                    // its own MimeData object.
                    InputStream is = (InputStream) o;
                    // If the stream cannot be parsed as MIME, the constructor is expected to throw
                    // a MimeDataException. The catch below handles that case, and an S/MIME result
                    // is flagged by isSMime().
                    MimeData mdp = new MimeData(is);
                    idhc.insertAfter("part", mdp);
                }
                catch (MimeDataException mde)
                {
                    if (!mde.isSMime())
                    {
                        InputStream is = mde.getInputStream();
                        // create a mimepart data object with this body
                        if (hdr == null) hdr = IDataFactory.create();
                        // setHeaderValue ignores null values, so only the arguments that were
                        // supplied overwrite what hdr already holds.
                        setHeaderValue(hdr, CTYPE_HDR, contenttype);
                        setHeaderValue(hdr, CDESCRIPTION, description);
                        setHeaderValue(hdr, ENCODING_HDR, encoding);

                        // test for parse exception and throw again
                        if (getContentType(hdr) == null)
                            throw new MimeDataException(MimeExceptionBundle.class, MimeExceptionBundle.INVALID_BODY_PART, "");

                        MimePartData mpd = MimePartData.create();
                        mpd.setHeaders(hdr);
                        mpd.setContent(is);
                        idhc.insertAfter("part", mpd);
                    }
                    else
                    {
                        MimePartData mpd = MimePartData.create();
                        // In the S/MIME case the exception carries the parsed headers and content.
                        // They are stored as is and the part is flagged, so later serialization
                        // writes the content unchanged.
                        IData hdrs = mde.getHeaders();
                        mpd.setHeaders(hdrs);
                        Object content = mde.getContent();
                        mpd.setContent(content);
                        mpd.setSMime(true);
                        idhc.insertAfter("part", mpd);
                    }
                }
            } 
            else if (o instanceof MimeData) 
            {
                // an embedded MimeData object is added as a part as is.
                MimeData mdp = (MimeData) o;
                idhc.insertAfter("part", mdp);
            } 
            else 
            {
                throw new MimeDataException(MimeExceptionBundle.class, MimeExceptionBundle.INVALID_OBJECT, "", o.getClass().getName());
            }
        }
        finally
        {
            idhc.destroy();
        }
    }

    /*
    * Set a header value in IData.
    */
    private static void setHeaderValue(IData hdr, String name, String value)
    {
        if (value == null) return;

        // A header map created here is never seen by the caller. The only call site creates hdr
        // before calling, so this does not matter there.
        if (hdr == null) hdr = IDataFactory.create();

        boolean found = false;
        IDataHashCursor idhc_hdr = hdr.getHashCursor();
        while (idhc_hdr.next())
        {
            // Every key matching case-insensitively is overwritten, so duplicate headers all end
            // up with the same value.
            if (idhc_hdr.getKey().equalsIgnoreCase(name))
            {
                idhc_hdr.setValue(value);
                found = true;
            }
        }
        if (!found)
        {
            idhc_hdr.last();
            idhc_hdr.insertAfter(name, value);
        }
        idhc_hdr.destroy();
    }

    /*
    * Remove ALL the bodyparts from the given MimeData object.
    * Leave the headers untouched.
    */
    static public void removeAllBodyParts(Object o) throws MimeDataException 
    {
        validateObject(o);

        if (o instanceof MimeData) 
        {
            MimeData md = (MimeData) o;
            IDataHashCursor idhc = md.getHashCursor();
            // Deleting invalidates the cursor, so it is recreated and the search for "part" starts
            // again from the first entry. The loop ends when no "part" key is left.
            while (idhc.next("part")) 
            {
                if (!idhc.getKey().equalsIgnoreCase("headers"))
                {
                    idhc.delete();
                    idhc.destroy();
                    idhc = md.getHashCursor();
                }
            }
            idhc.destroy();
        }
    }

    /*
    * Returns headers found in a MimeData, MimePartData or IData object.
    *
    */
    static public IData getMimeHeader(Object o) throws MimeDataException 
    {
        IData headers = null;
        if (o instanceof MimeData) 
        {
            MimeData md = (MimeData) o;
            IDataHashCursor idhc = md.getHashCursor();
            // A MimeData without a "headers" entry returns null, not an empty IData.
            if (idhc.first("headers")) headers = (IData) idhc.getValue();
        } 
        else if (o instanceof MimePartData) 
        {
            MimePartData mpd = (MimePartData) o;
            headers = mpd.getHeaders();
        } 
        else if (o instanceof IData) 
        {
            headers = (IData) o;
        } else {
            MimeDataException mde = new MimeDataException("Invalid mime object");
            throw mde;
        }
        return headers;
    }

    /*
        This method can be given a MimeData or MimePartData object.

        index and cid apply only to MimeData objects.

        If cid is not null, then the content of the item with the matching 
        content id is returned and index is ignored.
        Otherwise the item at the given index is returned; a negative index
        selects the first item.

        Encrypted, signed or certs-only parts are returned as a stream.
    */
    static public Object getBodyPartContent(Object o, int index, String cid) throws MimeDataException 
    {
        return getBodyPartContent(o, index, cid, true);
    }

    /**
     * return body part content
     */
    static public Object getBodyPartContent(Object o, int index, String cid, boolean sstream) throws MimeDataException 
    {
        validateObject(o);

        if (o instanceof MimePartData) 
        {
            MimePartData mpd = (MimePartData) o;

            // if it's encrypted or signed, just return a stream of the contents...
            if (sstream && (isEncrypted(mpd) || isSigned(mpd) || isCertsOnly(mpd)))
                return getEnvelopeStream(mpd);
            else
                return mpd.getContent();
        } 
        else if (o instanceof MimeData)
        {
            MimeData md = (MimeData) o;
            if (cid != null) 
            {
                // go looking for and return the part with the matching
                // content id.
                IDataHashCursor idhc = md.getHashCursor();
                while (idhc.next("part")) 
                {
                    Object part = idhc.getValue();
                    IData hdrs = getMimeHeader(part);
                    String current_cid = getHeaderValue(hdrs, CID_HDR);
                    // Content-ID values are compared case-insensitively, and the first match wins.
                    if (current_cid != null && cid.equalsIgnoreCase(current_cid)) 
                    {
                        if (part instanceof MimePartData) 
                        {
                            if (sstream && (isEncrypted(part) || isSigned(part) || isCertsOnly(part)))
                                return getEnvelopeStream((MimePartData) part);
                            else
                                return getBodyPartContent(part, -1, null, false);
                        } 
                        else 
                        {
                            return part;
                        }
                    }
                }
            } 
            else 
            {
                // Negative indexes select the first part.
                if (index < 0) index = 0;

                // it's not associated with anything, just go grab some specific body part.
                // skip the headers so they are not included in the index.
                IDataIndexCursor idxc = md.getIndexCursor();
                // The "headers" entry sits in front of the parts. Moving the index by one keeps
                // part index 0 on the first part, not on the headers.
                if (hasHeaders(md)) ++index;
                if (seek(idxc,index)) 
                {
                    Object part = idxc.getValue();

                    if (part instanceof MimePartData) 
                    {
                        if (sstream && (isEncrypted(part) || isSigned(part) || isCertsOnly(part)))
                            return getEnvelopeStream((MimePartData) part);
                        else
                            return getBodyPartContent(part, -1, null, false);
                    } 
                    else 
                    {
                        return part;
                    }
                }
            }
        } 
        else 
        {
            MimeDataException mde = new MimeDataException("Invalid mime object");
            throw mde;
        }
        // No matching cid, or an index past the last part, returns null.
        return null;
    }

    // checks to see if given body part is an smime object
    private static boolean isBodyPartSMime(Object o, int index, String cid) throws MimeDataException
    {
        validateObject(o);

        if (o instanceof MimePartData) 
        {
            MimePartData mpd = (MimePartData) o;
            return mpd.isSMime();
        }
        else if (o instanceof MimeData)
        {
            MimeData md = (MimeData) o;
            if (cid != null) 
            {
                // go looking for the part with the matching
                // content id.
                IDataHashCursor idhc = md.getHashCursor();
                while (idhc.next("part")) 
                {
                    Object part = idhc.getValue();
                    IData hdrs = getMimeHeader(part);
                    String current_cid = getHeaderValue(hdrs, CID_HDR);
                    if (current_cid != null && cid.equalsIgnoreCase(current_cid)) 
                    {
                        if (part instanceof MimePartData) 
                        {
                            MimePartData mpd = (MimePartData) part;
                            return mpd.isSMime();
                        } 
                        else 
                        {
                            // it's a mime data object so It's
                            // not an SMime object.
                            return false;
                        }
                    }
                }
            } 
            else 
            {
                if (index < 0) index = 0;

                // it's not associated with anything, just go grab some specific body part.
                // skip the headers so they are not included in the index.
                IDataIndexCursor idxc = md.getIndexCursor();
                if (hasHeaders(md)) ++index;
                if (seek(idxc,index)) 
                {
                    Object part = idxc.getValue();

                    if (part instanceof MimePartData) 
                    {
                        MimePartData mpd = (MimePartData) part;
                        return mpd.isSMime();
                    } 
                    else 
                    {
                        return false;
                    }
                }
            }
        } 
        else 
        {
            MimeDataException mde = new MimeDataException("Invalid mime object");
            throw mde;
        }
        return false;
    }

    /**
     * return true if mime data object contains mime headers
     */
    private static boolean hasHeaders(MimeData md)
    {
        IDataHashCursor idhc = md.getHashCursor();
        boolean value =  idhc.first("headers");
        idhc.destroy();
        return value;
    }


    /** Returns number of parts within a mime data object */
    static public int getNumParts(Object o) throws MimeDataException 
    {
        validateObject(o);
        if (o instanceof MimePartData) 
        {
            return 1;
        } 
        else if (o instanceof MimeData)
        {
            MimeData md = (MimeData) o;
            IDataHashCursor idhc = md.getHashCursor();
            int count = 0;
            while (idhc.next()) 
            {
                // Every entry except "headers" counts as a part, whatever its key.
                if (!idhc.getKey().equalsIgnoreCase("headers")) ++count;
            }
            idhc.destroy();
            return count;
        }
        return 0;
    }

    static public IData getBodyPartHeader(Object o, int index, String cid) throws MimeDataException 
    {
        return getBodyPartHeader(o, index, cid, false);
    }


    /**
     * Return the mime headers (IData) for an object 
     *
     */
    static public IData getBodyPartHeader(Object o, int index, String cid, boolean decodeHdrs) throws MimeDataException 
    {
        IData rtn = null;
        validateObject(o);
        if (o instanceof MimePartData) 
        {
            MimePartData mpd = (MimePartData) o;
            rtn = mpd.getHeaders();
        } 
        else if (o instanceof MimeData)
        {
            MimeData md = (MimeData) o;

            if (cid != null) 
            {
                // go looking for the part with the matching
                // content id.
                IDataHashCursor idhc = md.getHashCursor();
                while (idhc.next("part")) 
                {
                    Object part = idhc.getValue();
                    IData hdrs = getMimeHeader(part);
                    String current_cid = getHeaderValue(hdrs, CID_HDR);
                    if (current_cid != null && cid.equalsIgnoreCase(current_cid)) 
                    {
                        // No break here, so the last part with a matching cid wins. The other
                        // lookups return the first match.
                        rtn = hdrs;
                    }
                }
            } 
            else 
            {
                if (index < 0) index = 0;

                // it's not associated with anything, just go grab some specific body part.
                // skip the headers so they are not included in the index.
                IDataIndexCursor idxc = md.getIndexCursor();
                if (hasHeaders(md))++index;

                if (seek(idxc, index)) 
                {
                    Object part = idxc.getValue();
                    rtn = getMimeHeader(part);
                }
            }
        } 
        else 
        {
            MimeDataException mde = new MimeDataException("Invalid mime object");
            throw mde;
        }

        if (rtn != null && decodeHdrs)
            return decodeHeaders(rtn);
        else
            return rtn;
    }

    /*
    * Decode encoded words in a copy of the raw headers.
    *
    */
    static public IData decodeHeaders(IData src) 
    {
        if (src == null)
            return null;

        // Decoding works on a clone, so the caller's raw headers are never changed. Every value is
        // assumed to be a String.
        IData decodedHdrs = IDataUtil.clone(src);
        IDataCursor idc = decodedHdrs.getCursor();
        try 
        {
            while (idc.hasMoreData()) 
            {
                idc.next();
                String value = (String) idc.getValue();
                idc.getKey();
                value = decodeHeader(value);
                idc.setValue(value);
            }

            return decodedHdrs;
        }
        finally 
        {
            idc.destroy();
        }
    }

    /**
     * Returns a specific header value from the headers IData object.
     * steps over all the headers each time, but really, how many headers
     * can we have?
     */
    static public String getHeaderValue(IData hdrs, String name) 
    {
        if (hdrs == null) return null;

        IDataCursor idc = hdrs.getCursor();
        try 
        {
            while (idc.hasMoreData()) 
            {
                idc.next();
                String key = idc.getKey().toLowerCase();
                // The lower-casing has no effect because the comparison already ignores case. The
                // first matching key is returned, and later duplicates are ignored.
                if (key.equalsIgnoreCase(name)) 
                {
                    return (String) idc.getValue();
                }
            }
        } 
        finally 
        {
            idc.destroy();
        }
        return null;
    }

    /** returns content type from IData object. */
    static public String getContentType(IData hdrs) throws MimeDataException 
    {
        String content_type = getHeaderValue(hdrs, CTYPE_HDR);
        try 
        {
            if (content_type != null) 
            {
                ContentType ct = new ContentType(content_type);
                return ct.getBaseType();
            } 
            else 
            {
                // A missing content-type is reported as text/plain, so this overload never returns
                // null.
                return new String("text/plain");
            }
        } 
        catch (ParseException pe) 
        {
            MimeDataException mde = new MimeDataException("Invalid " + CTYPE_HDR + " header " + content_type);
            throw mde;
        }
    }

    static private ContentType getContentTypeAsContentType(IData hdrs) throws MimeDataException 
    {
        String content_type = getHeaderValue(hdrs, CTYPE_HDR);
        try 
        {
            if (content_type != null) 
            {
                return new ContentType(content_type);
            } 
            else 
            {
                return new ContentType("text/plain");
            }
        } 
        catch (ParseException pe) 
        {
            MimeDataException mde = new MimeDataException("Invalid " + CTYPE_HDR + " header " + content_type);
            throw mde;
        }
    }

    static public ContentType getContentTypeAsContentType(MimeData md) throws MimeDataException 
    {
        IDataHashCursor idhc = md.getHashCursor();
        try 
        {
            if (idhc.first("headers")) 
            {
                IData hdrs = (IData) idhc.getValue();
                return getContentTypeAsContentType(hdrs);
            } 
            else
            {
                // Returns null when the MimeData has no "headers" entry, so callers must handle
                // null.
                return null;
            }
        } 
        finally 
        {
            if (idhc != null) idhc.destroy();
        }
    }

    /** returns content type from mime data object */
    static public String getContentType(MimeData md) throws MimeDataException 
    {
        IDataHashCursor idhc = md.getHashCursor();
        try 
        {
            if (idhc.first("headers")) 
            {
                IData hdrs = (IData) idhc.getValue();
                return getContentType(hdrs);
            } 
            else
            {
                return null;
            }
        } 
        finally 
        {
            if (idhc != null) idhc.destroy();
        }
    }

    /** returns primary content type.  eg text */
    static public String getPrimaryContentType(Object o) throws MimeDataException 
    {
        String ctype = getContentType(o);
        try {
           // getContentType(MimeData) returns null when there are no headers. Passing that null to
           // ContentType would not raise ParseException, so it is not turned into this exception.
           return new ContentType(ctype).getPrimaryType();
        }
        catch (ParseException pe)
        {
           throw new MimeDataException(MimeExceptionBundle.class, MimeExceptionBundle.CONTENT_TYPE_NULL_MISSING, "");
        }
    }

    /** returns subtype from mime object.  eg plain */
    static public String getSubContentType(Object o) throws MimeDataException 
    {
        String ctype = getContentType(o);
        try {
           return new ContentType(ctype).getSubType();
        }
        catch (ParseException pe)
        {
           throw new MimeDataException(MimeExceptionBundle.class, MimeExceptionBundle.CONTENT_TYPE_NULL_MISSING, "");
        }
    }

    static public String getContentType(MimePartData mpd) throws MimeDataException 
    {
        IData hdrs = mpd.getHeaders();
        return getContentType(hdrs);
    }

    /** Returns content type of a MimeData or MimePartData object
     */
    static public String getContentType(Object o) throws MimeDataException 
    {
        validateObject(o);
        if (o instanceof MimePartData) 
        {
            return getContentType((MimePartData) o);
        } 
        else
        {
            return getContentType((MimeData) o);
        }
    }

    /** Returns an input stream containing the envelope
    *   for a mime data object.
    */
    static public InputStream getEnvelopeStream(Object o, int index, String cid) throws MimeDataException 
    {
        return getEnvelopeStream(o, index, cid, null);
    }

    /** Returns an input stream containing the envelope
    *   for a mime data object.
    */
    static public InputStream getEnvelopeStream(Object o, int index, String cid, String[] ignoreList) throws MimeDataException 
    {
        return getEnvelopeStream(o, index, cid, ignoreList, false);
    }

    /** Internal spin through items, return the nth
    *   item in 'index'.  (0-based)
    */
    protected static boolean seek(IDataCursor idc, int index) 
    {
        // Returns true with the cursor on the item at the 0-based position index. An empty
        // container, or an index past the end, returns false.
        int x = 0;
        if (!idc.first()) return false;
        do 
        {
            if (x == index) return true;
            x++;
        } while (idc.next());
        return false;
    }

    /** Returns an input stream containing the envelope
    *   for a mime data object.
    */
    public static InputStream getEnvelopeStream(Object o, int index, String cid, String[] ignoreList, boolean createMultipart) throws MimeDataException 
    {
        validateObject(o);
        if (o instanceof MimePartData) 
        {
            MimePartData mpd = (MimePartData) o;
            return getEnvelopeStream(mpd);
        } 
        else if (o instanceof MimeData)
        {
            MimeData md = (MimeData) o;
            // With a non-negative index, one part is serialized: index 0 is the first part, and
            // the headers are skipped. With index < 0 and no cid, the whole message is serialized.
            // A cid with a negative index returns null.
            if (index >= 0) 
            {
                IDataCursor idc = md.getCursor();
                if (hasHeaders(md)) index++;
                if (seek(idc,index)) 
                {
                    Object part = idc.getValue();
                    if (part instanceof MimePartData) 
                    {
                        MimePartData mpd = (MimePartData) part;
                        return getEnvelopeStream(mpd);
                    } 
                    else if (part instanceof MimeData) 
                    {
                        MimeData md1 = (MimeData) part;
                        return getEnvelopeStream(md1);
                    }
                }
            } 
            else if (cid == null) 
            {
                return getEnvelopeStream(md, ignoreList, createMultipart);
            }
        } 
        else 
        {
            MimeDataException mde = new MimeDataException("Invalid mime object");
            throw mde;
        }
        return null;
    }

    static public InputStream getEnvelopeStream(MimeData md) throws MimeDataException 
    {
        return getEnvelopeStream(md, null);
    }


    static public InputStream getEnvelopeStream(MimeData md, String[] ignoreList) throws MimeDataException 
    {
        return getEnvelopeStream(md, ignoreList, false);
    }

    /** Returns an input stream containing the envelope
    *   for a mime data object.  // the mime data object must be a 'top level' mime data object,
    * that is, an object with headers and parts and does not changed in any way (like adding parts).
    * in other words, don't add input streams again after they've been passed before in this method because
    * the stream will get closed and when you try to reuse the input stream, it will throw an IOException.
    */
    public static InputStream getEnvelopeStream(MimeData md, String[] ignoreList, boolean createMultipart) throws MimeDataException 
    {
        try 
        {
            Properties props = System.getProperties();
            Session sess = Session.getDefaultInstance(props, null);
            MimeMessage mmsg = new MimeMessage(sess);
            int count = getNumParts(md);

            // A lone part is written as the message body itself rather than wrapped in a
            // multipart, unless createMultipart forces the multipart branch.
            if (count == 1 && !createMultipart) 
            {
                Object o = getBodyPartContent(md, 0, null, false);

                if (o instanceof MimeData) 
                {
                    InputStream in = getEnvelopeStream((MimeData) o);

                    // only give headers to the multi part if they are in the original
                    // mime message.  otherwise subtype would be created instead.
                    // and therefore mimebodypart would add content-transfer-encoding headers
                    MimeData mdtmp = (MimeData) o;
                    String subtype = mdtmp.getSubType();
                    MimeMultipart_WM mp;

                    if (subtype != null)
                        mp = new MimeMultipart_WM(subtype);
                    else
                        mp = new MimeMultipart_WM();

                    // The nested MimeData is serialized first and reparsed as one body part, so
                    // its own headers and boundary travel inside the wrapper multipart.
                    MimeBodyPart mimeData = new MimeBodyPart(in);

                    mp.addBodyPart(mimeData);
                    mmsg.setContent(mp);
                    setHeaders(mmsg, md);
                } 
                else 
                {
                    // single non-multipart body: the message takes the part's
                    // content type, encoding and headers.
                    IData bhdr = getBodyPartHeader(md, 0, null);
                    String ctype = getContentType(bhdr);
                    if (ctype == null) ctype = "text/plain";

                    // S/MIME parts are set with the "text/smime" type so the stored content object
                    // is written as is; the real content-type is restored afterwards by the body
                    // part header loop.
                    boolean isSMime = isBodyPartSMime(md, 0, null);

                    if (isSMime)
                    {
                        mmsg.setContent(o, "text/smime");
                    }
                    else
                    {
                        mmsg.setContent(o, ctype);
                    }

                    String encoding = getHeaderValue(bhdr, ENCODING_HDR);


                    // Without an explicit transfer encoding the envelope is declared 7bit.
                    if (encoding == null)
                        encoding = "7bit";

                    mmsg.setHeader(ENCODING_HDR, encoding);
                    // Top-level headers are applied after the encoding so they can replace it; the
                    // body part headers below are applied last and win over both.
                    setHeaders(mmsg, md);

                    // now also set the header values stored with the bodyparts;
                    // these override the ones set from the top-level headers
                    if (bhdr != null)
                    {
                        IDataHashCursor idhc = bhdr.getHashCursor();
                        while (idhc.next())
                        {
                            String name = idhc.getKey();
                            String value = (String) idhc.getValue();
                            if (name != null && value != null)
                                mmsg.setHeader(name, value);
                        }
                        idhc.destroy();
                    }
                }
            } 
            else 
            {
                // more than 1 part, set up a multipart.
                ParameterList pl = md.getParameterList();
                Multipart mp;
                if (md.getSubType() != null)
                {
                    mp = new MimeMultipart_WM(md.getSubType(), pl);   
                }
                else
                {
                    mp = new MimeMultipart_WM();
                }

                for (int i = 0; i < count; i++) 
                {
                    // Each part is serialized through the index path, which adds one to skip
                    // "headers", so i runs over parts only, from 0 to count - 1.
                    InputStream is = getEnvelopeStream(md, i, null);
                    MimeBodyPart mbp = new MimeBodyPart(is);
                    mp.addBodyPart(mbp);
                }
                mmsg.setContent(mp);
                // Multipart mode filters top-level headers: content-type is left to the multipart,
                // and the transfer encoding is kept only if it is 7bit, 8bit or binary.
                setHeaders(mmsg, md, true);
            }
            // saveChanges writes a "Mime-Version" header; it is removed and set again with this
            // exact spelling and the value 1.0.
            mmsg.saveChanges();
            mmsg.removeHeader("Mime-Version");
            mmsg.setHeader("MIME-Version", "1.0");

            // The ignored headers are stripped from every direct body part here, and writeTo below
            // also leaves them out of the top-level headers.
            if (ignoreList != null)
            {
                Object o = mmsg.getContent();
                if (o instanceof MimeMultipart)
                {
                    MimeMultipart mp = (MimeMultipart) o;
                    for (int i = 0; i < mp.getCount(); i++)
                    {
                        MimeBodyPart mbp = (MimeBodyPart) mp.getBodyPart(i);
                        for (int j = 0; j < ignoreList.length; j++)
                        {
                            mbp.removeHeader(ignoreList[j]);
                        }
                    }
                }
            }

            ByteArrayOutputStream ba = new ByteArrayOutputStream();

            mmsg.writeTo(ba, ignoreList);

            // The whole envelope is buffered in memory; the returned stream reads from that copy.
            return new ByteArrayInputStream(ba.toByteArray());
        } 
        catch (IOException ioe) 
        {
            throw new MimeDataException(ioe.getMessage());
        } 
        catch (MessagingException me) 
        {
            String err = me.getMessage();
            if (err == null) err = "Invalid mime object passed to getEnvelopeStream";
            throw new MimeDataException(err);
        }
    }

    /**
     * Apply headers (that are defined in the top level MimeData object)
     * to a given envelope.
     */
    static private void setHeaders(MimeMessage msg, Object md)throws MimeDataException, MessagingException 
    {
        setHeaders(msg, md, false);
    }

    /**
     * Apply headers (that are defined in the top level MimeData object)
     * to a given envelope.
     */
    static private void setHeaders(MimeMessage msg, Object md, boolean isMultiPart)throws MimeDataException, MessagingException 
    {
        IData hdrs = getMimeHeader(md);

        if (hdrs != null) 
        { 
            // in case this object didn't have any headers of its own.
            IDataHashCursor idhc = hdrs.getHashCursor();
            while (idhc.next()) 
            {
                String name = idhc.getKey();
                String value = (String) idhc.getValue();

                if (name != null && value != null)
                {
                    if (!isMultiPart || isMultipartHeaderValid(name, value))
                        msg.setHeader(name, value);
                }
            }
            idhc.destroy();
        }
    }

    /**
     * Perform some basic validation on multipart mime object
     * headers.  Does not check everything.
     *
     */
    private static boolean isMultipartHeaderValid(String name, String value)
    {
        boolean ret = true;
        if (name == null)
        {
            ret = false;
        }
        else if (name.equalsIgnoreCase(CTYPE_HDR))
        {
            // set by multipart
            ret = false;
        }
        else if (name.equalsIgnoreCase(ENCODING_HDR))
        {
            // only 3 valid values for this for a multipart object
            if (value == null)
            {
                ret = false;
            }
            else
            {
                String enc = value.trim().toLowerCase();
                if (!isValidMultiPartEncoding(enc))
                {
                    ret = false;
                }
            }
        }
        return ret;
    }

    private static boolean isValidMultiPartEncoding(String s)
    {
        if (s == null)
        {
            return false;
        }

        // The caller already trims and lowercases the value. The checks below also cover other
        // callers.
        s=s.trim();

        // these first 3 are valid.
        if (s.equalsIgnoreCase("7bit")  ||
        s.equalsIgnoreCase("8bit")  ||
        s.equalsIgnoreCase("binary"))
            return true;

        // Otherwise, try to find the encoding hidden in the specified string.
        // This is a special case provided to deal with broken MUAs.
        HeaderTokenizer h = new HeaderTokenizer(s, HeaderTokenizer.MIME);
        try 
        {
            HeaderTokenizer.Token tk;

            // Use the first atom token as the encoding.
            while ((tk = h.next()).getType() != HeaderTokenizer.Token.EOF) 
            {
                int tkType = tk.getType();
                if (tkType == HeaderTokenizer.Token.ATOM) 
                {
                    s = tk.getValue();
                    break;
                }
            }

            if (s.equalsIgnoreCase("7bit")  ||
            s.equalsIgnoreCase("8bit")  ||
            s.equalsIgnoreCase("binary"))
                return true;

        } 
        catch (ParseException pe) 
        {
            return false;
        }
        return false;
    }

    /**
     * Converts a mime data part object to a stream.
     */
    static public InputStream getEnvelopeStream(MimePartData mpd) throws MimeDataException 
    {
        try 
        {
            // The part starts with no headers. The stored headers are copied onto it after
            // setContent, so they replace any headers setContent adds.
            MimeBodyPart mbp = new MimeBodyPart(new InternetHeaders(), null);
            IData hdrs = mpd.getHeaders();
            String ctype = getContentType(hdrs);
            if (ctype == null) 
                throw new MimeDataException(MimeExceptionBundle.class, MimeExceptionBundle.CONTENT_TYPE_NULL_MISSING, "");

            Object content = mpd.getContent();
            IDataHashCursor idhc = hdrs.getHashCursor();

            // S/MIME content is stored already encoded, so the opaque "text/smime" type is used to
            // write it as is. The original content-type header comes back in the copy loop.
            if (mpd.isSMime())
            {
                mbp.setContent(content, "text/smime");
            }
            else
            {
                mbp.setContent(content, ctype);
            }

            while (idhc.next()) 
            {
                mbp.setHeader(idhc.getKey(), (String) idhc.getValue());
            }
            ByteArrayOutputStream ba = new ByteArrayOutputStream();
            mbp.writeTo(ba);
            return new ByteArrayInputStream(ba.toByteArray());
        } 
        catch (IOException ioe) 
        {
            throw new MimeDataException(ioe.getMessage());
        } 
        catch (MessagingException me) 
        {
            throw new MimeDataException(me.getMessage());
        }
    }

    /** Returns true if the given mime object is an encrypted object */
    static public boolean isEncrypted(Object mimedata) throws MimeDataException 
    {
        IData headers = getMimeHeader(mimedata);
        String content_type = getHeaderValue(headers, CTYPE_HDR);
        try 
        {
            String stype;

            if (content_type == null) return false;
            ContentType ct = new ContentType(content_type);
            String primType = ct.getPrimaryType().toLowerCase();
            String subType = ct.getSubType().toLowerCase();
            String bt = ct.getBaseType();
            if (bt != null && 
                  primType.equalsIgnoreCase("application") &&
                  subType.length() > 0 && 
                  subType.lastIndexOf("pkcs7-mime") >= 0) 
            {
                ParameterList pl = ct.getParameterList();
                // An explicit smime-type parameter decides the result. Only without it is the
                // content parsed to find its type.
                stype = pl.get("smime-type");
                if (stype != null && stype.equalsIgnoreCase("enveloped-data")) 
                {
                    return true;
                } 
                else if (stype != null) 
                {
                    // The smime-type is set but it's not "enveloped-data"
                    // so not enveloped.
                    return false;
                } 
                else 
                {
                    // no smime-type, look inside.
                    try 
                    {
                        // Any failure while parsing the content counts as not encrypted, not as an
                        // error.
                        InputStream is = getEnvelopeStream(mimedata, -1, null);
                        String ctype = getSMimeContentType(is);

                        if (ctype != null && ctype.equalsIgnoreCase("enveloped-data")) 
                        {
                            return true;
                        } 
                        else 
                        {
                            return false;
                        }
                    } 
                    catch (Exception e) 
                    {
                        return false;
                    }
                }
            } 
            else 
            {
                // An octet-stream part is treated as S/MIME when its name or filename ends in p7m,
                // p7s or p7c. The name check is case-sensitive.
                if (bt.equalsIgnoreCase("application/octet-stream")) 
                {
                    ParameterList pl = ct.getParameterList();
                    String name = pl.get("name");
                    if (name != null &&
                          (name.endsWith("p7m") || name.endsWith("p7s") 
                             || name.endsWith("p7c"))) {
                        return true;
                    }
                    String content_disp = getHeaderValue(headers, CDISP_HDR);
                    if (content_disp != null) 
                    {
                        HeaderTokenizer h = new HeaderTokenizer(content_disp, HeaderTokenizer.MIME);
                        // Skips the disposition type token, so the rest parses as a parameter
                        // list.
                        h.next();
                        String rem = h.getRemainder();
                        pl = new ParameterList(rem);
                        name = pl.get("filename");
                        if (name != null && (name.endsWith("p7m") 
                                  || name.endsWith("p7s") || name.endsWith("p7c"))) 
                        {
                            return true;
                        }
                        return false;
                    }
                }
            }
        } 
        catch (ParseException pe) 
        {
            throw new MimeDataException(pe.getMessage());
        }
        return false;
    }


    /** Returns true if the given mime object is a signed object, false otherwise.
     */
    static public boolean isSigned(Object mimedata) throws MimeDataException 
    {
        IData headers = getMimeHeader(mimedata);

        if (headers == null) return false;

        String content_type = getHeaderValue(headers, CTYPE_HDR);
        if (content_type == null) return false;

        try 
        {
            String stype;
            ContentType ct = new ContentType(content_type);
            String bt = ct.getBaseType();
            {
                // check for multipart
                if (bt != null && bt.equalsIgnoreCase("multipart/signed")) 
                {
                    return true;
                }
            }
            if (bt != null && bt.equalsIgnoreCase("application/pkcs7-mime")) 
            {
                ParameterList pl = ct.getParameterList();
                stype = pl.get("smime-type");
                if (stype != null && stype.equalsIgnoreCase("signed-data")) 
                {
                    return true;
                } 
                else if (stype != null) 
                {
                    return false;
                } 
                else 
                {
                    // look inside.
                    InputStream is = getEnvelopeStream(mimedata, -1, null);
                    String ctype = getSMimeContentType(is);

                    if (ctype != null && ctype.equalsIgnoreCase("signed-data")) 
                    {
                        return true;
                    } 
                    else 
                    {
                        return false;
                    }
                }
            }
            return false;
        } 
        catch (ParseException pe) 
        {
            throw new MimeDataException(pe.getMessage());
        }
    }

    /** Returns true if the given mime object is a certs-only object, false otherwise.
     */
    static public boolean isCertsOnly(Object mimedata) throws MimeDataException 
    {
        IData headers = getMimeHeader(mimedata);

        if (headers == null) return false;

        String content_type = getHeaderValue(headers, CTYPE_HDR);
        if (content_type == null) return false;

        try 
        {
            String stype;
            ContentType ct = new ContentType(content_type);
            String bt = ct.getBaseType();
            if (bt != null && bt.equalsIgnoreCase("application/pkcs7-mime")) 
            {
                ParameterList pl = ct.getParameterList();
                stype = pl.get("smime-type");
                if (stype != null && stype.equalsIgnoreCase("certs-only")) 
                {
                    return true;
                } 
                else 
                {
                    return false;
                }
            } 
            else 
            {
                return false;
            }
        } 
        catch (ParseException pe) 
        {
            throw new MimeDataException(pe.getMessage());
        }
    }


    /** Returns the smime content type for the given
    *   object.
    *
    *   @param obj an InputStream containing a mime message or body part
    *   @return "signed-data" or another smime type for signed content,
    *           "enveloped-data" for encrypted content, null otherwise
    */
    final static public String getSMimeContentType(Object obj) throws MimeDataException 
    {
        String contentType = null;

        if (obj != null && obj instanceof InputStream) 
        {
            InputStream in_stream = (InputStream) obj;
            Properties props = System.getProperties();
            Session session = Session.getDefaultInstance(props, null);
            Part part;

            try 
            {
                // first try to make a new mimemessage out of it...
                part = new MimeMessage(session, in_stream);
            } 
            catch (Exception me) 
            {
                try 
                {
                    // not that one, so a mime body part..
                    part = new MimeBodyPart(in_stream);
                } 
                catch (Exception e) 
                {
                    throw new MimeDataException(MimeExceptionBundle.class, MimeExceptionBundle.INPUT_DATA_BAD, "");
                }
            }

            try 
            {
                obj = part.getContent();
            } 
            catch (Exception e) 
            {
                throw new MimeDataException(MimeExceptionBundle.class, MimeExceptionBundle.COULD_NOT_GET_CONTENT, "");
            }

            if (obj instanceof SignedContent) 
            {
                SignedContent sc = (SignedContent) obj;
                contentType = sc.getSMimeType();
            } 
            else if (obj instanceof EncryptedContent) 
            {
                // Any other content object returns null, meaning the content is neither signed nor
                // encrypted.
                contentType = "enveloped-data";
            }
        } 
        else 
        {
            throw new MimeDataException(MimeExceptionBundle.class, MimeExceptionBundle.INVALID_OBJECT, "", obj.getClass().getName());
        }

        return contentType;
    } 


    /** Validate that the passed in object is not null and
    *   is a MimeData or MimePart data object.
    *
    */
    static private void validateObject(Object o) throws MimeDataException 
    {
        if (o == null) throw new MimeDataException(MimeExceptionBundle.class, MimeExceptionBundle.NULL_MIME_OBJECT, "");

        if (!(o instanceof MimePartData) && !(o instanceof MimeData)) 
        {
            throw new MimeDataException(MimeExceptionBundle.class, MimeExceptionBundle.INVALID_OBJECT, "", o.getClass().getName());
        }
    }

    /** Try to decode any internationallized raw headers
     * into a viewable string
     */
    static public String decodeHeader(String rawvalue) 
    {
        if (rawvalue == null) return null;
        try 
        {
            // Only values containing "=?" can hold encoded words. Others are returned unchanged,
            // as are values with an unsupported charset.
            if (rawvalue.indexOf("=?") == -1) return rawvalue;

            return (EncUtil.decodeText(rawvalue));
        } 
        catch (UnsupportedEncodingException ex) 
        {
            // Ignore
        }
        return rawvalue;
    }

    public static void dumpIData(String msg, IData idata)
    {  
        System.err.println("");
        System.err.println(msg);
        IDataCursor idhc = idata.getCursor();
        while (idhc.hasMoreData())
        {
            idhc.next();
            String key = idhc.getKey();
            String value = (String) idhc.getValue();
            System.err.println(key + " : " + value);
        }
        idhc.destroy();
    }

}
