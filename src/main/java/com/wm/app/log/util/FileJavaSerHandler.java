package com.wm.app.log.util;

import com.wm.app.log.JournalLogConsumer;
import com.wm.app.log.JournalLogEntry;
import com.wm.app.log.JournalLogHandler;
import com.wm.app.log.JournalLogListener;
import com.wm.app.log.JournalLogManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

/**
 This class implements a journal handler that write journal log entries
 to a file as Java serialized objects.  The file may contain multiple
 entries and is thread safe.
  
 @see JournalLogConsumer
 @see com.wm.app.log.JournalLog
*/
public class FileJavaSerHandler implements JournalLogHandler
{
  JournalLogManager _logMan;
  JournalLogConsumer _logCon;

  String _filename;

  FileOutputStream _fos = null;
  ObjectOutputStream _oos;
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
  public FileJavaSerHandler(JournalLogManager logMan, String filename)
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
  public FileJavaSerHandler(JournalLogManager logMan, String filename, boolean append)
    throws IOException
  {
    _filename = filename;
    _fos = new FileOutputStream(_filename, append);
    // The stream header is written only to an empty file. Appended to an existing journal, a reset
    // mark takes its place, so a single ObjectInputStream reads the whole file.
    _oos = (_fos.getChannel().size() == 0) ? new ObjectOutputStream(_fos) : new ObjectOutputStream(_fos) {
      protected void writeStreamHeader() throws IOException {reset();}
    };
    _logMan = logMan;
    _logCon = _logMan.createConsumer();
    _logCon.setListener(new JournalLogListener() {
      public void processEntry(JournalLogEntry entry) {handleEntry(entry);}
    });
  }

  
  /**
   Ceases receiving messages from manager.
  */
  public void destroy()
  {
    _logCon.setListener(null);
    // Closing the object stream also closes the underlying file stream.
    try {_oos.close();} catch (IOException ioex) {}
    _fos = null;
    _oos = null;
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
      // The reset after each entry keeps the stream from holding every written object, and writes
      // an entry logged again in its current state instead of as a back-reference.
      _oos.writeObject(entry);
      _oos.reset();
      _oos.flush();
      _notifySent = false;
    } catch(IOException ioex) {
      // Only the first failure in a run is reported, and the flag is cleared by the next
      // successful write.
      if (!_notifySent) {
        _notifySent = true; 
        _logCon.failureNotify(ioex);
      }
    }
  }
}
