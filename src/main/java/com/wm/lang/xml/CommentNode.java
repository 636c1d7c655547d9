/*
 * Represents an XML comment whose text is held in `text` or, when that is null, taken from the
 * document's source buffer range. Generated markup wraps it in comment delimiters, but canonical
 * output leaves comments out entirely. Cloning uses the copy constructor, and `createSameTypeNode`
 * asks the document for a new comment.
 */
package com.wm.lang.xml;

import com.wm.lang.xml.token.Token;

import java.io.PrintStream;

import org.w3c.dom.Comment;
import org.w3c.dom.Text;

final class CommentNode extends TextNodeBase implements Comment
    {
    private static final String CMTSTART = "<!--";
    private static final String CMTEND = "-->";

    public CommentNode(Document doc, String inputtext)
        {
        super(doc, inputtext);
        }

    public CommentNode(Document doc, Token token)
        {
        super(doc, token);
        }


    protected CommentNode(CommentNode node)
        {
        super(node);
        }


    public void appendGeneratedMarkup(StringBuffer sb)
        {
        // Comments are written only when there is no owner document or it is not canonicalizing;
        // otherwise nothing is appended.
        if (getOwnerDocument() == null || !((Document)this.getOwnerDocument()).isCanonicalize())
            {
            sb.append(CMTSTART);

            if (text != null)
                sb.append(text);
            else
                document.sourceBuffer.appendString(sb, startTextIndex, endTextIndex);

            sb.append(CMTEND);
            }
        }
    

    public short getNodeType()
        {
        return org.w3c.dom.Node.COMMENT_NODE;
        }


    /**
     * Not treated as text, unlike CDATA sections.
     */
    public boolean isTextNode()
        {
        return false;
        }

    
    public Node getClone()
        {
        return new CommentNode(this);
        }
    
    
    public void printNode(PrintStream stream)
        {
        stream.println("Number " + getPosition() + ": " + getNodeTypeString());
        stream.println("\t" + getText());
        }


    public String toString()
        {
        return "Comment: " + getText();
        }

    
    /**
     * Returns only the comment body, without the delimiters.
     */
    public String getTextAsData()
        {
        return super.getText();
        }


    public String getComment()
        {
        return super.getText();
        }

    
    // Implement interface Node (interface)
    public String getNodeName()
        {
        return "#comment";
        }
    
    public org.w3c.dom.Node cloneNode(boolean deep)
        {
        return new CommentNode(this);
        }
    
    
    protected Text createSameTypeNode(String s)
    {
        // The cast holds only if the document's comment nodes also implement `Text`.
        return (Text) getDocument().createComment(s);
    }
    }
