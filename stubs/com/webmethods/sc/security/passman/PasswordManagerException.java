// Stand-in for the maker's password manager exception (com.webmethods.sc.security.passman.PasswordManagerException).
package com.webmethods.sc.security.passman;

public class PasswordManagerException extends Exception {
    private static final long serialVersionUID = 1L;

    public PasswordManagerException(String message) {
        super(message);
    }
}
