package com.wm.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.lang.xml.NamespaceDecl;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.coder.ValuesCodable;
import com.wm.util.resources.UtilExceptionBundle;
import com.wm.util.sort.Sortable;

import java.text.Collator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <code>QName</code> uniquely identifies the tag or attribute of an XML element.
 */

public class QName implements IDataPortable, ValuesCodable, Showable, Sortable {

    /**
     * All instances are interned here under their "ncName#xmlns" id, so one pair of strings always
     * maps to one object and entries are never removed.
     */
    private static final ConcurrentHashMap<String,QName> names =
    new ConcurrentHashMap<String,QName>(10000 /*init capacity*/,
				  0.75f /*load factor*/, 
				  1 /*concurrency level*/);
    /**
     * This constant is used by NodeIterator to signal end of iteration.
     */
    public static final QName END = create(null,"$");

    /**
     * This constant defines the 'no namespace' namespace.
     */
    public static final Name NO_NAMESPACE = Name.create("http://www.webMethods.com/noNamespace/");
    
    Name _xmlns;
    Name _ncName;
    int  _hash;
    String  _id;

    /**
     * Instances are created and cached through {@link #create(String, String)}.
     */
    private QName (String xmlns, String ncName, String id, int hash) {
	    _xmlns	= Name.create(xmlns);
	    _ncName	= Name.create(ncName);
        _id		= id;
        _hash	= hash;
    }

    protected QName(){
        
    }
        
    public String getNamespace(){
        return _xmlns!=null?_xmlns.toString():null;
    }
    
    public String getNCName(){
        return _ncName!=null?_ncName.toString():null;
    }
    
    public Name getNamespaceName(){
        return _xmlns;
    }
    
    public Name getLocalName(){
        return _ncName;
    }

    public void setValues(Values values){
    }

    /**
     * Empty strings are written as null here, whereas getAsData writes them unchanged.
     */
    public Values getValues(){
        Object[][] o = new Object[2][2];
        o[0][0] = "xmlns";
        o[0][1] = _xmlns!=null && _xmlns.toString().length()!=0?_xmlns.toString():null;
        o[1][0] = "ncName";
        o[1][1] = _ncName!=null && _ncName.toString().length()!=0?_ncName.toString():null;

        return new Values(o);
    }

    public void setFromData(IData values){
    }


    public IData getAsData(){
        Object[][] o = new Object[2][2];

        o[0][0] = "xmlns";
        o[0][1] = _xmlns!=null?_xmlns.toString():null;
        o[1][0] = "ncName";
        o[1][1] = _ncName!=null?_ncName.toString():null;
        return IDataFactory.create(o);
    }

    public final static  QName create(IData values){
        if (values == null)
            return null;
    	IDataCursor ic = values.getCursor();
    	QName tmp = create(IDataUtil.getString(ic, "xmlns"), IDataUtil.getString(ic, "ncName"));
    	ic.destroy();
    	return tmp;
    }

    public final static  QName create(Values values){
        if (values==null)
            return null;
    	IDataCursor ic = values.getCursor();
    	QName tmp = create(IDataUtil.getString(ic, "xmlns"), IDataUtil.getString(ic, "ncName"));
    	ic.destroy();
        return tmp;
    }


    /**
     * Creates an XML qualified name in object form from its string representation.
     * @param xmlns The namespace.
     * @param ncName The local name.
     * @return the instance of an XML qualified name.
     */
	public final static  QName create(String xmlns, String ncName) {
    	// An empty namespace string is folded into null so that both spellings intern to the same
    	// QName.
    	if ( xmlns != null && xmlns.length()==0 )
    		return _create(null, ncName);
    	else
    		return _create(xmlns, ncName);
    }

    /**
     * Creates an XML qualified name in object form from its string representation.
     * @param xmlns The namespace.
     * @param ncName The local name.
     * @return the instance of an XML qualified name.
     */
	    public final static  QName create(Name xmlns, Name ncName) {
	        // Empty Name values are folded into null, matching the String overload.
	        return _create(
	                			(xmlns != null && xmlns.toString().length() != 0?xmlns.toString():null),
	                			(ncName != null && ncName.toString().length() != 0?ncName.toString():null)
	                		  );
	    }

