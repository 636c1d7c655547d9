/*
 * Marks a repository connection error; every constructor forwards unchanged to
 * RepositoryException, which adds the message bundle.
 */
package com.wm.app.repov4;

public class RepositoryConnectionException extends RepositoryException {

	/**
	 * A bare message serves as both exception id and default text.
	 */
	public RepositoryConnectionException(String msg) {
		super(msg);
	}

	public RepositoryConnectionException(String excpid, String dfltmsg) {
		super(excpid, dfltmsg);
	}

	public RepositoryConnectionException(String excpid, String[] parms, String dfltmsg) {
		super(excpid, parms, dfltmsg);
	}

	public RepositoryConnectionException(Throwable parent) {
		super(parent);
	}
}
