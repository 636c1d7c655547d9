package com.wm.lang.schema.conv;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.ComplexType;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.Flat;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.SimpleTypeUtil;
import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.Util;
import com.wm.lang.schema.WmComplexType;
import com.wm.lang.schema.WmComplexTypeRef;
import com.wm.lang.schema.WmElement;
import com.wm.lang.schema.WmTag;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.util.NCName;
import com.wm.util.Name;
import com.wm.util.QName;

import java.util.Enumeration;

/**
 * 
 * <P>Title:			BuilderImpl </p>
 * <P>Description:		Abstract base class for Builders.  Implements common Builder functionality
 * 						And provides methods that are common across subclasses.  
 * 
 * */
abstract class BuilderImpl implements Builder {

   private static final boolean debug = false;
   
   protected static final String STAR_BODY = "*body";
   
   protected static final String DOCTYPE_PREFIX = "docType_";

   private static final QName QNAME_OF_URSIMPLETYPE = QName.create("http://www.w3.org/1999/XMLSchema", "urSimpleType");

   static final QName BASE64BINARY_2001 = QName.create("http://www.w3.org/2001/XMLSchema", "base64Binary");

   static final QName BASE64BINARY_2000 = QName.create("http://www.w3.org/2000/10/XMLSchema", "base64Binary");


   /**
	 * Implementation of empty Builder impl method.  This may be overridden as needed.
	 * @see com.wm.lang.schema.conv.Builder#setUsingBuilder(com.wm.lang.schema.conv.Builder)
	 */
	public void setUsingBuilder(Builder builder) {
	}
   
   /**
    * Create an NSRecord using the given Namespace and name.
    * The isClosed and the schemaname values are set
    * based in the tag type.
    * 
    * @param ns
    * @param tag
    * @param name
    * @return The resulting NSRecord object
    */
   protected NSRecord createRecord(Namespace ns, WmTag tag, String name) {
       // Records built here are always closed, whatever the tag says. The XML namespace and the
       // schema type name come from the tag.
       NSRecord nsr = new NSRecord(ns);
       nsr.setName(name);
       QName qname = tag.getQName();
       Name xmlns = qname.getNamespaceName();
       Util.setXmlNamespace(nsr, xmlns);
       nsr.setClosed(true);
       Util.setSchemaTypeName(nsr, getTypeQName(tag));
       return nsr;
   }   

   /**
    * Create an NSField for the given WmTag object
    * @param tag Schema WmTag object
    * @param name Name of the new NSField
    * @return An NSField object
    */
   protected NSField createField(Context context, WmTag tag, String name) {
	  Namespace ns  = context.getNamespace();
      NSField field = null;

	  // Only a Datatype whose primitive type is 15 and carries no constraints, or a
	  // WmComplexTypeRef whose simple content is such a Datatype, becomes an object field with
	  // wrapper type 13, and only when the context enables XOP objects. Every other content type,
	  // including null, becomes a type 1 field.
	  ContentType ct = tag.getType();
      
      // primitive type 15 is base64Binary
      if ( (ct instanceof Datatype)
               && (((Datatype) ct).getPrimitiveType() == Datatype.TYPE_BASE64BINARY)
               && context.isGenerateXOPObjectForBase64Binary()
               && !isConstraintPresentOnBase64Binary(ct)) {

			// created the field as an object
			field = new NSField(ns, name, NSField.FIELD_OBJECT, NSField.DIM_SCALAR);
			// if generate XOP object for base64binary structure type is set to true
			// then set the java wrapper type of the field
			field.setJavaWrapperType(13);
		} else if (ct instanceof WmComplexTypeRef) {
			// A complex type ref with no resolved complex type, or no simple content, falls
			// through to the type 1 field. Unlike the Datatype branch, this path does not check
			// for constraints.
			WmComplexType ctype = ((WmComplexTypeRef) ct).getComplexType();
			SimpleType stype = (ctype == null) ? null : ctype.getSimpleType();
			if (stype != null && stype instanceof Datatype
					&& ((Datatype) stype).getPrimitiveType() == Datatype.TYPE_BASE64BINARY
					&& context.isGenerateXOPObjectForBase64Binary()) {
				// created the field as an object
				field = new NSField(ns, name, NSField.FIELD_OBJECT, NSField.DIM_SCALAR);
				// set the java wrapper type if generate XOP object for base64binary
				field.setJavaWrapperType(13);
			} else {
				field = new NSField(ns, name, NSField.FIELD_STRING, NSField.DIM_SCALAR);
			}
		} else {
			 field = new NSField( ns, name, NSField.FIELD_STRING, NSField.DIM_SCALAR );
		}
       // set the xml namespace
       QName qname = tag.getQName();
       Name xmlns = qname.getNamespaceName();
       Util.setXmlNamespace(field, xmlns);
       return field;

   }

   
   /**
    * 
    * <P>Description:		Gets the QName for the encoding-type attribute. </p>
    * <P>Algorithm:		1) for complex types with sa:use-soap-array, the type of the first element
    * 					2) otherwise the QName of the simple type or type definition
    * 
    * @param  tag WmTag object
    * @return The type QName, or null if none was found
    */
   private QName getTypeQName(WmTag tag)
   {
      QName typeQ  = null;

      ContentType ct = tag.getType();
      // For SOAP arrays the type name comes from the type of the first element. A missing element,
      // an empty enumeration or a failed cast is caught, logged, and falls through to the simple
      // and complex type checks below.
      if (tag.useSoapArray()) {
    	 	ComplexType ctype;
         try {
        	 	ctype = (ComplexType) ct;
        	 	Enumeration elements = ctype.elements();
        	 	WmElement element = (WmElement) elements.nextElement();
        	 	ComplexType ctype2 = (ComplexType) element.getType();
        	 	typeQ = ctype2.getQName();
         } catch (Exception e) {
            e.printStackTrace();
         }
        
        if ( typeQ != null ) return typeQ;
        
        System.out.println("########################");
        System.out.println("########################");
        System.out.println("getTypeQName : useSoapArray");
        System.out.println("COULD NOT GET ENCODING TYPE NAME");
        System.out.println("########################");
        System.out.println("########################");
        
      }


      // Type code 1 is handled as a SimpleType and code 2 as a TypeDef. Any other code, or a null
      // type, yields null, which is what createRecord stores as the schema type name.
      if ( ct != null && ct.getType() == ContentType.TYPE_SIMPLE ) {
         SimpleType st = (SimpleType)ct;
         return st.getQName();
      } else 
      if ( ct != null && ct.getType() == ContentType.TYPE_COMPLEX ) {
         TypeDef st = (TypeDef)ct;
         return st.getQName();
      }

      return null;
   }

