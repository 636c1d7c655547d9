/*
 * Checks URIParser.abs against one page URL. A network path keeps the scheme but takes its own
 * host, a bare query attaches to the page itself, and ".." climbs from /a/b/ to /a/.
 */
package com.wm.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class URIParserTest
{
	private static final String BASE = "http://h:8080/a/b/page.html";

	@Test
	public void networkPathTakesItsOwnHost()
	{
		assertEquals("http://other/x.xsd", URIParser.abs(BASE, "//other/x.xsd"));
	}

	@Test
	public void queryAttachesToBasePage()
	{
		assertEquals("http://h:8080/a/b/page.html?q=1", URIParser.abs(BASE, "?q=1"));
	}

	@Test
	public void trailingParentStepResolves()
	{
		assertEquals("http://h:8080/a/", URIParser.abs(BASE, ".."));
	}
}
