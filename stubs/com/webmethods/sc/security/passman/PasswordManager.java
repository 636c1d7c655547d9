// Stand-in for the maker's password manager (com.webmethods.sc.security.passman.PasswordManager),
// whose encrypted password file is not available: keeps passwords and their encryption codes under
// handles in memory for the life of the process.
package com.webmethods.sc.security.passman;

import com.webmethods.sc.WmSecureString;

import java.util.HashMap;
import java.util.Map;

public class PasswordManager {
    private final Map<String, char[]> passwords = new HashMap<String, char[]>();
    private final Map<String, String> codes = new HashMap<String, String>();

    public synchronized boolean storePassword(String handle, WmSecureString password, String encryptionCode)
            throws PasswordManagerException {
        if (handle == null || password == null)
            throw new PasswordManagerException("A handle and a password are required");
        passwords.put(handle, password.getChars());
        if (encryptionCode == null)
            codes.remove(handle);
        else
            codes.put(handle, encryptionCode);
        return true;
    }

    /** The password under the handle, or null. */
    public synchronized WmSecureString retrievePassword(String handle) throws PasswordManagerException {
        if (handle == null)
            throw new PasswordManagerException("A handle is required");
        char[] pw = passwords.get(handle);
        return pw == null ? null : new WmSecureString(pw);
    }

    public synchronized String retrieveEncryptionCode(String handle) throws PasswordManagerException {
        if (handle == null)
            throw new PasswordManagerException("A handle is required");
        return codes.get(handle);
    }

    public synchronized boolean removePassword(String handle) throws PasswordManagerException {
        if (handle == null)
            throw new PasswordManagerException("A handle is required");
        codes.remove(handle);
        return passwords.remove(handle) != null;
    }

    public synchronized boolean handleInUse(String handle) {
        return passwords.containsKey(handle);
    }
}
