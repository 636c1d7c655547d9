/*
 * Turns schema SimpleType objects into XML Schema `xsd:simpleType` restriction markup, or into a
 * type reference string, while a WSDL description is generated. Each public entry point first
 * picks a built-in base type with computeBaseType and renames older schema names with mapTypes. It
 * then renders the facets through one of two createSrc overloads, chosen by the type's version
 * string: "dtVersion1" reads an IData facet map, and any other version reads a Constraint array.
 * The global variants append markup to a per-namespace buffer held in XSDContext and return a
 * prefixed name, while the inline and SOAP variants return the markup itself. The shared
 * XSDContext carries namespace prefixes, padding, a duplicate-type set and a map of no-namespace
 * types.
 */
package com.wm.lang.wsdl.generator;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.W3CKeys;
import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.xsd.BuiltIns;
import com.wm.lang.wsdl.resources.WSDMessageBundle;
import com.wm.lang.xml.token.EntityTable;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Strings;

public class SimpleTypeSrcBuilder extends SourceBuilders implements W3CKeys {

    /**
     * Namespace names of three schema drafts plus the local names that mapTypes rewrites;
     * getProxyType and mapTypes compare them with == rather than equals, and REC_NAME and REC_NS
     * hold the same URI.
     */
    static final Name 
	LC_NAME = Name.create("http://www.w3.org/1999/XMLSchema"),
	CR_NAME = Name.create("http://www.w3.org/2000/10/XMLSchema"),
	REC_NAME = Name.create("http://www.w3.org/2001/XMLSchema"),
	REC_NS = Name.create("http://www.w3.org/2001/XMLSchema"),
	NAME_STRING = Name.create("string"),
	NAME_CENTURY = Name.create("century"),
	NAME_RECURRING_DATE = Name.create("recurringDate"),
	NAME_RECURRING_DAY = Name.create("recurringDay"),
	NAME_TIME_PERIOD = Name.create("timePeriod"),
	NAME_URIREF = Name.create("uriReference"),
	NAME_ANYURI = Name.create("anyURI"),
	NAME_CDATA = Name.create("CDATA"),
	NAME_NORMAL_STRING = Name.create("normalizedString"),
	NAME_RECUR_DURATION = Name.create("recurringDuration"),
	NAME_DATETIME = Name.create("dateTime"),
	NAME_TIME_DURATION = Name.create("timeDuration"),
	NAME_DURATION = Name.create("duration"),		
	NAME_MONTH = Name.create("month"),
	NAME_GMONTH = Name.create("gMonth"),
	NAME_YEAR = Name.create("year"),
	NAME_GYEAR = Name.create("gYear"),
	NAME_BINARY = Name.create("binary"),
	NAME_HEXBINARY = Name.create("hexBinary"),
	NAME_BASE64BINARY = Name.create("base64Binary");
	
    static final QName REC_STRING = QName.create("http://www.w3.org/2001/XMLSchema","string");	

    /**
     * Pairs of older local name and current local name, read by mapTypes; for example uriReference
     * becomes anyURI and CDATA becomes normalizedString.
     */
    static final Name typeNames[][] = {
	{NAME_CENTURY, NAME_STRING},
	{NAME_RECURRING_DATE, NAME_STRING},
	{NAME_RECURRING_DAY, NAME_STRING},
	{NAME_TIME_PERIOD, NAME_STRING},
	{NAME_URIREF, NAME_ANYURI},
	{NAME_CDATA, NAME_NORMAL_STRING},
	{NAME_RECUR_DURATION, NAME_DATETIME},
	{NAME_TIME_DURATION, NAME_DURATION},
	{NAME_MONTH, NAME_GMONTH},
	{NAME_YEAR, NAME_GYEAR}
    };
    
    /**
     * Ur-types skipped while computeBaseType walks a type hierarchy.
     */
    private static final URTypes UR_TYPES = new URTypes();
    
