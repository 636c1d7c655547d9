/*
 * Opens a stream for a string, first treating it as a URL and then, if the URL is malformed or not
 * found, as a local file path; other I/O errors propagate.
 */
package com.wm.lang.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class DefaultXmlHostServices implements XmlHostServices {
	public DefaultXmlHostServices() {
	}

	public InputStream getInputStream(String url) throws IOException {
		try {
			return new URL(url).openStream();
		}
		catch(MalformedURLException x) {
		}
		catch(FileNotFoundException x) {
		}

		// Try a local file.
		return (new FileInputStream(new File(url)));
	}
}
