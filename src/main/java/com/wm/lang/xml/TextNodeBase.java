package com.wm.lang.xml;

import com.wm.dom.DOMExceptionImpl;
import com.wm.lang.xml.token.EntityTable;
import com.wm.lang.xml.token.SourceBuffer;
import com.wm.lang.xml.token.Token;

import java.io.PrintStream;

import org.w3c.dom.DOMException;
import org.w3c.dom.Text;

/**
 * Base class for all text-like nodes.
 * Each of these textual nodes can have source-defined text and generated text.
 * <p>
 * The text is accessed via a pair of {@code startTextIndex} and {@code endTextIndex}, which are indexes
 * into the source buffer, unless the text is held as a String.
 * </p>
 *
 */
public abstract class TextNodeBase extends SourceNode {

    /* Text string if text node was created. */
    String text;

    /** The start to the text. */
    long startTextIndex;

    /** The end to the text. */
    long endTextIndex;

    TextNodeBase(Document doc, String inputtext) {
        super(doc);
        text = inputtext;
        // -1 offsets mean the node has no source text; text is the only content.
        startTextIndex = -1;
        endTextIndex = -1;
    }

    /**
     * Constructs an object from a token. If the token has no text offsets, the source
     * offsets are used for the text.
     *
     * @param doc		document to contribute common state
     * @param token		token to use for initialization
     */
    TextNodeBase(Document doc, Token token) {
        super(doc, token);
        text = token.getText();
        startTextIndex = token.getStartTextIndex();
        endTextIndex = token.getEndTextIndex();
        if (startTextIndex == -1) {
            startTextIndex = token.getStartSourceIndex();
            endTextIndex = token.getEndSourceIndex();
        }
    }

    /**
     * Constructs a TextNodeBase object from an existing TextNodeBase object.
     *
     * @param node		source node to copy attributes from
     */
    protected TextNodeBase(TextNodeBase node) {
        super(node);
        text = node.getText();
        setStartTextIndex(node.getStartTextIndex());
        setEndTextIndex(node.getEndTextIndex());
    }

    /**
     * Returns the raw node text as a character array.
     *
     * @return an array of characters containing the raw text
     */
    public char[] getTextArray() {
        // When the text lives only in the source buffer, it is read from there.
        return getText().toCharArray();
    }

    /**
     * Emits the generated markup for this element.
     *
     * @param sb	StringBuffer to receive resulting text
     */
    public void appendGeneratedMarkup(StringBuffer sb) {
        // In a canonicalizing document, text is taken from either source and escaped before
        // canonicalization. Source-backed text is appended raw, without EntityTable escaping.
        if (getOwnerDocument() != null && ((Document) getOwnerDocument()).isCanonicalize())
            sb.append(Document.canonicalizeText(EntityTable.getXmlString(getText(), false)));
        else if (text != null)
            sb.append(EntityTable.getXmlString(text, false));
        else
            appendText(sb, false);
    }

    /**
     * Returns the node as a String. Any entities are not translated, but rather represented
     * as entity references.
     *
     * @return raw text as a String object
     */
    public String getText() {
        return text != null ? text : document.sourceBuffer.getString(startTextIndex, endTextIndex);
    }

    /**
     * Appends the node as a String to the caller's {@code StringBuffer}.
     *
     * @param sb StringBuffer to receive the text
     * @param recurse true if the values of element and attribute types is to be included
     */
    void appendText(StringBuffer sb, boolean recurse) {
        if (text != null)
            sb.append(text);
        else
            document.sourceBuffer.appendString(sb, startTextIndex, endTextIndex);
    }

