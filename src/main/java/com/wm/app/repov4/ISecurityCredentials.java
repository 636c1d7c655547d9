package com.wm.app.repov4;

/**
 * Container for the credentials passed when logging onto a repository.
 */
public interface ISecurityCredentials {

}
