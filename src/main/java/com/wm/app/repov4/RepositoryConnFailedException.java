/*
 * Marks a failed repository connection; every constructor forwards unchanged to
 * RepositoryException, which adds the message bundle.
 */
package com.wm.app.repov4;

public class RepositoryConnFailedException extends RepositoryException {

	/**
	 * A bare message serves as both exception id and default text.
	 */
	public RepositoryConnFailedException(String msg) {
		super(msg);
	}

	public RepositoryConnFailedException(String excpid, String dfltmsg) {
		super(excpid, dfltmsg);
	}

	public RepositoryConnFailedException(String excpid, String[] parms,
			String dfltmsg) {
		super(excpid, parms, dfltmsg);
	}

	public RepositoryConnFailedException(Throwable parent) {
		super(parent);
	}
}
