/*
 * Supplies the message table of the web service code to the list resource bundle base class.
 */
package com.wm.lang.websvc.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Message texts of the web service descriptors.
 */
public class WebsvcMessageBundle extends B2BListResourceBundle
{
	/**
	 * This equals "9230", the key of the only entry in contents.
	 */
	public static final String INVALID_JMS_URI = String.valueOf(9230);

	public int getFacility() { return 81; }

	public Object[][] getContents() { return contents; }

	static final Object[][] contents = {
		{ "9230", "Invalid JMS URI; expected jms:<lookup variant>:<destination>[?<name>=<value>&...]" } };
}
