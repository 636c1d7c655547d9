package com.wm.lang.xml;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the resources that documents refer to by URL, such as external DTDs. The host program
 * can install its own through Document.setHostServices.
 */
public interface XmlHostServices {

	InputStream getInputStream(String url) throws IOException;
}