    /**
     * Appends the node as a String to the caller's {@code StringBuffer}, collapsing
     * sequences of whitespace characters into single spaces.
     *
     * @param sb 		StringBuffer to receive the text
     * @param recurse 	true if the values of element and attribute types is to be included
     * @param inSpaces 	true if whitespace has just been collected; false otherwise
     * @return true if the text ended within whitespace
     */
    boolean appendSqueezedText(StringBuffer sb, boolean recurse, boolean inSpaces) {
        if (text != null) {
            int len = text.length();
            int start = 0;
            int i = -1;
            while (++i < len) {
                if (!inSpaces) {
                    if (isSpace(text.charAt(i))) {
                        inSpaces = true;
                        // The run before the whitespace is flushed only when i is past the start;
                        // i == 0 means there is nothing pending.
                        if (i != 0)
                            appendSubstring(sb, text, start, i);
                        sb.append(' ');
                    }
                } else
                if (!isSpace(text.charAt(i))) {
                    start = i;
                    inSpaces = false;
                }
            }
            // A trailing non-space run is flushed here. When text ends in whitespace, only the
            // single space is left and inSpaces returns true, so the caller can carry the state
            // into the next node.
            if (!inSpaces)
                appendSubstring(sb, text, start, i);
        } else {
            long endIndex = endTextIndex;
            long start = startTextIndex;
            long i = start-1;
            SourceBuffer ib = document.sourceBuffer;
            while (++i < endIndex) {
                if (!inSpaces) {
                    if (isSpace(ib.getChar(i))) {
                        inSpaces = true;
                        // This is the same flush as for the String case, but measured against the
                        // absolute source offset startTextIndex.
                        if (i != startTextIndex)
                            ib.appendString(sb, start, i);
                        sb.append(' ');
                    }
                } else
                if (!isSpace(ib.getChar(i))) {
                    start = i;
                    inSpaces = false;
                }
            }
            if (!inSpaces)
                ib.appendString(sb, start, i);
        }
        return inSpaces;
    }

    /**
     * Returns the node as a String, trimming whitespace before and after the data.
     *
     * @return textual data as a String object
     */
    public String getTextAsData() {
        // String text uses trim(), which strips chars <= ' '. Source text goes through
        // appendTextAsData, which uses Character.isWhitespace, so the two can differ.
        if (text != null)
            return text.trim();
        StringBuffer sb = new StringBuffer();
        appendTextAsData(sb, false, false);
        return sb.toString();
    }

    /**
     * Appends textual data from a node to the caller's {@code StringBuffer} and ensures
     * proper whitespace separation of subsequent siblings of the parent node. If prevIsText
     * is false, preceding whitespace is trimmed; if nextIsText is false, trailing whitespace
     * is trimmed.
     *
     * @param sb					StringBuffer to receive the text
     * @param prevIsText			true if following a sibling node that is text
     * @param nextIsText			true if preceeding a sibling node that is text
     * @return true if textual data was appended to the StringBuffer
     */
    boolean appendTextAsData(StringBuffer sb, boolean prevIsText, boolean nextIsText) {
        if (prevIsText) {
            if (nextIsText) {
                if (text != null) {
                    sb.append(text);
                    return true;
                } else {
                    document.sourceBuffer.appendString(sb, startTextIndex, endTextIndex);
                    return true;
                }
            } else {
                // trim trailing spaces if last piece of text
                if (text != null) {
                    int end = text.length()-1;
                    // Example: "ab  " gives end 1, so "ab" is appended. All-whitespace text
                    // appends nothing and returns false.
                    while (end >= 0 && Character.isWhitespace(text.charAt(end)))
                        end--;
                    if (end >= 0) {
                        int i = 0;
                        do {
                            sb.append(text.charAt(i++));
                        } while (i <= end);
                        return true;
                    } else return false;
                } else {
                    long start = startTextIndex;
                    long end = endTextIndex-1;
                    SourceBuffer ib = document.sourceBuffer;
                    while (end >= start && Character.isWhitespace(ib.getChar(end)))
                        end--;
                    if (end >= start) {
                        long i = start;
                        do {
                            sb.append(ib.getChar(i++));
                        } while (i <= end);
                        return true;
                    } else return false;
                }
            }
        } else {
            // trim leading spaces and trailing spaces if last piece of text
            if (text != null) {
                int start = 0;
                int end = text.length()-1;
                while (start <= end && Character.isWhitespace(text.charAt(start)))
                    start++;
                if (start <= end) {
                    if (!nextIsText) {
                        // No bound check is needed here: start <= end and text.charAt(start) is
                        // not whitespace, so this loop stops at or before start.
                        while (Character.isWhitespace(text.charAt(end)))
                            end--;
                    }
                    if (start <= end) {
                        do {
                            sb.append(text.charAt(start++));
                        } while (start <= end);
                        return true;
                    } else return false;
                } else return false;
            } else {
                long start = startTextIndex;
                long end = endTextIndex-1;
                SourceBuffer ib = document.sourceBuffer;
                while (start <= end && Character.isWhitespace(ib.getChar(start)))
                    start++;
                if (start <= end) {
                    if (!nextIsText) {
                        while (Character.isWhitespace(ib.getChar(end)))
                            end--;
                    }
                    if (start <= end) {
                        long i = start;
                        do {
                            sb.append(ib.getChar(i++));
                        } while (i <= end);
                        return true;
                    } else return false;
                } else return false;
            }
        }
    }

