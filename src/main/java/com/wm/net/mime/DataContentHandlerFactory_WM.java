/*
 * Registers this JavaBeans Activation Framework content-handler factory and adds mailcap entries
 * to the default command map. Broad MIME primary types map to DataContentHandler_WM, and the
 * S/MIME types map to IAIK handler classes. The modified map is then installed as the default. A
 * static flag makes later calls to init return at once. The factory itself answers only for
 * multipart/mixed, and main prints the commands registered for multipart/signed.
 */
package com.wm.net.mime;

import javax.activation.CommandInfo;
import javax.activation.DataContentHandler;
import javax.activation.DataContentHandlerFactory;
import javax.activation.DataHandler;
import javax.activation.MailcapCommandMap;

public class DataContentHandlerFactory_WM implements DataContentHandlerFactory {
  /**
   * Set only after the last mailcap entry is added, so an init that throws part way leaves it
   * false and a later call repeats the work.
   */
  private static boolean isInitialized = false;

  public static void init() {
 
    if (isInitialized == true) return;

    try {
      /**
       * Initialize javamail
       */
      DataHandler.setDataContentHandlerFactory(new DataContentHandlerFactory_WM());
    }
    catch (Error e) {
      // Already set, ignore it
    }

    // The cast assumes the default command map is a MailcapCommandMap; any other implementation
    // gives a ClassCastException here.
    MailcapCommandMap mccm = (MailcapCommandMap) MailcapCommandMap.getDefaultCommandMap();
    mccm.addMailcap("text/*;;   x-java-content-handler=com.wm.net.mime.DataContentHandler_WM");
    mccm.addMailcap("text/plain;;   x-java-content-handler=com.wm.net.mime.DataContentHandler_WM");
    mccm.addMailcap("application/*;;   x-java-content-handler=com.wm.net.mime.DataContentHandler_WM");
    mccm.addMailcap("audio/*;;   x-java-content-handler=com.wm.net.mime.DataContentHandler_WM");
    mccm.addMailcap("chemical/*;;   x-java-content-handler=com.wm.net.mime.DataContentHandler_WM");
    mccm.addMailcap("image/*;;   x-java-content-handler=com.wm.net.mime.DataContentHandler_WM");
    mccm.addMailcap("video/*;;   x-java-content-handler=com.wm.net.mime.DataContentHandler_WM");
    mccm.addMailcap("x-conference/*;;   x-java-content-handler=com.wm.net.mime.DataContentHandler_WM");
    mccm.addMailcap("x-world/*;;   x-java-content-handler=com.wm.net.mime.DataContentHandler_WM");
    mccm.addMailcap("message/*;;   x-java-content-handler=com.wm.net.mime.DataContentHandler_WM");
    mccm.addMailcap("multipart/*;; x-java-content-handler=com.wm.net.mime.DataContentHandler_WM");
    mccm.addMailcap("Multipart/*;; x-java-content-handler=com.wm.net.mime.DataContentHandler_WM");
    // S/MIME content is handled by the IAIK handlers
    mccm.addMailcap("multipart/signed;;               x-java-content-handler=iaik.security.smime.signed_content");
    mccm.addMailcap("application/x-pkcs7-signature;;  x-java-content-handler=iaik.security.smime.signed_content");
    mccm.addMailcap("application/x-pkcs7-mime;;       x-java-content-handler=iaik.security.smime.encrypted_content");
    mccm.addMailcap("application/x-pkcs10;;           x-java-content-handler=iaik.security.smime.pkcs10_content");
    mccm.addMailcap("application/pkcs7-signature;;    x-java-content-handler=iaik.security.smime.signed_content");
    mccm.addMailcap("application/pkcs7-mime;;         x-java-content-handler=iaik.security.smime.encrypted_content");
    mccm.addMailcap("application/pkcs10;;             x-java-content-handler=iaik.security.smime.pkcs10_content");
    // Re-installs the same map object so it is the one JAF returns as the default.
    MailcapCommandMap.setDefaultCommandMap(mccm);
    isInitialized = true;
  }

  /**
   * Matches case-insensitively, so "Multipart/Mixed" also gets a DataContentHandler_WM. Any other
   * type returns null, which makes DataHandler fall back to the command map entries registered in
   * init.
   */
  public DataContentHandler createDataContentHandler(String mimeType) {
    if (mimeType.equalsIgnoreCase("multipart/mixed")) {
      return new DataContentHandler_WM();
    }
    return null;
  }

  /**
   * Diagnostic entry point: runs init, then prints every command and then the preferred commands
   * for multipart/signed to standard error.
   */
  public static void main(String[] args) {
    init();
    MailcapCommandMap mccm = (MailcapCommandMap) MailcapCommandMap.getDefaultCommandMap();
    CommandInfo[] ci = mccm.getAllCommands("multipart/signed");
    for (int i = 0; i < ci.length; i++) {
      System.err.println("class for text is " + ci[i].getCommandClass());
      System.err.println("name  for text is " + ci[i].getCommandName());
    }
    System.err.println("Preferred is ");
    ci = mccm.getPreferredCommands("multipart/signed");
    for (int i = 0; i < ci.length; i++) {
      System.err.println("class for text is " + ci[i].getCommandClass());
      System.err.println("name  for text is " + ci[i].getCommandName());
    }
  }
}
