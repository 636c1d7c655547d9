/*
 * Represents a DTD NOTATION declaration as a read-only DOM node that wraps the token it was built
 * from. Name and ids are read from that token. Clones wrap the same token, the node reports no
 * parent or children, and setting its value always fails.
 */
package com.wm.dom;

import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNode;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.Notation;

/**
 * Read-only DOM node for a NOTATION declaration of the DTD.
 */
public class NotationImpl extends ElementNode implements Notation {

  private com.wm.lang.xml.token.Notation wmNotation;

  public NotationImpl(Document doc, com.wm.lang.xml.token.Notation notation) {
    super(doc, null, notation.getName());
    isComplete(true);
    wmNotation = notation;
    // The node is made read-only only after the token is stored, as the last step of construction.
    setReadOnly(true);
  }

  @Override
  public Node cloneNode(boolean deep) {
    // The deep flag is ignored because the node has no children, and the clone shares the same
    // token instead of copying it.
    return new NotationImpl(getDocument(), wmNotation);
  }

  @Override
  public com.wm.lang.xml.Node getClone() {
    return new NotationImpl(getDocument(), wmNotation);
  }

  @Override
  public String getNodeName() {
    // A null token name gives a null node name; any other name is converted with toString.
    return wmNotation.getName() == null ? null : wmNotation.getName().toString();
  }

  @Override
  public short getNodeType() {
    return Node.NOTATION_NODE;
  }

  @Override
  public String getPublicId() {
    return wmNotation.getPublicID();
  }

  @Override
  public String getSystemId() {
    return wmNotation.getSystemID();
  }

  @Override
  public Node getParentNode() {
    // Null is returned whatever node holds this one, so the notation never reports a place in the
    // tree.
    return null;
  }

  @Override
  public boolean hasChildNodes() {
    return false;
  }

  @Override
  public Node getFirstChild() {
    return null;
  }

  @Override
  public Node getLastChild() {
    return null;
  }

  @Override
  public void setNodeValue(String nodeValue) throws DOMException {
    // The exception uses NO_MODIFICATION_ALLOWED_ERR (7), which DOMMessageBundle maps to the key
    // "133.7".
    throw new DOMExceptionImpl(DOMException.NO_MODIFICATION_ALLOWED_ERR, "setNodeValue");
  }
}
