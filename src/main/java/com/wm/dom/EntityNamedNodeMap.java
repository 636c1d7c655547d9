package com.wm.dom;

import com.wm.lang.xml.Document;
import com.wm.lang.xml.token.Entity;
import com.wm.lang.xml.token.EntityTable;
import com.wm.util.Name;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Read-only NamedNodeMap over a general-entity table. Every mutator throws
 * NO_MODIFICATION_ALLOWED_ERR.
 */
public class EntityNamedNodeMap implements NamedNodeMap {
  private Document _doc;
  private EntityTable _entityTable;
  private Entity[] _entities;

  public EntityNamedNodeMap(EntityTable table, Document doc) {

    _entityTable = table;
    _doc = doc;
    _entities = (table == null ? null : table.getEntities());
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
    // Namespace lookup always returns null; only getNamedItem searches the table.
    return null;
  }

  /**
   * The number of nodes in this map. The range of valid child node indices is 0
   * to length-1 inclusive.
   */
  @Override
  public int getLength() {
    return (_entityTable == null ? 0 : _entityTable.getSize());
  }

  /**
   * Returns the index<sup>th</sup> item in the map. If {@code index} is greater
   * than or equal to the number of entities held, a {@code DOMException} is thrown.
   * 
   * @param index
   *          Index into this map.
   * @return The node at the {@code index}<sup>th</sup> position in the map, or
   *         {@code null} if no entity array is held.
   */
  @Override
  public Node item(int index) {
    Node n = null;
    if (_entities != null) {
      if (index < _entities.length) {
        // A new EntityImpl is created on each call, so repeated calls return distinct node
        // objects.
        n = new EntityImpl(_doc, _entities[index]);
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
    if (_entityTable != null) {
      // The name is converted to a Name before lookup. An unknown name yields null.
      Entity e = _entityTable.getEntity(Name.create(name));
      if (e != null) {
        // As with item, each lookup wraps the entity in a new node.
        n = new EntityImpl(_doc, e);
      }
    }
    return n;
  }

}
