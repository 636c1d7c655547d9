package com.wm.xsd.coder;

import com.wm.util.EncUtil;
import com.wm.util.EncodingNames;
import com.wm.util.Name;
import com.wm.util.Strings;
import com.wm.xsd.component.Namespaces;
import com.wm.xsd.component.XSComponentFactory;
import com.wm.xsd.component.XSImport;
import com.wm.xsd.component.XSSchema;
import com.wm.xsd.graph.XSNode;
import com.wm.xsd.graph.XSNonTerminal;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Default implementation of the IXSDCoder interface
 * 
 */
class XSDCoder implements IXSDCoder, CoderConstants {
	/**
	 * True, if the XML declaration should be used; false, otherwise.
	 */
	private boolean _useXMLDeclaration = false;

	/**
	 * True, if UTF8 should be used; false, otherwise.
	 */
	private boolean _useUTF8 = true;

	/**
	 * True if results should be pretty-printed; false, otherwise.
	 */
	private boolean _makeItPretty = true;

	/**
	 * For pretty-print option, the number of leading spaces to use as padding.
	 */
	private int _initialPadding = 4;

	/**
	 * Default Encoding that the run-time is using.
	 */
	private String _fileEncoding = EncUtil.getFileEncoding();

	/**
	 * The registry of component coders.
	 */
	private EncodingRegistry _encodingRegistry;

	/**
	 * Padder object that takes care of indenting the XSD.
	 */
	private Padder _padder = new Padder(_makeItPretty);

	/**
	 * Header for XML declaration.
	 */
	private static final String XML_DECLARATION = new StringBuffer(
			"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n").toString();

	/**
	 * First part of XML declaration open tag. The IANA Java encoding is included
	 * in between the open and close tags.
	 */
	private static final String XML_DECLARATION_OPEN_TAG = new StringBuffer(
			"<?xml version=\"1.0\" encoding=\"").toString();

	/**
	 * Second part of XML declaration close tag.
	 */
	private static final String XML_DECLARATION_CLOSE_TAG = new StringBuffer(
			"\" ?>\n").toString();

	/**
	 * Constant for New Line character.
	 */
	private static final char NEW_LINE = '\n';

	/**
	 * Package access instantiation.
	 */
	XSDCoder() {
	}

