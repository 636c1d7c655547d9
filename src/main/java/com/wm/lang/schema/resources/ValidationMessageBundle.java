/*
 * Supplies the texts for schema validation errors, each keyed by the decimal string of a number
 * from 9001 to 9039. The public constants are the keys that callers use, and the contents table
 * pairs each key with its message pattern. The table is built once, statically, and getContents
 * hands it back on every call. Patterns such as "Unable to resolve QName: {0}" take arguments by
 * position, so whoever reports a message must pass them in that order.
 */
package com.wm.lang.schema.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * <P>
 * ValidationMessageBundle
 * Message texts reported by schema validation.
 * 
*/
public class ValidationMessageBundle extends B2BListResourceBundle {

    // List of message we handle
    public static final String MESSAGE_ANGRY_PARSER                 = String.valueOf(9001);
    /**
     * Key 9002 has no arguments and covers the case where no root element can be retrieved from
     * the input.
     */
    public static final String MESSAGE_MISSING_ROOT_EII             = String.valueOf(9002);
    /**
     * Keys 9003 and 9006 cover elements and attributes that have no matching declaration, and
     * their texts take no arguments.
     */
    public static final String MESSAGE_MISSING_ELEMENT_DECL         = String.valueOf(9003);
    public static final String MESSAGE_AIIS_FOUND                   = String.valueOf(9004);
    public static final String MESSAGE_EIIS_FOUND                   = String.valueOf(9005);  
    public static final String MESSAGE_OPRHAN_AII                   = String.valueOf(9006);
    public static final String MESSAGE_MISSING_AII                  = String.valueOf(9007);
    /**
     * Despite the name, the text for key 9008 reports a value that differs from a fixed value.
     */
    public static final String MESSAGE_INVALID_CII                  = String.valueOf(9008);
    /**
     * Key 9009 takes the child element as {0} and its position as {1}. Key 9010 takes no arguments
     * and is used when required children are missing.
     */
    public static final String MESSAGE_INVALID_CONTENTMODEL         = String.valueOf(9009);
    public static final String MESSAGE_INVALID_CONTENTMODEL2        = String.valueOf(9010);
    public static final String MESSAGE_LOST_ATTRIBUTE_DECL          = String.valueOf(9011);
    public static final String MESSAGE_LOST_TYPE_DEF                = String.valueOf(9012);
    /**
     * Key 9013 is the variant of 9012 that names the missing type definition in {0}.
     */
    public static final String MESSAGE_LOST_TYPE_DEF2               = String.valueOf(9013);
    public static final String MESSAGE_LOST_ELEMENT_DECL            = String.valueOf(9014);
    /**
     * The text for key 9015 says the content model is not LL(1), which means the next child cannot
     * be matched to a single particle by looking one element ahead.
     */
    public static final String MESSAGE_AMBIGUOUS_CONTENT_MODEL      = String.valueOf(9015);
    public static final String MESSAGE_UNABLE_TO_RESOLVE            = String.valueOf(9016);
    /**
     * Key 9017 takes the derived type as {0} and the base type as {1}, in that order.
     */
    public static final String MESSAGE_TYPE_DERIVATION_NOK          = String.valueOf(9017);
    public static final String MESSAGE_ABSTRACT_TYPE                = String.valueOf(9018);
    public static final String MESSAGE_ABSTRACT_ELEMENT             = String.valueOf(9019);  
    public static final String MESSAGE_INCORRECT_XSITYPE            = String.valueOf(9020);
    public static final String MESSAGE_INVALID_TEXT_CONTENT         = String.valueOf(9021);
    /**
     * Keys 9022 to 9024 cover xsi:nil. 9022 means nil appeared where nillable is false, 9023 means
     * its value was invalid, and 9024 means a nil element still has content.
     */
    public static final String MESSAGE_NIL_SHOULD_NOT_EXIST         = String.valueOf(9022);
    public static final String MESSAGE_INVALID_NIL_VALUE            = String.valueOf(9023);
    public static final String MESSAGE_NO_CHAR_OR_CHILD             = String.valueOf(9024);
    /**
     * Keys 9025 to 9033 describe mismatches between data structures rather than XML. 9027 to 9029
     * are shape (dimension) checks and 9030 to 9032 are type checks.
     */
    public static final String MESSAGE_MISSING_OBJECT               = String.valueOf(9025);
    public static final String MESSAGE_ORPHAN_OBJECT                = String.valueOf(9026);
    public static final String MESSAGE_ARRAY_EXPECTED               = String.valueOf(9027);
    public static final String MESSAGE_SCALAR_EXPECTED              = String.valueOf(9028);
    public static final String MESSAGE_TABLE_EXPECTED               = String.valueOf(9029);
    public static final String MESSAGE_STRING_EXPECTED              = String.valueOf(9030);
    public static final String MESSAGE_VALUES_EXPECTED              = String.valueOf(9031);
    public static final String MESSAGE_OBJECT_EXPECTED              = String.valueOf(9032);
    /**
     * Key 9033 takes the expected Java type as {0} and the actual type as {1}.
     */
    public static final String MESSAGE_WRAPPER_TYPE_EXPECTED        = String.valueOf(9033);
    public static final String MESSAGE_TAG_IS_ABSENT                = String.valueOf(9034);
    public static final String MESSAGE_VALUE_IS_NULL                = String.valueOf(9035);
    /**
     * Key 9036 takes the name of the repeated root element in {0}.
     */
    public static final String MESSAGE_DUPLICATE_ROOT_ELEMENT       = String.valueOf(9036);
    /**
     * Key 9037 takes the element as {0} and the text found in it as {1}.
     */
    public static final String MESSAGE_CONTENT_TYPE_ELEMENT_ONLY    = String.valueOf(9037);
    /**
     * Key 9038 is for too many occurrences and 9039 for too few. The table lists them in the other
     * order, which is harmless because texts are looked up by key and not by position. Any new key
     * also needs its own row in contents, or it has no text here.
     */
    public static final String MESSAGE_FIELD_COUNT_MAXOCCURS        = String.valueOf(9038);
    public static final String MESSAGE_FIELD_COUNT_MINOCCURS        = String.valueOf(9039);
    
