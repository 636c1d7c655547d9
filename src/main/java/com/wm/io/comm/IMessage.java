package com.wm.io.comm;

import com.wm.data.IData;

import java.util.Properties;

/**
 * A message received over a link: a command with its data, the UUID that
 * correlates a reply to its request, and the error of a failed exchange.
 */
public interface IMessage
{
	public String getUUID();

	/**
	 * This is the command named in the sender's ILink.send call.
	 */
	public String getCommand();

	public Properties getProperties();

	public IData getData();

	public CommException getError();
}
