package com.wm.io.comm;

/**
 * Accepts the links that peers open.
 */
public interface ILinkServer
{
	/**
	 * Waits up to the given milliseconds for a peer and returns its link.
	 */
	public ILink accept(long wait) throws CommException;

	public void close();
}
