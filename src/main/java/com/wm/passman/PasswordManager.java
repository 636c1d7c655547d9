package com.wm.passman;

import com.wm.util.security.WmSecureString;

/**
 * Keeps passwords under handles, so that settings hold a handle in place of the
 * password itself.
 */
public interface PasswordManager
{
	/**
	 * Returns the prefix that the handles of administrative passwords start with.
	 */
	public String adminHandlePrefix();

	/**
	 * Stores a password under a handle, replacing any stored before.
	 */
	public boolean storePassword(String handle, WmSecureString password)
		throws PasswordManagerException;

	/**
	 * Stores a password under a handle with the given encryption code.
	 */
	public boolean storePassword(String handle, WmSecureString password, String encryptionCode)
		throws PasswordManagerException;

	/**
	 * Returns the password stored under the handle, or null.
	 */
	public WmSecureString retrievePassword(String handle)
		throws PasswordManagerException;

	/**
	 * Returns the encryption code the password under the handle was stored with.
	 */
	public String retrieveEncryptionCode(String handle)
		throws PasswordManagerException;

	/**
	 * Drops the password stored under the handle; like storePassword, it reports through a boolean
	 * and through PasswordManagerException, so callers check both.
	 */
	public boolean removePassword(String handle)
		throws PasswordManagerException;

	/**
	 * Tells whether a password is stored under the handle.
	 */
	public boolean handleInUse(String handle);
}
