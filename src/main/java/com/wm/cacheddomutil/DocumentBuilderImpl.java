/*
 * Turns XML from an InputSource, URI string, stream or file into a cached DOM document. Each parse
 * overload builds a fresh CachedDocumentCoderImpl and hands it a new XMLStoreSimpleImpl, so every
 * parsed document gets its own store rather than the shared one from XMLStoreSimpleImpl.create().
 * Any exception from reading or parsing, IOException included, is caught and rethrown as a
 * SAXException that carries only the message text. The parser settings reported are fixed, and the
 * resolver and handler set by callers are held for subclasses through the protected getters.
 */
package com.wm.cacheddomutil;

import com.wm.cacheddom.CachedDocumentCoderImpl;
import com.wm.cacheddom.CachedDocumentImpl;
import com.wm.cacheddom.CachedDomImplementationImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URI;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/*
 * Parses an XML document from various input sources and returns 
 *   a new DOM Document object
 * 
 */
public class DocumentBuilderImpl extends DocumentBuilder {
	
	private EntityResolver entityResolver;
	private ErrorHandler errorHandler;

	/**
	 * Returned as is by getDOMImplementation, so one builder reports the same instance on every
	 * call.
	 */
	private DOMImplementation implementation = new CachedDomImplementationImpl();
	private DocumentBuilderFactoryImpl factory;
	
	public DocumentBuilderImpl (DocumentBuilderFactoryImpl fact) { factory = fact; }
	
    /**
     * @see javax.xml.parsers.DocumentBuilder#parse(org.xml.sax.InputSource)
     */
	public Document parse (InputSource inputSource) throws SAXException, IOException {
		try { 
        CachedDocumentImpl cdi;
		Reader charStream = inputSource.getCharacterStream();
	    String systemId = inputSource.getSystemId();
	    CachedDocumentCoderImpl dc = new CachedDocumentCoderImpl();

	    // A character stream takes precedence; the byte stream, with its declared encoding, is
	    // read only when no reader was set.
	    if (charStream != null) {
	    	cdi = dc.parse(charStream, systemId, new XMLStoreSimpleImpl());
	    } else {
	    	cdi = dc.parse(inputSource.getByteStream(), inputSource.getEncoding(), inputSource.getSystemId(), new XMLStoreSimpleImpl());
	    }
		
	    return cdi;
	    
		} catch (Exception exception) {
        	// The original exception is not attached as the cause, so its type and stack trace do
        	// not reach the caller.
        	throw new SAXException (exception.getLocalizedMessage());
        }
	}

	/**
	 * Parse the content of the given URI.
	 * 
	 * @param uriString The location of the content to be parsed.
	 */
	public Document parse (String uriString) throws SAXException, IOException {
		try { 

		// The string must be an absolute URI for toURL to succeed; a relative one raises an
		// exception that ends up as a SAXException below.
		URI uri = new URI (uriString);
	    URL url = uri.toURL();
		
		CachedDocumentCoderImpl dc = new CachedDocumentCoderImpl();
		return dc.parse(url.openStream(), null, new XMLStoreSimpleImpl());
	    
		} catch (Exception exception) {
        throw new SAXException (exception.getLocalizedMessage());
        }
	}
	  
	// Parse the content of the given input stream. 
	public Document parse (InputStream inputStream, String systemID) throws SAXException, IOException {
		try { 
		CachedDocumentCoderImpl dc = new CachedDocumentCoderImpl();
		// The null sits in the encoding position, matching the four-argument call in
		// parse(InputSource).
		return dc.parse(inputStream, null, systemID, new XMLStoreSimpleImpl());
	    
		} catch (Exception exception) {
        throw new SAXException (exception.getLocalizedMessage());
        }		
	}

	 // Parse the content of the given file.
	public Document parse (File file) throws SAXException, IOException {
		try { 
		CachedDocumentCoderImpl dc = new CachedDocumentCoderImpl();
		return dc.parse(new FileInputStream (file), null, new XMLStoreSimpleImpl());
	    
		} catch (Exception exception) {
        throw new SAXException (exception.getLocalizedMessage());
        }		
	
	}

	/**
	 * Parse the content of the given input stream without a system id.
	 * @param inputStream content of the document to process
	 */
	public Document parse (InputStream inputStream) throws SAXException, IOException {
		// The inner overload already wraps failures, so a SAXException from it is wrapped again
		// with the same message.
		try { return parse(inputStream, null); } 
		catch (Exception exception) {
			throw new SAXException (exception.getLocalizedMessage());
	        }
	}

	/**
	 * Fixed parser settings
	 */
	public boolean isNamespaceAware () { return true;}
	public boolean isValidating () { return false;}

	public boolean isIgnoringElementContentWhitespace () { return false;}
	public boolean isIgnoringComments () { return false; }
	public boolean isCoalescing () { return false; }

	public void setEntityResolver (EntityResolver entityResolver) { this.entityResolver = entityResolver;}
	
	public void setErrorHandler (ErrorHandler errorHandler) { this.errorHandler = errorHandler;}

	/**
	 * Returns a com.wm.lang.xml.Document, not a document built through the cached coder that the
	 * parse methods use.
	 */
	public Document newDocument () { return new com.wm.lang.xml.Document();	}

	public DOMImplementation getDOMImplementation() { return this.implementation; }
	
	protected EntityResolver getEntityResolver() { return entityResolver; }
	protected ErrorHandler getErrorHandler() { return errorHandler; }

    }
