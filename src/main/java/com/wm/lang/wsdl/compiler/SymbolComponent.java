/*
 * Pairs a QName with the element node it was read from, so the second compiler pass can translate
 * components recorded in the first.
 */
package com.wm.lang.wsdl.compiler;

import com.wm.lang.xml.ElementNode;
import com.wm.util.QName;

final class SymbolComponent {
  QName     _qname;
  ElementNode _eNode;

  private SymbolComponent(QName qname, ElementNode enode) {
    _qname  = qname;
    _eNode  = enode;
  }

  static SymbolComponent create(QName qname, ElementNode enode) {
    return new SymbolComponent(qname, enode);
  }

  public QName getQName() {
    return _qname;
  }

  public ElementNode getElementNode() {
    return _eNode;
  }

  /**
   * Equality and hash use only the QName, so two components with the same name but different nodes
   * count as equal.
   */
  @Override
  public boolean equals(Object lhs) {
    if(this == lhs) {
      return true;
    }  

    if(lhs != null && lhs instanceof SymbolComponent) {
      return ((SymbolComponent)lhs).getQName().equals(getQName());
    }

    return false;
  }
  
  @Override
  public int hashCode() {
    return getQName().hashCode();
  }
}
