package com.wm.io.comm;

import com.wm.data.IData;

import java.util.Properties;

/**
 * A two-way message link to a peer.
 */
public interface ILink
{
	/**
	 * uuid correlates a reply with its request; the receiver reads it back through
	 * IMessage.getUUID.
	 */
	public void send(String uuid, String cmd, Properties prop, IData data) throws CommException;

	/**
	 * Returns the next message; with poll true returns null at once when none is waiting.
	 */
	public IMessage receive(boolean poll) throws CommException;

	public void disconnect();

	public void setLinkListener(ILinkListener listener);

	public ILinkParameters getLinkInfo();
}
