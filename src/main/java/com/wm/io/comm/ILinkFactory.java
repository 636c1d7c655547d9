package com.wm.io.comm;

/**
 * Opens links and link servers of one transport.
 */
public interface ILinkFactory
{
	public ILink openLink(ILinkParameters p) throws CommException;

	/**
	 * A link server accepts the links peers open, while openLink connects out to one peer.
	 */
	public ILinkServer startLinkServer(ILinkParameters p) throws CommException;

	public String getDescription();

	/**
	 * Returns the parameters the transport takes, as rows of name and description.
	 */
	public String[][] getSupportedParameters();
}
