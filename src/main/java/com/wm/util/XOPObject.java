package com.wm.util;

import com.wm.util.resources.UtilExceptionBundle;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataHandler;
import javax.activation.DataSource;

/**
 * Use this class to embed binary objects into an IDataCursor or into a datatype of type java.io.InputStream.
 * <br>This class is used to access/manipulate the object.
 * <p>
 */
public class XOPObject {

    private DataHandler _contentDataHandler;
    private String _base64EncodedContent;
    private byte[] _bytes;
    private String _contentType;

    /**
     * Set by the first read; every getter except getBase64EncodedContent, getContentDataHandler
     * and writeTo is single-use.
     */
    boolean _readOnce = false;

    private static class InputStreamDataSource implements DataSource {

        private InputStream _inputStream;
        private String _contentType;

        public InputStreamDataSource(InputStream inputStream, String contentType){
            _inputStream = inputStream;
            _contentType = contentType;
        }

        public InputStreamDataSource(byte[] byteArray, String contentType){
            this(new ByteArrayInputStream(byteArray), contentType);
        }

        public String getContentType(){
            if(_contentType == null) {
                return "application/octet-stream";
            }
            return _contentType;
        }

        public InputStream getInputStream() throws IOException {
            // The same stream is handed out on every call, so a DataHandler built on it can be
            // read only once.
            return _inputStream;
        }

        public String getName(){
            return "InputStreamDataSource";
        }

        public OutputStream getOutputStream() throws IOException {
            throw new IOException("Not Supported");
        }
    }

    /**
     * Constructs an XOPObject from base64 encoded content. The default content type "application/octet-stream" will be used.
     * @param base64EncodedContent base64 encoded content
     *
     */
    public XOPObject(String base64EncodedContent){
        this(base64EncodedContent, null);
    }

    /**
     * Constructs an XOPObject from base64 encoded content with specified content type.
     * @param base64EncodedContent base64 encoded content
     * @param contentType Content type of the XOPObject
     *
     */
    public XOPObject(String base64EncodedContent, String contentType){
        _base64EncodedContent = base64EncodedContent;
        _contentType = contentType;
    }

    /**
     * Constructs an XOPObject from an InputStream. The default content type "application/octet-stream" will be used.
     * @param is Java InputStream object.
     *
     */
    public XOPObject(InputStream is){
        this(is, null);
    }

    /**
     * Constructs an XOPObject from a InputStream with specified content type.
     * @param is Java InputStream object.
     * @param contentType Content type of the XOPObject
     *
     */
    public XOPObject(InputStream is, String contentType){
        // The content type lives in the data source here; _contentType stays null.
        _contentDataHandler = new DataHandler(new InputStreamDataSource(is, contentType));
    }

    /**
     * Constructs an XOPObject from an byte array. The default content type "application/octet-stream" will be used.
     * @param byteArray byte array.
     */
    public XOPObject(byte[] byteArray){
        this(byteArray, null);
    }

    /**
     * Constructs an XOPObject from an byte array with content type specified.
     * @param byteArray byte array.
     * @param contentType Content type
     */
    public XOPObject(byte[] byteArray, String contentType){
        _contentDataHandler = new DataHandler(new InputStreamDataSource(byteArray, contentType));
        // Keeps the array so getAsBytes returns it directly without copying.
        _bytes = byteArray;
    }

    /**
     * Constructs an XOPObject using a specified DataHandler object.
     * @param dataHandler DataHandler object.
     */
    public XOPObject(DataHandler dataHandler){
        _contentDataHandler = dataHandler;
    }

    /**
     * Retrieve the base64 encoded value representing the XOPObject.
     * @return base64 encoded String representing the XOPObject.
     **/
    public String getBase64EncodedContent()
    {
        return _base64EncodedContent;
    }

    /**
     * Retrieve the DataHandler represented by the XOPObject.
     * @return DataHandler object.
     **/
    public DataHandler getContentDataHandler()
    {
        return _contentDataHandler;
    }

    /**
     * Retrieve the ContentType of the XOPObject.
     * If the DataHandler on which this XOP is based has a content type available, that value is used.
     * Otherwise, an assumption of "application/octet-stream" is used.
     * This value should never return null.
     */
    public String getContentType(){
        String contentType = _contentType;
        // A DataHandler's type overrides the stored type.
        if(_contentDataHandler != null){
            contentType = _contentDataHandler.getContentType();
        }
        if(contentType == null){
            contentType = "application/octet-stream";
        }
        return contentType;
    }

