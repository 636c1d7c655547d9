/*
 * Decodes a SOAP 1.1 encoded XML body into IData values, driven by start-element, text and
 * end-element events. startElement works out each element's accessor name and reads its wire
 * attributes (xsi nil/null/type, href, id, and SOAP-ENC arrayType/position/offset/root). From
 * these it picks a processing mode, a schema field and a type coder, then pushes a ProcessingState
 * onto the context's stack. characters decodes text with the current simple coder. endElement pops
 * the state, builds arrays, lists or containers from the collected children, stores values
 * carrying an id so hrefs can reach them, and adds the result to the parent state. Hrefs to ids
 * not yet seen become forward references kept in the context, and the true root element's value
 * becomes the pipeline.
 */
package com.wm.soap.coder;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.schema.SchemaDoctypeRegistry;
import com.wm.lang.xml.Attribute;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.NamespaceDecl;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.soap.coder.resources.SoapCoderRuntimeExceptionBundle;
import com.wm.soap.encoding.BasicDataCoder;
import com.wm.soap.encoding.CharacterCoder;
import com.wm.soap.encoding.XOPObjectCoder;
import com.wm.util.JavaWrapperType;
import com.wm.util.JournalLogger;
import com.wm.util.List;
import com.wm.util.NCName;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.XMLUtils;

import java.util.Iterator;
import java.util.Map;

/**
 * Holds no per-document fields of its own: all decoding state lives in the ProcessingState stack
 * and forward-reference table reached through _context, and coders are looked up through _er.
 */
public class SOAP11Decoder extends StyleDecoder {

    private static final boolean debug = false, debug1 = false,  debugDecode = false;
    private static final boolean debug2 = false, debug3 = false, debug4 = false,  debugVerbose = false;


    // the escaped version of some static String's used frequently
    private static final Name TYPE = Name.create("type");
    /**
     * The QNames below pair these local names with namespaces, so the nil form is recognised only
     * in the 2001 XSI namespace and the null form only in the two older ones.
     */
    private static final Name NULL = Name.create("null");
    private static final Name NIL = Name.create("nil");
    private static final String ONE = "1";
    private static final String ZERO = "0";
    private static final Name ARRAY_TYPE = Name.create("arrayType");
    private static final Name POSITION = Name.create("position");
    private static final Name OFFSET = Name.create("offset");
    /**
     * Three XSI namespace URIs are accepted, so xsi:type is recognised under any of them.
     */
    private static final Name XSI_LC = Name.create(
            "http://www.w3.org/1999/XMLSchema-instance");
    private static final Name XSI_CR = Name.create(
            "http://www.w3.org/2000/10/XMLSchema-instance");
    private static final Name XSI_10 = Name.create(
            "http://www.w3.org/2001/XMLSchema-instance");

    /**
     * Tag ids; each value must equal the index of its QName in WIRE_META_TAGS, because
     * computeWireMetaTagID returns that index and the switches in startElement and getWireMetaTags
     * compare it to these constants.
     */
    private static final int iXSI_NIL = 0;
    private static final int iXSI_NULL_CR = 1;
    private static final int iXSI_NULL_LC = 2;
    private static final int iHREF = 3;
    private static final int iID = 4;
    private static final int iXSI_TYPE_10 = 5;
    private static final int iXSI_TYPE_CR = 6;
    private static final int iXSI_TYPE_LC = 7;
    private static final int iSOAP_ENC_ARRAY_TYPE = 8;
    private static final int iSOAP_ENC_POSITION = 9;
    private static final int iSOAP_ENC_OFFSET = 10;
    private static final int iSOAP_ENC_ROOT = 11;

    /**
     * Id of the synthetic tag that is added when an element carries no type, arrayType, nil or
     * href attribute, so that the type branch of startElement still runs once for it.
     */
    private static final int iPLAN_B = 12;

    private static final QName XSI_NIL = QName.create(
            XSI_10, NIL);
    private static final QName XSI_NULL_CR = QName.create(
            XSI_CR, NULL);
    private static final QName XSI_NULL_LC = QName.create(
            XSI_LC, NULL);
    /**
     * href and id are matched only as attributes in no namespace.
     */
    private static final QName HREF = QName.create(null, Name.create("href"));
    private static final QName ID = QName.create(null, Name.create("id"));
    private static final QName XSI_TYPE_10 = QName.create(XSI_10, TYPE);
    private static final QName XSI_TYPE_CR = QName.create(XSI_CR, TYPE);
    private static final QName XSI_TYPE_LC = QName.create(XSI_LC, TYPE);
    private static final QName SOAP_ENC_ARRAY_TYPE = QName.create(
            SoapConstants.SOAP_ENCODING_11_NS,
            ARRAY_TYPE);
    private static final QName SOAP_ENC_POSITION = QName.create(
            SoapConstants.SOAP_ENCODING_11_NS,
            POSITION);
    private static final QName SOAP_ENC_OFFSET = QName.create(
            SoapConstants.SOAP_ENCODING_11_NS,
            OFFSET);
    private static final QName SOAP_ENC_ROOT = QName.create(
            SoapConstants.SOAP_ENCODING_11_NS,
            SoapConstants.ROOT);
    /**
     * Shared coder instances returned by getTypeCoder(NSField) for two particular Java wrapper
     * type codes, in place of a registry lookup.
     */
    private static final ITypeCoder CHARACTER_CODER = new CharacterCoder();
    private static final ITypeCoder XOPOBJECT_CODER = new XOPObjectCoder();

    /**
     * QName of the synthetic tag; it fills the last slot of WIRE_META_TAGS, at index iPLAN_B.
     */
    private static final QName PLAN_B = QName.create(null, "anonymous");

    /**
     * A record with a field of this name enables derived-type resolution in processXsiType, and
     * the same name is used as the child key that records the resolved type.
     */
    private static final String STAR_DOC_TYPE = "*doctype";

    /**
     * Order matters here: an entry's position in this array is its tag id.
     */
    private static final QName[] WIRE_META_TAGS =
            {
            XSI_NIL,
            XSI_NULL_CR,
            XSI_NULL_LC,
            HREF,
            ID,
            XSI_TYPE_10,
            XSI_TYPE_CR,
            XSI_TYPE_LC,
            SOAP_ENC_ARRAY_TYPE,
            SOAP_ENC_POSITION,
            SOAP_ENC_OFFSET,
            SOAP_ENC_ROOT,
            PLAN_B
    };