    /**
     * Types with no namespace or a schema namespace are written as a plain "xsd:" reference, for
     * example a 1999 "uriReference" proxy becoming "xsd:anyURI" via mapTypes; types in any other
     * namespace go through getUserDefinedGlobleProxy.
     */
    public static String getProxyType(SimpleType st, XSDContext context, Name fieldUri) {
	QName qname = st.getQName();
	Name  ns = qname != null ? qname.getNamespaceName() : null;
	
	if(ns == null || ns == LC_NAME || ns == CR_NAME || ns == REC_NAME) {
	    qname = computeBaseType(st);
	    if(qname != null) {
	    	qname = mapTypes(qname, st);
	     	return "xsd:" + qname.getLocalName().toString();
	    }
	    // Reached only when computeBaseType yields null for a schema-namespace type.
	    return getGlobleProxy(st, context, fieldUri);
	}
	else
	     return getUserDefinedGlobleProxy(st, qname, ns, context, fieldUri);			
    }
    
    /**
     * Returns an anonymous simpleType (no name attribute) indented by padding, or null after
     * recording BASE_TYPE_IS_NULL.
     */
    public static String getInlineType(SimpleType st, XSDContext context, int padding) {
	
	QName base = computeBaseType(st);
	if(base == null) {
	    context.addError(new LocalizedMessage(WSDMessageBundle.class, WSDMessageBundle.BASE_TYPE_IS_NULL, null, st.getName()));
	    return null;
	}
	base   = mapTypes(base, st);
	String   baseName = "xsd:" + base.getLocalName().toString();
	IData    facets   = null;
	Constraint[] constraints = null;

	if(st.getVersion().equals("dtVersion1")) {
	    facets = st.getFacets();
	    return createSrc(st, facets, baseName, null, padding);
	}
	else {
	    constraints = st.getConstraints();
	    return createSrc(st, constraints, baseName, null, padding, context);
	}	    	
    }
    
    /**
     * Renders the named type into the source buffer of its own namespace and returns
     * "prefix:localName" for the referring field. Unlike getUserDefinedGlobleProxy, it has no
     * duplicate check, so each call appends the markup again.
     */
    public static String getGlobleProxy(SimpleType st, XSDContext context, Name fieldUri) {
	QName base = computeBaseType(st);
	if(base == null) {
	    context.addError(new LocalizedMessage(WSDMessageBundle.class, WSDMessageBundle.BASE_TYPE_IS_NULL, null, st.getName()));
	    return null;
	}
	
	QName qname = st.getQName();
	Name  uri   = qname.getNamespaceName();
	String name = st.getName();
	base   = mapTypes(base, st);

	String   baseName = "xsd:" + base.getLocalName().toString();
	IData    facets   = null;
	Constraint[] constraints = null;
	
	// Each namespace is passed to initialize before its prefix set or source buffer is read; here
	// fieldUri goes first so that the type's namespace can be recorded in the referring schema's
	// prefix set.
	initialize(fieldUri, context);
	HashSet tnsPrefix = context.getTNSPrefixes(fieldUri);
	String stPrefix = context.createNamespacePrefix(uri);
	tnsPrefix.add(uri);
	// Padding comes from the type's own namespace, because the markup lands in that namespace's
	// buffer.
	int padding = context.getPadding(uri);
	
	String src = null;
	if(st.getVersion().equals("dtVersion1")) {
	    facets = st.getFacets();
	    src = createSrc(st, facets, baseName, name, padding);
	}
	else {
	    constraints = st.getConstraints();
	    src = createSrc(st, constraints, baseName, name, padding, context);
	}	    
	
	initialize(uri, context);
	StringBuffer sb = context.getXSDSrc(uri);
	sb.append(src);

	return Strings.cat(stPrefix, ":", qname.getLocalName().toString());
    }
    
