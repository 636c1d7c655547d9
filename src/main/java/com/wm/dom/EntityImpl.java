package com.wm.dom;

import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xml.token.ExternalEntity;
import com.wm.lang.xml.token.TokenException;
import com.wm.util.Name;

import java.io.IOException;

import org.w3c.dom.Entity;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;

/**
 * Entity node whose children are parsed from the entity's expanded value on first access. The node
 * stays read-only except while that expansion runs.
 */
public class EntityImpl extends ElementNode implements Entity {

  private boolean expandedChildren = false;
  private String  inputEncoding;
  private TypeInfo schemaTypeInfo;
  private com.wm.lang.xml.token.Entity wmEntity;
  private String xmlEncoding;
  private String xmlVersion;

  public EntityImpl(Document doc, com.wm.lang.xml.token.Entity ent) {
    // The document's XML version and encoding are copied into this node at construction.
    super(doc, null, ent.getName());
    xmlVersion = doc.getXmlVersion();
    xmlEncoding = doc.getXmlEncoding();
    // The node is marked complete before being locked read-only.
    isComplete(true);
    wmEntity = ent;
    setReadOnly(true);
  }

  /**
   * Returns a duplicate of this entity node in the same document, wrapping the
   * same underlying entity. The returned node is read-only.
   * 
   * @param deep
   *          If {@code true}, the node's children are cloned as well; if
   *          {@code false}, only the node itself is cloned.
   * @return The duplicate node.
   */
  @Override
  public Node cloneNode(boolean deep) {
    // The clone is built from the same underlying entity, so it starts read-only and unexpanded.
    EntityImpl clone = new EntityImpl(getDocument(), wmEntity);
    if (deep) {
      // Read-only is lifted only while the cloned children are attached, then restored.
      clone.setReadOnly(false);
      // getFirstChild expands this node first if needed, so a deep clone copies the expanded
      // children.
      com.wm.lang.xml.Node cur = (com.wm.lang.xml.Node)getFirstChild();
      while (cur != null) {
        com.wm.lang.xml.Node newChild = (com.wm.lang.xml.Node)cur.cloneNode(deep);
        newChild.isComplete(true);
        clone.addChild(newChild);
        cur = (com.wm.lang.xml.Node)cur.getNextSibling(); 
      }
      clone.setReadOnly(true);
    }
    // The flag is copied so a clone that received children does not expand and append them a
    // second time.
    clone.expandedChildren = this.expandedChildren;
    return clone;
  }

  /**
   * External entities and entities without an expanded value get no children. The flag is still
   * set first, so expansion is tried once.
   */
  private void expandChildren() {

    try {
      if (wmEntity != null && !(wmEntity instanceof ExternalEntity)) {
        setReadOnly(false);
        // The flag is set before parsing. A failed parse is not retried, and appendChild does not
        // re-enter expansion through the child accessors.
        expandedChildren = true;
        String expandedChar = wmEntity.getExpandedValue();
        if (expandedChar != null) {
          // The replacement text is parsed as a standalone document, and its top-level nodes
          // become this entity's children.
          Document eDoc = new Document(expandedChar, "", null, true, true);
          eDoc.completeLoad();
          // move its children to this node
          while (eDoc.hasChildNodes()) {
            Node kid = eDoc.getFirstChildWm();
            eDoc.removeChild(kid);
            // Each node is detached from the temporary document and imported into the owning
            // document before it is appended.
            appendChild(getDocument()
                .importNode(kid, true));
          }
        }
      }
    } catch (WMDocumentException wmex) {
      // Parse, token and I/O failures are all reported as a DOMException with code INVALID_ACCESS_ERR.
      throw new DOMExceptionImpl(org.w3c.dom.DOMException.INVALID_ACCESS_ERR, wmex.getMessage());
    } catch (TokenException ex2) {
      throw new DOMExceptionImpl(org.w3c.dom.DOMException.INVALID_ACCESS_ERR, ex2.getMessage());
    } catch (IOException ex3) {
      throw new DOMExceptionImpl(org.w3c.dom.DOMException.INVALID_ACCESS_ERR, ex3.getMessage());
    } finally {
      // Read-only is restored whether expansion succeeds or fails.
      setReadOnly(true);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public NodeList getChildNodes() {
    // Every child accessor expands on first use, so children appear lazily.
    if (!expandedChildren)
      expandChildren();
    return super.getChildNodes();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public com.wm.lang.xml.Node getClone() {
    return (com.wm.lang.xml.Node) cloneNode(true);
  }

  @Override
  public Node getFirstChild() {
    if (!expandedChildren)
      expandChildren();
    return super.getFirstChild();
  }

  /**
   * An attribute specifying the encoding used for this entity at the time of
   * parsing, when it is an external parsed entity. This is null if it an
   * entity from the internal subset or if it is not known.
   */
  @Override
  public String getInputEncoding() {
    return inputEncoding;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Node getLastChild() {
    if (!expandedChildren)
      expandChildren();
    return super.getLastChild();
  }

  /**
   * The name of the entity.
   */
  @Override
  public String getNodeName() {
    Name nodeName = null;
    if (wmEntity != null) {
      nodeName = wmEntity.getName();
    }
    return (nodeName != null ? nodeName.toString() : null);
  }

  @Override
  public short getNodeType() {
    return Node.ENTITY_NODE;
  }

  /**
   * For unparsed entities, the name of the notation for the entity. For parsed
   * entities, this is null.
   */
  @Override
  public String getNotationName() {
    if (wmEntity != null) {
      return wmEntity.getNotationName();
    }
    return null;
  }

  /**
   * The public identifier associated with the entity, if specified. If the
   * public identifier was not specified, this is null.
   */
  @Override
  public String getPublicId() {
    if (wmEntity != null) {
      return wmEntity.getPublicID();
    }
    return null;
  }

  @Override
  public TypeInfo getSchemaTypeInfo() {
    return schemaTypeInfo;
  }

  /**
   * The system identifier associated with the entity, if specified. If the
   * system identifier was not specified, this is null.
   */
  @Override
  public String getSystemId() {
    if (wmEntity != null) {
      return wmEntity.getSystemID();
    }
    return null;
  }

  /**
   * An attribute specifying, as part of the text declaration, the encoding of
   * this entity, when it is an external parsed entity. This is null otherwise.
   */
  @Override
  public String getXmlEncoding() {
    return xmlEncoding;
  }

  /**
   * An attribute specifying, as part of the text declaration, the version number
   * of this entity, when it is an external parsed entity. This is null otherwise.
   */
  @Override
  public String getXmlVersion() {
    return xmlVersion;
  }

  @Override
  public boolean hasChildNodes() {
    if (!expandedChildren)
      expandChildren();
    return super.hasChildNodes();
  }

  protected void setInputEncoding(String inputEncoding) {
    this.inputEncoding = inputEncoding;
  }

  protected void setXmlEncoding(String xmlEncoding) {
    this.xmlEncoding = xmlEncoding;
  }

  protected void setXmlVersion(String xmlVersion) {
    this.xmlVersion = xmlVersion;

  }
}
