package com.wm.io.comm;

/**
 * Handles a message received on a link.
 */
public interface IMessageHandler
{
	/**
	 * link is the one msg came in on, so a reply can be sent back over it.
	 */
	public void handleMessage(ILink link, IMessage msg);
}