   /**
    * Always returns 1, whatever the QName, so every XSD type maps to the same field type.
    */
   public static int xsdTypeToFieldType(QName schemaTypeName) {
	   return 1;
   }
   
   
   /**
    * Create a new NSRecordRef field for the given field name, target NSRecord,
    * and TWmTag object.
    * @param ns Namespace for the new field (can be null)
    * @param tag TWmTag object for the new field
    * @param name Name of the new NSRecordRef
    * @param target The target NSRecord
    * @return An NSRecordRef field
    */
   protected NSRecordRef createRecordRef(Namespace ns, WmTag tag, String name, NSRecord target) 
   {
      NSRecordRef rec  = new NSRecordRef(ns, name, target, 0);
      QName qname      = tag.getQName();
      Name xmlns       = qname.getNamespaceName();
      Util.setXmlNamespace(rec, xmlns);
      return rec;
   }
   
   
   /**
    * Returns the equivalent IS name (prefix:local) for a given WmTag
    * object
    * 
    * @param tag WmTag object
    * @return The web services field/record name for this tag object
    */
   protected String computeName(WmTag tag, Context context) 
   {
      // should I prepend with an '@'?
      boolean isAttribute = (tag.getTagType() == WmTag.TAGTYPE_ATTRIBUTE);
      // Example: an attribute in a URI mapped to prefix "tns" with local name "id" and the default
      // prefix "@" gives "@tns:id". A URI with no mapped prefix gives "@id", and that pair is not
      // recorded as used.
      QName name = tag.getQName();
      // compute the new name
      StringBuffer sb = new StringBuffer();
      
      // if an attribute, make sure to prepend the attr prefix (default '@')
      if (isAttribute)
         sb.append(context.getAttributePrefix());
      // resolve the prefix (if any), if necessary, and append it
      String xmlns = name.getNamespace();
      if (xmlns != null) {
        String prefix = context.resolveURIReferenceToPrefix(xmlns);
	      if (prefix != null) {
		        sb.append(prefix);
		        // Only prefixes actually placed in a name are recorded, so the used-pair list
		        // reflects the names generated.
		        context.addUsedPrefixURIPair(prefix, xmlns);
		        sb.append(':');
	      }
      }
      // append the local name
      sb.append(context.useNCNameDecoder() ? NCName.decode(name.getNCName()) : name.getNCName());
      return sb.toString();
      
   }
   
