package com.wm.lang.wsdl;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.xsd.XSDCompiler;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xml.token.TokenSourceFactory;
import com.wm.util.UUID;
import com.wm.util.Values;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Vector;

import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

public class WSDLSourceBuilder {

	private WMWSDLLocator wsdlLocator;
	private String wsdlURL;

	public WSDLSourceBuilder(WMWSDLLocator wsdlLocator) {
		super();
		this.wsdlLocator = wsdlLocator;
		// The locator must not be null here, although buildFromWSDLURL later checks it for null.
		wsdlURL = this.wsdlLocator.getBaseURI();
	}

	/**
	 * Builds the WSDLSources.
	 * <ul>
	 * <li>If a WSDL URL is known, the WSDL document and its imports are read
	 * through the WSDL locator and returned as WSDLSource objects.</li>
	 * <li>Otherwise an empty array is returned.</li>
	 * </ul>
	 * 
	 * @return WSDLSources that will contain all the imports for the specified
	 *         WSDL locator.
	 * @throws WSDLException
	 * 
	 */
	public IData[] build() throws WSDLException {
		IData[] wsdlSources;
		if (wsdlURL != null) {
			// wsdl source from a URL
			wsdlSources = buildFromWSDLURL();

		} else {
			// With no base URI there is nothing to read, so callers get an empty array rather than
			// null.
			wsdlSources = new IData[0];
		}
		return wsdlSources;
	}

	/**
	 * Compiles the schemas of the WSDL and collects the URI reference / prefix
	 * pairs of all resulting schemas. Errors are printed and an incomplete
	 * table is returned.
	 * 
	 * @param sources WSDL sources; built from the WSDL URL when null.
	 * @return Table of URI reference / prefix pairs.
	 */
	public IData getURIReferencePrefixPairs(WSDLSource[] sources, Namespace namespace,
			NSPackage pkg, NSName wsdName, boolean validateUsingXerces) {
		IData prefixTable = IDataFactory.create();
		try {

			if(sources == null){
				// This cast assumes the locator returns an array whose runtime type is
				// WSDLSource[]; any other array type throws ClassCastException, which the catch
				// below swallows.
				sources = (WSDLSource[]) build();
			}
			// A null wsdlString is passed on purpose: with sources present, createWSDLDoc reads
			// the bytes of the TYPE_GIVEN source instead.
			Document doc = createWSDLDoc(wsdlURL, null, sources);
			ISImportsResolver importsResolver = new ISImportsResolver(sources);
			Vector<Values> warnings = new Vector<Values>();
			IData wsd = WSDSourcePackager.build(doc, wsdlURL, importsResolver,
					warnings);
			
			// The packaged definition is simplified in place before its schemas are extracted.
			WSDSourcePackager.makeItSimple(wsd);
			
			IData[] xsdArray = WSDSourcePackager.getXSDArray(wsd, importsResolver);
			
			// compile
			Values result = XSDCompiler.compile(namespace, pkg, wsdName, xsdArray, true, false, true, Locale.getDefault(), UUID.generate(), true, null, validateUsingXerces); 

			// compose result
			NSSchema[] schemaArray = (NSSchema[]) result.get("schemaArray");
			for (int i = 0; i < schemaArray.length; i++) {
				IData prefixPair = schemaArray[i].getURIReferencePrefixPairs();
				// Later schemas are merged into the same table, so a key repeated across schemas
				// keeps whatever merge leaves.
				IDataUtil.merge(prefixPair, prefixTable);
			}
		} catch (Throwable ex) {
			// Any failure, including errors, is only printed; the caller receives whatever pairs
			// were merged before it.
			ex.printStackTrace();
		}
		return prefixTable;
	}
	
    /**
     * Creates the document for the given WSDL definition.
     *
     * @param wsdlURL
     * @param wsdlString
     * @param wsdlSources
     * @return Document containing the given WSDL definition.
     * @throws IOException
     * @throws WMDocumentException
     */
    private static Document createWSDLDoc(
                String wsdlURL, 
                String wsdlString, 
                WSDLSource[] wsdlSources) 
                throws IOException, WMDocumentException {
        
        Document wsdlDoc = null;
        byte[] wsdlBytes = null;
        if (wsdlSources != null) {
            // Throws a NullPointerException when no source has TYPE_GIVEN, because
            // getBaseWSDLSource then returns null.
            wsdlBytes = getBaseWSDLSource(wsdlSources).getSource();
        } else {
            wsdlBytes = WSDUtil.convertWSDLStringToBytes(wsdlString);
        }
        // Bytes take precedence; the URL is fetched only when no bytes are at hand.
        if (wsdlBytes != null) {
            wsdlDoc = new Document(new ByteArrayInputStream(wsdlBytes), wsdlURL, null, false, true);
        } else if (wsdlURL != null && wsdlURL.length() > 0) {
            InputStream is =
                Document.getHostServices().getInputStream(wsdlURL);
            InputStreamReader isr = new InputStreamReader(is);
            // Returns null when neither bytes nor a non-empty URL are available.
            wsdlDoc = new Document(isr, wsdlURL, null, TokenSourceFactory.SYNTAX_XML);
        }
        return wsdlDoc;
    }
    

	
    /**
     * Gets the WSDLSource for the given wsdl.
     * 
     * @param wsdlSources
     * @return Base WSDLSource.
     */
    private static WSDLSource getBaseWSDLSource(WSDLSource[] wsdlSources) {
    
        for (int i = 0; i < wsdlSources.length; i++) {
            // The first TYPE_GIVEN entry wins; later ones are ignored.
            if (wsdlSources[i].getType() == WSDLSource.TYPE_GIVEN) {
                return wsdlSources[i];
            }
        }
        return null;
    
    }
    
	/**
	 * Parse and build the WSDLSources from the wsdlURL. The sources read by the
	 * WMWSDLLocator are retrieved by its getAllSources().
	 * 
	 * @return WSDL Sources from the WSDL URL.
	 * @throws WSDLException
	 */
	private IData[] buildFromWSDLURL() throws WSDLException {

		WSDLFactory factory;
		factory = WSDLFactory.newInstance();
    	    
		WSDLReader reader = factory.newWSDLReader();
		reader.setFeature("javax.wsdl.verbose", true);
		// Imports must be followed so the locator records every imported document, not only the
		// base one.
		reader.setFeature("javax.wsdl.importDocuments", true);
		if (wsdlLocator == null) {
			wsdlLocator = new WMWSDLLocator(wsdlURL);
		}
		// The parsed definition is discarded; reading is done only so the locator gathers the
		// sources.
		reader.readWSDL(wsdlLocator);

		/*
		 * At this point wsdlLocator holds all the sources from the WSDL URL
		 * and imports (if any).
		 */

		return wsdlLocator.getAllSources();
	}

	public static void main(String[] args) throws WSDLException {
		// The WSDL to read is the first argument; without one the sample path is used.
		String wsdlURL = args.length > 0 ? args[0] : "D:\\work\\wsdlImport\\SampleInfo\\sample_service.wsdl";
		WSDLSourceBuilder wsdlSourceBuilder = new WSDLSourceBuilder(new WMWSDLLocator(wsdlURL));
		
		IData[] sources= wsdlSourceBuilder.build();
		for (int i = 0; i < sources.length; i++) {
			WSDLSource wsdlSource = (WSDLSource)sources[i];
			if (wsdlSource.getType() == WSDLSource.TYPE_GIVEN) {
				System.out.println(wsdlSource.getContextURI());
			} else {
				System.out.println(wsdlSource.getLocationURI());
			}
		}
		
	}
    

}
