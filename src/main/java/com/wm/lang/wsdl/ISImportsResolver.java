/*
 * Supplies WSDL documents to a javax.wsdl reader through the WSDLLocator interface. It serves the
 * base document and each import from bytes it holds or that the descriptor writes out. It is built
 * either from a descriptor plus base bytes and URI, or from an array of WSDLSource, in which case
 * WSDUtil picks the base. getImportInputSource resolves each import location against its parent,
 * fetches the bytes through resolveImport, and records the resolved URL for getLatestImportURI.
 */
package com.wm.lang.wsdl;

import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSWSDescriptor;
import com.wm.lang.websvc.WSDServiceName;
import com.wm.util.URIParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.wsdl.xml.WSDLLocator;

import org.xml.sax.InputSource;

public  class ISImportsResolver implements WSDLLocator {

    NSWSDescriptor _wsd             = null;
    WSDLSource[]   _wsdlSources     = null;
    byte []        _baseSourceBytes = null;
    String         _baseURI         = null;
    /**
     * Set by getImportInputSource each time resolveImport returns without throwing; stays null
     * until the first import.
     */
    String         _latestImportURI = null;

    public ISImportsResolver(NSWSDescriptor wsd, byte[] baseSourceBytes, String baseURI) {
        _wsd = wsd;
        _baseSourceBytes = baseSourceBytes;
        _baseURI = baseURI;
    }

    /**
     * If WSDUtil finds no base source, the base bytes and URI stay null and getBaseInputSource
     * returns null.
     */
    public ISImportsResolver(WSDLSource[] wsdlSources) {
        _wsdlSources = wsdlSources;
        
        WSDLSource baseWSDLSource = WSDUtil.getBaseWSDLSource(wsdlSources);
        if (baseWSDLSource != null) {
            _baseSourceBytes = baseWSDLSource.getSource();
            _baseURI = baseWSDLSource.getContextURI();
        }        
    }

    public void close()
    {
    }

    public InputSource getBaseInputSource() {
        if (_baseSourceBytes != null) {
            return new InputSource(new ByteArrayInputStream(_baseSourceBytes));
        } else {
            return null;
        }
    }

    public java.lang.String getBaseURI() {
        return _baseURI;
    }

    /**
     * Any exception along the way is printed and turned into a null return rather than passed to
     * the reader.
     */
    public InputSource getImportInputSource(String parentLocation, String importLocation ) {
        try {
            String url = URIParser.getURL(parentLocation, importLocation).toString();

            byte[] wsdlByteSource = resolveImport(url);
            _latestImportURI = url;
            return new InputSource(new ByteArrayInputStream(wsdlByteSource));
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getLatestImportURI() {
        return _latestImportURI;
    }

    /**
     * The source array, when present, takes precedence over the descriptor; if neither is set, or
     * no source matches, the result is null.
     */
    public byte[] resolveImport(String givenURLString) throws IOException,NSException {

        byte[] source = null;

        if (_wsdlSources != null) {
            for (int i=0; i < _wsdlSources.length; i++) {
                WSDLSource wsdlSource = _wsdlSources[i];
                // Each source's location is resolved against its own context URI and compared with
                // the given URL as an exact string.
                String wsdlSourceURL = URIParser.getURL(wsdlSource.getContextURI(), wsdlSource.getLocationURI()).toString();
                if (givenURLString.equals(wsdlSourceURL)) {
                    source = wsdlSource.getSource();
                    break;
                }
            }
        } else if (_wsd != null) {

            // The URL is parsed as a service name; one with no import location stands for the base
            // document, so the stored base bytes are returned.
            WSDServiceName dsn = new WSDServiceName(givenURLString);
            String importLocation = dsn.getWSDLImportLocation();

            if (importLocation != null) {
                source = _wsd.writeWSDLAsBytes(importLocation);
            } else {
                source = _baseSourceBytes;
            }
        }
        return source;
    }
}
