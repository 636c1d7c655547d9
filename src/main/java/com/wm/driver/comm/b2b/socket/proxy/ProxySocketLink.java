/*
 * Builds the request header for a socket link whose constructors simply pass to SocketLink.
 * createHeader fills an IData header from the stored basicAuth plus cookie and content type taken
 * from caller properties. Other fields hold connection state: socket, streams, host, port,
 * last-use time, availability and coders.
 */
package com.wm.driver.comm.b2b.socket.proxy;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.driver.comm.b2b.socket.SocketLink;
import com.wm.io.comm.CommException;
import com.wm.io.comm.ILinkListener;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.comm.LinkParameters;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.net.Socket;
import java.util.Properties;

public class ProxySocketLink extends SocketLink {

	public static final boolean log = true;
	public static final int AVAIL = 1;
	public static final int INUSE = 2;
	protected LinkParameters linkParms;
	protected ILinkListener linkListener;
	protected Socket socket;
	protected BufferedOutputStream out;
	protected BufferedInputStream in;
	protected String basicAuth;
	protected String host;
	protected int port;
	protected long lastUsed = 0;
	/**
	 * A new link starts as AVAIL; INUSE is the only other value defined.
	 */
	protected int state = AVAIL;
	protected IDataBinCoder inBinCoder = null;
	protected IDataBinCoder outBinCoder = null;

	/**
	 * Constructs a new ProxySocketLink.
	 */
	public ProxySocketLink(LinkParameters lp) throws CommException {
		super(lp);
	}

	/**
	 * Constructs a new ProxySocketLink with the specified socket.
	 */
	public ProxySocketLink(Socket s, LinkParameters lp) throws CommException {
		super(s, lp);

	}

	// Hook to add additional header elements
	protected IData createHeader(Properties p) {
		IData hdr = IDataFactory.create();
		IDataCursor cr = hdr.getCursor();
		// Entries are appended through one cursor, so the header keeps this order: Session,
		// Authorization, Cookie, Content-Type.
		cr.insertAfter("Session", "false");
		cr.insertAfter("Authorization", basicAuth);
		// Properties.get returns the raw stored object, not a string default.
		cr.insertAfter("Cookie", p.get("Cookie"));
		cr.insertAfter("Content-Type", p.get("Content-Type"));
		// Releases the cursor before the header is returned.
		cr.destroy();
		return hdr;
	}
}