    protected SOAP11Decoder(Context _context,
                            EncodingRegistry _er) {
        super(_context, _er);
    }

    // startDecoding for soap 1.1 does not do anything.
    public void startDecoding() {
    }


    /**
     * Builds the ProcessingState for an opening element and pushes it. Its decisions come from the
     * parent state (meta, array type, cursor, mode), the context's forward references and schema,
     * and the element's wire attributes, processed in attribute order. The accessor is computed
     * first, because getMeta and the final coder lookup both key on it.
     */
    public void startElement(ElementNode node) throws SoapCoderRuntimeException {
        // The state starts in MODE_UNKNOWN, and each tag handled below may overwrite the mode, so
        // a later tag can replace an earlier tag's choice.
        ProcessingState currentState = new ProcessingState();
        ProcessingState previousState = _context.getCurrentState();
        int mode = ProcessingState.MODE_UNKNOWN;

        NSField meta = null;
        ITypeCoder typeCoder = null;
        Name id = null;
        Name href = null;
        String accessor = null;
        // Legacy calls use the NCName-decoded raw node name and skip namespace mapping.
        if (_context.isLegacyCall())
        {
            currentState.setAccessor(NCName.decode(node.getNodeName().toString()));
        }
        else {
            QName accessorQName = null;
            // On the provider side, unless the provider is WSDL-first, the node name is decoded
            // with XMLUtils.decodeQName before its prefix is resolved.
            if (_context.isProviderSideCoder() && !_context.isWsdlFirstProvider())
            {
                accessor = XMLUtils.decodeQName(node.getNodeName());
            }
            else
            {
                accessor = node.getNodeName();
            }

            // Compute a new accessor name to reflect the namespace corresponding
            // to either the schema namespace or the forward reference object.

            // First compute a new accessor name to reflect the namespace corresponding
            // to the schema root. Use the prefix if already defined.
            try
            {
                // Resolves the accessor's prefix against the namespace declarations in scope at
                // this node.
                accessorQName = QName.computeQName(accessor,node);
            }
            catch(WMDocumentException wmd)
            {
                throw new SoapCoderRuntimeException(wmd);
            }
            catch(RuntimeException re)
            {
                // Any other runtime failure is rethrown as a coder exception with an empty detail
                // argument.
                throw new SoapCoderRuntimeException (SoapCoderRuntimeExceptionBundle.class,
                SoapCoderRuntimeExceptionBundle.RUNTIME_EXCEPTION,
                "");
            }

            // Do we have a namespace mapping for this QName?
            if ((accessorQName != null) && (accessorQName.getNamespaceName() != null)) {
                // The prefix map comes from the parent's field. If the parent has none, it comes
                // from the field of a forward reference recorded under the parent's id, or failing
                // that from the whole schema.
                NSField record = previousState.getMeta();
                if (record == null)
                {
                    // It may be a SOAP forward reference.
                    SoapForwardRef forwardReference = _context.getForwardRef(previousState.getID());

                    if (forwardReference != null)
                    {
                        record = forwardReference.getField();
                    }
                    if (record == null)
                    {
                        // It may be schema root.
                        record = _context.getSchema();
                    }
                }
                // makeURIPrefixMap inverts prefix-to-URI declarations, so the accessor's namespace
                // URI can be looked up to find the prefix the schema uses. Example: declarations
                // {tns: urn:a} and an element <x:item xmlns:x="urn:a"> give the accessor
                // "tns:item"; if the mapped prefix is blank, the accessor becomes just "item".
                IData nsDecls = NamespaceUtil.getNsDecls(record);
                IData uriPrefixMap = makeURIPrefixMap(nsDecls);
                IDataCursor uriPrefixMapCursor = uriPrefixMap.getCursor();
                // When the URI is not declared in the record, the accessor keeps the form computed
                // above.
                if (uriPrefixMapCursor.first(accessorQName.getNamespace())) {
                    String accessorPrefix = (String) uriPrefixMapCursor.getValue();
                    // Is the prefix useful?
                    if ((null != accessorPrefix) && (!accessorPrefix.trim().equals(""))) {
                        accessor = uriPrefixMapCursor.getValue() + ":" +
                                   accessorQName.getNCName();
                    }
                    else {
                           accessor = accessorQName.getNCName();
                    }
                }
                uriPrefixMapCursor.destroy();
            }

            currentState.setAccessor(accessor);
        }

        // value stays null except for the true root's fresh IData and, for an href, the resolved
        // object or an array-element forward reference.
        Object value = null;
        boolean nil = false;
        ArrayType arrayType = null;
        QName schemaType = null;

        // Allow for handling non root elements as root.
        boolean topLevelNotRoot = false;
        // Children of the root state are either the single true root or top-level multi-ref
        // elements.
        if (previousState.isRoot())
        {
            String rootValue = XMLUtils.getAttributeValue(
                    node,
                    SoapConstants.SOAP_ENCODING_11_NS,
                    SoapConstants.ROOT);
            // Only the first root-level element with no soap-enc:root attribute, or with root="1",
            // becomes the true root. Its value is a fresh IData built with the default IData coder
            // and is set as the pipeline in endElement. Later root-level elements, and any with
            // root="0", are marked topLevelNotRoot.
            if (_context.notProcessedRoot() && (rootValue == null || rootValue.equals(ONE)))
            {
                // pipeline mode
                mode = ProcessingState.MODE_TRUE_ROOT;
                meta = _context.getSchema();
                _context.setProcessedRoot(true);
                value = IDataFactory.create();
                typeCoder = _er.getTypeCoder(SoapConstants.DEFAULT_IDATA);
            }
            else
            {
                topLevelNotRoot = true;
            }
        }

        // Nil results are kept apart and applied only at the end, so type handling of later tags
        // cannot override a nil element.
        boolean isNil = false;
        NSField nilMeta = null;
        ITypeCoder nilTypeCoder = null;
        Object nilValue = null;

        // The true root skips wire attributes entirely.
        if (mode != ProcessingState.MODE_TRUE_ROOT)
        {
            // Tags arrive in attribute order, and that order matters: for example, arrayType must
            // come before offset for populateNull to see the array type.
            WireMetaTag[] wireMetaTags = getWireMetaTags(node);
            for (int i = 0; i < wireMetaTags.length; i++)
            {
                switch (wireMetaTags[i].tag)
                {
                    case iXSI_NULL_CR:
                    case iXSI_NULL_LC:
                    case iXSI_NIL:
                        // isNil accepts "1" and "true"; nilTypeCoder and nilValue capture whatever
                        // earlier tags had set at this point.
                        nil = isNil(wireMetaTags[i].value);
                        if (nil)
                        {
                            mode = ProcessingState.MODE_NULL;
                            isNil = true;
                            NSField parentMeta = previousState.getMeta();
                            nilMeta = getMeta(parentMeta, currentState.getAccessor(), currentState);
                            nilTypeCoder = typeCoder;
                            nilValue = value;
                        }
                        break;
                    case iHREF:
                        // Drops the first character of the href value, so a local reference "#r1"
                        // leaves the id "r1".
                        String h = wireMetaTags[i].value.substring(1);
                        mode = ProcessingState.MODE_HREF;
                        href = Name.create(h);
                        // If the id has already been decoded, its value is reused directly and no
                        // coder is set.
                        value = _context.getObject(href);
                        if (value == null) // To be calculated later
                        {
                            // remember my parent, so that I can set the appropriate value in now or Later
                            ArrayType parentArrayType = previousState.getArrayType();
                            try {
                                SoapForwardRef fr = null;
                                if (parentArrayType == null)
                                {
                                    fr = new SoapObjectForwardRef(
                                            href,
                                            previousState.getCursor());

                                    meta = getMeta(previousState.getMeta(), currentState.getAccessor(), currentState);
                                    if (meta != null)
                                    {
                                        fr.setField(meta);
                                        // The accessor takes the schema field's name, so the child
                                        // is later added under that key.
                                        currentState.setAccessor(meta.getName());
                                    }
                                }
                                else
                                {
                                    fr = new SoapArrayElementForwardRef(href);
                                    fr.setField(previousState.getMeta());
                                    value = fr;
                                }
                                // Records the element's own namespace URI and local name on the
                                // reference.
                                fr.setAccessor(
                                        QName.create(
                                                node.getNamespaceUri(),
                                                node.getLocalNameWm()));

                                // A later top-level element whose id matches is looked up through
                                // getForwardRef and takes this reference's field as its parent
                                // meta.
                                _context.addForwardRef(fr);
                            } catch (SoapCoderException sce) {
                            }


                        }
                        break;

                    case iID:
                        id = Name.create(wireMetaTags[i].value);
                        // endElement stores the finished value under this id, so hrefs can resolve
                        // to it.
                        currentState.setID(id);
                        break;
                    case iSOAP_ENC_POSITION:
                        // position is a point in the parent array; the parent is padded with null
                        // children up to that flat index before this element is added.
                        int[] position = ArrayTypeParser.parseArrayPoint(wireMetaTags[i].value);
                        moveToPosition(previousState,position);
                        break;
                    case iSOAP_ENC_OFFSET:
                        int[] offset = ArrayTypeParser.parseArrayPoint(wireMetaTags[i].value);
                        // populateNull works on this element's own state, so it adds nulls only if
                        // an arrayType tag came earlier in the list.
                        populateNull(currentState, offset);
                        break;
                    // root was already handled before the loop, so nothing is done here.
                    case iSOAP_ENC_ROOT:
                        break;
                    case iSOAP_ENC_ARRAY_TYPE:
                        // A second arrayType tag, or one already picked up by the look-ahead
                        // further down, is not parsed again.
                        if (arrayType == null)
                        {
                            try
                            {
                                arrayType = ArrayTypeParser.parse(_context.getEncodingStyle(),wireMetaTags[i].value, node);
                                currentState.setArrayType(arrayType);
                                mode = ProcessingState.MODE_ARRAY;
                            }
                            catch(SoapCoderRuntimeException lre)
                            {
                                // INFO: Unexpected ArrayType encountered {0}
                                JournalLogger.log(21, JournalLogger.FAC_CODER, JournalLogger.ERROR, wireMetaTags[i].value);
                                throw lre;
                            }
                        }
                        // the array type is then processed like an explicit type
                    case iXSI_TYPE_10:
                    case iXSI_TYPE_CR:
                    case iXSI_TYPE_LC:
                    case iPLAN_B:
                        NSField parentMeta;

                        // If I was previously declared as a forward reference,
                        // then I have to act out my declared type
                        if (topLevelNotRoot  && (currentState.getID() != null)) {
                           SoapForwardRef fr = _context.getForwardRef(currentState.getID());
                           if (fr != null)
                           {
                               parentMeta = fr.getField();
                               fr.getAccessor();
                           }
                           else
                           {
                              parentMeta = previousState.getMeta();
                           }
                        }
                        else {
                           parentMeta = previousState.getMeta();
                        }

                        // Looks at the current mode and the remaining tags for a nil marker; a nil
                        // element with no children skips type handling, and continue moves on to
                        // the next tag.
                        boolean hasNil = (mode == ProcessingState.MODE_NULL);
                        if (hasNil == false)
                        {
                           for (int j = i + 1; j < wireMetaTags.length; j++)
                           {
                               if (wireMetaTags[j].tag == iXSI_NIL
                                   || wireMetaTags[j].tag == iXSI_NULL_CR
                                   || wireMetaTags[j].tag == iXSI_NULL_LC)
                               {
                                  hasNil = true;
                                  break;
                               }
                           }
                        }
                        try {
                           if (hasNil == true && node.getFirstChildWm() == null)
                               continue;
                        }catch (com.wm.lang.xml.WMDocumentException wmE) {}


                        // Branch for an element directly inside an array: the parent's meta
                        // describes the item, so it serves as this element's meta unless xsi:type
                        // names a derived type.
                        if (mode != ProcessingState.MODE_ARRAY && previousState.getMode() == ProcessingState.MODE_ARRAY)
                        {
                            //store the original type
                            NSField newMeta = processXsiType(parentMeta, currentState, node, wireMetaTags[i]);
                            meta = newMeta != null ? newMeta : parentMeta;

                            // if the meta is a simple type of type java.lang.String
                            // use the String type coder
                            if(meta != null && meta.getType() == NSField.FIELD_STRING) {
                                typeCoder = _er.getTypeCoder(String.class);
                            }else {
                                typeCoder = getTypeCoder(node, previousState, meta);
                            }
                            
                            if (typeCoder == null && newMeta == null)
                            {
                                // if we did not find a type coder, and if there's no explicit type
                                // on the tag, maybe we can inherit the type coder from the context.
                                // In case of extended type (newMeta  != null)
                                // do NOT inherit the type from parent. Wait till actual
                                // meta for tag is looked up
                                typeCoder = previousState.getTypeCoder();
                            }
                            //set proper the typecoder on the parent, remember the
                            //parent is an array type.
                            if (newMeta != null)
                            previousState.setTypeCoder(_er.getTypeCoder(SoapConstants.DEFAULT_COMPLEX_CODER_PRIMITIVE_TYPE));
                            // The element is decoded as a scalar item, and the array's endElement
                            // places it by its order among the children.
                            mode = ProcessingState.MODE_SCALAR;
                        }else if(mode == ProcessingState.MODE_ARRAY || currentState.getID() == null || _context.getForwardRef(currentState.getID()) == null )
                        {
                            // Branch for ordinary elements, and for an element whose id has no
                            // forward reference: it looks ahead for an arrayType tag, finds the
                            // field by accessor in the parent record, and lets xsi:type replace
                            // that field with a derived type.
                            typeCoder = null;
                            // I don't look like an array, but I could be one

                            for (int j = i + 1; j < wireMetaTags.length; j++)
                            {
                                if (wireMetaTags[j].tag == iSOAP_ENC_ARRAY_TYPE)
                                {
                                    arrayType = ArrayTypeParser.parse(_context.getEncodingStyle(), wireMetaTags[j].value, node);
                                    currentState.setArrayType(arrayType);
                                    mode = ProcessingState.MODE_ARRAY;
                                    break;
                                }
                            }
                            meta = getMeta(parentMeta, currentState.getAccessor(), currentState);
                            NSField newMeta = processXsiType(meta, currentState, node, wireMetaTags[i]);
                            if (newMeta != null)
                            {
                                meta = newMeta;
                            }
                        }else {
                            // An element that resolves an earlier href keeps the parent meta
                            // chosen above, which is the forward reference's field when
                            // topLevelNotRoot is set.
                            meta = parentMeta;
                        }

                        // A schema field decides the coder unless it is an Object field with no
                        // coder yet; Object fields fall through to the branch below, which can
                        // pick a wrapper coder.
                        if (meta != null && (meta.getType() != NSField.FIELD_OBJECT || typeCoder != null))
                        {
                            if (typeCoder == null)
                            {
                                int type = meta.getType();
                                // String fields use the String coder. Other fields use the coder
                                // registered for their schema type, or else the default complex
                                // coder.
                                if (type == NSField.FIELD_STRING) {
                                    typeCoder = _er.getTypeCoder(String.class);
                                } else {
                                    schemaType = meta.getSchemaTypeName();
                                    if (schemaType != null) {
                                        typeCoder = _er.getTypeCoder(schemaType);
                                    }
                                    if (typeCoder == null) {
                                        typeCoder = _er.getTypeCoder(SoapConstants.DEFAULT_COMPLEX_CODER_PRIMITIVE_TYPE);
                                    }
                                }
                                // A scalar field gives MODE_SCALAR. An array field outside an
                                // encoded SOAP array gives MODE_LIST, which endElement gathers
                                // into an array on the parent.
                                int dim = meta.getDimensions();
                                if (dim == NSField.DIM_SCALAR) {
                                    mode = ProcessingState.MODE_SCALAR;
                                } else if (dim == NSField.DIM_ARRAY && mode != ProcessingState.MODE_ARRAY) {
                                    mode = ProcessingState.MODE_LIST;
                                }
                            }
                        }
                        else
                        {
                            // okay, still haven't got anything, so we'll have
                            // to rely on the explicit tag to tell us what
                            // the heck to do...
                            if (arrayType != null) {
                               // With no usable field, the coder is looked up by the arrayType
                               // item type, or else by the tag's own value resolved as a QName.
                               schemaType = arrayType.getItemType();
                               mode = ProcessingState.MODE_ARRAY;
                            }else
                            {
                               try
                               {
                                    schemaType = QName.computeQName(wireMetaTags[i].value,node);
                                    mode = ProcessingState.MODE_SCALAR;
                               }
                               catch(WMDocumentException wmd)
                               {
                                   throw new SoapCoderRuntimeException(wmd);
                               }
                               catch(RuntimeException re)
                               {
                                   throw new SoapCoderRuntimeException (SoapCoderRuntimeExceptionBundle.class,
                                                                        SoapCoderRuntimeExceptionBundle.RUNTIME_EXCEPTION,
                                                                        "");
                               }
                            }
                            if (typeCoder == null) {
                                typeCoder = _er.getTypeCoder(schemaType);
                            }
                            
                            // Next comes the Java wrapper coder of an Object field.
                            if (typeCoder == null) {
	                          typeCoder = getTypeCoder(meta);
                            }  
                           
                            if (meta != null) {
	                         if (meta.getDimensions() == NSField.DIM_ARRAY && (mode != ProcessingState.MODE_ARRAY)) {
                                mode = ProcessingState.MODE_LIST;
                             }
                         }
                         // The type coder may not be registered under the qname
                         // coded in the xml. In this case we need to decide if
                         // this is complex or simple.
                         if (typeCoder == null) {
                            // As a last resort, any non-text child makes the element complex.
                            // Otherwise the schema is searched by element name and dimension to
                            // tell record fields from simple ones.
                            boolean isComplex = false;
                    
                            try {
			                   Node child =  node.getFirstChildWm();
                               while (child != null) {
                                  // anything but a text node makes it complex
                                  if (child.getNodeType() != Node.TEXT_NODE) {
                                     isComplex = true;
                                     break;
                                  } 			                   
                                  child = node.getNextSiblingOfChild(child);
                               }
                            } catch (WMDocumentException wmd) {
                               throw new SoapCoderRuntimeException(wmd);
                            }
                            if (!isComplex) { // No childs => simple type coder.
                               NSRecord currentSchema = _context.getSchema();

                               if (currentSchema != null) {
                                   // getElement searches the schema depth-first, so the first
                                   // field with the same name and the requested dimension wins.
                                   NSField elem = getElement(node, currentSchema, (mode == ProcessingState.MODE_ARRAY ? NSField.DIM_ARRAY : NSField.DIM_SCALAR));
                                   if (elem == null)
                                   {
                                       // the schema provided here may not be the entire top level
                                       // schema node, so the recursive lookup can return null for the field.
                                       // Inside an array, a record parent means complex data.
                                       if(mode == ProcessingState.MODE_ARRAY && parentMeta != null && parentMeta instanceof NSRecord) {
                                            typeCoder = _er.getTypeCoder(SoapConstants.DEFAULT_COMPLEX_CODER_PRIMITIVE_TYPE); 			 
                                       }else {
                                              typeCoder = _er.getTypeCoder(SoapConstants.DEFAULT_SIMPLE_CODER_PRIMITIVE_TYPE);
                                       }
                                   }else if (elem.getType() == NSField.FIELD_RECORD || elem.getType() == NSField.FIELD_RECORDREF) {
                                       typeCoder = _er.getTypeCoder(SoapConstants.DEFAULT_COMPLEX_CODER_PRIMITIVE_TYPE);
                                   }else {
                                          typeCoder = _er.getTypeCoder(SoapConstants.DEFAULT_SIMPLE_CODER_PRIMITIVE_TYPE);
                                   }
                               }else {
                                      typeCoder = _er.getTypeCoder(SoapConstants.DEFAULT_SIMPLE_CODER_PRIMITIVE_TYPE);
                               }
                            } else {
                          	   typeCoder = _er.getTypeCoder(SoapConstants.DEFAULT_COMPLEX_CODER_PRIMITIVE_TYPE);
                          	}

                         }
                        }

                        break;

                }
            }
        }

        // No descriptive tag decided the mode: look up a type coder registered for the element name
        if(mode == ProcessingState.MODE_UNKNOWN) {
           // The name combines the element's namespace URI with the accessor as computed above,
           // which may carry a schema prefix.
           QName elementName = QName.create(node.getNamespaceUri(), Name.create(currentState.getAccessor()));
           ITypeCoder tempTypeCoder = _er.getTypeCoder(elementName);

           if (tempTypeCoder != null) {
              mode = ProcessingState.MODE_SCALAR;
              typeCoder = tempTypeCoder;
           }
        }

        // A nil element keeps its field and the coder and value captured when the nil tag was
        // seen; everything decided after that is discarded.
        if (isNil) {
            currentState.setMeta(nilMeta);
            currentState.setMode(ProcessingState.MODE_NULL);
            currentState.setTypeCoder(nilTypeCoder);
            currentState.setValue(nilValue);
        }else {
            currentState.setMeta(meta);
            currentState.setMode(mode);
            // A basic data coder gives way to the Java wrapper coder of an Object field when one
            // exists.
            if (typeCoder instanceof BasicDataCoder)
            {
                ITypeCoder newTypeCoder = getTypeCoder(meta);
                if (newTypeCoder != null)
                    typeCoder = newTypeCoder;
            }

            currentState.setTypeCoder(typeCoder);
            currentState.setValue(value);
        }

        // Pushed last, so characters and endElement see this state as the current one.
        _context.pushState(currentState);
    }

