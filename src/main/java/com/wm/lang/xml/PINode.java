package com.wm.lang.xml;

import com.wm.lang.xml.token.Token;
import com.wm.util.Name;

import java.io.PrintStream;

import org.w3c.dom.DOMException;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.UserDataHandler;

/**
	One occurrence of a Processing Instruction in the XML document.
 */
final class PINode extends SourceNode implements ProcessingInstruction {

    /** The name of the target that located this processing instruction.	*/
    private Name target;

    /** The processing instruction data. */
    private String data;

    /** The source buffer index for the start of the processing instruction data.
     *  Positive when the data field is null and the PI is defined in the source.  */
    long startDataOffset;

    /** The source buffer index for the end of the processing instruction data.
     * Positive when the data field is null and the PI is defined in the source.  */
    long endDataOffset;

    private static final String PIStart = "<?";
    private static final String PIEnd = "?>";

    /**
     * Constructs a PINode object with a specified "target" and "data".
     *
     * @param doc	document to which this node belongs
     * @param tgt	processing instruction target
     * @param dt	processing instruction data
     */
    PINode(Document doc, Name tgt, String dt) {
        super(doc);
        target = tgt;
        data = dt;
    }

    /**
     * Constructs a PINode object from a Token object. When data is simple, it is
     * transferred as a String to the node. Otherwise, the node simply references the
     * source buffer.
     *
     * @param doc	document to which this node belongs
     * @param token	PI token from which to build this node
     */
    PINode(Document doc, Token token) {
        super(doc);
        // Only token type 204 fills this node; any other type leaves target, data and all offsets
        // unset.
        switch (token.getType()) {
            // processing instruction token
            case Token.PI:
                target = token.localName;
                startSourceIndex = token.startSourceOffset;
                endSourceIndex = token.endSourceOffset;
                // When the token already carries text, the data is kept as a String; otherwise
                // only the text offsets are stored and the data is read from the source buffer
                // whenever it is needed.
                if (token.text != null)
                    data = token.text;
                else {
                    startDataOffset = token.startTextOffset;
                    endDataOffset = token.endTextOffset;
                }
                break;
        }
    }

    /**
     * Constructs object from a prototype object.
     *
     * @param node	source node
     */
    PINode(PINode node) {
        super(node);
        this.target = node.target;
        this.data = node.data;
        this.startDataOffset = node.startDataOffset;
        this.endDataOffset = node.endDataOffset;
    }

    /**
     * Returns the target name for this processing instruction.
     *
     * @return  a Name object for the target name. */
    public Name getPITarget() {
        return this.target;
    }

    /**
     * Returns the processing instruction data for this node.
     *
     * @return  a String for the processing instruction.
     */
    public String getPIData() {
        // The data String, once set, takes precedence over the stored offsets, so setData
        // overrides source-defined data for good.
        return this.data != null ? data : document.sourceBuffer.getString(startDataOffset, endDataOffset);
    }

    /**
     * Appends the generated markup for this node to the supplied string buffer.
     *
     * @param sb a StringBuffer for the generated markup
     */
    public void appendGeneratedMarkup(StringBuffer sb) {
        // Output has the form "<?target data?>", with one space always written after the target,
        // even when the data is empty.
        sb.append(PIStart);
        sb.append(target);
        sb.append(' ');
        if (data != null)
            sb.append(data);
        else
            document.sourceBuffer.appendString(sb, startDataOffset, endDataOffset);
        sb.append(PIEnd);
    }

    /**
     * Returns the type of the node.
     *
     * @return the type of this node
     */
    public short getNodeType() {
        // 7 is the DOM node type code for a processing instruction.
        return PI_NODE;
    }

    /**
     * Not supported for PINode objects.
     * @return null
     */
    public String getTextAsData() {
        return null;
    }
    /**
     * Returns a copy of this PINode.
     * @return the cloned node
     */
    public Node getClone() {
        return new PINode(this);
    }

    public void printNode(PrintStream stream) {
        // Only the data field is printed here, so a node whose data lives in the source buffer
        // prints "null".
        stream.println("Number " + getPosition() + ": " + getNodeTypeString());
        stream.println("Target: " + target);
        stream.println("PI data: " + data);
        stream.println("\t<?" + target + " " + data + " " + PIEnd);
    }

    public String toString() {
        // The "Comment:" label stays as it is; the text that follows is built from this node's
        // target and data.
        return "Comment: " + target + " " + data;
    }
    public String getNodeName() {
        return target.toString();
    }
    public String getNodeValue() {
        return getPIData();
    }
    public String getTarget() {
        return target.toString();
    }
    public String getData() {
        return getPIData();
    }
    /**
     * A String set here overrides the source offsets, since getPIData and appendGeneratedMarkup
     * check the data field first.
     */
    public void setData(String s) {
        this.data = s;
    }
    /**
     * The deep flag is ignored; the copy always has the same target, data and offsets as this
     * node.
     */
    public org.w3c.dom.Node cloneNode(boolean deep){
        return new PINode(this);
    }
    public String getBaseURI(){
        throw new UnsupportedOperationException("Implement for DOM Level 3 compliance");
    }
    public short compareDocumentPosition(org.w3c.dom.Node other) throws DOMException {
        throw new UnsupportedOperationException("Implement for DOM Level 3 compliance");
    }
    public String getTextContent() throws DOMException{
        throw new UnsupportedOperationException("Implement for DOM Level 3 compliance");
    }
    public void setTextContent(String textContent) throws DOMException {
        throw new UnsupportedOperationException("Implement for DOM Level 3 compliance");
    }
    public boolean isSameNode(org.w3c.dom.Node other){
        throw new UnsupportedOperationException("Implement for DOM Level 3 compliance");
    }
    public String lookupPrefix(String namespaceURI){
        throw new UnsupportedOperationException("Implement for DOM Level 3 compliance");
    }
    public boolean isDefaultNamespace(String namespaceURI){
        throw new UnsupportedOperationException("Implement for DOM Level 3 compliance");
    }
    public String lookupNamespaceURI(String prefix){
        throw new UnsupportedOperationException("Implement for DOM Level 3 compliance");
    }
    public boolean isEqualNode(org.w3c.dom.Node arg){
        throw new UnsupportedOperationException("Implement for DOM Level 3 compliance");
    }
    public Object getFeature(String feature, String version){
        throw new UnsupportedOperationException("Implement for DOM Level 3 compliance");
    }
    public Object setUserData(String key, Object data, UserDataHandler handler){
        throw new UnsupportedOperationException("Implement for DOM Level 3 compliance");
    }
    public Object getUserData(String key){
        throw new UnsupportedOperationException("Implement for DOM Level 3 compliance");
    }
}
