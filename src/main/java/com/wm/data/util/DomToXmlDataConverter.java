/*
 * Converts the children of a DOM node into an XmlData tree. It walks them in document order with
 * one cursor that appends each new item after the last, and recurses for elements that hold more
 * than a single text child. Two modes, set before convert, steer the output. The content mode
 * decides whether comments and processing instructions are kept, and whether text is merged and
 * repeated sibling elements are folded into one item. The mixed-text mode decides which text nodes
 * are kept.
 */
package com.wm.data.util;

import com.wm.data.BasicXmlData;
import com.wm.data.XmlData;
import com.wm.data.XmlDataCursor;

import javax.xml.namespace.QName;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class DomToXmlDataConverter {
    /**
     * Content mode: comments and processing instructions are kept only under CANONICAL, and only
     * COMBINED merges text and folds repeated elements.
     */
    int content = 0;
    
    static public final int COMBINED=0;
    static public final int DISTINCT=1;
    static public final int CANONICAL=2;
    
    int mixedText = 0;
    
    static public final int ALL=0;
    static public final int NONS=1;
    static public final int NONE=2;

    static String XMLNSURI =  "http://www.w3.org/2000/xmlns/";
    static String XMLSIURI =  "http://www.w3.org/2001/XMLSchema-instance";
    static String XMLNS = "xmlns";
    
    public DomToXmlDataConverter () {
    }
    
    public void selectContent (int mode) {
        this.content = mode;
    }
    
    public void selectMixedText(int mode) {
        this.mixedText = mode;
    }
    
    public XmlData convert (Node node) {
        XmlData d = new BasicXmlData();
        NodeList nl = node.getChildNodes();
        XmlDataCursor cc = d.getXmlDataCursor(); 
        // Index of the extra value being added to a run of same-named sibling elements; -1 means
        // the current element starts a new item.
        int recur = -1;
        int curType = -1;
        // Under COMBINED, all kept text of this level is gathered here and written once, as a
        // single *body item after every other child.
        StringBuilder agText= null;
        QName lastName = null;
        QName curName = null;
        for (int i=0; i<nl.getLength(); i++) {
            Node n = nl.item(i);
            curType = n.getNodeType();
            switch (curType) {
            case Node.COMMENT_NODE:
                if (this.content!=CANONICAL) break;
                cc.insertItemAfter(XmlData.COMMENT, "*comment", n.getNodeValue());
                break;
            case Node.TEXT_NODE:
                String stuff = ((Text) n).getData();
                if (mixedText==NONE)
                    break;
                if (mixedText==NONS && stuff.trim().isEmpty())
                    break;
                if (this.content!=COMBINED) {
                    cc.insertItemAfter(XmlData.TEXT, "*body", n.getNodeValue());
                    break;
                }
                if (agText==null) 
                    agText = new StringBuilder();
                agText.append(stuff);
                break;
            case Node.PROCESSING_INSTRUCTION_NODE:
                if (this.content!=CANONICAL) break;
                cc.insertItemAfter(XmlData.PI, "*comment", new String[] {n.getNodeName(), n.getNodeValue()});
                break;
            case Node.ELEMENT_NODE:
                // lastName and curName change only on element nodes, so text, comments or
                // instructions between two same-named elements do not break a run.
                lastName = curName;
                curName = makeKey(n);
                NamedNodeMap attrs = n.getAttributes();
                NodeList nl2 = n.getChildNodes();
                Object nv = null;
                boolean simple = false;
                // Simple means no children (value null) or exactly one text child (value that
                // text); anything else is converted recursively.
                if (nl2.getLength()==0) {
                    simple=true;
                } else if (nl2.getLength()==1 && nl2.item(0).getNodeType()==Node.TEXT_NODE) {
                    simple=true;
                    nv = nl2.item(0).getNodeValue();
                }
                if (content==COMBINED) {
                    // Example: siblings a, a, b give recur -1, 0, -1, so the second a is added as
                    // value 0 of the first a's item, not as a new item.
                    if (curName.equals(lastName))
                        recur++;
                    else
                        recur=-1;
                }
                if (simple) {
                    if (recur>=0 && content==COMBINED)
                        cc.insertValueAfter(nv, recur);
                    else
                        cc.insertItemAfter(XmlData.ELEMENT, makeKey(n), nv);
                } else {
                    XmlData xml = convert(n);
                    if (recur>=0 && content==COMBINED)
                        cc.insertValueAfter(xml, recur);
                    else
                        cc.insertItemAfter(XmlData.ELEMENT, makeKey(n), xml);
                }
                int na = attrs.getLength();
                if (na>0)  {
                    for (int j=0; j<attrs.getLength(); j++) {
                        Attr a = (Attr) attrs.item(j);
                        if (XMLSIURI.equals(a.getNamespaceURI())) {
                            // Attributes of a folded occurrence go to value index recur+1, so the
                            // second a above uses index 1.
                            if (recur<0)
                                cc.setXsiValue(a.getLocalName(), a.getValue());
                            else 
                                cc.setXsiValue(a.getLocalName(), a.getValue(), recur+1);;
                        } else if (XMLNSURI.equals(a.getNamespaceURI())) {
                            String prefix = a.getLocalName();
                            // A default declaration xmlns="u" arrives with local name xmlns and is
                            // stored under the empty prefix; xmlns:p="u" is stored under p.
                            if (prefix.equals(XMLNS))
                                prefix="";
                            if (recur<0)
                                cc.setNsDeclaration(prefix, a.getValue());
                            else 
                                cc.setNsDeclaration(prefix, a.getValue(), recur+1);;                            
                        } else if (recur<0) {
                            cc.setAttributeValue(makeKey(a), a.getValue());
                        } else {
                            cc.setAttributeValue(makeKey(a), a.getValue(), recur+1);
                        }
                    }
                }
                break;
            default:
                // Node types other than comment, text, processing instruction and element, such as
                // CDATA sections, end the conversion with a RuntimeException.
                throw new RuntimeException("Hey dude -- missing code!!");
            }
        }
        if (content==COMBINED && agText!=null)
            cc.insertTextAfter("*body", agText.toString());
        return d;
    }
    
    static QName makeKey(Node n) {
        // Without a namespace the key is the local name, or the node name when the local name is
        // null; otherwise it carries the namespace and, when present, the prefix.
        if (n.getNamespaceURI()==null) {
           return new QName(n.getLocalName()!=null ? n.getLocalName() : n.getNodeName()); 
        } else {
           String prefix = n.getPrefix();
           if (prefix==null)
               return new QName(n.getNamespaceURI(), n.getLocalName());
           else
               return new QName(n.getNamespaceURI(), n.getLocalName(), prefix);
        }
    }
}