    /**
     * Inverts a prefix-to-URI IData into a URI-to-prefix IData, keeping declaration order. If two
     * prefixes map to one URI, both entries are kept and cursor.first in startElement finds the
     * earlier one. Returns null for null input.
     */
    private static IData makeURIPrefixMap(IData nsdeclList) {
        IData uriList = null;
        if (nsdeclList != null) {
           uriList = IDataFactory.create(4);
           IDataCursor idc = nsdeclList.getCursor();
           IDataCursor uriListCursor = uriList.getCursor();
           while (idc.next()) {
               String nextkey = idc.getKey();
               String value = (String) idc.getValue();
               uriListCursor.last();
               uriListCursor.insertAfter(value, nextkey);
           }
           idc.destroy();
           uriListCursor.destroy();
        }
        return uriList;
    }

    /**
     * Picks a coder for an element inside an array. When xsi:type (2001 namespace only) is present
     * and the parent array's item type is anything but xsd:anyType, the item type's coder is
     * returned at once, even if null. For anyType items the xsi:type value is resolved instead:
     * soap:arrayType="xsd:anyType[2]" with xsi:type="xsd:int" looks up xsd:int. Without xsi:type,
     * the item type is used, and the field's Java wrapper coder is the fallback.
     */
    private ITypeCoder getTypeCoder(ElementNode node, ProcessingState previousState, NSField field) {
      String datatype = node.getAttributeValue(XSI_10, TYPE);
      ITypeCoder typeCoder = null;
      if (datatype != null) {
        try
        {
          if (previousState.getArrayType() != null) {
            QName type = previousState.getArrayType().getItemType();
            String ncName = type.getNCName();
            String nameSpace = type.getNamespace();
            // don't try to get a type coder if the attribute is anyType in XSD namespace.
            // Consider this string
            // soap:arrayType="xsd:anyType[2]"
            if ((type != null) &&
                (!(ncName.equals("anyType")) || !(nameSpace.equals("http://www.w3.org/2001/XMLSchema")))
               ) {
                 typeCoder = _er.getTypeCoder(type);
                 return typeCoder;
            }
          }

          QName type = QName.computeQName(datatype, node);
          if (type != null) {
                typeCoder = _er.getTypeCoder(type);
          }

        } catch (WMDocumentException e) {};
      } else if (previousState.getArrayType() != null) {
          QName type = previousState.getArrayType().getItemType();
          if (type != null) {
              typeCoder = _er.getTypeCoder(type);
          }
      }

      if (typeCoder == null) {
        typeCoder = getTypeCoder(field);
      }
      return typeCoder;
    }

