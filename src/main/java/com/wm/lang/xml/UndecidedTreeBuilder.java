package com.wm.lang.xml;

import com.wm.lang.xml.token.Token;
import com.wm.lang.xml.token.TokenException;
import com.wm.lang.xml.token.WMTokenSource;
import com.wm.lang.xml.token.resources.TokenExceptionBundle;
import com.wm.util.List;

import java.io.IOException;

/**
 * Used to keep track of tokens until an actual tree builder can be identified.
 *
 */
class UndecidedTreeBuilder extends DocumentTreeBuilder {

    /**
     * The token list.
     */
    List tokens = new List();

    /**
     * Create a new <code>UndecidedTreeBuilder</code> object.
     *
     * @param docnode   a Document object.
     */
    UndecidedTreeBuilder(Document docnode) {
        super(docnode);
    }

    /**
     * The input ended before the document type could be decided,
     * so the saved tokens are treated as HTML.
     *
     * @see DocumentTreeBuilder#completeDocumentTree
     */
    void completeDocumentTree() throws TokenException {
        try {
            // Input ended on text, comments or a non-XML processing instruction only, so HTML is
            // assumed.
            this.switchTreeBuilder(new HTMLTreeBuilder(this), false);
        } catch (IOException ioe) {
        }
    }

    /**
     * Identify the next token.
     *
     * @see DocumentTreeBuilder#processNextToken
     */
    public void processNextToken(Token token)
            throws IOException, TokenException {
        // A clone is saved because the token object may be reused by the source; the chosen
        // builder replays these copies in order, including this one.
        tokens.addElement(token.getClone());
        //  The tree builder that gets switched to replays the saved tokens.
        //
        // Tokens enumerated here are characteristic of XML but not of plain HTML.
        //

        switch (token.type) {
            // Text and comments don't decide the document type yet.
            case Token.TEXT:
            case Token.COMMENT:
                break;
            // Definitely an XML doc
            case Token.ATTLISTDECL:
            case Token.ELEMENTDECL:
            case Token.NOTATIONDECL:
            case Token.ENTITYDECL:
                // Replay passes true so a WMTokenSource switches to XML tokenizing before the
                // saved tokens are processed again.
                this.switchTreeBuilder(new XMLTreeBuilder(this), true);
                break;
            // A processing instruction named xml is the XML declaration
            case Token.PI:

                // Names are compared by identity, which relies on Name.create returning one shared
                // instance per string; both spellings count as the XML declaration.
                if (token.localName == Document.xmlName || token.localName == Document.XMLName) {
                    this.switchTreeBuilder(new XMLTreeBuilder(this), true);
                }

                break;

            // If we get to any other token type, then we are reasonably sure this document
            // is HTML.
            default:
                // Any other token type is taken to mean HTML; the switch also completes the load,
                // because HTML mode finishes the document here.
                this.switchTreeBuilder(new HTMLTreeBuilder(this), false);
                break;

        }
    }

    /**
     * Switch to a real parser.
     *
     */
    void switchTreeBuilder(DocumentTreeBuilder treeBuilder, boolean isXml)
            throws IOException, TokenException {

        int count = this.tokens.size();
        int i = 0;

        // Only a WMTokenSource can change tokenizing mode; any other source can only handle XML,
        // so asking for HTML fails.
        if (treeBuilder.getTokenSource() instanceof WMTokenSource) {
            ((WMTokenSource) treeBuilder.getTokenSource()).isXml(isXml);
        }
        else if (!isXml) {
            throw new TokenException(TokenExceptionBundle.class, TokenExceptionBundle.HTML_USE_3RD_PARTY_XML_PARSER, "");
        }

        // The root must point at the new builder before the replay, so later tokens go straight to
        // it and not back here.
        this.root.setTreeBuilder(treeBuilder);

        // Tokens are replayed in arrival order; count is read once, before the replay.
        while (i < count) {
            treeBuilder.processNextToken((Token) this.tokens.elementAt(i++));
        }

        // Complete the load for HTML
        if (!isXml) {
            try {
                this.root.completeLoad();
            }
            catch (WMDocumentException wmd) {
                throw new TokenException(wmd.getMessage());
            }
        }
    }
}
