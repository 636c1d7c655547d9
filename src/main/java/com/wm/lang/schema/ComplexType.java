package com.wm.lang.schema;

import com.wm.lang.xml.ElementNodeBase;
import com.wm.util.QName;

import java.util.Enumeration;

/**
* An interface to complexTypes from XML schema
*/
public interface ComplexType extends TypeDef {
    /**
     * Modes run from 0 to 3, each adding to the previous one. Aggregate mode has no comment of its
     * own here.
     */
    byte PRESERVE_AGGREGATE = 0;
    /** Preserve whitespace for element text only */
    byte PRESERVE_UNNAMED = 1;
    /** Preserve trailing whitespace for mixed content */
    byte PRESERVE_TRAILING = 2;
    /** Preserve leading whitespace too for mixed content */
    byte PRESERVE_LEADING = 3;

    /**
     * @return attribute by symbol
     */
    WmAttribute getAttribute(QName symbol);
    /** 
     * @return element by symbol
     */
    WmElement getElement(QName symbol);
    /**
	 * Returns the content model for this {@link ComplexType}. A complexType
	 * has a contentModel if it contains a model group (choice, all, sequence)
	 * or if the contentModel represents a simple content declaration.
	 * <p>
	 * 
	 * The content model is the user visible node hierarchy created from the XML
	 * schema definition. This node hierarchy is necessary in order to describe
	 * element order constraints ({@link Sequence}), "OR" element constraints
	 * ({@link Choice}), or mixed content such as containing embedded text
	 * ({@link Mixed}) etc.
	 * 
	 * @return the contentModel for this complexType. May be one of {@link All},
	 *         {@link Choice}, {@link Sequence}, {@link Mixed}, {@link Text},
	 *         {@link SimpleContent}, or {@link Empty}.
	 */
    Model getContentModel();
    /**
     * This gives the content model type as a number, matching the model type codes used by
     * Model.getType.
     */
    int getContentModelType();
    /** 
     * @return enumerator of all elements declared on the complexType
     */
    Enumeration elements();
    /** 
     * @return enumerator of all attributes declared on the complexType
     */
    Enumeration attributes();
    /**
	 * Return the simpleType for this complex type. This method returns the
	 * contained simpleType if the complex type is defined to
	 * have a text type and derived from simpleType.
	 * <p>
	 * 
	 * A complexType has a simple type constraint when it has a nested
	 * simpleType as part of its simpleContent declaration:
	 * 
	 * <pre>
	 * 
	 *      &lt;xs:complexType name=&quot;listOfMixed&quot;&gt;
	 *          &lt;xs:simpleContent&gt;
	 *              &lt;xs:extension base=&quot;mixedType&quot;&gt;
	 *                  &lt;xs:attribute name=&quot;attr&quot; type=&quot;xsd:string&quot;/&gt;
	 *              &lt;/xs:extension&gt;
	 *          &lt;/xs:simpleContent&gt;
	 *      &lt;/xs:complexType&gt;
	 * 
	 *      &lt;xs:simpleType name=&quot;mixedType&quot;&gt;
	 *          &lt;xs:restriction base=&quot;xs:decimal&quot;&gt;
	 *              &lt;xs:fractionDigits value=&quot;4&quot;/&gt;
	 *          &lt;/xs:restriction&gt;
	 *      &lt;/xs:simpleType&gt;
	 * </pre>
	 */
    SimpleType getSimpleType();
    /**
     * @return true if this ComplexType has preserve text "true"
     */
    boolean isPreserveText();
    /**
     * @return true if this ComplexType has preserve text "named"
     */
    boolean isNamedText();
    /**
     * @return true if this ComplexType has preserve text "leading"
     */
    boolean isLeadingText();
    /**
	 * Return declaration "true" if this ComplexType has preserve
	 * text explicitly declared in the wxs as "true".
	 */
    boolean isExplicitText();

    /**
     * @return true if this ComplexType has compliant mode "true"
     */
    boolean isCompliant();
    /**
     * @return true if this ComplexType has compliant mode explicitly declared in the wxs as "true"
     */
    boolean isExplicitCompliant();
    /**
	 * Add an {@link WmAttribute} to this ComplexType.
	 * 
	 * @param attr
	 *            An {@link WmAttribute} to add
	 */
    void addAttribute(WmAttribute attr);
    /**
     * @return the attribute for the symbol if removed.
     */
    WmAttribute removeAttribute(QName symbol);
    /**
	 * Add a {@link WmElement} to this ComplexType.
	 * 
	 * @param elm
	 *            An {@link WmElement} to add
	 */
    void addElement(WmElement elm);
    /**
     * @return the element for the symbol if removed.
     */
    WmElement removeElement(QName symbol);
    /**
     * This removes every element declaration; attributes are kept.
     */
    void removeAllElements();
    /**
     * Add a {@link WmTag} to this ComplexType to mark whitespace handling
     * 
     * @param tag a preserve text tag
     */
    void addTag(WmTag tag);
    /**
	 * Set the contentModel for this {@link ComplexType}. A complexType has a
	 * contentModel if it contains a model group ({@link Choice},
	 * {@link Sequence}, {@link All}) or if the contentModel represents a simple
	 * content declaration.
	 * 
	 * The content model is the user visible node hierarchy created from the XML
	 * schema definition. This node hierarchy is necessary in order to describe
	 * element order constraints ({@link Sequence}), "OR" element constraints
	 * ({@link Choice}), or mixed content such as containing embedded text
	 * ({@link Mixed}) etc.
	 * 
	 * @param model
	 *            The contentModel for this complexType.
	 * @see #getContentModel()
	 */
    void setModel(Model model);
    /**
     * Only meaningful for types with simple content; see getSimpleType.
     */
    void setSimpleType(SimpleType simpleType);
    /**
	 * Set preserve whitespace mode for this ComplexType.
	 * 
	 * @param preserveText
	 *            true if whitespace handling not set on elements
	 * @param namedText
	 *            true if whitespace handling not set on text elements
	 * @param leadingText
	 *            true if leading whitespace text allowed
	 * @param explicitText
	 *            true if whitespace handling explicitly declared "true" in the wxs
	 */
    void setTextMode(boolean preserveText, boolean namedText, boolean leadingText, boolean explicitText, boolean trailingText, boolean aggregateText);
    /**
     * Set compliant mode for this ComplexType.
     * <p>
     * 
     * @param compliant
     *            true if compliant mode is on
     * @param explicit
     *            true if compliant explicitly declared "true" in the wxs
     */
    void setCompliantMode(boolean compliant, boolean explicit);
    
    /**
     * This validates the node against this type using the workspace; name identifies the element
     * being checked.
     */
    void validate(ElementNodeBase parentNode, NodeWorkspace ws, String name); 
    
    /**
     * This reorders the attribute declarations of this type.
     */
    void rearrageAttributes();
}