    private final  static  QName _create(String xmlns, String ncName) {
        // The id concatenates nulls as the text "null", so create(null,"a") gives "a#null"; an
        // empty namespace is mapped to null beforehand so "" and null share one entry.
        String id = ncName+'#'+xmlns;

        QName qn = names.get(id);

        if (qn == null) {
            int hash = id.hashCode();
	        qn = new QName(xmlns, ncName, id, hash);
            // Two threads may both build an instance for a new id; putIfAbsent keeps the first and
            // the loser returns it, preserving identity equality.
            QName alreadyCached = names.putIfAbsent(id, qn);
            if (alreadyCached != null) qn = alreadyCached;
        }
        return(qn);
    }


    /**
     * Returns a string representation for this class
     * @return a string, e.g. "ncname#xmlns".
     */
    public String toString() {
        return _id;
    }

    /**
     * Instances are cached, so identity is equality; comparison with a
     * QNameComparable is delegated to that object.
     */
    public boolean equals(Object lhs) {
        // Because instances are interned, reference equality is the only check needed between
        // QNames.
        if (this == lhs) 
            return true;
        if(lhs instanceof QNameComparable){
        	return lhs.equals(this);
        }
        return false;
    }

    /**
     * Returns the hash of the "ncname#xmlns" identifier.
     */
    public int hashCode() {
        return _hash;
    }

    /**
     * View implementation of Showable<br>
     * Uses the tag "namespace name" for name and "local name" for localName.<br>
     * @return  the View of the specific type implementing this interface
     */
    public Values getView(){
        Object[][] o = new Object[2][2];

        o[0][0] = KEY_NAMESPACE_URI;
        // A missing namespace, for example on END, is shown as null; throws NullPointerException
        // when the local name is null.
        o[0][1] = _xmlns!=null?_xmlns.toString():null;
        o[1][0] = KEY_LOCAL_NAME;
        o[1][1] = _ncName.toString();
        return new Values(o);
    }
        
    public final static QName computeQName(String ref,ElementNodeBase node) throws WMDocumentException,RuntimeException {        


        if (ref == null){
            return null;
        }

        // Only the first colon splits prefix from local name; with no colon, colon is -1 and the
        // whole ref becomes the local name.
        int colon=ref.indexOf(':');
        String prefix=null;
        String ncName=null;

        Name namespaceURI=null;

        if(colon > -1){ prefix=ref.substring(0,colon); }

        ncName=ref.substring(colon+1,ref.length());

        if(prefix != null){ 

            Name composedPrefix = Name.create(prefix); 
            NamespaceDecl ns = node.lookUpInScopeNSDeclByPrefix(composedPrefix);

            if(ns!=null){namespaceURI = ns.getUri();}
            // A prefix that resolves to no in-scope declaration is rejected with an unchecked
            // exception.
            if (namespaceURI==null) throw new RuntimeException();
        }else{
            // An unprefixed ref takes the default namespace, if one is declared.
            NamespaceDecl ns = node.lookUpInScopeNSDeclByPrefix(null);
               if(ns!=null){namespaceURI = ns.getUri();}
        }

        // The sentinel is compared by identity, relying on Name.create returning one shared
        // instance per string.
        if (namespaceURI == NO_NAMESPACE) namespaceURI = null;

        return create(namespaceURI,Name.create(ncName));  
    }
    


    public static QName computeQName(String ref, WmAttribute attrNode) throws Exception{

        if (ref == null){
          return null;
        }

        int colon=ref.indexOf(':');
        String prefix=null;
        String ncName=null;
        Name composedPrefix = null;
        Name namespaceURI=null;

        if(colon > -1){
          prefix=ref.substring(0,colon);
        }
        
        ncName=ref.substring(colon+1,ref.length());
        
        if(prefix != null){ 
            composedPrefix = Name.create(prefix);
        }

        // Retrieve the NamespaceDecl from where to start the lookup of the asked namespace uri        
	    NamespaceDecl firstNamespaceDecl = attrNode.getFirstNamespaceDecl();
	    
	    // Unlike the element overload, a missing declaration chain fails even for an unprefixed
	    // ref, and an unresolved lookup also fails.
	    if (firstNamespaceDecl != null){                                  
	        
	      NamespaceDecl ns = (firstNamespaceDecl == null) ? null:firstNamespaceDecl.lookupByPrefix(composedPrefix);
	      
	        if(null != ns) {
	            namespaceURI =  ns.getUri();
	        }
	        if (namespaceURI == null  ) throw new Exception();
	        

	    }else
	    		throw new Exception();

        return create(namespaceURI,Name.create(ncName));        
      }