    private boolean isSpace(int ch) {
        // 7..13 also counts the ASCII control characters from BEL through CR, including tab, LF
        // and CR, as spaces.
        return Character.isSpaceChar((char) ch) || ch > 6 && ch < 14;
    }

    /**
     * Returns the source index for the start of the text for this element.
     *
     * @return  the start text index
     */
    public long getStartTextIndex() {
        return startTextIndex;
    }

    /**
     * Returns the end source index for the text of this element; or equivalently, the
     * source index following the last character of the text.
     *
     * @return  the end text index
     */
    public long getEndTextIndex() {
        return endTextIndex;
    }

    /**
     * Sets the start text index for this node.
     *
     * @param index index into text for beginning of text
     */
    public void setStartTextIndex(long index) {
        startTextIndex = index;
    }

   /**
     * Sets the end text index for this node (which is the character offset following
     * the last character of the text (upper bound).
     *
     * @param index index into text for end of text
     */
    public void setEndTextIndex(long index) {
        endTextIndex = index;
    }

    public void printNode(PrintStream stream) {
        stream.println("Number " + getPosition() + ": " + getNodeTypeString());
        stream.println(getText());
    }

    /**
     * Emits a debugging string for this object..
     *
     * @return string representation of this object
     */
    public String toString() {
        return "Text: " + getText();
    }

    /**
     * Appends a substring to the string buffer (actually a character run).
     *
     * @param sb		the string buffer to append to
     * @param text		the text to retrieve from
     * @param start		start position of text to append
     * @param end		end position just after last character to append
     */
    static void appendSubstring(StringBuffer sb, String text, int start, int end) {
        while (start < end)
            sb.append(text.charAt(start++));
    }

    /**
    * Overridden in subclasses that are text nodes.
    */
    public boolean isTextNode(){
        return false;
    }

    // org.w3c Text implementation (DOM level 2)
    public String getNodeName(){
        return "#text";
    }
    public String getNodeValue(){
        return getData();
    }
    public void appendData(String arg){
        // After this call the text is always held as a String, and source offsets are no longer
        // used.
        String s = getData() + arg;
        text = s;
    }
    public void normalize(){
        // Only exact TextNode instances are normalized; subclasses and detached nodes are left as
        // they are.
        if (parent == null || this.getClass()!=TextNode.class)
            return;

        String td = getData();
        if (td == null || td.length() < 1){
            parent.removeChild(this);
            return;
        }
        // merge with a following text sibling
        if (next != null && next.getClass()==TextNode.class){
            String nextData = ((TextNode)next).getData();
            if (nextData != null && td.length() > 0){
                // The next sibling is removed even when its data is null; only a non-null value is
                // appended.
                setData(td + nextData);
            }
            parent.removeChild(next);
            // another pass handles further siblings and the merged text
            normalize();
            return;
        }

        // collapse CRLF into LF
        int crlf = td.indexOf("\r\n");
        if (crlf != -1){
            while (crlf != -1){
                // Dropping the character at crlf removes the CR. Example: "a\r\nb" becomes "a\nb".
                td = td.substring(0, crlf) + td.substring(crlf+1);
                crlf = td.indexOf("\r\n");
            }
            setData(td);
        }
    }
    // end org.w3c Text implementation

