/*
 * Models an entity whose content lives outside the document. It keeps the ExternalID and an
 * optional notation name, and throws TokenException when asked to expand or be added as a child
 * reference. On write it opens the system ID's content through the host services and pushes a
 * reader over it onto the InputBuffer, at most once per instance. The reader implementation is
 * chosen from a system property on first use and cached in a static field shared by all instances.
 */
package com.wm.lang.xml.token;

import com.wm.lang.xml.Document;
import com.wm.lang.xml.XmlUtil;
import com.wm.lang.xml.token.resources.TokenExceptionBundle;
import com.wm.util.List;
import com.wm.util.Name;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.apache.crimson.parser.XmlReaderGetter;

/**
 * An entity whose content is defined externally, identified by an
 * ExternalID. References to it are not expanded; its content can only be
 * pushed onto an InputBuffer once.
 */
public class ExternalEntity extends Entity {
	static final int BLOCK_SIZE = 8192;
	ExternalID externalID;
	/**
	 * Set only after a reader has been pushed, so later writes just truncate the buffer.
	 */
	boolean alreadyIncluded;
	String notation;

	/*
	 * The system property selects the XML reader implementation:
	 *
	 * 	watt.core.xmlreader		default = null
	 *		null	- use wm specific xml reader 
	 *		"sun"	- use the Crimson xml reader 
	 */
	static final String 
		 PROPERTY_READER = "watt.core.xmlreader";
	static final int 
		UXR_UNKNOWN = 0;
	static final int
		UXR_WM = 1;
	static final int 
		UXR_SUN = 2;
	/**
	 * Stays UXR_UNKNOWN until useSunReader first runs, then holds UXR_WM or UXR_SUN for the rest
	 * of the class's life.
	 */
	static int
		useXmlReader = UXR_UNKNOWN;

	ExternalEntity(Name name, ExternalID externalID) {
		super(name);
		this.externalID = externalID;

	}

	/**
	 * The two-argument constructor leaves notation null, which getNotationName then returns.
	 */
	ExternalEntity(Name name, ExternalID externalID, String ndata) {
		super(name);
		this.externalID = externalID;
		this.notation = ndata;
	}

	@Override
	void addAsChild(List referencedEntities) throws TokenException {
		throw new TokenException(TokenExceptionBundle.class, TokenExceptionBundle.NOT_SUPPORT_REF_EXT_ENTITIES, "", name.toString());
	}

	@Override
	public String getExpandedValue() throws IOException, TokenException {
		throw new TokenException(TokenExceptionBundle.class, TokenExceptionBundle.NOT_SUPPORT_EXT_GENERAL_ENTITIES, "", name.toString());
	}

	@Override
	public String getSystemID() {
		return externalID.systemID;
	}

	@Override
	public String getPublicID() {
		return externalID.publicID;
	}

	@Override
	public String getNotationName() {
		return notation;
	}

	@Override
	void write(InputBuffer buf) throws IOException, TokenException {
		buf.truncate();
		if (!alreadyIncluded) {
			// This stream is used only for encoding detection; a separate stream is opened below
			// for the reader.
			String encoding = XmlUtil.getEncodingJavaName(Document.getHostServices().getInputStream(externalID.systemID));
			// A detected "UTF8" name, in any letter case, is passed on as null to
			// WmDocReader.create; the Crimson path does not use the encoding at all.
			if (encoding.equalsIgnoreCase("UTF8"))
				encoding = null;
			Reader r;
			InputStream is = Document.getHostServices().getInputStream(externalID.systemID);
			if (useSunReader()) {
				r = XmlReaderGetter.createReader(is);
			}
			else {
				WmDocReader wmR = WmDocReader.create(is, externalID.systemID, encoding);
				wmR.allowTranscoding(false);
				r = wmR;
			}
			buf.pushReader(r);
			alreadyIncluded = true;
		}
	}

	static boolean useSunReader() {
		if (useXmlReader == UXR_UNKNOWN) {
			String p = System.getProperty(PROPERTY_READER);
			// The match is exact and case-sensitive, so an unset property, "SUN" or "crimson" all
			// select UXR_WM.
			useXmlReader = (p != null && p.equals("sun")) ? UXR_SUN : UXR_WM;
		}
		return (useXmlReader == UXR_SUN);
	}
}
