/*
 * Wraps a caller-supplied com.webmethods.sc password manager behind the
 * com.wm.passman.PasswordManager interface for packages. Unlike OutboundPasswordStore it has no
 * static instance and registers with nothing: each object forwards to the manager given to its
 * public constructor. Every call converts between the two WmSecureString types and rewraps the sc
 * PasswordManagerException as the com.wm one. Retrieve, encryption-code and remove failures are
 * also written to the journal as critical entries before being rethrown.
 */
package com.wm.security;

import com.wm.passman.PasswordManager;
import com.wm.passman.PasswordManagerException;
import com.wm.util.JournalLogger;
import com.wm.util.security.WmSecureString;

/**
 * A password store for the use of packages. 
 */
public class PackageOutboundPasswordStore
  implements PasswordManager
{
	public static final String MSG_BUNDLE = "com.wm.resources.B2BCoreMsgBundle"; //$NON-NLS-1$
    public static final String PASS_HANDLE_PREFIX = "wm.is.admin"; //$NON-NLS-1$
    
    private static final int MSG_MAJOR_CODE = 77;
	private static final String MSG_CODE_PREFIX = JournalLogger.getComponentId(MSG_MAJOR_CODE) + "." + String.valueOf(MSG_MAJOR_CODE) + "."; //$NON-NLS-1$ //$NON-NLS-2$
    
    /**
     * Assigned once in the constructor and used by every operation. Separate instances can
     * therefore wrap different managers.
     */
    private com.webmethods.sc.security.passman.PasswordManager _pkgPassMan;
    
    /**
     * Public, unlike OutboundPasswordStore's constructor. The manager is stored as given, without
     * a null check.
     */
    public PackageOutboundPasswordStore(com.webmethods.sc.security.passman.PasswordManager inMgr)
    {
      _pkgPassMan = inMgr;
    }
    
    /**
     * All handles within this password manager are publicly prefixed by a
     * common string.
     */
    @Override
    public final String adminHandlePrefix()
    {
      // Returns OutboundPasswordStore's constant rather than this class's own. Both hold the same
      // value, so handles share one prefix across the two stores.
      return OutboundPasswordStore.PASS_HANDLE_PREFIX;
    }
    
    /**
     * Stores a password for a handle. Will overwrite any existing entry
     * for the same handle.
     */
    @Override
    public final boolean storePassword(String inHandle, WmSecureString inPw)
      throws PasswordManagerException
    {
      // Delegates with a null encryption code to the three-argument overload.
      return storePassword(inHandle, inPw, null);
    }
    
    /**
     * Not part of the interface and, unlike most methods here, not final, so a subclass may
     * override it.
     */
    public boolean storePassword(String inHandle, char[] inPw)
      throws PasswordManagerException
    {
      return storePassword(inHandle, inPw, null);
    }
    
    @Override
    public final boolean storePassword(String inHandle, WmSecureString inPw,
      String inCode)
      throws PasswordManagerException
    {
      try
      {
        // Copies the chars into the sc WmSecureString type. A null inPw fails with
        // NullPointerException before the wrapped manager is reached. Store failures are rethrown
        // without a journal entry.
        return _pkgPassMan.storePassword(inHandle, 
                                               new com.webmethods.sc.WmSecureString(inPw.getChars()), 
                                               inCode);
      }
      catch (com.webmethods.sc.security.passman.PasswordManagerException pme)
      {
        throw new PasswordManagerException(pme);
      }
    }
    
    public final boolean storePassword(String inHandle, char[] inPw, 
      String inCode)
      throws PasswordManagerException
    {
      try
      {
        // The char array is passed directly to the sc WmSecureString constructor.
        return _pkgPassMan.storePassword(inHandle,
                                               new com.webmethods.sc.WmSecureString(inPw),
                                               inCode);
      }
      catch (com.webmethods.sc.security.passman.PasswordManagerException pme)
      {
        throw new PasswordManagerException(pme);
      }
    }
    
    @Override
    public final WmSecureString retrievePassword(String inHandle)
      throws PasswordManagerException
    {
      com.webmethods.sc.WmSecureString returnStr = null;
      try
      {
        // A null result from the wrapped manager becomes a null return rather than an empty
        // string.
        returnStr = _pkgPassMan.retrievePassword(inHandle);
      }
      catch (com.webmethods.sc.security.passman.PasswordManagerException pme)
      {
      	// Logs the handle, exception class and message, never the password value.
      	logExceptionMsg("retrievePassword(" + inHandle + ")", pme); //$NON-NLS-1$ //$NON-NLS-2$
        throw new PasswordManagerException(pme);
      }
      
      if (returnStr == null)
      {
        return null;
      }
      else
      {
        return new WmSecureString(returnStr.getChars());
      }
    }
    
    /**
     * Goes through retrievePassword, so logging and wrapping match, and a missing password gives
     * null.
     */
    public final char[] retrievePasswordAsCharArray(String inHandle)
      throws PasswordManagerException
    {
      WmSecureString returnStr = retrievePassword(inHandle);
      if (returnStr != null)
        return returnStr.getChars();
      else
        return null;
    }
    
    @Override
    public final String retrieveEncryptionCode(String inHandle)
      throws PasswordManagerException
    {
      String returnStr = null;
      try
      {
        // Returns the code as stored, possibly null.
        returnStr = _pkgPassMan.retrieveEncryptionCode(inHandle);
      }
      catch (com.webmethods.sc.security.passman.PasswordManagerException pme)
      {
      	logExceptionMsg("retrieveEncryptionCode(" + inHandle + ")", pme); //$NON-NLS-1$ //$NON-NLS-2$
        throw new PasswordManagerException(pme);
      }
      return returnStr;
    }
    
    @Override
    public final boolean removePassword(String inHandle)
      throws PasswordManagerException
    {
      boolean returnBool = false;
      try
      {
        // The wrapped manager's boolean result is returned unchanged.
        returnBool = _pkgPassMan.removePassword(inHandle);
      }
      catch (com.webmethods.sc.security.passman.PasswordManagerException pme)
      {
      	logExceptionMsg("removePassword(" + inHandle + ")", pme); //$NON-NLS-1$ //$NON-NLS-2$
        throw new PasswordManagerException(pme);
      }
      return returnBool;
    }
    
    @Override
    public final boolean handleInUse(String inHandle)
    {
      // Not wrapped or logged, so anything the wrapped call throws reaches the caller as is.
      return _pkgPassMan.handleInUse(inHandle);
    }
    
    /**
     * Builds the three parameters (source, exception class name, message) and passes them with 4
     * and the major code to JournalLogger.logCritical, as OutboundPasswordStore does.
     */
    private static final void logExceptionMsg(String inSource, Throwable inExc)
    {
    	String[] msgParams = 
    	{
    		inSource,
    		inExc.getClass().getName(),
    		inExc.getMessage(),
    	};
    	
    	JournalLogger.logCritical(4, MSG_MAJOR_CODE, msgParams);
    }
}
