/*
 * Models one XML Schema facet (a facet code, its lexical values, a fixed flag, and an optional
 * element node and QName array) as slots of a FixedData record. The create factories and the
 * private constructor fill every slot through the setters, and the getters read the slots back.
 * When a slot is empty the getters fall back to defaults. The two parallel static tables turn
 * facet names into codes in create(String, ...) and codes back into names in getName.
 */
package com.wm.lang.schema.datatypev2;

import com.wm.data.FixedData;
import com.wm.data.MBoolean;
import com.wm.data.MInteger;
import com.wm.lang.schema.W3CKeys;
import com.wm.lang.schema.WmTag;
import com.wm.lang.xml.ElementNode;
import com.wm.util.QName;
import com.wm.xsd.graph.XSNode;

import java.util.Arrays;

public class Constraint extends FixedData implements
                                                             Datatype2Keys,
                                                             W3CKeys, XSNode
{

  /**
   * Each field holds a slot id taken from nextID() when the instance is built; get and set go
   * through these ids, and the trailing note names the type the getters cast that slot to.
   */
  private int VALUE = nextID();             // String[]
  private int FIXED = nextID();             // MBoolean
  private int FACET_TYPE = nextID();        // MInteger
  private int ELEMENT_NODE = nextID();      // ElementNode
  private int QNAME_ARRAY = nextID();       // QName[]

  /**
   * Parallel to _facetTypes: the name at index i belongs to the code at index i, so the two arrays
   * must be reordered together.
   */
  static String[] _facetNames =
  {"length", "minLength", "maxLength", "pattern", "enumeration", "minInclusive",
   "minExclusive", "maxInclusive", "maxExclusive", "totalDigits",
   "fractionDigits", "whiteSpace"};

  static int[] _facetTypes =
  {FACET_LENGTH, FACET_MIN_LENGTH, FACET_MAX_LENGTH, FACET_PATTERN,
   FACET_ENUMERATION, FACET_MIN_INCLUSIVE,
   FACET_MIN_EXCLUSIVE, FACET_MAX_INCLUSIVE,
   FACET_MAX_EXCLUSIVE, FACET_TOTAL_DIGITS,
   FACET_FRACTION_DIGITS, FACET_WHITE_SPACE};

   /**
    * Returned by getFacetType when the facet type slot holds nothing.
    */
   static final int TYPE_UNKNOWN = -1;
   
   // init fields (used for construction below)
   
  static final Object[][] s_constraint()
  {
    return new Object[][]
	{
	  {"facetType", null}, {"value", null}, {"fixed", null},
	  {"elementNode", null}, {"qNameArray", null},
	};
  }
  
  public static Constraint create()
  {
      return new Constraint();
  }

	public Constraint()
	{
		super(s_constraint());
	}


  private Constraint(int type, String[] value, boolean isFixed,
                    ElementNode node, QName[] qnArray) {
    this();
    setFacetType(type);
    setValue(value);
    setFixed(isFixed);
    setElementNode(node);
    setQNameArray(qnArray);
  }

/**
 * Linear scan of _facetNames; for example "maxLength" is found at index 2 and mapped to
 * FACET_MAX_LENGTH. An unknown name, or null, yields null instead of a Constraint.
 */
public static Constraint create(String stype, String[] value, boolean isFixed){
  int index = -1;
  for(int i=0; i<_facetNames.length; i++){
    if (_facetNames[i].equals(stype)){
      index = i;
      break;
    }
  }

  if (index != -1){
    int type = _facetTypes[index];
    return new Constraint(type, value, isFixed, null, null);
  }else{
   return null;
  }
}

  public static Constraint create(int type, String[] value, boolean isFixed) {
    return new Constraint(type, value, isFixed, null, null);
  }

  public static Constraint create(int type, String[] value, boolean isFixed, ElementNode enode) {
    return new Constraint(type, value, isFixed, enode, null);
  }

  public static Constraint create(int type, String[] value, boolean isFixed, QName[] qnArray) {
    return new Constraint(type, value, isFixed, null, qnArray);
  }

  public int getFacetType() {
    MInteger i = (MInteger)get(FACET_TYPE);
    if (null != i) {
      return i.intValue();
    }
    return TYPE_UNKNOWN;
  }

  public String [] getValue() {
    return (String [])get(VALUE);
  }

  public boolean getFixed() {
    MBoolean b = (MBoolean)get(FIXED);
    if (null != b) {
      return b.booleanValue();
    }
    return false;
  }

  public String getName() {
    int ft = getFacetType();
    // Reverse of the lookup in create(String, ...): TYPE_UNKNOWN or any code missing from
    // _facetTypes gives a null name.
    for (int i=0; i < _facetTypes.length; i++) {
      if (ft == _facetTypes[i]) {
        return _facetNames[i];
      }
    }
    return null;
  }

  public ElementNode getElementNode() {
    return (ElementNode)get(ELEMENT_NODE);
  }
  
  public QName[] getQNameArray() {
    return (QName[])get(QNAME_ARRAY);
  }
  void setFacetType(int type) {
    set(FACET_TYPE, new MInteger(type));
  }

  public void setValue(String [] m) {
    set(VALUE, m);
  }
  
  public void setValue(String s){
    // Stores a single value as a one-element array, so getValue always sees the array form.
    String [] sa = {s};
    setValue(sa);
  }

  public void setFixed(boolean isFixed) {
    set(FIXED, new MBoolean(isFixed));
  }

  public void setElementNode(ElementNode eNode) {
    set(ELEMENT_NODE, eNode);
  }
  
  public void setQNameArray(QName[] qnArray) {
    set(QNAME_ARRAY, qnArray);
  }
  
  public String toFormattedString() {
    return toFormattedString(0);
  }

  public String toFormattedString(int offset) {
    // The indent is offset times WmTag.formatWidth spaces cut from this literal; a larger product
    // than the literal's length makes substring throw.
    String pad =
      "                                                                                      "
      .substring(0, offset * WmTag.formatWidth);
    StringBuilder sb = new StringBuilder();
    // For create("maxLength", new String[]{"10"}, false) at offset 0 this builds "maxLength 2 [10]
    // fixed=false" plus a newline; a null value prints as null.
    sb.append(pad).append(getName()).append(" ");
    sb.append(getFacetType()).append(" ");
    sb.append(Arrays.toString(getValue()));
    sb.append(" fixed=").append(getFixed());
    sb.append("\n");
    return sb.toString();
  }

  /**
   * Gives only the class name, not the slot contents.
   */
  public String toString() {
      return getClass().getName();
  }

  /**
   * @return true
   */
  public boolean isTerminal() {
    return true;
  }
  
}
