/*
 * Adapts a com.webmethods.sc password manager to the com.wm.passman.PasswordManager interface and
 * keeps one process-wide instance. init wraps the given manager, stores the wrapper statically and
 * hands it to ProxySettings and ISProxyManager. getStore and getSCPasswordManager return null
 * until init has run. Each instance call delegates to the wrapped manager, converting between the
 * two WmSecureString types and rewrapping the sc PasswordManagerException as the com.wm one.
 * Retrieve and remove failures are also logged as critical journal entries before the rethrow.
 */
package com.wm.security;

import com.wm.passman.PasswordManager;
import com.wm.passman.PasswordManagerException;
import com.wm.util.ISProxyManager;
import com.wm.util.JournalLogger;
import com.wm.util.ProxySettings;
import com.wm.util.security.WmSecureString;

public final class OutboundPasswordStore 
  implements PasswordManager
{
	/**
	 * Bundle name given, together with a code built from MSG_CODE_PREFIX, to the exception that
	 * init throws.
	 */
	public static final String MSG_BUNDLE = "com.wm.resources.B2BCoreMsgBundle"; //$NON-NLS-1$
    public static final String PASS_HANDLE_PREFIX = "wm.is.admin"; //$NON-NLS-1$
    
    /**
     * Used both as the journal component number and inside MSG_CODE_PREFIX. For example, if
     * getComponentId(77) returned X, the prefix would be "X.77.", and init's error code would be
     * "X.77.3".
     */
    private static final int MSG_MAJOR_CODE = 77;
	private static final String MSG_CODE_PREFIX = JournalLogger.getComponentId(MSG_MAJOR_CODE) + "." + String.valueOf(MSG_MAJOR_CODE) + "."; //$NON-NLS-1$ //$NON-NLS-2$
    
    /**
     * Set only in the constructor; every password operation forwards to it.
     */
    private com.webmethods.sc.security.passman.PasswordManager _realPassMan;
    
    /**
     * Stays null until init runs. Each later init replaces it with a new wrapper.
     */
    private static OutboundPasswordStore STATIC_SELF = null;
    
    /**
     * Private, so instances come only from init.
     */
    private OutboundPasswordStore(com.webmethods.sc.security.passman.PasswordManager inMgr)
    {
      _realPassMan = inMgr;
    }
    
    /**
     * Initializes the static store. This will overwrite any existing 
     * registered password manager.
     */
    public static final void init(com.webmethods.sc.security.passman.PasswordManager inMgr)
      throws PasswordManagerException
    {
      // A null manager is logged and rejected before anything changes, so the previous instance
      // and the proxy registrations stay as they were.
      if (inMgr == null)
      {
      	JournalLogger.logCritical(MSG_MAJOR_CODE, 3);
        throw new PasswordManagerException(MSG_CODE_PREFIX + "3", MSG_BUNDLE); //$NON-NLS-1$
      }
      
      // The instance is built first and then handed to both proxy components, so they use the
      // manager from this call.
      STATIC_SELF = new OutboundPasswordStore(inMgr);
      ProxySettings.setPasswordManager(STATIC_SELF);
      ISProxyManager.setPasswordManager(STATIC_SELF);
    }
    
    /**
     * Returns null if init has not yet run.
     */
    public static final OutboundPasswordStore getStore()
    {
      return STATIC_SELF;
    }
    
    /**
     * All handles within this password manager are publicly prefixed by a
     * common string.
     */
    @Override
    public final String adminHandlePrefix()
    {
      // Returns the shared constant whatever the wrapped manager is.
      return OutboundPasswordStore.PASS_HANDLE_PREFIX;
    }
    
    /**
     * Stores a password for a handle. Will overwrite any existing entry
     * for the same handle.
     */
    @Override
    public boolean storePassword(String inHandle, WmSecureString inPw)
      throws PasswordManagerException
    {
      // Delegates with a null encryption code to the three-argument overload.
      return storePassword(inHandle, inPw, null);
    }
    
    /**
     * Not part of the interface; it lets callers store a raw char array without first building a
     * WmSecureString.
     */
    public boolean storePassword(String inHandle, char[] inPw)
      throws PasswordManagerException
    {
      return storePassword(inHandle, inPw, null);
    }
    
    @Override
    public final boolean storePassword(String inHandle, WmSecureString inPw,
    		String inCode) throws PasswordManagerException {
    	try {
    		// Copies the chars into the sc WmSecureString type. A null inPw fails with
    		// NullPointerException before the wrapped manager is called. Unlike retrieve and
    		// remove, a store failure is rethrown without a journal entry.
    		return _realPassMan
    				.storePassword(inHandle, new com.webmethods.sc.WmSecureString(inPw.getChars()),
    						inCode);
    	} catch (com.webmethods.sc.security.passman.PasswordManagerException pme) {
    		throw new PasswordManagerException(pme);
    	}
    }
    
    public final boolean storePassword(String inHandle, char[] inPw,
      String inCode)
      throws PasswordManagerException
    {
      try
      {
        // The char array goes straight into the sc WmSecureString constructor.
        return _realPassMan.storePassword(inHandle, 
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
        // The wrapped manager may return null. This method then returns null rather than an empty
        // string.
        returnStr = _realPassMan.retrievePassword(inHandle);
      }
      catch (com.webmethods.sc.security.passman.PasswordManagerException pme)
      {
      	// The log entry carries the handle, the exception class and its message, never the
      	// password.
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
     * Reuses retrievePassword, so failures are logged and wrapped the same way, and an unknown
     * handle yields null.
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
        // The code is returned as the wrapped manager gives it, including null.
        returnStr = _realPassMan.retrieveEncryptionCode(inHandle);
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
        // Passes through the wrapped manager's boolean result.
        returnBool = _realPassMan.removePassword(inHandle);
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
      // No catch here, so whatever the wrapped call throws reaches the caller without being
      // wrapped or logged.
      return _realPassMan.handleInUse(inHandle);
    }
    
    /**
     * Builds the three message parameters (source, exception class name, message) and passes them
     * with 4 and the major code to JournalLogger.logCritical.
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
    
    /**
     * Hands out the unwrapped sc manager, so callers using it get sc types and exceptions
     * directly. Returns null before init.
     */
    public static com.webmethods.sc.security.passman.PasswordManager getSCPasswordManager() {
    	if (null == STATIC_SELF) {
    		return null;
    	}
    	return STATIC_SELF
    			._realPassMan;
    }
}