  /**
   * Only Object fields get a coder here, chosen by their Java wrapper type code. Code 0 gives
   * none, two codes map to the shared character and XOP coders, and any other code uses the
   * registry entry for that wrapper's class.
   */
  private ITypeCoder getTypeCoder(NSField field)
  {

    ITypeCoder typeCoder = null;
    if (field != null && field.getType() == NSField.FIELD_OBJECT)
    {
        switch (field.getJavaWrapperType())
        {
            case 0:
                break;
            case 3:
                typeCoder = CHARACTER_CODER;
                break;
            case 13:
                typeCoder = XOPOBJECT_CODER;
                break;

            default:
                typeCoder = _er.getTypeCoder(JavaWrapperType.getClazz(field.getJavaWrapperType()));
        }
    }
    return typeCoder;

  }


    /**
     * Decodes the element's text with the current coder and stores it as the state's value,
     * replacing any earlier value. Text is ignored for elements resolved by href, nil elements,
     * the true root, empty arrays and states with no coder.
     */
    public void characters(String chars)
    {
        ProcessingState currentState =  _context.getCurrentState();
        int mode = currentState.getMode();
        if (mode == ProcessingState.MODE_HREF || mode == ProcessingState.MODE_NULL  || mode == ProcessingState.MODE_TRUE_ROOT)
        {
            return;
        }
        ArrayType arrayType = currentState.getArrayType();
        if (arrayType != null && arrayType.isEmptyArray())
        {
            return;
        }
        ITypeCoder coder = currentState.getTypeCoder();
        if (coder == null)
        {
            return;
        }
        // A complex coder does not decode text, so the event is logged and the String coder is
        // used instead.
        if (coder.isComplexTypeCoder())
        {
            JournalLogger.log(16, JournalLogger.FAC_CODER, JournalLogger.INFO, currentState.getAccessor());
            coder =  _er.getTypeCoder(String.class);
        }

        currentState.setValue(((ISimpleTypeCoder)coder).decode(chars));
    }

