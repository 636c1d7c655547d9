/*
 * Represents a CDATA section whose text is either held in `text` or, when that is null, read from
 * the document's source buffer between the start and end text indexes. Normal output wraps the raw
 * text in CDATA delimiters. In canonical mode the delimiters are dropped and the text is escaped
 * and canonicalized instead. Copies go through the copy constructor, and `createSameTypeNode` has
 * the document build new CDATA sections.
 */
package com.wm.lang.xml;

import com.wm.lang.xml.token.EntityTable;
import com.wm.lang.xml.token.Token;

import java.io.PrintStream;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Text;

final class CDataNode extends TextNodeBase implements CDATASection
    {
    private static final String CDSTART = "<![CDATA[";
    private static final String CDEND = "]]>";

    public CDataNode(Document doc, String inputtext)
        {
        super(doc, inputtext);
        }

    CDataNode(Document doc, Token token)
        {
        super(doc, token);
        }


    protected CDataNode(CDataNode node)
        {
        super(node);
        }


    public void appendGeneratedMarkup(StringBuffer sb)
        {
        if (getOwnerDocument() != null && ((Document)this.getOwnerDocument()).isCanonicalize())
            {
            // A null `text` means the content was never materialized and must be read from the
            // source buffer range.
            String data = text;
            if (data == null)
                data = document.sourceBuffer.getString(startTextIndex, endTextIndex);
            
            // Canonical output emits the content as escaped character data, with no CDATA markers.
            sb.append(Document.canonicalizeText(EntityTable.getXmlString(data, false)));
            }
        else
            {
            // Outside canonical mode the content is copied unescaped between the delimiters.
            sb.append(CDSTART);

            if (text != null)
                sb.append(text);
            else
                document.sourceBuffer.appendString(sb, startTextIndex, endTextIndex);

            sb.append(CDEND);
            }
        }
    

    public short getNodeType()
        {
        return CDATA_SECTION_NODE;
        }


    /**
     * Counts as text, unlike comment nodes.
     */
    public boolean isTextNode()
        {
        return true;
        }


    public com.wm.lang.xml.Node getClone()
        {
        return new CDataNode(this);
        }


    public void printNode(PrintStream stream)
        {
        stream.println("Number " + getPosition() + ": " + getNodeTypeString());
        stream.println("\t" + CDSTART + getText() + CDEND);
        }


    public String toString()
        {
        return "CDATA: " + getText();
        }



    // Implement interface Node (interface)
    public String getNodeName()
        {
        return "#cdata-section";
        }
    
    /**
     * `deep` is ignored; this matches `getClone`, as a CDATA section has no children.
     */
    public org.w3c.dom.Node cloneNode(boolean deep)
        {
        return new CDataNode(this);
        }

    
    protected Text createSameTypeNode(String s)
    {
        return getDocument().createCDATASection(s);
    }
}
