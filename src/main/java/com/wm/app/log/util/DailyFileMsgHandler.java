package com.wm.app.log.util;

import com.wm.app.log.JournalLogConsumer;
import com.wm.app.log.JournalLogEntry;
import com.wm.app.log.JournalLogHandler;
import com.wm.app.log.JournalLogListener;
import com.wm.app.log.JournalLogManager;
import com.wm.util.io.DailyFileUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Hashtable;

/**
 This class implements a journal handler that write the message portion
 of journal log entries to a file in daily files.
 This class is thread safe.
  
 @see JournalLogConsumer
 @see com.wm.app.log.JournalLog
*/
public class DailyFileMsgHandler implements JournalLogHandler
{
  /**
   * The manager this handler was built with; the consumer below is created from it and receives
   * the entries.
   */
  JournalLogManager _logMan;
  JournalLogConsumer _logCon;

  String _filenamePattern;
  String _filename;
  long _rollTime;
  FileOutputStream _fos = null;
  OutputStreamWriter _osw = null;
  String _newLine;
  /**
   * Set after the first failure is reported and cleared by the next successful write, so a run of
   * failures produces one notification.
   */
  boolean _notifySent = false;
 

  /**
    Constructs a message handler to handler entries produced by the specified manager.
    The constructor will create a consumer attached to the specified manager.
    <p>
    If the file does not exist, it will be created.  If it does exist,
    it will be truncated to zero size.

    @param logMan the manager to attach to
    @param filenamePattern The base pattern used to generate daily file names.
    @exception IOException if the file could not be opened for writing
  */
  public DailyFileMsgHandler(JournalLogManager logMan, String filenamePattern)
    throws IOException
  {
    this(logMan, filenamePattern, false);
  }


  /**
    Constructs a message handler to handler entries produced by the specified manager.
    The constructor will create a consumer attached to the specified manager.
    <p>
    If the file does not exist, it will be created.  If it does exist,
    it will be truncated to zero size or appended to depending on the
    setting of the append argument.

    @param logMan the manager to attach to
    @param filenamePattern The base pattern used to generate daily file names.
    @param append if true then bytes will be written to the end of the file
                  rather than the beginning
    @exception IOException if the file could not be opened for writing
  */
  public DailyFileMsgHandler(JournalLogManager logMan, String filenamePattern, boolean append)
    throws IOException
  {
    _filenamePattern = filenamePattern;
    _filename = DailyFileUtil.generateFilename(_filenamePattern); 
    // Stored so handleEntry can compare it against the current time and open the next day's file.
    _rollTime = DailyFileUtil.getMidnightTime();
    _fos = new FileOutputStream(_filename, append);
    _logMan = logMan;
    _logCon = _logMan.createConsumer();
    // The listener forwards to handleEntry, which is synchronized, so concurrent deliveries are
    // written one at a time.
    _logCon.setListener(new JournalLogListener() {
      public void processEntry(JournalLogEntry entry) {handleEntry(entry);}
    });
    _osw = new OutputStreamWriter(_fos, "UTF-8");
    // Falls back to "\n" when the line.separator property is unset.
    _newLine = System.getProperty("line.separator", "\n");
  }

  
  /**
   Ceases receiving messages from manager.
  */
  public void destroy()
  {
    // The listener is detached first, so no further entries arrive while the writer is being
    // closed.
    _logCon.setListener(null);
    // Closing the writer also closes the underlying file stream. Close failures are ignored
    // because the handler is being discarded anyway.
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
  
  
  
  public String getFilename() {
    return this._filename;
  }
  
  
  
  private synchronized void handleEntry(JournalLogEntry entry)
  {
    try {
      // Switch to a new daily file once midnight has passed
      if (System.currentTimeMillis() >= _rollTime) {
        // The roll time advances only once the new file is open, so if close or reopen throws,
        // the next entry tries the roll again.
        _osw.close();
        _filename = DailyFileUtil.generateFilename(_filenamePattern); 
        _fos = new FileOutputStream(_filename);
        _osw = new OutputStreamWriter(_fos, "UTF-8");
        _rollTime = DailyFileUtil.getMidnightTime();
      }
      
      _osw.write(entry.getMessage());
      _osw.write(_newLine);
      // Flushing after every entry keeps the file current, at the cost of one write call per
      // message.
      _osw.flush();
      _notifySent = false;
    } catch(IOException ioex) {
      // Only the first failure in a run is reported to the consumer, and later failures are
      // dropped silently.
      if (!_notifySent) {
        _notifySent = true; 
        _logCon.failureNotify(ioex);
      }
    }
  }
}
