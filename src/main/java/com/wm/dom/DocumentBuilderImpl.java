/*
 * Adapts the JAXP DocumentBuilder API to com.wm.lang.xml.Document. Every parse overload ends in
 * parse(InputSource), parse(String) or parse(File), which funnel into the two private load
 * methods. These build the Document and then call completeLoad. Any WMDocumentException is
 * rethrown as a SAXException carrying only its message. Parser settings are fixed: namespace
 * aware, not validating.
 */
package com.wm.dom;

import com.wm.lang.xml.WMDocumentException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses XML into a com.wm.lang.xml.Document, which is the DOM. The whole document is read
 * before parse returns, so syntax errors surface as SAXException.
 */
public class DocumentBuilderImpl extends DocumentBuilder {

  private EntityResolver entityResolver;
  private ErrorHandler errorHandler;
  private DOMImplementation implementation = new DOMImplementationImpl();
  private DocumentBuilderFactoryImpl factory;

  public DocumentBuilderImpl(DocumentBuilderFactoryImpl factory) {
    this.factory = factory;
  }

  @Override
  public Document parse(InputSource inputSource) throws SAXException, IOException {
    if (inputSource == null) {
      throw new IllegalArgumentException("InputSource is null");
    }
    Reader charStream = inputSource.getCharacterStream();
    String systemId = inputSource.getSystemId();
    try {
      if (charStream != null) {
        // The encoding argument is null here because a Reader already yields decoded characters.
        return load(new com.wm.lang.xml.Document(charStream, systemId, null, true, true));
      } else if (inputSource.getByteStream() != null) {
        return load(new com.wm.lang.xml.Document(inputSource.getByteStream(), systemId, inputSource.getEncoding(), true, true));
      }
    } catch (WMDocumentException e) {
      throw new SAXException(e.getMessage());
    }
    // The system id is used only when neither stream is set, and then it is handed to
    // parse(String) to be opened as a URI.
    if (systemId != null) {
      return parse(systemId);
    }
    throw new IllegalArgumentException("InputSource has no content");
  }

  @Override
  public Document parse(String uri) throws SAXException, IOException {
    if (uri == null) {
      throw new IllegalArgumentException("URI is null");
    }
    // The URI is opened through the Document's host services, and the stream is closed in the
    // finally block even when parsing fails.
    InputStream in = com.wm.lang.xml.Document.getHostServices().getInputStream(uri);
    try {
      return load(in, uri);
    } finally {
      in.close();
    }
  }

  @Override
  public Document parse(InputStream in, String systemId) throws SAXException, IOException {
    if (in == null) {
      throw new IllegalArgumentException("InputStream is null");
    }
    // The caller's stream is left open, unlike parse(String) and parse(File), which open their own
    // streams and close them.
    return load(in, systemId);
  }

  @Override
  public Document parse(InputStream in) throws SAXException, IOException {
    return parse(in, null);
  }

  @Override
  public Document parse(File file) throws SAXException, IOException {
    if (file == null) {
      throw new IllegalArgumentException("File is null");
    }
    InputStream in = new FileInputStream(file);
    try {
      // The file's URI string becomes the system id of the parsed document.
      return load(in, file.toURI().toString());
    } finally {
      in.close();
    }
  }

  private Document load(InputStream in, String systemId) throws SAXException, IOException {
    try {
      return load(new com.wm.lang.xml.Document(in, systemId, null, true, true));
    } catch (WMDocumentException e) {
      throw new SAXException(e.getMessage());
    }
  }

  private Document load(com.wm.lang.xml.Document doc) throws SAXException {
    try {
      // Every parse path reaches completeLoad before the Document is returned, so failures during
      // completion also arrive as SAXException.
      doc.completeLoad();
    } catch (WMDocumentException e) {
      throw new SAXException(e.getMessage());
    }
    return doc;
  }

  @Override
  public boolean isNamespaceAware() {
    // Both flags are constants and do not depend on the factory the builder was made from.
    return true;
  }

  @Override
  public boolean isValidating() {
    return false;
  }

  @Override
  public void setEntityResolver(EntityResolver entityResolver) {
    this.entityResolver = entityResolver;
  }

  @Override
  public void setErrorHandler(ErrorHandler errorHandler) {
    this.errorHandler = errorHandler;
  }

  @Override
  public Document newDocument() {
    // The new Document is empty and is not tied to any input source.
    return new com.wm.lang.xml.Document();
  }

  @Override
  public DOMImplementation getDOMImplementation() {
    return implementation;
  }
}
