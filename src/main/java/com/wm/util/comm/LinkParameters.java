package com.wm.util.comm;

import com.wm.io.comm.ILinkParameters;
import com.wm.io.comm.ISecurityContext;

import java.util.Properties;

/**
 * This link parameters implements the ILinkParameters interface and
 * allows a user to specify parameters for setting up an ILink.
 */
public class LinkParameters implements ILinkParameters { 

	/** URL. */
	private String url;
	/** Arguments for the URL. */
	private Properties args;
	/** ISecurityContext. */
	private ISecurityContext ctx;

	/** Constructor */
	public LinkParameters (String url) {
		// Both the security context and the arguments are null here.
		this(url, null, null);
	}

	/** Constructor */
	public LinkParameters (String url, ISecurityContext ctx) {
		this(url, ctx, null);
	}

	/** Constructor */
	public LinkParameters (String url, ISecurityContext ctx, Properties args) {
		this.url = url;
		this.ctx = ctx;
		this.args = args;
	}

	/**
	 * Getter.
	 * @return url
	 * @see com.wm.io.comm.ILinkParameters#getURL()
	 */
	@Override
	public String getURL() {
		return url;
	}

	/**
	 * Getter.
	 * @return args
	 * @see com.wm.io.comm.ILinkParameters#getArgs()
	 */
	@Override
	public Properties getArgs() {
		return args;
	}

	/**
	 * Getter.
	 * @return ctx
	 * @see com.wm.io.comm.ILinkParameters#getSecurityContext()
	 */
	@Override
	public ISecurityContext getSecurityContext() {
		return ctx;
	}

	/**
	 * Get the argument with the specified default.
	 * @param arg Argument to retrieve.
	 * @param def String default
	 * @return the argument's value, or def if it is not set.
	 * @see com.wm.io.comm.ILinkParameters#getArg(String, String)
	 */
	@Override
	public String getArg(String arg, String def) {
		Object ret;
		// With no arguments at all, every lookup returns the default.
		if (args == null) return def;
		// Uses get(), so Properties defaults are not consulted. A non-String value is returned via
		// toString().
		if ((ret = args.get(arg)) != null) return ret.toString();
		return def;
	}

	/**
	 * Return a String representation of this object.
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Any unset field prints as "null".
		return url + ":" + ctx + ":" + args;
	}
}