    public static String getUserDefinedGlobleProxy(SimpleType st, QName qname, Name uri, XSDContext context, Name fieldUri) {

	QName base = computeBaseType(st);
	if(base == null) {
	    context.addError(new LocalizedMessage(WSDMessageBundle.class, WSDMessageBundle.BASE_TYPE_IS_NULL, null, st.getName()));
	    return null;
	}
	
	String name = st.getName();
	base   = mapTypes(base, st);

	String   baseName = "xsd:" + base.getLocalName().toString();
	IData    facets   = null;
	Constraint[] constraints = null;
	
	initialize(fieldUri, context);
	HashSet tnsPrefix = context.getTNSPrefixes(fieldUri);
	String stPrefix = context.createNamespacePrefix(uri);
	tnsPrefix.add(uri);
	int padding = context.getPadding(uri);
	
	String src = null;
	if(st.getVersion().equals("dtVersion1")) {
	    facets = st.getFacets();
	    src = createSrc(st, facets, baseName, name, padding);
	}
	else {
	    constraints = st.getConstraints();
	    src = createSrc(st, constraints, baseName, name, padding, context);
	}	    
	
	// _dupSimpleType makes a given QName's markup be appended only once; repeat calls still return
	// the prefixed reference.
	if(!context._dupSimpleType.contains(qname)) {
	    context._dupSimpleType.add(qname);	
	    initialize(uri, context);
	    StringBuffer sb = context.getXSDSrc(uri);
	    sb.append(src);
	}

	return Strings.cat(stPrefix, ":", qname.getLocalName().toString());
    }
    
    /**
     * Stores markup for a type without a namespace in _topNoNsST, keyed by local name, at fixed
     * padding 1. The first markup stored under a name wins. A missing base type only records an
     * error, and nothing is returned.
     */
    public static void writeUnqualifiedGlobleProxy(SimpleType st, XSDContext context) {
	QName base = computeBaseType(st);
	if(base == null) {
	    context.addError(new LocalizedMessage(WSDMessageBundle.class, WSDMessageBundle.BASE_TYPE_IS_NULL, null, st.getName()));
	}
 	else {
	    String name = st.getName();
	    base   = mapTypes(base, st);

	    String   baseName = "xsd:" + base.getLocalName().toString();
	    IData    facets   = null;
	    Constraint[] constraints = null;
	    int padding = 1;

	    String src = null;
	    if(st.getVersion().equals("dtVersion1")) {
	        facets = st.getFacets();
	        src = createSrc(st, facets, baseName, name, padding);
	    }
	    else {
	        constraints = st.getConstraints();
	        src = createSrc(st, constraints, baseName, name, padding, context);
	    }	    

	    if(!context._topNoNsST.containsKey(name))
	    	context._topNoNsST.put(name, src);	   
	}
	    
    }

    /**
     * Same as getInlineType, but the simpleType carries the caller-supplied typeName as its name
     * attribute.
     */
    public static String getSoapType(String typeName, SimpleType st, XSDContext context, int padding) {
	QName base = computeBaseType(st);
	if(base == null) {
	    context.addError(new LocalizedMessage(WSDMessageBundle.class, WSDMessageBundle.BASE_TYPE_IS_NULL, null, st.getName()));
	    return null;
	}
	base   = mapTypes(base, st);
	String   baseName = "xsd:" + base.getLocalName().toString();
	IData    facets   = null;
	Constraint[] constraints = null;

	if(st.getVersion().equals("dtVersion1")) {
	    facets = st.getFacets();
	    return createSrc(st, facets, baseName, typeName, padding);
	}
	else {
	    constraints = st.getConstraints();
	    return createSrc(st, constraints, baseName, typeName, padding, context);
	}	    

    }

    
    /**
     * Tries four sources in order: a proxy's own QName if it is built in; the type name, cut at
     * "_customized", in the 2001 namespace (for example "decimal_customized" gives index 7 and
     * then "decimal"); the type hierarchy; and finally the source name, or "string" when that is
     * null.
     */
    static final QName computeBaseType(SimpleType st) {
	BuiltIns builtIns = BuiltIns.current();

	QName concretType = null;
	if(st.isProxy()) {
	    concretType = st.getQName();
            if(builtIns.get(concretType) != null)
		return concretType;
	}

	// st.getName() must be non-null here, since indexOf is called on it.
	String typeName = st.getName();
	int index = typeName.indexOf("_customized");
	if(index != -1) typeName = typeName.substring(0, index);

	QName typeQName = QName.create(REC_NS.toString(), typeName);
	if(builtIns.get(typeQName) != null)
	    return typeQName;

        String sname = st.getSourceName();
        if (sname == null)
            sname = "string";

        HashSet typeHeirarchy = st.getTypeHeirarchy();

	if(typeHeirarchy == null) {
	    return QName.create(REC_NS.toString(), sname);
	}

        Object[] heirarchy = typeHeirarchy.toArray();
        // The hierarchy array is scanned from its last element to its first, and the first entry
        // that is built in and not an ur-type is returned.
        for (int i = heirarchy.length - 1; i > -1; i--) {
            QName baseType = (QName) heirarchy[i];
            if (!UR_TYPES.contains(baseType) && builtIns.get(baseType) != null)
                return baseType;
        }

        return QName.create(REC_NS.toString(), sname);
    }