    /**
     * Pops the element's state and turns its collected children or text into a value. It then
     * stores that value under its id and adds it to the parent state, which is current again after
     * the pop.
     */
    public void endElement() throws SoapCoderRuntimeException
    {
        ProcessingState currentState = _context.popState();
        int mode = currentState.getMode();
        Name id = currentState.getID();
        Object value = currentState.getValue();
        ITypeCoder coder = currentState.getTypeCoder();

        switch (mode)
        {

            // Href and nil elements keep the value set in startElement: the resolved object, a
            // forward reference, or null.
            case ProcessingState.MODE_HREF:
                break;
            case ProcessingState.MODE_NULL:
                break;
            case ProcessingState.MODE_ARRAY:
                ArrayType arrayType = currentState.getArrayType();
                int[] dimensions = arrayType.getDimensions();
                // It is possible the dimension is unspecified. in which case
                // we will look at the children and determine the number of children
                // they have.
                if ((dimensions.length == 1) && (dimensions[0] == -1))
                {
                    // An unspecified single dimension of -1 becomes the child count, so three item
                    // children give an array of length 3.
                    dimensions[0] = currentState.getNumberOfChildren();
                }
                // createArray may build nested arrays for several dimensions; populateArray walks
                // them in order.
                value = coder.createArray(dimensions);

                if( value == null )
                {
                    //INFO: create array coder returns 'null' null value for {0}
                    JournalLogger.log(23, JournalLogger.FAC_CODER, JournalLogger.ERROR);
                    throw new SoapCoderRuntimeException (SoapCoderRuntimeExceptionBundle.class,
                                                         SoapCoderRuntimeExceptionBundle.CREATE_ARRAY,
                                                         arrayType != null ? arrayType.toString() : "");
                }
                // Children are copied in cursor order, and forward references among them are given
                // their slot instead of being stored.
                IData children = currentState.getChildren();
                IDataCursor cursor = children.getCursor();
                if (cursor.first())
                {
                    // the next state is needed to know where to find forward references
                    // the first time forward references occur, the fields for the forward
                    // reference are set to the previous field, which is as it should be.
                    populateArray(_context.getCurrentState(), (Object[])value, cursor);
                }
                cursor.destroy();
                break;
            default:
                // Complex coders build their container from the child IData; simple coders leave
                // the value that characters set.
                if(coder != null && coder.isComplexTypeCoder())
                {
                    IComplexTypeCoder complexCoder = (IComplexTypeCoder)coder;
                    value = complexCoder.createContainer(currentState.getChildren());
                }
                break;
        }

        // When a MODE_LIST child was added, each repeated child key is folded into one array and
        // the whole child IData becomes the value, replacing any container built above.
        if (currentState.containsArray) {
            populateArrays(currentState);
            value = currentState.getChildren();
        }

        // Only non-null values are stored, so a nil element carrying an id cannot be reached
        // through href.
        if (id != null && value != null) {
            _context.put(id, value);
        }
        ProcessingState previousState = _context.getCurrentState();
        if (previousState != null)
        {

            // The child key is the schema field's name when known, and the accessor otherwise.
            NSField meta = currentState.getMeta();
            String name = null;
            if (meta != null && meta.getName() != null)
            {
                 name = meta.getName();
            }
            else
            {
                 name = currentState.getAccessor();
            }

            // List items are registered as list elements of the parent, and populateArrays later
            // reads a count per name from getListElements to size each array. A value that is
            // itself an array goes through addChildArray with the item name of its own list.
            if (currentState.getMode() == ProcessingState.MODE_LIST) {
                previousState.containsArray = true;
                previousState.addListElement(name);
                previousState.listEementName = name;
                if (value.getClass().isArray()) {
                    previousState.addChildArray(name, currentState.listEementName, value);
                }
                else {
                    previousState.addChild(name, value);
                }
            } else {
                previousState.addChild(name,value);
            }
        }

        if (mode == ProcessingState.MODE_TRUE_ROOT)
        {
            // if it is pipeline mode, set it now
            _context.setPipeline((IData)value);
        }
        // empty the current state so it can be reused
        currentState.clear();

        return;
    }