	/**
	 * Set the default EncodingRegistry containing coders mapped to class types.
   * @param registry the encoding registry
	 */
	void setEncodingRegistry(EncodingRegistry registry) {
		_encodingRegistry = registry;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.wm.xsd.coder.IXSDCoder#setUseXMLDeclaration(boolean)
	 */
	public void setUseXMLDeclaration(boolean use) {
		_useXMLDeclaration = use;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.wm.xsd.coder.IXSDCoder#setUseUTF8(boolean)
	 */
	public void setUseUTF8(boolean use) {
		_useUTF8 = use;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.wm.xsd.coder.IXSDCoder#setMakeItPretty(boolean)
	 */
	public void setMakeItPretty(boolean makeItPretty) {
		// The padder is rebuilt only when the setting changes. The _padder field initialiser reads
		// _makeItPretty, which is declared above it and so is already true.
		if (_makeItPretty != makeItPretty) {
			_makeItPretty = makeItPretty;
			_padder = new Padder(makeItPretty);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.wm.xsd.coder.IXSDCoder#setInitialPadding(int)
	 */
	public void setInitialPadding(int initialPadding) {
		// Read only when an encode call creates its Context, so a change affects later calls only.
		_initialPadding = initialPadding;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.wm.xsd.coder.IXSDCoder#encode(java.io.OutputStream, com.wm.xsd.component.XSSchema[], com.wm.xsd.component.Namespaces)
	 */
	public void encode(OutputStream os, XSSchema[] schemata,
			Namespaces namespacesURIsToPrefixes) throws IOException,
			XSDCoderException {
		encode(os, schemata, namespacesURIsToPrefixes, false, false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.wm.xsd.coder.IXSDCoder#encode(java.io.OutputStream, com.wm.xsd.component.XSSchema[], com.wm.xsd.component.Namespaces, boolean, boolean)
	 */
	public void encode(OutputStream os, XSSchema[] schemata,
			Namespaces namespacesURIsToPrefixes, boolean useSagAttributes,
			boolean trace) throws IOException, XSDCoderException {
		// Create a context for unrolling
		Context context = new Context(namespacesURIsToPrefixes, _initialPadding,
				useSagAttributes);
		// One context serves every schema in the array, so a prefix created for one schema is
		// reused by the later ones.
		context.setTrace(trace);

		// create the writer
		Writer writer = createWriter(os);

		// write the XML declaration
		writeXMLDeclaration(writer);

		// The XML declaration has been written once, before the first schema. Each schema then
		// follows, ended by a newline.
		for (int i = 0; i < schemata.length; ++i) {
			// The XML namespace schema is built in, so it is not written out.
			if ("http://www.w3.org/XML/1998/namespace".equals(schemata[i].getTargetNamespace())) {
				// The skip happens before encode, so nothing of that schema is pushed or written.
				continue;
			}
			encode(writer, schemata[i], context);
			writer.write(NEW_LINE);
		}

		// flush the stream, but don't close it
		writer.flush();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.wm.xsd.coder.IXSDCoder#encode(java.io.OutputStream, com.wm.xsd.component.XSSchema, com.wm.xsd.component.Namespaces)
	 */
	public void encode(OutputStream os, XSSchema schema,
			Namespaces namespacesURIsToPrefixes) throws IOException,
			XSDCoderException {
		encode(os, schema, namespacesURIsToPrefixes, false, false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.wm.xsd.coder.IXSDCoder#encode(java.io.OutputStream, com.wm.xsd.component.XSSchema, com.wm.xsd.component.Namespaces, boolean, boolean)
	 */
	public void encode(OutputStream os, XSSchema xsSchema,
			Namespaces namespacesURIsToPrefixes, boolean useSagaAttributes,
			boolean trace) throws IOException, XSDCoderException {
		// Create a context for unrolling
		Context context = new Context(namespacesURIsToPrefixes, _initialPadding,
				useSagaAttributes);
		context.setTrace(trace);

		// The default offset is 0, so start tracing the component here.
		encode(os, xsSchema, context);
	}

	/**
	 * Helper to generate XSD for the given schema.
	 * 
	 * @param os
	 *          Stream to write the generated XSD.
	 * @param xsSchema
	 *          The schema that is generated.
	 * @param context
	 *          The coding context.
	 */
	private void encode(OutputStream os, XSSchema xsSchema, Context context)
			throws IOException, XSDCoderException {
		// create the writer
		Writer writer = createWriter(os);

		// write the XML declaration
		writeXMLDeclaration(writer);

		// encode the schema
		encode(writer, xsSchema, context);

		// flush the stream
		writer.flush();
	}

	/**
	 * Encodes the node into XSD. If the node is terminal, then simply get the
	 * coder and encode the node. Otherwise, it is a non-terminal and must be
	 * broken down into pieces, sequentially for XSD, so that XSD can be
	 * generated properly.
	 * 
	 * @param writer
	 * @param node
	 * @param context
	 */
	private void encode(Writer writer, XSNode node, Context context)
			throws IOException, XSDCoderException {
		// Add this component to the "current set", since we will be
		// popping them off the stack as we leave this level of the
		// graph
		context.pushComponent(node);

		// Encode components on the visitor design pattern. Get the coder
		// for the given node.
		IComponentCoder coder = _encodingRegistry.getComponentCoder(node
				.getClass());

    // Tracing goes to standard output, indented by the context's trace offset.
    if (context.isTracing()) System.out.println(context.indent() + "--> XSDCoder: " + node + " --> " + coder);

    // A node with no registered coder is skipped along with all of its children, though it is
    // still pushed and popped.
    if (coder != null) {
			// Verify a coder exists. If it does then get the schema tags
			// Get the tags to open the schema
			// (i.e., <xsd:Xxxx> ... </xsd:Xxxx>)
			ITags tags = coder.createStartTags(node, context);
      // When the start tags are marked empty, createEndTags is never called for this node.
      boolean emptyTag = tags.isEmptyTag();
      if (tags != null) {
				writeStartTags(writer, tags, context);
			}

			// Process children based on whether this in a terminal or non-terminal
			if (!node.isTerminal()) {
				// Children need to be handled
				context.incr();  //  Increment the offset
        
        // Process children
				XSNode[] edges = ((XSNonTerminal) node).edges();
				// Children are coded depth-first between this node's start and end tags. incr and
				// decr shift only the trace indent, not the XSD padding.
				for (int i = 0; i < edges.length; ++i) {
					encode(writer, edges[i], context);
        }

        // Reset the offset
        context.decr();  //  Decrement the offset
			}

      // Write the closing tags.    
      if (!emptyTag) {
        // Get the tags to close the schema 
        // (i.e., <xsd:Xxxx> ... </xsd:Xxxx>)
        tags = coder.createEndTags(node, context);

        if (tags != null) {
          writeEndTags(writer, tags, context);
        }
      }
		}

		// Pop the component after all handlers have been called.
		context.popComponent();
	}

	/**
	 * Creates a writer that has UTF8 or the default locale encoding
	 * 
	 * @param os
	 *          Output stream onto which the schema will be encoded
	 * @return Reference to the writer that will encode the streams.
	 */
	private Writer createWriter(OutputStream os) throws IOException {
		// create the writer
		Writer writer = null;
		if (_useUTF8) {
			// "UTF8" is the Java charset name for UTF-8. The writer is buffered, so output reaches
			// os only when flushed.
			writer = new BufferedWriter(new OutputStreamWriter(os, "UTF8"));
		} else {
			// use the run-time's default file encoding
			writer = new BufferedWriter(new OutputStreamWriter(os, _fileEncoding));
		}
		return writer;
	}

	/**
	 * Writes the XML declaration. Using the Special Encoding and the Default
	 * locale encoding map to know which encoding should be used for the generated
	 * schema.
	 * 
	 * @param writer
	 *          The writer
	 */
	private void writeXMLDeclaration(Writer writer) throws IOException {
		// Nothing is written unless setUseXMLDeclaration(true) was called. For UTF-8 the fixed
		// header is used. Otherwise the encoding attribute carries the IANA name of the run-time
		// file encoding, matching the writer built by createWriter.
		if (_useXMLDeclaration) {
			if (_useUTF8) {
				writer.write(XML_DECLARATION);
			} else {
				writer.write(Strings.cat(XML_DECLARATION_OPEN_TAG, EncodingNames
						.getIANAName(_fileEncoding), XML_DECLARATION_CLOSE_TAG));
			}
		}
	}

	/**
	 * Writes the start tags of the coded item.
   * @param writer the Writer 
   * @param tags the ITags
	 * @param context the Context
	 */
	private void writeStartTags(Writer writer, ITags tags, Context context)
			throws IOException {

		// Write all the tags
		int size = tags.size();
		// Each start tag is preceded by the padder's opening text for this context and empty-tag
		// setting.
		for (int i = 0; i < size; ++i)
			writer.write(Strings.cat(_padder.open(context, tags.isEmptyTag()), tags.get(i)));  
	}

  /**
   * Writes the end tags of the coded item. 
   * @param writer the Writer 
   * @param tags the ITags
   * @param context the Context
   */
  private void writeEndTags(Writer writer, ITags tags, Context context)
      throws IOException {

    // Write all the tags
    int size = tags.size();
    // Each end tag is preceded by the padder's closing text for this context.
    for (int i = 0; i < size; ++i)
      writer.write(Strings.cat(_padder.close(context), tags.get(i)));
  }

  /**
   * Codes one schema alone, then both schemas together with the same prefix map; both schemas
   * import the same two namespaces. The output is discarded and any exception is printed.
   */
  private static void test() {
    XSSchema schema = XSComponentFactory.createSchema(new String(
        "http://www.schema-one.example/"));

    XSImport imp = XSComponentFactory.createImport(Name
        .create("http://www.wallstreet.org/"));
    schema.addImport(imp);

    imp = XSComponentFactory.createImport(Name.create("http://www.oag.org/"));
    schema.addImport(imp);

    XSSchema otherSchema = XSComponentFactory.createSchema(new String(
        "http://www.schema-two.example/"));

    XSImport otherImport = XSComponentFactory.createImport(Name
        .create("http://www.wallstreet.org/"));
    otherSchema.addImport(otherImport);

    otherImport = XSComponentFactory.createImport(Name
        .create("http://www.oag.org/"));
    otherSchema.addImport(otherImport);

    Namespaces ns = XSComponentFactory.createNamespaces();
    ns.put(Name.create("http://www.wallstreet.org/"), Name.create("ws"));
    ns.put(Name.create("http://www.oag.org/"), Name.create("oag"));

    XSSchema[] schemata = new XSSchema[2];
    schemata[0] = schema;
    schemata[1] = otherSchema;

    try {
      // For this test, test it first as a single
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      IXSDCoder coder = XSDCoderFactory.create(XSDCoderFactory.VERSION_1_0);
      coder.encode(stream, schema, ns);

      // Create the OutputStream for the schemas
      ByteArrayOutputStream streamAll = new ByteArrayOutputStream();
      coder.encode(streamAll, schemata, ns);
    } catch (Exception ex) {
      System.err.println(ex.toString());
    }
  }

  /**
   * Main function for test case.
   * @param args Command line argruments (ignored)
   */
 	public static void main( String[] args )
 	{
 		test();
  }

  /**
   * Runs with no sag attributes and no tracing. The returned map holds the given pairs plus every
   * prefix created while coding.
   */
  public Namespaces encode2(OutputStream os, XSSchema xsSchema,
      Namespaces namespaces) throws IOException, XSDCoderException {

    // Create a context for unrolling
    Context context = new Context(namespaces, _initialPadding);
    encode(os, xsSchema, context);
    return context.getCachedURIPrefixPairs();
  }

}
