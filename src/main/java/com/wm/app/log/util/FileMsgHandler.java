package com.wm.app.log.util;

import com.wm.app.log.JournalLogConsumer;
import com.wm.app.log.JournalLogEntry;
import com.wm.app.log.JournalLogHandler;
import com.wm.app.log.JournalLogListener;
import com.wm.app.log.JournalLogManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Hashtable;

/**
 This class implements a journal handler that write the message portion
 of journal log entries to a file.  The file may contain multiple
 entries and is thread safe.
  
 @see JournalLogConsumer
 @see com.wm.app.log.JournalLog
*/
public class FileMsgHandler implements JournalLogHandler
{
  JournalLogManager _logMan;
  JournalLogConsumer _logCon;

  /**
   * Stays null when the handler is built from a caller's OutputStream.
   */
  FileOutputStream _fos = null;
  OutputStreamWriter _osw = null;
  String _newLine;
  boolean _notifySent = false;
 

  /**
    Constructs a message handler to handler entries produced by the specified manager.
    The constructor will create a consumer attached to the specified manager.
    <p>
    If the file does not exist, it will be created.  If it does exist,
    it will be truncated to zero size.

    @param logMan the manager to attach to
    @param filename the name of the file to write to
    @exception IOException if the file could not be opened for writing
  */
  public FileMsgHandler(JournalLogManager logMan, String filename)
    throws IOException
  {
    this(logMan, filename, false);
  }


  /**
    Constructs a message handler to handler entries produced by the specified manager.
    The constructor will create a consumer attached to the specified manager.
    <p>
    If the file does not exist, it will be created.  If it does exist,
    it will be truncated to zero size or appended to depending on the
    setting of the append argument.

    @param logMan the manager to attach to
    @param filename the name of the file to write to
    @param append if true then bytes will be written to the end of the file
                  rather than the beginning
    @exception IOException if the file could not be opened for writing
  */
  public FileMsgHandler(JournalLogManager logMan, String filename, boolean append)
    throws IOException
  {
    _fos = new FileOutputStream(filename, append);
    // init creates the consumer. If opening the file fails, no consumer is created.
    init(logMan, _fos);
  }

  
  /**
    Constructs a message handler to handler entries produced by the specified manager.
    The constructor will create a consumer attached to the specified manager.

    @param logMan the manager to attach to
    @param os the output stream to write to
    @exception IOException if the writer for the stream could not be created
  */
  public FileMsgHandler(JournalLogManager logMan, OutputStream os)
    throws IOException
  {
    // The caller's stream is wrapped as given; destroy still closes it through the writer.
    init(logMan, os);
  }

  
  private void init(JournalLogManager logMan, OutputStream os)
    throws IOException
  {
    _logMan = logMan;
    _logCon = _logMan.createConsumer();
    _logCon.setListener(new JournalLogListener() {
      public void processEntry(JournalLogEntry entry) {handleEntry(entry);}
    });
   
    // Messages are always encoded as UTF-8, regardless of the platform default.
    _osw = new OutputStreamWriter(os, "UTF-8");
    _newLine = System.getProperty("line.separator", "\n");
  }

  
  /**
   Ceases receiving messages from manager.
  */
  public void destroy()
  {
    _logCon.setListener(null);
    // Closes the writer and with it the underlying stream, including one supplied by the caller.
    try {_osw.close();} catch (IOException ioex) {}
    _osw = null;
    _fos = null;
  }

  /**
   Specifies the minimum level to receive from this handlers manager.
   @param level the new minimum level to filter
  */
  public void setFilterLevel(int level)
  {
    _logCon.setFilterLevel(level);
  }

  /**
   Adds the specified product id to the filtered set.
   @param prodId the product id
  */
  public void addFilterProductId(String prodId)
  {
    _logCon.addFilterProductId(prodId);
  }

  /**
   Adds the specified product id for the given set of major codes.
   @param prodId the product id
   @param majors major codes
  */
  public void addFilterProductId(String prodId, int majors[])
  {
    _logCon.addFilterProductId(prodId, majors);
  }


  /**
   Removes the given product id from the filtered set.
   @param prodId the product id
  */
  public void removeFilterProductId(String prodId)
  {
    _logCon.removeFilterProductId(prodId);
  }

  /**
   Returns the log level filter for this handler
  */
  public int getFilterLevel()
  {
    return _logCon.getFilterLevel();
  }

  /**
   Access the filtered Product Ids
   @return a <code>Hashtable</code> of the product ids that are being filtered.
  */
  public Hashtable getFilterProductIds()
  {
    return _logCon.getFilterProductIds();
  }


  private synchronized void handleEntry(JournalLogEntry entry)
  {
    try {
      _osw.write(entry.getMessage());
      _osw.write(_newLine);
      // Flushing after every entry keeps the output current.
      _osw.flush();
      _notifySent = false;
    } catch(IOException ioex) {
      if (!_notifySent) {
        _notifySent = true; 
        _logCon.failureNotify(ioex);
      }
    }
  }
}
