package com.wm.io.comm;

/**
 * Told when the state of a link changes.
 */
public interface ILinkListener
{
	public void linkDown();

	public void linkReconnect();

	/**
	 * error is the CommException the link ran into.
	 */
	public void linkError(CommException error);
}
