package com.wm.dom;

import com.wm.lang.xml.DTD;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.DocumentTreeBuilder;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xml.token.EntityTable;
import com.wm.lang.xml.token.TokenSource;
import com.wm.lang.xml.token.WMTokenSource;
import com.wm.util.Name;

import java.util.ArrayList;

import org.w3c.dom.DocumentType;
import org.w3c.dom.NamedNodeMap;

/**
 * DOCTYPE node whose name and public and system identifiers are fixed at construction. The entity
 * and notation maps are built on first request from the owner document's token source.
 */
public class DocumentTypeImpl extends ElementNodeBase implements DocumentType {
  private String _qualifiedName;
  private String _publicId;
  private String _systemId;
  private NamedNodeMap _notations;
  private NamedNodeMap _entities;

  public DocumentTypeImpl(String qualifiedName, String publicId, String systemId, Document doc) {

    // The owner document is set first because getEntities and getNotations read the DTD and tree
    // builder through it.
    setOwnerDocument(doc);
    setLocalName(Name.create(qualifiedName));
    _qualifiedName = qualifiedName;
    _publicId = publicId;
    _systemId = systemId;
  }

  /**
   * The entities contained in the document type. In XML documents DTDs can be
   * referenced by the DocumentType. If the DTD contains entity declarations,
   * their Entity-type nodes are accessible through the NamedNodeMap returned by
   * this attribute. A NamedNodeMap containing the general entities, both
   * external and internal, accessible to this XML document is returned. In the
   * case of an XML document without a document type declaration this returns
   * null Parameter entities are not available. Entity-type nodes returned by
   * the NamedNodeMap provided by this attribute are not expanded so they may
   * have child nodes representing their replacement text. The DOM Core does not
   * support editing entities, therefore entities cannot be altered in any way.
   * No Entity nodes created in the DOM Core are modified by this specification.
   */
  @Override
  public NamedNodeMap getEntities() {
    // The map is built once and cached. While any source is missing, null is returned and the next
    // call tries again.
    DTD dtd = null;
    if (_entities == null) {
      Document doc = (Document) getOwnerDocument();
      if (doc != null) {
        try {
          // A failure to read the DTD is treated like a document with no DTD, so the method
          // returns null instead of throwing.
          dtd = doc.getDTD();
        } catch (WMDocumentException ex) {
        }
        if (dtd != null) {
          DocumentTreeBuilder tb = doc.getTreeBuilder();
          if (tb != null) {
            TokenSource ts = tb.getTokenSource();
            // Only a WMTokenSource exposes the general-entity table. Any other source leaves the
            // map null.
            if (ts instanceof WMTokenSource) {
              EntityTable geTable = ((WMTokenSource) ts).getGeTable();
              if (geTable != null) {
                _entities = new EntityNamedNodeMap(geTable, doc);
              }
            }
          }
        }
      }
    }
    return _entities;
  }

  /**
   * The internal subset is not retained, so this always returns null.
   */
  @Override
  public String getInternalSubset() {
    return null;
  }

  /**
   * The name of DTD; i.e., the name immediately following the DOCTYPE keyword.
   */
  @Override
  public String getName() {
    return _qualifiedName;
  }

  /**
   * A NamedNodeMap containing the notations declared in the DTD. Duplicates are
   * discarded. Every node in this map also implements the Notation interface.
   * The DOM Level 2 does not support editing notations, therefore notations
   * cannot be altered in any way.
   */
  @Override
  public NamedNodeMap getNotations() {
    // This follows the same lazy, cached pattern as getEntities, using the token source's notation
    // list instead.
    DTD dtd = null;
    if (_notations == null) {
      Document doc = (Document) getOwnerDocument();
      if (doc != null) {
        try {
          dtd = doc.getDTD();
        } catch (WMDocumentException ex) {
        }
        if (dtd != null) {
          DocumentTreeBuilder tb = doc.getTreeBuilder();
          if (tb != null) {
            TokenSource ts = tb.getTokenSource();
            if (ts instanceof WMTokenSource) {
              ArrayList notationList = ((WMTokenSource) ts).getNotationTable();
              if (notationList != null) {
                // The map wraps the same list object rather than a copy.
                _notations = new NotationNamedNodeMap(notationList, doc);
              }
            }
          }
        }
      }
    }
    return _notations;
  }

  /**
   * The public identifier of the external subset.
   */
  @Override
  public String getPublicId() {
    return _publicId;
  }

  /**
   * The system identifier of the external subset. This may be an absolute URI
   * or not.
   */
  @Override
  public String getSystemId() {
    return _systemId;
  }
}