    /**
     * Retrieve the Java InputStream.
     * @return InputStream containing content represented by the XOPObject.
     * @see java.io.InputStream
     **/
    public InputStream getInputStream() throws java.io.IOException, LocalizedRuntimeException
    {
        if(_readOnce){
            throw new LocalizedRuntimeException(  UtilExceptionBundle.class,
                                                                                                         UtilExceptionBundle.DUPLICATE_READ_NOT_ALLOWED,
                                                                                                         "" );
        }
        _readOnce = true;

        // Base64 content takes precedence over the DataHandler.
        if(_base64EncodedContent != null){
            return new ByteArrayInputStream(Base64.decode(_base64EncodedContent.getBytes()));
        }
        if(_contentDataHandler != null){
            return _contentDataHandler.getInputStream();
        }
        return new ByteArrayInputStream(new byte[0]);
    }

    /**
     * Retrieve the Java byte array.
     * @return byte array representing the XOPObject.
     * @see java.io.InputStream
     **/
    public byte[] getAsBytes() throws IOException, LocalizedRuntimeException {
        if(_readOnce){
            throw new LocalizedRuntimeException(  UtilExceptionBundle.class,
                                                                                                        UtilExceptionBundle.DUPLICATE_READ_NOT_ALLOWED,
                                                                                                        "" );
        }
        _readOnce = true;

        InputStream inputStream = null;
        try{
            // The stored array is returned over base64 content; no copy is made.
            if(_bytes != null){
                return _bytes;
            }
            if(_base64EncodedContent != null){
                return Base64.decode(_base64EncodedContent.getBytes());
            }
            if(_contentDataHandler != null){
                byte[] b = new byte[8192];
                ByteOutputBuffer out = new ByteOutputBuffer();
                inputStream = _contentDataHandler.getInputStream();
                int read;
                // Stops on the first read returning 0 or -1.
                while((read = inputStream.read(b)) > 0){
                    out.write(b, 0, read);
                }
                // The stream is closed again in finally, so close runs twice on success.
                inputStream.close();
                _bytes = out.toByteArray();
                return _bytes;
            }
            return new byte[0];
        }finally{
            if(inputStream != null){
                inputStream.close();
            }
        }
    }

    /**
     * Retrieve the base64 encoded value representing the XOPObject.
     * @return String containing base64 encoded content represented by the XOPObject.
     **/
    public String getAsBase64EncodedString() throws java.io.IOException, LocalizedRuntimeException
    {
        if(_readOnce){
            throw new LocalizedRuntimeException(  UtilExceptionBundle.class,
                                                                                                        UtilExceptionBundle.DUPLICATE_READ_NOT_ALLOWED,
                                                                                                        "" );
        }
        _readOnce = true;

        InputStream contentInputStream = null;
        try{
            if(_base64EncodedContent != null){
                return _base64EncodedContent;
            }
            if(_contentDataHandler == null){
                return "";
            }
            byte[] b = new byte[8192];
            ByteOutputBuffer out = new ByteOutputBuffer();
            contentInputStream = _contentDataHandler.getInputStream();
            int read;
            while((read = contentInputStream.read(b)) > 0){
                out.write(b, 0, read);
            }
            // Result is cached, so getBase64EncodedContent returns it after this call.
            _base64EncodedContent = new String(Base64.encode(out.toByteArray(), false));
            return _base64EncodedContent;
        }finally{
            if(contentInputStream!= null){
                contentInputStream.close();
            }
        }
    }

    /**
     * Writes the binary content of the XOPObject to the given OutputStream, then flushes
     * and closes that stream.
     * @param os OutputStream to which to write binary data.
     * @see java.io.OutputStream
     **/
    public void writeTo(OutputStream os) throws java.io.IOException
    {
        // Not guarded by _readOnce, but a stream already consumed by a read yields nothing more
        // unless its bytes were cached.
        if(_base64EncodedContent != null){
            os.write(Base64.decode(_base64EncodedContent.getBytes()));
        }else if(_bytes != null){
            os.write(_bytes);
        }else if(_contentDataHandler != null){
            _contentDataHandler.writeTo(os);
        }
        os.flush();
        // The caller's stream is closed here as well.
        os.close();
    }

}