  /**
   * Nothing happens at the end of the document; the pipeline is set when the true root element
   * ends.
   */
  public void endDecoding()
  {
  }

  /**
   * Linear search that returns the index in WIRE_META_TAGS, which is the tag id, or -1 for any
   * other attribute. It compares with ==, so a match needs attrName to be the very instance held
   * in the table.
   */
  private int computeWireMetaTagID(QName attrName)
  {
      for(int i = 0; i < WIRE_META_TAGS.length; i++)
      {
          if (WIRE_META_TAGS[i] == attrName)
          {
              return i;
          }
      }
      return -1;
  }

  /**
   * Maps "1" to true and "0" to false. Other values go through Boolean.valueOf, which is true only
   * for "true" in any letter case, so "yes" is not nil.
   */
  private boolean isNil(String nilValue)
  {
        if (nilValue.equals(ONE))
            return true;

        if (nilValue.equals(ZERO))
            return false;

      return Boolean.valueOf(nilValue);
  }

    /**
     * Finds the child field of a record field that matches the accessor. Passes: exact name or
     * QName-encoded name (which also rewrites the state's accessor), then the accessor's local
     * part, then a final pass that always runs and replaces an earlier match with a field whose
     * own local part equals the whole accessor. Example: "tns:item" against field "item" matches
     * in the second pass. Non-record fields give null.
     */
    private NSField getMeta(
            NSField field,
            String accessor,
            ProcessingState currentState) {

        if (field == null)
        {
            return null;
        }

        NSField meta = null;
        int type = field.getType();
        if (type == NSField.FIELD_RECORD || type == NSField.FIELD_RECORDREF)
        {
            NSRecord rec = (NSRecord) field;
            NSField[] fields = rec.getFields();
            String encodedAccessor = null;

            // Get the encoded version in case it is needed
            if (_context.isLegacyCall() == false && (!XMLUtils.validateQName(accessor)))
            {
                encodedAccessor = XMLUtils.encodeQName(field, accessor);
            }

            String localname = null;
            int prefix = -1;
            if (accessor != null && (prefix = accessor.indexOf(':')) != -1)
            {
                localname = accessor.substring(prefix+1);
            }

            // Checks first for a match between the  accessor  and tags.
            for (int i = 0; i < fields.length; i++)
            {
                String fieldname = fields[i].getName();
                if (fieldname.equals(accessor) == true)
                {
                    meta = fields[i];
                    break;
                }
                else if (encodedAccessor != null && fieldname.equals(encodedAccessor) == true)
                {
                    meta = fields[i];
                    currentState.setAccessor(encodedAccessor);
                    break;
                }
            }

            // if the name did not match, check for a local name only match.
            if (meta == null && localname != null)
            {
                for (int i = 0; i < fields.length; i++)
                {
                    if (fields[i].getName().equals(localname) == true)
                    {
                        meta = fields[i];
                        break;
                    }
                }

            }

           // check for a match between the accessor and
           // the localname part of tags.
           for (int i = 0; i < fields.length; i++)
           {
               String fieldname = fields[i].getName();
               int j = fieldname.indexOf(":");
               if (j != -1)
               {
                   fieldname = fieldname.substring(j+1);
               }

               if (fieldname.equals(accessor) == true)
               {
                   meta = fields[i];
                   break;
               }
           }
        }
        return meta;
    }

