package com.wm.lang.wsdl;

import com.ibm.wsdl.util.StringUtils;
import com.wm.data.IData;
import com.wm.lang.xml.Document;
import com.wm.util.Streams;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.wsdl.xml.WSDLLocator;

import org.xml.sax.InputSource;

/**
 * <em>WMWSDLLocator class implements WSDLLocator to resolve external references like import in wsdl</em>
 */
public class WMWSDLLocator implements WSDLLocator {
	/**
	 * Resolves the base WSDL and its imports, keeping each distinct fetched document so
	 * getAllSources can return them.
	 */
	private String baseWSDLURI;
	private String latestImportURI;
	private List<WSDLSource> wsdlSources = new ArrayList<WSDLSource>();

	public WMWSDLLocator(String baseWSDLURI) {
		super();
		this.baseWSDLURI = baseWSDLURI;
	}

	/* (non-Javadoc)
	 * @see javax.wsdl.xml.WSDLLocator#close()
	 */
	public void close() {
	}

	/* (non-Javadoc)
	 * @see javax.wsdl.xml.WSDLLocator#getBaseInputSource()
	 */
	public InputSource getBaseInputSource() {
		// Type 1 marks the base document and type 2 an import, as recorded in WSDLSource.
		return getInputSource(baseWSDLURI, "",WSDLSource.TYPE_GIVEN);
	}
	
	public InputStream getInputStream(URL url) throws IOException
	{
		return Document.getHostServices().getInputStream(url.toString());
	}

	/* (non-Javadoc)
	 * @see javax.wsdl.xml.WSDLLocator#getBaseURI()
	 */
	public String getBaseURI() {
		return baseWSDLURI;
	}

	/* (non-Javadoc)
	 * @see javax.wsdl.xml.WSDLLocator#getImportInputSource(java.lang.String, java.lang.String)
	 */
	public InputSource getImportInputSource(String contextURI, String locationURI) {
		return getInputSource(contextURI, locationURI,WSDLSource.TYPE_IMPORT);
	}

	private InputSource getInputSource(String contextURI, String locationURI,int type){
		try {
			// A null context makes the location resolve on its own; for the base document the
			// empty location resolves against the base URI.
			URL contextURL = contextURI != null ?  StringUtils.getURL(null, contextURI):null;
			URL url = StringUtils.getURL(contextURL, locationURI);
			// Set before fetching, so after a failed fetch it names the URI that failed.
			latestImportURI= url.toString();
			InputStream inputStream = getInputStream(url);
			// The bytes are read once and kept both for the WSDLSource record and for the returned
			// stream, since the original stream cannot be read twice.
			byte[] sourceBytes = Streams.readFully(inputStream);
			// An empty location, as used for the base document, is stored as null.
			WSDLSource wsdlSource = WSDLSource.create(contextURI, "".equals(locationURI)?null:locationURI,type,sourceBytes);
			if(!wsdlSources.contains(wsdlSource)) {  // Contains is going to search for the instance by processing equals method in WSDLSource
				wsdlSources.add(wsdlSource);
			}
			
			return new InputSource(new ByteArrayInputStream(sourceBytes));
			
		}catch(Exception e){
			// WSDLLocator methods declare no checked exceptions, so failures are wrapped and
			// propagate unchecked.
			throw new RuntimeException(e);
		}
	}	
	
	/**Returns the URI of the most recently resolved document.
	 * 
	 * @return the latest resolved URI
	 */
	public String getLatestImportURI(){
		return latestImportURI;
	}
	
	public IData[] getAllSources(){
		return wsdlSources.toArray(new WSDLSource[wsdlSources.size()]);
	}
	
}
