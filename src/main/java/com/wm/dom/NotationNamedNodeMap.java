package com.wm.dom;

import com.wm.lang.xml.Document;
import com.wm.lang.xml.token.Notation;
import com.wm.util.Name;

import java.util.ArrayList;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Read-only NamedNodeMap over the notation list taken from the token source. Every mutator throws
 * NO_MODIFICATION_ALLOWED_ERR.
 */
public class NotationNamedNodeMap implements NamedNodeMap {

  private Document        _doc;
  private ArrayList       _notationTable;

  public NotationNamedNodeMap(ArrayList table, Document doc) {
    _notationTable = table;
    _doc = doc;
  }

  @Override
  public Node removeNamedItemNS(String nameSpaceUri, String localName) throws DOMException {
    throw new DOMExceptionImpl(DOMException.NO_MODIFICATION_ALLOWED_ERR, "ReadOlny");

  }

  @Override
  public Node setNamedItemNS(Node attr) throws DOMException {
    throw new DOMExceptionImpl(DOMException.NO_MODIFICATION_ALLOWED_ERR, "ReadOlny");
  }

  @Override
  public Node getNamedItemNS(String nameSpaceUri, String localName) {
    // Namespace lookup always returns null.
    return null;
  }

  /**
   * The number of nodes in this map. The range of valid child node indices is 0
   * to length-1 inclusive.
   */
  @Override
  public int getLength() {
    return (_notationTable == null ? 0 : _notationTable.size());
  }

  /**
   * Returns the index<sup>th</sup> item in the map. If {@code index} is greater
   * than or equal to the number of nodes in this map, a {@code DOMException} is thrown.
   * 
   * @param index
   *          Index into this map.
   * @return The node at the {@code index}<sup>th</sup> position in the map, or
   *         {@code null} if there is no notation table.
   */
  @Override
  public Node item(int index) {
    Node n = null;
    if (_notationTable != null) {
      if (index < _notationTable.size()) {
        // A new NotationImpl is created on each call. Each list element is cast to Notation.
        n = new NotationImpl(_doc, (Notation) _notationTable.get(index));
      } else {
        throw new DOMExceptionImpl(DOMException.INDEX_SIZE_ERR);
      }
    }
    return n;
  }

  @Override
  public Node removeNamedItem(String name) throws DOMException {
    throw new DOMExceptionImpl(DOMException.NO_MODIFICATION_ALLOWED_ERR, "ReadOlny");
  }

  @Override
  public Node setNamedItem(Node attr) throws DOMException {
    throw new DOMExceptionImpl(DOMException.NO_MODIFICATION_ALLOWED_ERR, "ReadOlny");
  }

  /**
   * Retrieves a node specified by name.
   * 
   * @param name
   *          The {@code nodeName} of a node to retrieve.
   * @return A {@code Node} (of any type) with the specified {@code nodeName}, or
   *         {@code null} if it does not identify any node in this map.
   */
  @Override
  public Node getNamedItem(String name) {
    Node n = null;
    if (_notationTable != null) {
      // The lookup name is created once and compared against each notation in list order.
      Name lookup = Name.create(name);
      for (int i = 0; i < _notationTable.size(); i++) {
        Notation no = (Notation) _notationTable
            .get(i);
        // Names are compared by reference, so a match needs Name.create to return the same
        // instance the notation holds. The first match wins.
        if (lookup == no.getName()) {
          n = new NotationImpl(_doc, no);
          break;
        }
      }
    }
    return n;
  }

}