  /**
   * Replaces a record field with a derived type named by xsi:type. It acts only on xsi:type tags
   * that have a value, and only when the record has a "*doctype" field; an unprefixed value is
   * resolved with the empty prefix. The resolved doctype becomes an NSRecordRef carrying the
   * field's name, XML namespace, optional, nillable and closed settings, and its name is added as
   * a "*doctype" child of the state. Returns null otherwise.
   */
  private NSField processXsiType(NSField meta, ProcessingState currentState, ElementNode node, WireMetaTag xsiTypeTag)
  {
      // this method is called only when we know a type is expected for this tag.
      // if the tag contains a type attribute, and it points to a type that is a derived
      // type for this type, then update the meta with the new type
    if (!(meta instanceof NSRecord)) {
      return null;
    }

      if( !(    xsiTypeTag.tag == iXSI_TYPE_10 || xsiTypeTag.tag == iXSI_TYPE_CR|| xsiTypeTag.tag == iXSI_TYPE_LC) ||
          xsiTypeTag.value == null )
      {
          return null;
      }

      String prefix = "";
      String localName = xsiTypeTag.value;
      int indx = xsiTypeTag.value.indexOf(':');
      if(indx > -1){
          prefix = xsiTypeTag.value.substring(0,indx);
          localName = xsiTypeTag.value.substring(indx + 1);
      }

      String namespaceURI = null;
      NamespaceDecl prefixNS = node.lookUpInScopeNSDeclByPrefix(Name.create(prefix));
      if(prefixNS != null) {
         namespaceURI = prefixNS.getNodeValue();
      }

      QName qname = QName.create(namespaceURI, localName);

      // A record reference is unwrapped to its target record before the check for the "*doctype"
      // field.
      NSRecord docTypeDomainRecord = (NSRecord) ((meta instanceof NSRecordRef) ? ((NSRecordRef) meta).getNSRecord() : meta);

      if(docTypeDomainRecord != null && docTypeDomainRecord.getFieldByName(STAR_DOC_TYPE)!= null) {

         NSName derivedTypeName = SchemaDoctypeRegistry.resolve(qname, docTypeDomainRecord);

         if(derivedTypeName != null) {
            // The resolved node must be a record; anything else leaves the field unchanged.
            NSNode derivedTypeNode  = (NSField) meta.getNamespace().getNode(derivedTypeName);
            if (derivedTypeNode != null && derivedTypeNode.getNodeTypeObj().equals(NSRecord.TYPE)) {
               // Copy field attributes from the * doc type field.
               NSRecord derivedTypeField = null;
               derivedTypeField = new NSRecordRef(meta.getNamespace(), meta.getName(), (NSRecord)derivedTypeNode, NSField.DIM_SCALAR);
               derivedTypeField.setXmlNamespace(meta.getXmlNamespace());
               derivedTypeField.setOptional(meta.isOptional());
               derivedTypeField.setNillable(meta.isNillable());
               if(meta.getType() == NSField.FIELD_RECORD || meta.getType() == NSField.FIELD_RECORDREF){
                  derivedTypeField.setClosed(((NSRecord)meta).isClosed());
               }
               currentState.addChild("*doctype", derivedTypeName.toString());
               return derivedTypeField;
            }
         }
      }

      return null;
  }


    /**
     * Adds one null child for each array slot skipped by a SOAP-ENC offset, using the flat index
     * from count. For example, an offset point {2} on a one-dimensional array adds two nulls, so
     * the first real item lands at index 2.
     */
    private void populateNull(ProcessingState state, int[] offset)
    {
        ArrayType arrayType = state.getArrayType();
        if (arrayType != null) {
            int count = count(offset, arrayType.getDimensions());

            for (int i = 0 ; i < count ; i++) {
                NSField meta = state.getMeta();
                if (meta != null && meta.getName() != null)
                {
                    state.addChild(meta.getName(), null);
                }
                else
                {
                    state.addChild(state.getAccessor(), null);
                }
            }
        }
    }

    /**
     * Pads the array state with null children from its current child count up to the flat index of
     * position; if the state already has that many or more children, nothing is added. For
     * example, with two children and a position point {5}, three nulls are added, so the next
     * child is the sixth.
     */
    private void moveToPosition(ProcessingState state, int[] position)
            throws SoapCoderRuntimeException
    {
        ArrayType arrayType = state.getArrayType();
        if (arrayType != null)
        {
            int desiredPosition = count(position, arrayType.getDimensions());
            int currentPosition = state.getNumberOfChildren();
            if (currentPosition == desiredPosition)
            {
                return;
            }
            for (int i = currentPosition ; i < desiredPosition ; i++) {
                 NSField meta = state.getMeta();
                 if (meta != null && meta.getName() != null)
                 {
                    state.addChild(meta.getName(), null);
                 }
                 else
                 {
                    state.addChild(state.getAccessor(), null);
                 }
            }
        }
    }