    /**
     * Types already in REC_NS pass through untouched; any other type keeps or renames its local
     * name and is moved into SCHEMA_REC_NS.
     */
    static final QName mapTypes(QName typeName, SimpleType st) { 
	if (typeName.getNamespaceName() == REC_NS)
	    return typeName;

	Name localName = typeName.getLocalName();    	    
	// A legacy "binary" type becomes hexBinary only when the "encoding" facet is exactly "Hex";
	// absent facets, no encoding or any other value give base64Binary.
	if(localName == NAME_BINARY) {
	    IData facets = st.getFacets();
	    String encoding = null;
	    if(facets != null) {
	    	IDataCursor ic= facets.getCursor();
	    	encoding = (String)IDataUtil.get(ic, "encoding");
	    	ic.destroy();
	    }
	    localName = ("Hex".equals(encoding)) ? NAME_HEXBINARY : NAME_BASE64BINARY;			
	}
	else {
	    for(int i = 0; i < typeNames.length; i++) {
    		if(typeNames[i][0] == localName)
    		    localName = typeNames[i][1];
	    }
	}
				
	return QName.create(SCHEMA_REC_NS, localName);
    }
   
    /**
     * Maps older facet names to current ones, for example "precision" to "totalDigits". The names
     * encoding, duration and period map to null, and createSrc skips a facet whose mapped name is
     * null; unknown names pass through unchanged.
     */
    static final String mapFacets(String facetType) { 
	 String [][] simpleKeys = {{"precision", "totalDigits"}, {"scale", "fractionDigits"}, {"encoding", null}, {"duration", null}, {"period", null}};

	 for(int i = 0; i < simpleKeys.length; i++) {
	     if(simpleKeys[i][0].equals(facetType))
		 return simpleKeys[i][1];
	 }
	 return facetType;
    }
    
    /**
     * Builds a simpleType at the given padding, with a restriction at one more level and facets at
     * two more. The facet keys come from the facet metadata, not from the IData, so facets must be
     * non-null whenever the metadata lists any fields.
     */
    private static String createSrc(SimpleType st, IData facets, String baseName, String name, int padding) {
	StringBuffer sb = new StringBuffer(50);
	int tempPadding = padding;
	String part1 = null;
	if(name == null)
	    part1 = Strings.cat(composePadding(tempPadding), "<xsd:simpleType>");
	else
	    part1 = Strings.cat(composePadding(tempPadding), "<xsd:simpleType name=\"", name, "\">");

	sb.append(part1);
	
	tempPadding += 1;
	part1 = Strings.cat(composePadding(tempPadding), "<xsd:restriction base=\"", baseName, "\">");
	sb.append(part1);

	String[] keys = getFacetKeys(st);
	String   key = null;
	String   tempString = null;
	Object   value = null;	

	if(keys != null && keys.length > 0) {
	    tempPadding += 1;
	    IDataCursor ic = facets.getCursor();

	    for(int i = 0; i < keys.length; i++) {
		key = mapFacets(keys[i]);
		if(key != null) {
		    // The value is looked up under the original key, while the element is written under
		    // the mapped name, so a "precision" value appears as xsd:totalDigits.
		    value = IDataUtil.get(ic, keys[i]);
		    if(value != null) {
			// Enumeration and pattern values are String arrays that yield one element per entry,
			// each escaped by EntityTable.getXmlString; other values are written with toString and
			// without escaping.
			if(key.equals("enumeration") || key.equals("pattern")) {
			    String[] va = (String[])value;
			    for(int j = 0; j < va.length; j++) {
				 tempString = Strings.cat(composePadding(tempPadding), "<xsd:", key, " value=\"", EntityTable.getXmlString(va[j], true), "\"/>");
				 sb.append(tempString);				 
			    }
			}
			else {
			    tempString = Strings.cat(composePadding(tempPadding), "<xsd:", key, " value=\"", value.toString(), "\"/>");
			    sb.append(tempString);			
			}
		    }
		}
	    }
	    ic.destroy();
	}

	tempPadding -= 1;
	tempString = Strings.cat(composePadding(tempPadding), "</xsd:restriction>");
	sb.append(tempString);

	tempPadding -= 1;
	tempString = Strings.cat(composePadding(tempPadding), "</xsd:simpleType>");
	sb.append(tempString);

	return sb.toString();
    }