    //---------------- Java Facility Stuff to load this bundle on demand
    
    
    public int getFacility() {
        // Returns a fixed facility number that identifies this bundle to its base class.
        return 82;
    }
  

    /**
     * Returns the shared static table itself rather than a copy, so a caller that changes it
     * changes the messages seen by every other user.
     */
    public Object[][] getContents() {
      return contents;
    }
  
    /*------------------------ Message Bundle Stuff BEGIN ------------------------*/
    
    static final Object[][] contents = {
      
        { MESSAGE_ANGRY_PARSER,             "Error while parsing \"{0}\"" },
        { MESSAGE_MISSING_ROOT_EII,         "Unable to retrieve root element" },
        { MESSAGE_MISSING_ELEMENT_DECL,     "Unable to locate a matching element declaration" },
        { MESSAGE_AIIS_FOUND,               "[attributes] property must be empty" },
        { MESSAGE_EIIS_FOUND,               "EII (s) are not allowed in [children] property" },
        { MESSAGE_OPRHAN_AII,               "Unable to locate a matching attribute declaration" },
        { MESSAGE_MISSING_AII,              "Missing Attribute Information Item" },
        { MESSAGE_INVALID_CII,              "Invalid value - does not match fixed value" },        
        { MESSAGE_INVALID_CONTENTMODEL,     "Child element {0} at position {1} is unexpected" },
        { MESSAGE_INVALID_CONTENTMODEL2,    "Incomplete content - one or more child elements are expected" },
        { MESSAGE_LOST_ATTRIBUTE_DECL,      "Unable to locate attribute declaration" },        
        { MESSAGE_LOST_TYPE_DEF,            "Unable to locate type definition" },
        { MESSAGE_LOST_TYPE_DEF2,           "Unable to locate type definition {0}" },
        { MESSAGE_LOST_ELEMENT_DECL,        "Unable to locate element declaration" },
        { MESSAGE_AMBIGUOUS_CONTENT_MODEL,  "Ambiguous content model in schema - not LL(1)" },        
        { MESSAGE_UNABLE_TO_RESOLVE,        "Unable to resolve QName: {0}" },
        { MESSAGE_TYPE_DERIVATION_NOK,      "{0} is not validly derived from {1}" },
        { MESSAGE_ABSTRACT_TYPE,            "{0} is an abstract type and cannot be used directly to validate content" },        
        { MESSAGE_ABSTRACT_ELEMENT,         "{0} is an abstract element and cannot appear in an instance" },        
        { MESSAGE_INCORRECT_XSITYPE,        "{0} - xsi:type is used incorrectly (declared type is anonymous)" },        
        { MESSAGE_INVALID_TEXT_CONTENT,     "Contains invalid text" },                
        { MESSAGE_NIL_SHOULD_NOT_EXIST,     " The nillable value of {0} is false, hence xsi:nil cannot appear in an instance" },        
        { MESSAGE_INVALID_NIL_VALUE,        "The value of xsi:nil is invalid" },
        { MESSAGE_NO_CHAR_OR_CHILD,         "{0} cannot have content or child elements since xsi:nil is true  "},
        { MESSAGE_MISSING_OBJECT,           "Missing Object" },        
        { MESSAGE_ORPHAN_OBJECT,            "Undefined Object found" },        
        { MESSAGE_ARRAY_EXPECTED,           "Dimension mismatch, List expected" },            
        { MESSAGE_SCALAR_EXPECTED,          "Dimension mismatch, Single item expected" },        
        { MESSAGE_TABLE_EXPECTED,           "Dimension mismatch, Table expected" },
        { MESSAGE_STRING_EXPECTED,          "Type mismatch, String expected" },
        { MESSAGE_VALUES_EXPECTED,          "Type mismatch, Document expected" },        
        { MESSAGE_OBJECT_EXPECTED,          "Type mismatch, Object expected" },
        { MESSAGE_WRAPPER_TYPE_EXPECTED,    "Java type mismatch; expected {0}, got {1}" },
        { MESSAGE_TAG_IS_ABSENT,            "Field is absent, field must exist" },
        { MESSAGE_VALUE_IS_NULL,            "Value cannot be null, allow null value is false" },
        { MESSAGE_DUPLICATE_ROOT_ELEMENT,   "Duplicate root element {0} found" },
        { MESSAGE_CONTENT_TYPE_ELEMENT_ONLY,"Element [{0}] cannot have characters [{1}], because the type''s content type is element-only" },
        { MESSAGE_FIELD_COUNT_MINOCCURS,    "Tag occurs too few time" },
        { MESSAGE_FIELD_COUNT_MAXOCCURS,    "Tag occurs too many times" },
    };
    
    /*------------------------ Message Bundle Stuff END ------------------------*/
}