    /**
     * Converts a multi-dimensional point to a row-major flat index, walking from the last
     * dimension with a growing radix. Example: point {1,2} in dimensions {3,4} gives 2*1 + 1*4 =
     * 6. An empty point counts as 1, and a length mismatch is reported on standard output.
     */
    private int count(int[] point, int[] dimensions) {
        if (point.length != dimensions.length)
            System.out.println("Soap11Decoder.count length mismatch!");
        int count = 1;
        if (point.length == 0)
            count = 1;
        else {
            int radix = 1;
            count = 0;
            for (int i = point.length-1 ; i >= 0 ; i--) {
                 count += (point[i] * radix);
                 radix *= dimensions[i];
            }
        }
        return count;
    }

    /**
     * For each name recorded as a list element, removes every child with that key, collects the
     * values in order into an array of the recorded size made by the state's coder, and reinserts
     * one entry holding the array. The array goes before the cursor when the last removed entry
     * had more data after it, and after it otherwise.
     */
    private void populateArrays(ProcessingState currentState) {
        Map listElements = currentState.getListElements();
        ITypeCoder coder = currentState.getTypeCoder();
        IData children = currentState.getChildren();
        IDataCursor cursor = children.getCursor();
        Iterator listElemIterator = listElements.keySet().iterator();
        String key;
        Object[] valueArray;
        Integer count;
        int i;
        boolean insertBefore;
        while (listElemIterator.hasNext()) {
            key = (String) listElemIterator.next();
            count = (Integer) listElements.get(key);
            valueArray = (Object[])coder.createArray(new int[]{count.intValue()});
            i = 0;
            insertBefore = false;
            // cursor.first(key) seeks the first remaining entry with this key on every pass, so
            // the loop ends once all such entries are deleted.
            while (cursor.first(key)) {
                valueArray[i] = cursor.getValue();
                insertBefore = cursor.hasMoreData();
                cursor.delete();
                i++;
            }
            if(insertBefore) {
                cursor.insertBefore(key, valueArray);
            } else {
                cursor.insertAfter(key, valueArray);
            }
        }
        cursor.destroy();
    }

    /**
     * Fills array slots depth-first from the children cursor, recursing into slots that already
     * hold nested arrays. A forward-reference child is not stored; it receives the slot index and
     * the array instead. Filling stops when the cursor runs out, leaving any later slots as
     * created.
     */
    private void populateArray(ProcessingState previousState, Object[] array, IDataCursor cursor)
    {
        for (int i = 0; i < array.length; i++)
        {
            if (array[i] != null && array[i].getClass().isArray())
            {
                populateArray(previousState, (Object[])array[i], cursor);
            }
            else
            {
                Object o = cursor.getValue();
                if (o instanceof SoapForwardRef) {
                    SoapArrayElementForwardRef fr = (SoapArrayElementForwardRef) o;
                    fr.setOffset(i);
                    fr.setObjectArray(array);
                }
                else
                {
                    array[i] = o;
                }
                if (!cursor.next())
                    return;
            }
        }
    }

    /**
     * Shared synthetic tag; startElement handles it the same way as an xsi:type tag.
     */
    private static final WireMetaTag NON_DESCRIPTIVE = new WireMetaTag(iPLAN_B, "trash");

    /**
     * Collects recognised attributes in document order. nil/null and href set ignoreType and fall
     * through to be added like id, position, offset and root; xsi:type and arrayType set
     * foundType. If neither flag is set, NON_DESCRIPTIVE is appended so type lookup still happens,
     * so an element with only id="r1" yields [id, synthetic].
     */
    private WireMetaTag[] getWireMetaTags(ElementNode node) {
        Attribute attr = node.getFirstAttribute();
        List list = new List(4);

        boolean ignoreType = false;
        boolean foundType = false;

        for (;attr != null; attr = attr.getNext()) {
            // Each attribute name is rebuilt as a namespace and local-name QName for the table
            // lookup.
            QName attrName = QName.create(attr.getNamespaceUri(), attr.getLocalNameWm());

            int tag = computeWireMetaTagID(attrName);
            String value = attr.getValue();
            switch (tag) {
            case iXSI_NIL:
            case iXSI_NULL_LC:
            case iXSI_NULL_CR:
            case iHREF:
                ignoreType = true;

            case iID:
            case iSOAP_ENC_POSITION:
            case iSOAP_ENC_OFFSET:
            case iSOAP_ENC_ROOT:
                list.addElement(new WireMetaTag(tag, value));
                break;

            case iXSI_TYPE_10:
            case iXSI_TYPE_CR:
            case iXSI_TYPE_LC:

            case iSOAP_ENC_ARRAY_TYPE:
                foundType = true;
                list.addElement(new WireMetaTag(tag, value));
                break;

            default:
                continue; // this meta tag is irrelevant
            }
        }

        if (ignoreType == false && foundType == false) {
            list.addElement(NON_DESCRIPTIVE);
        }

        WireMetaTag[] wmtArr = new WireMetaTag[list.size()];
        list.copyInto(wmtArr);

        return wmtArr;
    }

    /**
     * Searches the record tree for a field with the node's local name and the given dimension:
     * direct children first, then each record or record-reference child depth-first. Returns the
     * first hit, or null.
     */
    private NSField getElement(ElementNode node, NSRecord root, int dim) {
      if ((node == null) || (node.getLocalName() == null) ||
          (root == null)) {
        return null;
      }
      NSField[] children = root.getFields();
      String nodeName = node.getLocalName().toString();
      if (children != null) {
        for (int index = 0; index < children.length; index++) {
          NSField child = children[index];
          if (nodeName.equals(child.getName()) && child.getDimensions() == dim) {
            return child;
          }
        }
        for (int index = 0; index < children.length; index++) {
          NSField child = children[index];
          if (child.getType() == NSField.FIELD_RECORD || child.getType() == NSField.FIELD_RECORDREF) {
             NSField elem = getElement(node, (NSRecord)child, dim);
             if (elem != null) {
               return elem;
             }
         }
        }
      }

      return null;
    }
}