    // org.w3c CharacterData implementation
    public void deleteData(int offset, int count) throws DOMException {
        char[] ca = getData().toCharArray();
        int len = ca.length;
        // check validity of parms before we continue
        if (offset  < 0 || offset  > len) {
               throw new DOMExceptionImpl(DOMException.INDEX_SIZE_ERR);
        }
        int i = offset;
        int j = offset+count;
        // A count running past the end is clamped. Example: len 5, offset 3, count 10 gives j = 5,
        // so "abcde" becomes "abc".
        if (j > len){
            j = len;
        }
        int lenmove = len - j;
        // move chars over on top of ones to be deleted
        for (int k=0; k<lenmove;k++){
            ca[i++]=ca[j++];
        }
        // The resulting length is offset plus the number of characters moved, which drops the
        // deleted span.
        text = new String(ca, 0, i);
    }

    public String getData(){
        return text != null ? text : document.sourceBuffer.getString(startTextIndex, endTextIndex);
    }
    public int getLength(){
        String s = getData();
        return s.length();
    }
    public void insertData(int offset, String arg) throws DOMException {
        String s = getData();
        int len = s.length();
        // check validity of parms before we continue
        if (offset  < 0 || offset  > len) {
            throw new DOMExceptionImpl(DOMException.INDEX_SIZE_ERR);
        }
        // offset == len is allowed and appends arg at the end.
        text = new String(s.substring(0, offset) + arg + s.substring(offset));
    }
    public void replaceData(int offset, int count, String arg)throws DOMException{
        deleteData(offset, count);
        insertData(offset, arg);
    }
    public void setData(String arg) throws DOMException{
        text = arg;
    }
    public String substringData(int offset, int count) throws DOMException {
        String s = getData();
        int len = s.length();
        // check validity of parms before we continue
        if (offset  < 0 || offset  > len) {
               throw new DOMExceptionImpl(DOMException.INDEX_SIZE_ERR);
        }
        // The count is clamped to the remaining length; a negative count is not checked and makes
        // substring throw.
        if (offset+count > len){
            count = len - offset;
        }
        return s.substring(offset, offset+count);
    }
    // end CharacterData
    // org.w3c Text implementation
    public Text splitText(int offset) throws DOMException {
        // The sibling is captured before the data changes, so the new node goes right after this
        // one, or is appended when this node is last.
        org.w3c.dom.Node nextNode = getNextSibling();

        String s = getData();
        // Offsets outside 0..length throw StringIndexOutOfBoundsException from substring, not a
        // DOMException.
        String s1 = s.substring(0, offset);
        String s2 = s.substring(offset);

        setData(s1);
        Text newText = createSameTypeNode(s2);
        // Without a parent, the new node is returned but not inserted.
        if (parent != null){
            parent.insertBefore(newText, nextNode);
        }
        return newText;
    }
    public boolean isElementContentWhitespace(){
        throw new UnsupportedOperationException("Implement for DOM Level 3 compliance");
    }
    public String getWholeText(){
        throw new UnsupportedOperationException("Implement for DOM Level 3 compliance");
    }
    public Text replaceWholeText(String content) throws DOMException{
        throw new UnsupportedOperationException("Implement for DOM Level 3 compliance");
    }

    // allow subclasses to return an appropriately-typed node
    protected Text createSameTypeNode(String text){
        return getDocument().createTextNode(text);
    }
    // end org.w3c
}
