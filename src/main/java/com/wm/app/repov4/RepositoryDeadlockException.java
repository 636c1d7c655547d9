/*
 * Marks a repository deadlock; every constructor forwards unchanged to RepositoryException, which
 * adds the message bundle.
 */
package com.wm.app.repov4;

public class RepositoryDeadlockException extends RepositoryException {

	/**
	 * Leaves the id and message unset, like RepositoryException().
	 */
	public RepositoryDeadlockException() {
	}

	public RepositoryDeadlockException(String msg) {
		super(msg);
	}

	public RepositoryDeadlockException(String excpid, String dfltmsg) {
		super(excpid, dfltmsg);
	}

	public RepositoryDeadlockException(String excpid, String[] parms,
										   String dfltmsg) {
		super(excpid, parms, dfltmsg);
	}

	public RepositoryDeadlockException(Throwable parent) {
		super(parent);
	}
}
