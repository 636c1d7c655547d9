/*
 * Base for IData codecs: subclasses supply encode, decode and a content type, and the byte-array
 * and file helpers all route through those two methods. A static table maps class names to
 * equivalent class names, and the static block also calls Config.setupProviders once when the
 * class loads.
 */
package com.wm.util.coder;

import com.wm.data.IData;
import com.wm.security.Config;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

public abstract class IDataCoder {

    /**
     * Shared by all coders; keys and values are fully qualified class names.
     */
    static Hashtable equiv = new Hashtable(10);

    static {
        // class name equivalents
        equiv.put("com.wm.app.b2b.services.CValues", "com.wm.data.BasicData");

        equiv.put("com.wm.adapter.sap.idoc.IDocSegment",
              "com.wm.adapter.sap.idoc.IDataSegment");
        equiv.put("com.wm.adapter.sap.idoc.IDocDocument",
              "com.wm.adapter.sap.idoc.IDataDocument");
        equiv.put("com.wm.adapter.sap.idoc.IDocDocumentList", 
              "com.wm.adapter.sap.idoc.IDataDocumentList");

        equiv.put("com.wm.app.b2b.server.ErrorInfo",
              "com.wm.data.BasicData");

        Config.setupProviders();        
    }
            
    /**
     * For example, "com.wm.app.b2b.server.ErrorInfo" returns "com.wm.data.BasicData", while an
     * unmapped name is returned as given.
     */
    static String getEquiv(String cname) {
        String other = (String)equiv.get(cname);
        return (other!=null) ? other : cname;
    } 

    public abstract String getContentType();
    public abstract void encode(OutputStream os, IData data)
        throws IOException, InvalidDatatypeException;
    public abstract IData decode(InputStream is)
        throws IOException, InvalidDatatypeException;

    public byte[] encodeToBytes(IData data) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // The in-memory stream grows as needed, so the returned array holds everything encode
        // wrote.
        encode(os, data);
        return os.toByteArray();
    }

    public IData decodeFromBytes(byte[] b) throws IOException {
        return decode(new ByteArrayInputStream(b));
    }

  /**
   * Write the given val in serialized form into the given file. The file will be closed when done.
   */
   public void writeToFile( File f, IData v ) throws IOException {
       OutputStream w = new BufferedOutputStream( new FileOutputStream( f ) );
       encode( w, v );
       // Flushing pushes any bytes still held in the buffer out to the file before it is closed.
       w.flush();
       w.close();
   }

   /**
    * Read from given file and return its deserialized content. The file will be closed when done.
    */
   public IData readFromFile( File f )
        throws IOException
     {
        IData retval = null;
        InputStream fis = null;
        try
        {
            fis = new BufferedInputStream( new FileInputStream( f ) );
            retval = decode( fis );
        }
        finally
        {
            // If opening the file failed, fis is still null and close throws, which this catch
            // swallows so the original IOException propagates.
            try {
                fis.close();
            } catch( Exception e ) { }
        }
        return retval;
    }
}
