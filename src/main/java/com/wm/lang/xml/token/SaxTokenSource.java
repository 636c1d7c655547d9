/*
 * Adapts a SAX 1 parser to the token interface. The constructor registers this object as the
 * document handler and entity resolver, turns backslashes in the processor's base URL into forward
 * slashes, and runs the whole parse before it returns. Each SAX callback refills one shared Token
 * and pushes it straight to the processor, so nextToken has nothing left to hand out. Character
 * data is written into a TrickleBlockInputBuffer, and text tokens carry offsets into it instead of
 * copies. Processor errors travel through the parser wrapped in SAXException and are turned back
 * into TokenException.
 */
package com.wm.lang.xml.token;

import com.wm.lang.xml.XmlName;
import com.wm.util.Name;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
	
/**
 * SAX to Token interface.
 */
public final class SaxTokenSource implements TokenSource, DocumentHandler, EntityResolver {
	
	/**
	 * One Token serves every callback; each callback calls clear() first, so the processor sees
	 * its contents change on the next event.
	 */
	Token  token;
	TokenProcessor tp;
	InputSource is;
	
	SourceBuffer buf;
	/**
	 * Running count of characters written to buf, used for text token offsets: writing 5 chars
	 * when it is 12 gives start 12 and end 17.
	 */
	int textOffset;
	XmlName xmlName;
	
	public SaxTokenSource(TokenProcessor tp, InputSource is, Parser parser) throws TokenException {
		
		token = new Token();
		buf = new TrickleBlockInputBuffer();
		xmlName = new XmlName();
		
		this.tp    = tp;
		this.is    = is;
		
		// Must come before parse(), because tokens reach the processor during the parse that runs
		// inside this constructor.
		tp.setTokenSource(this);
		
		parser.setDocumentHandler(this);
		parser.setEntityResolver(this);

		// check the base URL to see if it has any backslashes in it; if it does, substitute
		// with foward slashes.
		String baseURL = tp.getBaseURL();
		if (baseURL != null){
			if(baseURL.indexOf('\\') >= 0){
				StringBuffer sb = new StringBuffer();
				for(int i=0; i<baseURL.length(); i++)
					{
						char c = baseURL.charAt(i);
						if(c == '\\')
							sb.append('/');
						else
							sb.append(c);
					}
				baseURL = sb.toString();
			}
			
			// Only set when the processor has a base URL, so the parser can resolve relative
			// system ids against it.
			is.setSystemId(baseURL);
		}
		
		try {
			parser.parse(is);
		} catch (SAXException x) {
			
			// A TokenException wrapped by processNextToken is rethrown as is; any other cause
			// keeps only its message.
			Exception xx = x.getException();
			
			if (xx != null) {
				if (xx instanceof TokenException)
					throw (TokenException) xx;
				else
					throw new TokenException(xx.getMessage());
			} else
				throw new TokenException("SAX: " + x.getMessage());
		} catch (IOException x) {
			throw new TokenException(x.getMessage());
		}
		
		// Resource deconstruction must let go the buf, don't close the buf before
		// finishing!
		
		buf.close();
	}
	
	public SourceBuffer getSourceBuffer() {
		
		return buf;
	}
	
	/**
	 * Always null, since all tokens were already delivered while the constructor ran.
	 */
	public Token nextToken() throws IOException, TokenException {
		
		// Tokens are pushed to the processor during parsing in the constructor.
		return null;
	}
	
	public void close() {
		
		buf.close();
	}
	
	public void terminate() {
		
		close();
	}
	
	public String getSystemID() {
		
		return is.getSystemId();
	}
	
	public String getPublicID() {
		
		return is.getPublicId();
	}
	
	//  DocumentHandler
	public void setDocumentLocator(Locator locator) {}
	
	public void startDocument() throws SAXException {}
	
	public void endDocument() throws SAXException {}
	
	public void startElement(String name, AttributeList atts) throws SAXException {
		
		token.clear();
		token.type = Token.STARTELEMENT;
		xmlName.setName(name);
		token.nsPrefix = xmlName.nsPrefix;
		token.localName = xmlName.localName;

		if (atts != null && atts.getLength() != 0) {
			
			
			// Counts down, so attributes are added to the token last to first.
			for (int attrIndex = atts.getLength(); --attrIndex >= 0;) {

				xmlName.setName(atts.getName(attrIndex));
				
				token.addAttribute(xmlName.nsPrefix, xmlName.localName, atts.getValue(attrIndex));
			}
		}
		
		processNextToken();
	}
	
	public void endElement(String name) throws SAXException {
		
		token.clear();
		token.type = Token.ENDELEMENT;
		xmlName.setName(name);
		token.nsPrefix = xmlName.nsPrefix;
		token.localName = xmlName.localName;
		
		processNextToken();
	}
	
	public void characters(char[] ch, int start, int length) throws SAXException {
		
		if (length > 0) {
			
			token.clear();
			token.type = Token.TEXT;
			token.startTextOffset = textOffset;
			
			buf.write(ch, start, length);
			
			textOffset += length;
			
			token.endTextOffset = textOffset;
			
			processNextToken();
		}
	}
	
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
		
		if (length > 0) {
			
			token.clear();
			token.type = Token.TEXT;
			token.startTextOffset = textOffset;
			
			buf.write(ch, start, length);
			
			textOffset += length;
			
			token.endTextOffset = textOffset;
			
			processNextToken();
		}
	}
	
	public void processingInstruction(String target, String data) throws SAXException {
		
		token.clear();
		token.type = Token.PI;
		token.localName = Name.create(target);
		
		if (data != null && data.length() > 0) {
			// The data goes into token.text rather than buf, and the offsets span that string;
			// with no data the text is an empty string, never null.
			token.startTextOffset = 0;
			token.endTextOffset = data.length();
			token.text = data;
		} else {
			token.text = "";
		}
		
		processNextToken();
	}
	
	private void processNextToken() throws SAXException {
		
		try {
			tp.processNextToken(token);
		} catch (TokenException x) {
			throw new SAXException(x);
		} catch(IOException x) {
			throw new SAXException(x);
		}
	}
	
	// EntityResolver
	
	public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
		
		// Every external entity or DTD resolves to an empty stream, so nothing outside the
		// document is read.
		Reader reader = new StringReader("");
		
		InputSource source = new InputSource(reader);

		source.setPublicId(publicId);

		source.setSystemId(systemId);

		return source;
	}
}