    /**
     * Compare a QName against another <code>Sortable</code> object.
     * @param cmp Another QName.
     * @param reverse true to reverse the result of the comparison.
     * @param sort_by Unused.
     * @return a negative value if this is less than cmp, 0 if this is equal to cmp, 
     *          a positive value if this is greater than cmp.
     * @see com.wm.util.sort.Sortable
     */
     
     public int compare(Sortable cmp, boolean reverse, int sort_by){
        int result = 0; 
        if(cmp instanceof QName){
            QName anotherQName = (QName) cmp;
            
                    // Names with no namespace sort before all others; ties on namespace fall back
                    // to locale-collated local names. Non-QName arguments compare as 0.
                    Collator coll = Collator.getInstance();
                    String origNamespace = this.getNamespace();
                    String anotherNamespace = anotherQName.getNamespace();
                    
                    if ( (origNamespace == null) && (anotherNamespace == null) ){
                        result = 0;
                    }
                    else if ( (origNamespace != null) && (anotherNamespace == null) ){
                        result = 1;
                    }
                    else if ( (origNamespace == null) && (anotherNamespace != null) ){
                        result = -1;
                    }
                    else {
                        result = coll.compare(origNamespace, anotherNamespace);
                    }
                    if ( result == 0 ){
                        result = coll.compare(this.getNCName(), anotherQName.getNCName());
                    }

                    //Reverse if needed
                    if ( reverse ){
                        result = 0 - result;
                    }
                }
        return result;
    }
    /**
     * Returns the combined length of the namespace and the local name
     * @return int combined length in characters
     */
     public int size () { 
        if ( (_xmlns == null) && (_ncName == null) ) return 0;
        else if ( (_xmlns != null) && (_ncName == null) ) return _xmlns.toString().length();
        else if ( (_xmlns == null) && (_ncName != null) ) return _ncName.toString().length();
        else if ( (_xmlns != null) && (_ncName != null) ) return _xmlns.toString().length() + _ncName.toString().length();
        else return -1;
     }
    /**
     * Utility method to validate the components of a QName.
     * @param namespaceName  The namespace name of the QName. If non-null, then must be nonzero in length.
     * @param localName The local name of the QName. Must be a legal XML name.
     * @return <code>boolean</code> true if the component are valid.
     * @exception LocalizedException Thrown if the arguments are invalid.
     */
    public static boolean validate(String namespaceName, String localName) throws LocalizedException
    {
	if (localName == null) throw new LocalizedException(UtilExceptionBundle.class, UtilExceptionBundle.INVALID_LOCALNAME0, "");
      	if (localName.length() == 0) throw new LocalizedException(UtilExceptionBundle.class, UtilExceptionBundle.INVALID_LOCALNAME1, "");
	if (namespaceName != null && namespaceName.length() == 0) throw new LocalizedException(UtilExceptionBundle.class, UtilExceptionBundle.EMPTY_NAMESPACE_NAME, "");
      	boolean valid = NCName.validate(localName);
      	if (valid == false) throw new LocalizedException(UtilExceptionBundle.class, UtilExceptionBundle.INVALID_LOCALNAME2, "", localName);
	return (valid);
    }

    /**
     * Returns a human-readable String representation
     * @return String raw string format to display
     */
     public String toDisplayString(){
	     // Throws NullPointerException when the local name is null.
	     if (_xmlns==null)
            return _ncName.toString();
        else
            return  Strings.cat(_ncName.toString() +" ", "{" , _xmlns.toString() , "}");
    }

    public static final String	KEY_QNAME_XMLNS		= "xmlns";
    public static final String	KEY_QNAME_NCNAME	= "ncName";
    private static final String KEY_NAMESPACE_URI	= "namespace name";
    private static final String KEY_LOCAL_NAME		= "local name";
}
