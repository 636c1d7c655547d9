package com.wm.util.tx;

import com.wm.util.Config;
import com.wm.util.JournalLogger;

import java.net.UnknownHostException;

/**
 * An ID-generating class.
 */
public class TXJobId {
  public static final int TRXJOB0001 = 1;
  public static final int TRXJOB0006 = 6;

  private static int nextId;

  private static String host;
  private static String port;

  /**
   * Generate the first part of our tid.
   */
  static {

    // get the local host
    try {
      // At least 8 hex characters from the host hash; a negative hash already gives 8.
      TXJobId.host = pad(4, Integer.toHexString(Config.getLocalHost().hashCode())).toString();
    }
    catch (UnknownHostException e) {
      JournalLogger.logError(6, JournalLogger.FAC_TRXJOB, e);
      // Same 8-character width as a real host part, so ids keep their layout.
      TXJobId.host = "ABABABAB";
    }

    // setup the port from watt.tx.vm.id
    try {
      // The property defaults to "0", which becomes "0000"; the vm id part is empty only when the
      // value is not a number.
      TXJobId.port = Config.getProperty("0", "watt.tx.vm.id");
      Integer pInt = Integer.valueOf(TXJobId.port);
      TXJobId.port = pad(2, Integer.toHexString(pInt.intValue())).toString();
    }
    catch (NumberFormatException e) {
      // not a number: run without a vm id part
      JournalLogger.log(JournalLogger.LOG_EXCEPTION, JournalLogger.FAC_TRXJOB, e);
      TXJobId.port = new String();
    }

  }

  /**
   * Get a unique id.
   *
   * @return String
   */
  public static synchronized String get() {

    // the tid is the host hash, the optional vm id, a time part and a counter,
    // all as zero padded hex
    StringBuffer time = null;

    // the time part is shorter when a vm id is present
    if(TXJobId.port.length() == 0){
      // Both layouts give a 24-character id when host and counter take 8: 8+8+8 without a vm id,
      // 8+4+4+8 with one. With a vm id the time is milliseconds shifted right by 12 (units of
      // about 4.1 s), keeping only the low 16 bits.
      time = pad(4, Long.toHexString(System.currentTimeMillis() & 0x7FFFFFFF));
    } else {
      time = pad(2, Long.toHexString((System.currentTimeMillis() >> 12) & 0xFFFF));
    }

    // now for the final piece of the id
    StringBuffer tid = new StringBuffer(TXJobId.host).append(TXJobId.port);
    tid.append(time).append(pad(4, Integer.toHexString(nextId++)));

    // check to see if we wrapped
    //   note: if so, then who cares if we get collisions
    if (nextId == Integer.MAX_VALUE) {
      nextId = 0;
    }

    return tid.toString();

  }

  /**
   * Left-pad a string with zeros to two characters per byte.
   *
   * @param bytes an <code>int</code> value
   * @param str a <code>String</code> value
   * @return StringBuffer
   */
  private static StringBuffer pad(int bytes, String str) {

    // we need 2 characters per byte
    int numRequired = 2 * bytes;
    int numLen = str.length();
    // Never truncates; longer input comes back unchanged.
    if (numLen >= numRequired) {
      return new StringBuffer(str);
    }
    else {
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < (numRequired - numLen); i++){
        sb.append('0');
      }
      sb.append(str);
      return sb;
    }

  }

}
