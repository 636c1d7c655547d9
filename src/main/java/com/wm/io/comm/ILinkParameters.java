package com.wm.io.comm;

import java.util.Properties;

/**
 * What a link or a link server is opened with: a URL, a security context and
 * named arguments.
 */
public interface ILinkParameters
{
	public String getURL();

	/**
	 * getArg reads from these arguments, giving def where one is missing.
	 */
	public Properties getArgs();

	public ISecurityContext getSecurityContext();

	/**
	 * Returns the named argument, or def when it is not set.
	 */
	public String getArg(String arg, String def);
}