    /**
     * Same layout as the IData overload, driven by Constraint objects; a constraint whose value
     * array is null is skipped, and the padding parameter is only changed locally.
     */
    private static String createSrc(SimpleType st, Constraint[] facets, String baseName, String name, int padding, XSDContext context) {
	StringBuffer sb = new StringBuffer(50);
	String part1 = null;
	if(name == null)
	    part1 = Strings.cat(composePadding(padding), "<xsd:simpleType>");
	else
	    part1 = Strings.cat(composePadding(padding), "<xsd:simpleType name=\"", name, "\">");

	sb.append(part1);
	
	padding += 1;
	part1 = Strings.cat(composePadding(padding), "<xsd:restriction base=\"", baseName, "\">");
	sb.append(part1);

	String   key = null;
	String[] temp = null;
	String tempString = null;
	String enumString = null;
	String prefix, localName;
	if(facets != null && facets.length > 0) {
	    padding += 1;

	    for(int i = 0; i < facets.length; i++) {
		temp = facets[i].getValue();
		if(temp != null) {
		    key = facets[i].getName();
        	    if(key.equals("enumeration") || key.equals("pattern")) {
        		for(int j = 0; j < temp.length; j++) {
        		    enumString = temp[j];
			    // QName/NOTATION enumeration values carry their namespace in braces after the local name
			    if (key.equals("enumeration") && (baseName.equals("xsd:QName") || baseName.equals("xsd:NOTATION"))) {
    			        // The value is expected as "local {uri}": the -1 drops the single
    			        // character before the brace, so "foo {urn:a}" gives "foo" and "urn:a". A
    			        // value without '{' makes the end index negative, and substring then
    			        // throws StringIndexOutOfBoundsException.
    			        localName = enumString.substring(0, enumString.indexOf('{')-1);
    			        prefix = enumString.substring(enumString.indexOf('{') + 1, enumString.indexOf('}'));
    			        // Empty braces mean no namespace, so the local name is written unprefixed;
    			        // otherwise the URI is swapped for a prefix taken from the context.
    			        if(prefix.equals("")) {
    			        	enumString = localName;
    			        }
    			        else {
        				    prefix = context.createNamespacePrefix(Name.create(prefix));
   					        enumString = Strings.cat(prefix, ":", localName);			
    			        }    				    
			        }
        		    tempString = Strings.cat(composePadding(padding), "<xsd:", key, " value=\"", EntityTable.getXmlString(enumString, true), "\"/>");
        		    sb.append(tempString);				 
        		}
        	    }
        	    else {
        		// Non-list facets write only the first entry of the value array, unescaped.
        		tempString = Strings.cat(composePadding(padding), "<xsd:", key, " value=\"", temp[0], "\"/>");
        		sb.append(tempString);			
        	    }
		}
	    }
	}

	padding -= 1;
	tempString = Strings.cat(composePadding(padding), "</xsd:restriction>");
	sb.append(tempString);

	padding -= 1;
	tempString = Strings.cat(composePadding(padding), "</xsd:simpleType>");
	sb.append(tempString);

	return sb.toString();
    }

    /**
     * Returns the field names of the facet metadata record in their declared order, which sets the
     * order of facets in the output; the metadata record must be non-null.
     */
    private static String[] getFacetKeys(SimpleType st) {
	NSRecord record = st.getFacetsMetadata();
	NSField[] fields = record.getFields();
	String[] facetKeys = new String[fields.length];
	for(int i = 0; i < facetKeys.length; i++) {
	    facetKeys[i] = fields[i].getName();
	}
	return facetKeys;
	}
}
