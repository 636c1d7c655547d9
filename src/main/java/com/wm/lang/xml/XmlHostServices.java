package com.wm.lang.xml;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the resources that documents refer to by URL, such as external DTDs. The one in use is set
 * by the initializer of Document's package-private static field hostServices, to a
 * DefaultXmlHostServices; Document.getHostServices returns it.
 */
public interface XmlHostServices {

	/**
	 * WMTokenSource skips an external DTD when this throws IOException or returns null.
	 */
	InputStream getInputStream(String url) throws IOException;
}