   /**
    * Computes the namespace name for this field/record name.
    * 
    * This is different from the computeName(field) method, in that the namespace
    * name is the name used to access the corresponding XMLNode in the
    * web services document tree.  All occurrences of the ':' character are
    * replaced by the '_' character.
    * 
    * @param tag WmTag object
    * @return The IS namespace name for this tag object
    */
   protected String computeNamespaceName(WmTag tag, Context context) 
   {
      // Example: "@tns:id" becomes "@tns_id". The attribute prefix is kept and only ':' is
      // replaced.
      String name  = computeName(tag, context);
      // Replacing ':' with '_' because ':' is not a valid identifier character
      name = name.replace(':', '_');
      
      return name;

   }
   
   /**
    * Apply the current flat model information of the context to an NSField object.
    * 
    * 
    * @param nsf NSField object
    * @param context Context holding the current flat model (may be null)
    */
   protected void applyFlatModel(NSField nsf, Context context) 
   {
      // The context must not be null despite the javadoc, since it is dereferenced here. A null
      // flat model leaves the field unchanged.
      Flat flatModel = context.getCurrentFlatModel();
      if (flatModel == null) return;
      // apply changes, if any to the NSField object
      // assume that record was 'required'
      if (!flatModel.isRequired()) 
         nsf.setOptional(true);
      
      // assume that record was 'non-repeating'
      if (flatModel.isRepeatable()) 
         nsf.setDimensions(NSField.DIM_ARRAY);
      
   }

   /**
    * Apply the sa:nillable information to an NSField object.
    * @param tag WmTag object 
    * @param nsf NSField object
    */
   protected void applyNillable(WmTag tag, NSField nsf) 
   {
      // applyNillable only applies to elements, not attributes
      // so just bail if this is an attribute
      if (tag.getTagType() == WmTag.TAGTYPE_ATTRIBUTE) return;
      // The cast is safe only because tag type 2, an attribute, has already returned. Any other
      // non-element tag would fail here.
      WmElement element = (WmElement)tag;
      nsf.setNillable(element.isNullable());
   }
   
   
   /**
    * Create the SimpleType object thats assciated with the given IWmTag
    * object.  In most cases, this SimpleType records information about
    * this tag.  This SimpleType object may be null. 
    * 
    * @param tag WmTag object
    * @return SimpleType object.  May be null.
    */
   protected SimpleType createSimpleType(WmTag tag, Context context) 
   {
      ContentType type     = tag.getType();
      SimpleType fieldType = null;

      // get the SimpleType object
      if (type != null) {
         // Type code 1 is used directly. Anything else must be a ComplexType, and another kind
         // throws ClassCastException, which this method does not catch.
         if (type.getType() == ContentType.TYPE_SIMPLE)
            fieldType = (SimpleType)type;
         else {
            // should be a WmComplexType others should cause a CCE out
            ComplexType complexType = (ComplexType)type;
            fieldType = complexType.getSimpleType();
         }
      }
      // Create a clone of this SimpleType so the original isn't munged.
      // This list might get changed to reflect a fixed value in a context.
      if (fieldType != null) {
         // Any failure while cloning or setting facets is swallowed. fieldType may then be the
         // clone without facets, or still the original if the clone itself failed.
         try {
            // Works on a clone so that adding a fixed value as an enumeration facet does not alter
            // the shared schema type.
            fieldType = SimpleTypeUtil.cloneSmartly(context.getNamespace(), fieldType, context.getSchemaDomain());
            // if the tag has a fixed value, add that as an enumeration value to
            // the field definition
            String fixedValue = tag.getFixedValue();
            // A fixed value replaces any existing enumeration facet with that single value.
            if (fixedValue != null) {
               String[] enumerationValues = new String[1];
               enumerationValues[0] = fixedValue;
               IData facets = fieldType.getFacets();
               IDataCursor ic = facets.getCursor();
               IDataUtil.put(ic, "enumeration", enumerationValues);
               ic.destroy();
               fieldType.setFacets(facets, context.getLocale());
            }
         } catch (Exception  ex) {
         }
      }
      return fieldType;
      
   }

   /**
    * Looks the type up by name in its owning schema and reports true only if that declared simple
    * type has constraints. A ct that is not a Datatype always gives false.
    */
   private boolean isConstraintPresentOnBase64Binary(ContentType ct) {

		boolean result = false;
		Schema schema;
		if (ct instanceof Datatype) {
			schema = ((Datatype) ct).getOwner();
			// getOwner is not null-checked, so a Datatype without an owner schema throws here
			// rather than returning false.
			SimpleType st = schema.getSimpleType(ct.getName());
			if (st != null && st.getConstraints() != null) {
				result = true;
			}
		}

		return result;
	}
}
