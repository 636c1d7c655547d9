/*
 * Holds the state shared by schema elements and attributes: a name, an optional namespace, a
 * content type, default and fixed values, and flags for expansion, form qualification, global
 * scope and top symbol space. Setting the default or fixed value recomputes whether the tag can
 * augment a node and which value it supplies, and setting the type or owner passes the owner on to
 * simple and complex types. The tag is stored and restored through both Values and IData using the
 * same keys, and createTag reads the stored tag type to build a WmElement or WmAttribute from that
 * data. Validation, augmentation, record building and content ids are left to subclasses, while
 * the formatting helpers print nested types at growing indentation.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.schema.conv.Builder;
import com.wm.lang.schema.conv.Context;
import com.wm.lang.schema.util.Entry;
import com.wm.lang.xml.Attribute;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.util.Destroyable;
import com.wm.util.IntEnum;
import com.wm.util.QName;
import com.wm.util.Showable;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;
import com.wm.util.sort.Sortable;

import java.util.Hashtable;

/**
 * this is an abstract base class for the logical elements that need to be
 * defined as part of a webMethods schema document. a wmTag has a name,
 * an optional default and fixed value, and dispatches all validation calls to
 * its validate() method. a tag is an instance of WmElement or WmAttribute.
 */
public abstract class WmTag
  implements IDataPortable, ValuesCodable, W3CKeys, Entry, Sortable, Showable, Destroyable, WmFormattable
{

  /**
   * this method is intended to facilitate formatted printing
   * @return String
   */
  public static String formatIndent()
  {
    // Returns one indentation step of formatWidth spaces, 3 by default; formatWidth must not
    // exceed the length of PAD or substring throws.
    return PAD.substring(0, formatWidth);
  }
  /**
   * Spaces per indentation level, shared by formatIndent and toFormattedString.
   */
  public static int formatWidth = 3;
  public static boolean formatAlways = false;

  public static void setFormatAlways(boolean b)
  {
    formatAlways = b;
  }

  // /////////////////////////////////////////////////////////////////

  String                    _ncName;
  ContentType             _type;
  /**
   * The default and fixed values also feed _isAugmentable and _CII through computeAugmentation.
   */
  String                    _default;
  String                    _fixed;
  int                       _tagType;
  boolean                   _isExpanded;
  String                    _xmlns;
  Schema                    _owner;
  Schema[]                  _schemas;
  /**
   * When true and _xmlns is null, getQName takes the owner's target namespace.
   */
  boolean                   _isInTopSymbolSpace;
  boolean                   _isAugmentable;
  /**
   * Value supplied on augmentation: the default if present, otherwise the fixed value.
   */
  String                    _CII;
  boolean                   _urType;
  boolean                   _formQualified;
  boolean                   _isGlobal = false;





  // constructors
  //
  WmTag(Schema owner, IData values)
  {
    // The owner must be assigned before setFromData, because setFromData builds the content type
    // with _owner and setType hands the owner to that type.
    _owner = owner;
    setFromData(values);
  }





  WmTag()
  {
    // A tag built without data is an element until setTagType says otherwise.
    _tagType     = WmTag.TAGTYPE_ELEMENT;
  }




  WmTag(String ncName)
  {
    _ncName      = ncName;
    _tagType     = WmTag.TAGTYPE_ELEMENT;
  }




  /**
   * Creates a WmTag object given some initial helpful properties
   * @param                   ncName - the name of this wm_tag
   * @param                   tagType - whether it is an element or attribute
   * @param                   defaultValue - the default value for this wm_tag
   * @param                   fixedValue - the fixed value for this wm_tag
   * @param                   type - the type for this wm_tag
   */
  protected WmTag(String ncName, int tagType, String defaultValue, String fixedValue, ContentType type)
  {
    _ncName      = ncName;
    _tagType     = tagType;
    // The setters are used rather than plain assignment so that augmentation is computed and the
    // type gets an owner; _owner is still null here, so the type's owner is null until setOwner is
    // called.
    setDefaultValue(defaultValue);
    setFixedValue(fixedValue);
    setType(type);
  }





  // tagType enums.
  //

  public static final int TAGTYPE_ELEMENT   = 1;

  public static final int TAGTYPE_ATTRIBUTE = 2;

  public static final int TAGTYPE_UNKNOWN   = 3;

  /**
   * Maps the tag type names used in serialized data to the int constants; lookups that fail fall
   * back to "unknown" or TAGTYPE_UNKNOWN.
   */
  static final IntEnum    _tagTypeEnum      = new IntEnum(0);

  static
  {
    _tagTypeEnum.addInt("element", TAGTYPE_ELEMENT);
    _tagTypeEnum.addInt("attribute", TAGTYPE_ATTRIBUTE);
    _tagTypeEnum.addInt("unknown", TAGTYPE_UNKNOWN);
  }

  public static final String KEY_TAGTYPE      = "tagType";
  public static final String KEY_XMLNS        = "xmlns";

  public static final String KEY_IS_EXPANDED  = "isExpanded";





  // tagType predicates
  //
  public String getName()
  {
    return _ncName;
  }

  public QName getQName()
  {
    // An explicit namespace wins, then the owner's target namespace for top-level tags, else no
    // namespace; for example with _xmlns null, top symbol space set and target namespace T, name
    // "x" gives the QName T plus "x".
    if (_xmlns != null)
    {
      return QName.create(_xmlns, getName());
    }

    if (_isInTopSymbolSpace)
    {
      return QName.create(_owner.getTargetNamespace(), getName());
    }

    return QName.create(null, getName());
  }


  public Schema getOwner()
  {
    return _owner;
  }


  public ContentType getType()
  {
    return _type;
  }


  public String getDefaultValue()
  {
    return _default;
  }


  public String getFixedValue()
  {
    return _fixed;
  }


  public int    getTagType()
  {
    return _tagType;
  }


  public boolean isAugmentable()
  {
    return _isAugmentable;
  }


  public String getCII()
  {
    return _CII;
  }


  public Schema[] getSchemas()
  {
    return _schemas;
  }


  public void setName(String ncName)
  {
    _ncName = ncName;
  }


  public void setSchemas(Schema[] schemas)
  {
    _schemas = schemas;
  }


  public void setType(ContentType type)
  {
    // The new type gets this tag's owner before it replaces the old one; an any type or an
    // unrecognised kind returns here, so _type keeps its current value.
    if (type != null)
    {
      switch (type.getType())
      {
        case ContentType.TYPE_SIMPLE:
          ((SimpleType)type).setOwner(_owner);
          break;

        case ContentType.TYPE_COMPLEX:
          ((ComplexType)type).setOwner(_owner);
          break;

        case ContentType.TYPE_ANY:
          return;//NB: set owner not supported

        default:
          return;
      }
    }
    // The replaced type is detached: its owner is cleared and, if it is Destroyable, it is marked
    // destroyed.
    if (_type != null)
    {
      if (_type.getType() == ContentType.TYPE_SIMPLE)
        ((SimpleType)_type).setOwner(null);
      else
        ((ComplexType)_type).setOwner(null);
      if (_type instanceof Destroyable)
          ((Destroyable)_type).setDestroyed();
    }
    _type = type;
  }


  public void setDefaultValue(String defaultValue)
  {
    _default = defaultValue;
    // Rerun on each change so the flag and _CII follow the latest default and fixed values.
    computeAugmentation();
  }


  public void setFixedValue(String fixedValue)
  {
    _fixed = fixedValue;
    computeAugmentation();
  }




  private void computeAugmentation()
  {
    // When both values are null only the flag is cleared; _CII keeps its last value and is
    // meaningful only while isAugmentable is true. Example: default null and fixed "5" give
    // augmentable with _CII "5".
    if (_default == null && _fixed == null)
    {
      _isAugmentable = false;
    }
    else
    {
      _isAugmentable = true;
      _CII = _default != null ? _default : _fixed;
    }
  }


  protected void setTagType(int tagType)
  {
    _tagType = tagType;
  }


  public void setOwner(Schema owner)
  {
    _owner = owner;
    // Propagates the new owner to complex and simple types; any types are left as they are.
    if (_type != null)
    {
      int contentType = _type.getType();
      if (contentType == ContentType.TYPE_COMPLEX)
        ((ComplexType)_type).setOwner(_owner);
      else if (contentType == ContentType.TYPE_SIMPLE)
        ((SimpleType)_type).setOwner(_owner);
      //NB: no any type methods as yet
    }
  }

  public boolean isFormQualified()
  {
      return _formQualified;
  }
  
  public void setFormQualified(boolean formQualified)
  {
      _formQualified = formQualified;
  }

  /**
   * get global flag
   * @return returns true if element or complexType is global, false otherwise
   */
  public boolean isGlobal() {
    return _isGlobal;
  }

  /**
   * set global flag
   * @param isGlobal global flag to set
   */
  public void setGlobal(boolean isGlobal) {
    _isGlobal = isGlobal;
  }


  // Sortable interface methods
  //

  public int compare(Sortable compareTo, boolean reverse, int column)
  {
    if (compareTo instanceof WmTag)
    {
      // Orders tags by name ignoring case; reverse and column are not used, and a non-tag compares
      // as equal.
      return _ncName.toLowerCase().compareTo(((WmTag)compareTo).getName().toLowerCase());
    }
    return 0;
  }


  // ValuesCodable interface methods
  //

  // encoding
  //

  public com.wm.util.Values getValues()
  {
    // The tag type is written as its enum name; the expanded and form flags are written as "true"
    // or left null.
    Object o[][] = new Object[][]
    {
      {KEY_TAGTYPE,  _tagTypeEnum.getString(_tagType, "unknown")},
      {KEY_XMLNS,    _xmlns},
      {"name",       _ncName},
      {"type",       _type != null ? _type.getValues() : null},
      {"default",    _default},
      {"fixed",      _fixed},
      {KEY_IS_EXPANDED, _isExpanded ? "true" : null},
      {"form",       _formQualified ? "true" : null}
    };

    return new Values(o);
  }


  public void setValues(Values values)
  {
    // A missing or unknown tag type name becomes TAGTYPE_UNKNOWN.
    _tagType = _tagTypeEnum.getInt(values.getString(KEY_TAGTYPE), TAGTYPE_UNKNOWN);
    _xmlns   = values.getString(KEY_XMLNS);

    _ncName  = values.getString("name");

    Object in = values.get("type");

    // Only a Values entry is rebuilt into a type; anything else sets _type to null directly,
    // without detaching the previous type.
    if (in instanceof Values)
      setType(createContentType(_owner, (Values)in));
    else
      _type = null;

    // Default is applied before fixed; each call recomputes augmentation, so the final state
    // reflects both.
    setDefaultValue(values.getString("default"));
    setFixedValue(_fixed = values.getString("fixed"));
    _isExpanded     = values.getBoolean(KEY_IS_EXPANDED);
    _formQualified  = values.getBoolean("form");
  }


  public IData getAsData()
  {
    Object o[][] = new Object[][]
    {
      {KEY_TAGTYPE,  _tagTypeEnum.getString(_tagType, "unknown")},
      {KEY_XMLNS,    _xmlns},
      {"name",       _ncName},
      {"type",       _type != null ? _type.getValues() : null},
      {"default",    _default},
      {"fixed",      _fixed},
      {KEY_IS_EXPANDED, _isExpanded ? "true" : null},
      {"form",       _formQualified ? "true" : null}
    };

    return IDataFactory.create(o);
  }


  public void setFromData(IData values)
  {
    IDataCursor ic = values.getCursor();
    _tagType = _tagTypeEnum.getInt(IDataUtil.getString(ic, KEY_TAGTYPE), TAGTYPE_UNKNOWN);
    _xmlns   = IDataUtil.getString(ic, KEY_XMLNS);
    _ncName  = IDataUtil.getString(ic, "name");

    Object in = IDataUtil.get(ic, "type");

    // Only a Values object under "type" is turned into a content type; other entries leave the tag
    // without a type.
    if (in instanceof Values)
      setType(createContentType(_owner, (IData)in));
    else
      _type = null;

    setDefaultValue(IDataUtil.getString(ic, "default"));
    setFixedValue(_fixed = IDataUtil.getString(ic, "fixed"));
    String isExpanded = IDataUtil.getString(ic, KEY_IS_EXPANDED);
    // Any casing of "true" counts as expanded; a missing key means not expanded.
    _isExpanded = isExpanded != null && isExpanded.equalsIgnoreCase("true");
    // The form flag is read only if the key exists, so data without it yields an unqualified tag.
    if (ic.first("form"))
    {
        _formQualified = IDataUtil.getBoolean(ic);
    }
    else
    {
        _formQualified = false;
    }
    ic.destroy();
  }


  private final static ContentType createContentType(Schema owner, IData values)
  {
    IDataCursor ic = values.getCursor();
    // The stored "contentType" decides the kind; a missing value reads as -1 and yields null.
    int contentType = IDataUtil.getInt(ic, "contentType", -1);
    ic.destroy();

    switch (contentType)
    {
    case ContentType.TYPE_SIMPLE:
      try
      {
        SimpleType sType = DatatypeFactory.create(values);
        sType.setOwner(owner);
        return sType;
      }
      catch (NSException ne)
      {
        // A simple type that fails to build is dropped, leaving the tag without a type.
        return null;
      }

    case ContentType.TYPE_COMPLEX:
      return WmComplexType.create(owner, values);
    }

    return null;
  }


  public void addTo(Hashtable ht)
  {
    String ncName = getName();

    // Null or empty names are not registered; a second tag with the same name replaces the first
    // in the table.
    if ((ncName != null) && (ncName.length() > 0))
    {
      ht.put(ncName, this);
    }
  }


  // validation methods
  //

  public abstract void validate(ElementNodeBase node, NodeWorkspace workspace, String baseLocationPath);
  public abstract void validate(Attribute attribute, NodeWorkspace workspace, String baseLocationPath);

  public abstract void augment(ElementNodeBase node, NodeWorkspace workspace);




  // factory
  //
  /**
   * @param                   owner - the schema that will own the tag
   * @param                   values - the tag's values
   * @return                  an instance of WmElement or WmAttribute, or null
   *                          if the tag type is unknown
   */
  public final static WmTag createTag(Schema owner, IData values)
  {
    IDataCursor ic = values.getCursor();
    // The same tag type key used in getAsData selects the subclass; an unknown type returns null.
    int tagType = _tagTypeEnum.getInt(IDataUtil.getString(ic, KEY_TAGTYPE), TAGTYPE_UNKNOWN);
    ic.destroy();
    switch (tagType)
    {
      case TAGTYPE_ELEMENT:
        return WmElement.create(owner, values);

      case TAGTYPE_ATTRIBUTE:
        return WmAttribute.create(owner, values);
    }
    return null;
  }




  // Object methods
  //

  public String toString()
  {
    StringBuffer sb = new StringBuffer(":");
    sb.append(" ncName = " + _ncName + ';');
    sb.append(" " + KEY_TAGTYPE + " = " + _tagTypeEnum.getString(_tagType, "unknown") + ';');
    sb.append(" type = [" + _type + "];");
    sb.append(" default = " + _default + ';');
    sb.append(" fixed = " + _fixed + ';');
    return sb.toString();
  }

  /**
   * this is called without any indentation...
   */
  public String toFormattedString()
  {
    return toFormattedString(0);
  }

  /**
   * this is just called iteratively setting the indentation to
   * the previous indentation + 1...
   *
   * @param    indentation the indentation level
   */
  public String toFormattedString(int indentation)
  {
    // Padding is indentation times formatWidth spaces, so level 2 with width 3 gives 6 spaces; a
    // formattable type is printed one level deeper under a header with its class name and identity
    // hash.
    String pad = PAD.substring(0, indentation*formatWidth);
    StringBuffer sb = new StringBuffer(pad);
    sb.append("ncName = " + _ncName + ';');
    sb.append(KEY_TAGTYPE + " = " + _tagTypeEnum.getString(_tagType, "unknown") + ';');
    sb.append("default = " + _default + ';');
    sb.append("fixed = " + _fixed + ';');
    if (_type instanceof WmFormattable) {
      sb.append("\n");
      sb.append(pad + "type {" + _type.getClass().getName() + " " + System.identityHashCode(_type) + "}\n");
      sb.append(((WmFormattable)_type).toFormattedString(indentation+1));
    }
    else {
      sb.append(" type = [" + _type + "];");
      sb.append("\n");
    }
    return sb.toString();
  }

  // showable implementation
  //
  public com.wm.util.Values getView()
  {
    Object o[][] = new Object[][]
    {
      {"name",     _ncName},
      {"type",     _type != null ? ((Showable)_type).getView() : null},
      {"default",  _default},
      {"fixed",    _fixed},
    };

    return new Values(o);
  }

  // equals
  public boolean equals(Object obj)
  {
      if (obj == null)
      {
          return false;
      }
      if (this == obj)
      {
          return true;
      }
      // Apart from the same instance, a tag equals only a QName that matches its computed
      // getQName, so two distinct tags are never equal.
      if (obj instanceof QName)
      {
          return getQName().equals(obj);
      }
      return false;
  }
  
  /**
   * Set once through setDestroyed; nothing in this class resets it.
   */
  boolean _isDestroyed = false;
  /**
   * @see com.wm.util.Destroyable#isDestroyed()
   */
  public boolean isDestroyed()
    {
      return _isDestroyed;
  }

  /**
   * @see com.wm.util.Destroyable#setDestroyed()
   */
  public void setDestroyed()
      {
      _isDestroyed = true;
      }

  public Object deepClone()
  {
      // Copies by round-tripping through getAsData and createTag with the same owner, so only the
      // serialized fields survive; _schemas, _isGlobal, _isInTopSymbolSpace and _urType are not
      // carried over.
      IData values = getAsData();
      return createTag(getOwner(), values);
  }


  public void setURTypeFlag()
  {
    // A one-way flag; no method here clears it.
    _urType = true;
  }


  public boolean isURType()
  {
    return _urType;
  }
  
  public boolean isProxy()
  {
    return false;
  }  
  
  public abstract NSField createRecord(Builder builder, Context context);
  
  /**
   * 
   * @return the content id of this node
   */
  public abstract Integer createID();
  
  public void setIsInTopSymbolSpace()
  {
    // Makes getQName use the owner's target namespace when no explicit namespace is set.
    _isInTopSymbolSpace = true;
  }

  public void resetIsInTopSymbolSpace()
  {
    _isInTopSymbolSpace = false;
  }
  
  protected boolean isInTopSymbolSpace()
  {
    return _isInTopSymbolSpace;
  }

  public void setNamespaceURI(String xmlns)
  {
    // An explicit namespace takes precedence over the top symbol space in getQName.
    _xmlns = xmlns;
  }
  
  public String getNamespaceURI()
  {
      return _xmlns;
  }
  
  public void setExpanded(boolean isExpanded)
  {
    _isExpanded = isExpanded;
  }

  public boolean isExpanded()
  {
    return _isExpanded;
  }
  
  /**
   * whether this tag uses SOAP array encoding; false by default
   */
  public boolean useSoapArray()
  {
     // Tags without SOAP array encoding keep this default; subclasses that use it override the
     // method.
     return false;
  }
}
