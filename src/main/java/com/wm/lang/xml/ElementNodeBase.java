package com.wm.lang.xml;

import com.wm.dom.DOMExceptionImpl;
import com.wm.dom.NodeListImpl;
import com.wm.dom.NodeListRefresh;
import com.wm.lang.xml.resources.WMDocumentExceptionBundle;
import com.wm.util.Name;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.DOMException;
import org.w3c.dom.NodeList;

/**
 * Element node whose children form a doubly linked list (firstChild, lastChild, prev, next) and
 * whose namespace declarations and attributes are singly linked lists. Children may still be
 * arriving from a DocumentTreeBuilder, so the *Wm accessors can parse more input, while the
 * *Loaded accessors and direct field reads see only what is built so far.
 */
public class ElementNodeBase
extends SourceNode
{

   /**
    * Work variable used by DocumentTreeBuilder to hold end of start tag markup
    * until it is known that it is the start of an element.
    */

   long endStartTagIndex = -1;

   /**
    * The first direct child-node of the element.
    */
   Node firstChild;

   /**
    * The direct last child-node of the element
    */
   Node lastChild;


   /**
    * First element of the linked-list of namespace decls defined on this element.
    */
   NamespaceDecl firstNamespaceDecl;

   /**
    * Linked list of attribute node of this element.
    */
   Attribute firstAttribute;

   /**
    * The prefix/uri-pair of the namespace used by this element.
    */
   NamespaceDecl namespaceDecl;

   /**
    * The local name of the element when namespace processed. If not namespace processed,
    * holds on to the node's entire name.
    */
   Name localname;


   /**
    * store the base URI.
    */
   private String baseURI;


   /**
    * Instantiates a <code>ElementNodeBase</code> without owner document and name.
    */
   protected ElementNodeBase(){
      this(null, null, null);
   }
    /**
    * Instantiates a <code>ElementNodeBase</code> without name.
    * @param doc  The owner document of this node. The node must be part of this document.
    */
   ElementNodeBase(Document doc){
      this(doc, null, null);
   }
   /**
    * Instantiates a <code>ElementNodeBase</code>.
    * @param doc  The owner document of this node. The node must be part of this document.
    * @param nsuri  The namespace uri of this node. Not used.
    * @param localname  The local name of this node.
    */
   ElementNodeBase(Document doc, Name nsuri, Name localname) {
      super(doc);
      this.localname = localname;

   }

   /**
    * Copies the fields of the given element; the children are shared, not cloned.
    * @param node the node to dup
    */
   protected ElementNodeBase(ElementNodeBase node){
      // The copy shares the child, attribute and namespace lists with the source node, so a change
      // made through either node changes both. The children's parent fields still point at the
      // source node.
      super(node);
      this.localname = node.localname;
      this.namespaceDecl = node.namespaceDecl;
      this.endStartTagIndex = node.endStartTagIndex;
      this.firstChild = node.firstChild;
      this.lastChild = node.lastChild;
      this.firstNamespaceDecl = node.firstNamespaceDecl;
      this.firstAttribute = node.firstAttribute;
   }

   /**
    * Sets the index to the character just beyond the > at the end of an element's open tag.
    * @param val The index.
    */
   void setEndStartTagIndex(int val){
      this.endStartTagIndex = val;
   }

   /**
    * Returns the index to the character just beyond the > at the end of an element's open tag.
    * Returns -1 if this element does not retain its original source index.
    * @return The index in the source buffer.
    */
   long getEndStartTagIndex(){
      return this.endStartTagIndex;
   }


   /**
    * Appends the markup of this node, generated from the parsed data tree,
    * to the supplied string buffer.
    * If the document is still under construction, the document tree builder will be
    * requested to supply more tokens as appropriate.
    * @param sb the string buffer to append the markup text to
    */
   public void appendGeneratedMarkup(StringBuffer sb) throws WMDocumentException {
      boolean isEmpty = appendGeneratedStartTag(sb);

      Node n = this.getFirstChildWm();
      while (n != null) {
         if (n == this){
            //this node has circular references
            throw new WMDocumentException(WMDocumentExceptionBundle.class, WMDocumentExceptionBundle.NODE_IS_THIS, "");
         }
         if(!n.isFalseNode()){
            n.appendGeneratedMarkup(sb);
         }
         n = n.getNextSiblingWm();
      }

      if (!isEmpty) {
         appendGeneratedEndTag(sb);
      }
   }

   /**
    * The DOM NodeType for element-nodes.
    * @return the nodetype
    */
   public short getNodeType() {
      return Node.ELEMENT_NODE;
   }


   public String getText() throws WMDocumentException {
      org.w3c.dom.Node child = getFirstChildWm();
      if (child == null)
        return "";

      StringBuffer sb = new StringBuffer();
      if (isXML())
         appendText(sb,true);
      else
         appendSqueezedText(sb, true, false);
      return sb.toString();
   }


   public String getTextAsData() throws WMDocumentException {
      StringBuffer sb = new StringBuffer();
      this.appendTextAsData(sb, this);
      return sb.toString();
   }

   public String getTextOfChildren() throws WMDocumentException {
      org.w3c.dom.Node child = getFirstChildWm();
      if (child == null)
        return "";

      StringBuffer sb = new StringBuffer();
      if (isXML())
         appendText(sb,false);
      else
         appendSqueezedText(sb, false, false);
      return sb.toString();
   }


   /* (non-Javadoc)
    * @see com.wm.lang.xml.Node#appendText(java.lang.StringBuffer, boolean)
    */
   void appendText(StringBuffer sb, boolean recurse) throws WMDocumentException {
      Node child = getFirstChildWm();
      while (child != null) {
         if (!child.isFalseNode() && (recurse || child.isTextNode()))
            child.appendText(sb, recurse);
         child = child.getNextSiblingWm();
      }
   }


   /* (non-Javadoc)
    * @see com.wm.lang.xml.Node#appendSqueezedText(java.lang.StringBuffer, boolean, boolean)
    */
   boolean appendSqueezedText(StringBuffer res, boolean recurse, boolean inSpaces) throws WMDocumentException {
      Node next = getFirstChildWm();
      while (next != null) {
         if (!next.isFalseNode() && (recurse || next.isTextNode()))
               inSpaces = next.appendSqueezedText(res, recurse, inSpaces);
         next = next.getNextSiblingWm();
      }
      return inSpaces;
   }

   /**
    * For internal use. Use addChild(..) instead.
    */
   void setFirstChild(Node nd) {
      firstChild = nd;
      incrementChangeNumber();
   }

   /**
    * Add a child to the end of the children.
    */
   public void addChild(Node node) {
      if(this.firstChild == null) {
         this.firstChild = node;
         this.lastChild = node;
         node.parent = this;
      }
      else {
         this.lastChild.isLastSibling(false);
         node.prev = this.lastChild;
         this.lastChild.next = node;
         this.lastChild = node;
         node.parent = this;
      }

      // The last-sibling flag is set only once the document is complete, because while it is still
      // loading the builder may append more siblings. isComplete(true) sets the flag later for
      // documents still being built.
      if( document.isComplete() ) {
         this.lastChild.isLastSibling(true);
      }
      incrementChangeNumber();
   }

   public final void addChildren(Node node) throws WMDocumentException {
      if(this.firstChild == null) {
         this.firstChild = node;
         node.parent = this;
      }
      else {
         this.lastChild.isLastSibling(false);
         node.prev = this.lastChild;
         this.lastChild.next = node;
         node.parent = this;
      }
      this.lastChild = node;

      // The added node may head a chain already linked by next, so the walk moves lastChild to the
      // chain's tail. Every node of the chain gets its parent set here, and getNextSiblingWm may
      // load more siblings while the document is being built.
      Node next = node.getNextSiblingWm();
      while (next != null) {
         next.parent = this;
         this.lastChild = next;
         next = next.getNextSiblingWm();
      }
      this.lastChild.isLastSibling(true);

      incrementChangeNumber();
   }

   /**
    * Inserts nodeToInsert before nodeToPrecede. If nodeToPrecede has no previous sibling,
    * nodeToInsert becomes the first child.
    * @param nodeToPrecede the child before which to insert
    * @param nodeToInsert the node to insert
    * @throws WMDocumentException
    */
   public void insertChildNode(Node nodeToPrecede, Node nodeToInsert) throws WMDocumentException {
      // A node with no previous sibling is taken to be this element's first child. This branch
      // reads this.firstChild.prev, so it needs at least one child to exist.
      if(nodeToPrecede.prev == null) {
         nodeToInsert.prev = null;
         nodeToInsert.next = this.firstChild;
         this.firstChild.prev = nodeToInsert;
         this.firstChild = nodeToInsert;
         nodeToInsert.parent = this;
      }
      else {
         nodeToPrecede.prev.next = nodeToInsert;

         nodeToInsert.prev = nodeToPrecede.prev;
         nodeToInsert.next = nodeToPrecede;
         nodeToPrecede.prev = nodeToInsert;

         nodeToInsert.parent = this;
      }
      incrementChangeNumber();
   }

   /* (non-Javadoc)
    * @see com.wm.lang.xml.Node#getFirstChildWm()
    */
   public Node getFirstChildWm() throws WMDocumentException {
      DocumentTreeBuilder tb = document.getTreeBuilder();
      // The loop feeds parser tokens only until a first child appears or the element completes, so
      // a first-child query does not parse the whole element. If the builder reports no more
      // tokens, the loop stops and null is returned.
      while (tb != null && !isComplete() && firstChild == null)
         if (!tb.processNextToken())
            break;
      return firstChild;
   }


   /* (non-Javadoc)
    * @see com.wm.lang.xml.Node#getLastChildWm()
    */
   public Node getLastChildWm() throws WMDocumentException {
      DocumentTreeBuilder tb = document.getTreeBuilder();
      // The last child is known only once the element is complete, so the loop runs the builder to
      // the end of this element. If the builder reports no more tokens, the loop stops.
      while (tb != null && !isComplete()){
         if (!tb.processNextToken())
            break;
      }
      return lastChild;
   }

    /**
    * Returns the current first child. Does not load further data.
    *
    * @return The first child or null, if there are none.
    */
   public Node getFirstLoadedChild(){
      return this.firstChild;
   }

   /**
    * Returns the successor of the given child. Does not load further data.
    * @param previousChild A non-removed direct child of this element.
    * @return null if there is no nextChild.
    */
   public Node getNextLoadedChild(Node previousChild){
      return previousChild.next;
   }

   /**
    * Returns the last child. Does not load further data.
    * @return The last child, or null if there is no child currently.
    */
   public Node getLastLoadedChild(){
      return this.lastChild;
   }


   /**
    * appends the start tag as generated from the parsed data.
    * @param sb a string buffer to append to
    * @return true if the element was written as an empty element
    */
   public boolean appendGeneratedStartTag(StringBuffer sb) throws WMDocumentException {
      // don't write namespace decl's originally defined on parent nodes

      // write the namespace prefix of the node (if it has any)
      if (namespaceDecl != null){
          //get the namespace prefix
          Name nsPrefix = namespaceDecl.prefix;
          //if prefix print
          if (nsPrefix != null){
              sb.append('<');
              sb.append(nsPrefix.toString());
              sb.append(':');
              sb.append(this.localname.toString());
          }
          else{//else somebody added a namespace without a prefix in the namespaceDecl for this element
              sb.append('<');
              sb.append(this.localname.toString());
          }
      }
      else
         {//there was no ns decl for this element but there may have been a default xmlns which will be printed next
      sb.append('<');
      sb.append(this.localname.toString());
         }


      // write namespace decls of this node
      NamespaceDecl decl=firstNamespaceDecl;
      // The namespace declaration list continues into declarations owned by ancestors. Stopping at
      // the first one whose owner is not this element writes only the declarations made on this
      // element.
      while((decl !=null) && (decl.owner == this)){
         sb.append(' ');
         decl.appendGeneratedMarkup(sb);
         decl=decl.next;
       }

      // write attributes
      if (getOwnerDocument()!=null && ((Document)getOwnerDocument()).isCanonicalize()==true){
         Attribute[] s = null;
         if(firstAttribute != null){
           int count = 0;
           Attribute att = firstAttribute;
           while(att !=null){
              count ++;
              att = att.getNext();
           }
           s = new Attribute[count];
           int k=0;
           att = firstAttribute;
           while(att !=null){
              s[k]=att;
              k++;
              att = att.getNext();
           }
           Attribute temp = null;
           // This is a bubble sort over count elements: each pass moves the largest remaining name
           // to the end. For example, the order c, a, b becomes a, b, c after two passes. Equal
           // names keep their order, and the comparison is by String code units.
           while(--count > 0){
              for(int j=0; j< count; j++ ){
                 if(s[j].getLocalName().toString().compareTo(s[j+1].getLocalName().toString()) > 0){
                    temp = s[j];
                    s[j] = s[j+1];
                    s[j+1] = temp;
                 }
              }
           }
           for(int l=0; l<s.length; l++){
               sb.append(' ');
               s[l].appendGeneratedMarkup(sb);
           }
         }
         sb.append('>');
         return false;
      }else{
         Attribute att = firstAttribute;
         while (att != null) {
            sb.append(' ');
            att.appendGeneratedMarkup(sb);
            att = att.getNext();
         }

         // The empty-element form is used only when no children remain after loading and
         // isShownAsEmpty allows it. The result returned here tells appendGeneratedMarkup to skip
         // the end tag.
         if (getFirstChildWm() == null && isShownAsEmpty()) {
            sb.append("/>");
            return true;
         }
         else {
            sb.append('>');
            return false;
         }
      }
   }


   void appendGeneratedEndTag(StringBuffer sb) {
      sb.append("</");

      // The prefix is written in the end tag only when both the uri and the prefix are set. The
      // start tag writes any non-null prefix, so a decl with a prefix but a null uri gives a start
      // tag and an end tag that differ.
      if(namespaceDecl != null && namespaceDecl.uri != null && namespaceDecl.prefix != null){
         sb.append(namespaceDecl.prefix.toString());
         sb.append(':');
      }

      sb.append(this.localname.toString());

      sb.append('>');
   }


   /**
    * appends the start tag from the original source document or,
    * if there is no original document,
    * appends the start tag as generated from the parsed data.
    * @param sb the string buffer to append the markup text to
    */
   public void appendOriginalStartTag(StringBuffer sb) throws WMDocumentException {
      // A negative index means no original source span is kept for this tag, so the markup is
      // generated instead. Otherwise the exact source text from startSourceIndex to just past the
      // '>' is copied.
      if (endStartTagIndex < 0)
         appendGeneratedStartTag(sb);
      else
         document.sourceBuffer.appendString(sb,startSourceIndex,endStartTagIndex);
   }


   /**
    * Assigns the prefix to the namespace-uri mapping.
    * Either overrides or adds the mapping to this elements namespace decls.<br><br>
    * If prefix is null, sets the default namespace.
    * @param prefix the namespace prefix
    * @param uri the namespace uri
    */
    public void assignNamespaceDecl(Name prefix, Name uri) {

        if(firstNamespaceDecl != null){
            NamespaceDecl namespaceDecl=firstNamespaceDecl;
            while((namespaceDecl != null) && (namespaceDecl.owner == this)){
                // Prefixes and uris are compared by reference, which relies on Name instances
                // being shared for equal text. A non-null prefix has its uri overwritten in place.
                // For a null (default) prefix with a different uri, the loop goes on and a new
                // decl is put in front, which shadows the older one during lookups.
                if(namespaceDecl.prefix == prefix){
                   if (namespaceDecl.uri == uri) {
                       return;
                   }
                 if(prefix != null){
                    namespaceDecl.uri = uri;
                    return;
                 } else { //add the default prefix
                    //fall through and add a new namespace;
                 }
                }
                namespaceDecl=namespaceDecl.next;
            }
         }

         // New decls go at the head of the list, ahead of the decls owned by this element and
         // those inherited from ancestors, so owned decls stay contiguous at the front.
         NamespaceDecl namespaceDecl = new NamespaceDecl(prefix, uri, this);
         namespaceDecl.next = this.firstNamespaceDecl;
         this.firstNamespaceDecl = namespaceDecl;

    }

    /**
    * Assigns the prefix to the namespace-uri mapping.
    * Either replaces or adds the mapping to this elements namespace decls.<br><br>
    * If prefix is null, sets the default namespace.<br><br>
    * @param newNsd A new namespace declaration
    * @return old namespace declaration if a namespace declaration with same prefix and uri already exists. Otherwise, null
    */
    public NamespaceDecl assignNamespaceDecl(NamespaceDecl newNsd) {
        NamespaceDecl prev = null;
        NamespaceDecl removed = null;
        if(this.firstNamespaceDecl != null){
            NamespaceDecl namespaceDecl= this.firstNamespaceDecl;
            while((namespaceDecl != null) && (namespaceDecl.owner == this)){
                // A replacement happens only when both prefix and uri match by reference. A decl
                // with the same prefix but a different uri is not replaced, and the new decl is
                // added at the head.
                if(namespaceDecl.prefix == newNsd.prefix && namespaceDecl.uri == newNsd.uri){
                    removed = namespaceDecl;
                    //add the new namespace decl in its place
                    if (prev == null) {
                        this.firstNamespaceDecl = newNsd;
                    }
                    else {
                        prev.next = newNsd;
                    }
                    newNsd.next = removed.next;
                    return removed;
                }
                prev=namespaceDecl;
                namespaceDecl=namespaceDecl.next;
            }
         }

         //the namespace does not exist so add it
         newNsd.next = this.firstNamespaceDecl;
         this.firstNamespaceDecl = newNsd;

         return null;
    }

   public Attribute getFirstAttribute() {
      return firstAttribute;
   }

   /**
    * getAttributeValue with the namespace uri and the local name given as strings.
    */
   public String getAttributeValue(String nsuri, String localname) {
      return getAttributeValue(nsuri == null ? null : Name.create(nsuri),
            localname == null ? null : Name.create(localname));
   }

   // No (String, Name) overload: it would make the getAttributeValue(null, name) calls ambiguous.
   public String getAttributeValue(Name nsuri, Name localname) {
       Attribute attr = firstAttribute;
       while (attr != null) {
          if (localname == attr.localname){
              if(nsuri != null){
                  //the find exclusive nsuri, local
                  if(attr.namespaceDecl != null && attr.namespaceDecl.uri == nsuri){
                      return attr.value;
                  }
              }
              //find using inclusive nsuri, local
              else if(attr.namespaceDecl == null || attr.namespaceDecl.equals(namespaceDecl)){
                  return attr.value;
               }
          }
          attr = attr.getNext();
       }
       return null;
    }

   public Name getLocalNameWm() {
      return localname;
   }

   protected void setLocalName(Name newName) {
      localname = newName;
   }

   public NamespaceDecl getFirstNamespaceDecl() {
      return this.firstNamespaceDecl;
   }

    public NamespaceDecl getNextNamespaceDecl(NamespaceDecl prevDecl) {
        // This iterates only the decls owned by this element. It returns null at the first decl
        // owned by an ancestor, which relies on owned decls being at the front of the shared list.
        if (prevDecl == null){
            if(this.firstNamespaceDecl == null){
                return null;
            }
            if(this.firstNamespaceDecl.owner == this){
                return this.firstNamespaceDecl;
            }
            return null;
        }else if(prevDecl.next == null){
            return null;
        }else if(prevDecl.next.owner == this){
            return prevDecl.next;
        }else{
            return null;
        }
    }

   public void setFirstNamespaceDecl(NamespaceDecl nsdecl) {
       firstNamespaceDecl = nsdecl;
   }


   /**
    * Gets the namespace prefix of this element
    * @return The prefix.
    */
   public Name getNamespacePrefix(){
   return namespaceDecl==null ? null : namespaceDecl.prefix;
   }

   /**
    * Gets the namespace uri of this element
    * @return The uri.
    */
   public Name getNamespaceUri(){
   return namespaceDecl == null ? null : namespaceDecl.uri;
   }


   NamespaceDecl getNamespaceDecl() {
      return namespaceDecl;
   }

    /**
    * Gets the primary namespace declaration element (a NamespaceDecl)
    */
   public NamespaceDecl getPrimaryNamespaceDecl() {
      return namespaceDecl;
   }


    /**
    * Sets the unique namespace declaration element
    */
   public void setNamespaceDecl(NamespaceDecl nsdecl) {
    // if the uri of the NamespaceDecl is an empty string,
    // clear out the namespaceDecl rather than leaving a
    // NamespaceDecl with an empty string as its uri.
    if(nsdecl != null && nsdecl.uri != null && nsdecl.uri.toString() != null && nsdecl.uri.toString().length() == 0){
       namespaceDecl = null;
    }
    else{
       namespaceDecl = nsdecl;
    }

   }
   /* (non-Javadoc)
    * @see com.wm.lang.xml.Node#removeNamespaceDecl(com.wm.util.Name)
    */
   public void removeNamespaceDecl(Name prefix) {


      NamespaceDecl ns = this.firstNamespaceDecl;
      NamespaceDecl lastNs = null;

      // Unlike the other namespace methods, this search is not limited to decls owned by this
      // element, but only a decl owned by this element is unlinked, and it compares prefixes by
      // reference.
      while(ns != null) {
         if(ns.getPrefixWm() == prefix) {
            break;
         }
         lastNs = ns;
         ns = ns.next;
      }

      if(ns != null && ns.owner == this){
         if(lastNs == null){
            this.firstNamespaceDecl = ns.next;
         }
         else{
            lastNs.next = ns.next;
         }
      }

      incrementChangeNumber();
   }

   /**
    * Sets this node to complete.
    * @param val <code>true</code> if the node is complete after this call, otherwise <code>false</code>.
    */
   public void isComplete (boolean val){
      super.isComplete(val);
      // Completing the element lets its final child be marked as the last sibling, which addChild
      // skipped while the document was still loading.
      if(lastChild != null && val){
         lastChild.isLastSibling(true);
      }
   }

   public Node getClone(){
      return new ElementNodeBase(this);
   }

   /**
    *
    * @param child The named child's previous sibling is returned.
    * @return The previous sibling.
    */
   public Node getPreviousSiblingOfChild(Node child){
      return child.prev;
   }

   /**
    *
    * @param child The named child's next sibling is returned.
    * @return The next sibling.
    */
   public Node getNextSiblingOfChild(Node child) throws WMDocumentException{
      return child.getNextSiblingWm();

   }

   public void removeChild(Node node){
      // When the removed node is the only child, both ends are cleared. The removed node always
      // has its links and parent cleared, so callers must read its next sibling before calling
      // this.
      if(node == this.firstChild && node == this.lastChild){
         this.lastChild = null;
         this.firstChild = null;
         node.isLastSibling(false);
      }
      else if (node == this.firstChild){
         //remove the first child
         this.firstChild = node.next;
         this.firstChild.prev = null;
      }
      else if (node == this.lastChild){
         //remove the last child
         this.lastChild = node.prev;
         this.lastChild.next = null;
         this.lastChild.isLastSibling(true);
         node.isLastSibling(false);
      }
      else{
         //hook up the middle nodes
         Node nextsibling = node.next;
         Node prevsibling = node.prev;
         nextsibling.prev = prevsibling;
         prevsibling.next = nextsibling;
      }
      node.parent = null;
      node.prev = null;
      node.next = null;
      incrementChangeNumber();
   }


   Attribute findAttribute (Name uri, Name name) {
      Attribute att = firstAttribute;
      while(att != null) {
         if (att.localname == name) {
            if (uri == null)
               return att;
            else if (att.namespaceDecl != null && att.namespaceDecl.uri == uri)
               return att;

         }
         att = att.getNext();
      }
      return null;
   }


   /**
    * Does not take the NS uri into account, only the prefix
    */
   Attribute findAttribute1(Name prefix, Name name) {
      Attribute att = firstAttribute;
      while(att != null) {
         if (att.localname == name) {
            if(prefix == null){
               //find attribute without ns
               return att;
            }
            else if (att.namespaceDecl != null && att.namespaceDecl.prefix == prefix ){
               return att;
            }
         }
         att = att.getNext();
      }
      return null;
   }



   /**
    * @see java.lang.Object#toString()
    */
   public String toString() {
          if (this.getNamespaceDecl() != null &&
          this.getNamespaceDecl().getPrefixWm() != null) {
            return "Element: "+this.getNamespaceDecl().getPrefixWm()+":"+
            this.getLocalNameWm().toString();
          }
          else return "Element: "+this.getLocalNameWm().toString();
   }

    public boolean equals(String nodeName, String nsuri) {
        if(nodeName.equals(this.getLocalNameWm().toString())){
            Name uri = this.getNamespaceUri();
            String name = uri == null ? null : uri.toString();
            if(name == null && (nsuri == null || nsuri.equals("")) ){
                //null, null
                return true;
            }
            else if(name != null && name.equals(nsuri)){
                //name, name
                return true;
            }
        }
        return false;
    }


   String slowGetNodeName(){
      if(namespaceDecl != null && namespaceDecl.uri != null && namespaceDecl.prefix != null){
         return namespaceDecl.prefix.toString() + ":" + localname.toString();

      }
      else {
         return localname.toString();
      }
   }

   /* (non-Javadoc)
    * @see com.wm.lang.xml.Node#lookUpInScopeNSDeclByPrefix(com.wm.util.Name)
    */
   public NamespaceDecl lookUpInScopeNSDeclByPrefix(Name prefix) {
      return firstNamespaceDecl == null ? null : firstNamespaceDecl.lookupByPrefix(prefix);
   }
   /* (non-Javadoc)
    * @see com.wm.lang.xml.Node#lookUpInScopeNSDeclByURI(com.wm.util.Name)
    */
   public NamespaceDecl lookUpInScopeNSDeclByURI(Name uri) {
      return uri == null || firstNamespaceDecl == null ? null : firstNamespaceDecl.lookupByUri(uri);
   }

   public String getInScopeNSDecls() {
	        NamespaceDecl ns = this.firstNamespaceDecl;
        StringBuffer sb = new StringBuffer();
       while(ns != null) {
            sb.append(ns.getPrefixWm() + "=" + ns.getUri() + "\n");
           ns = ns.next;
      }
       return sb.toString();
   }
   public String getNodeName(){
      if(namespaceDecl != null && namespaceDecl.prefix != null){
         Name pre = this.namespaceDecl.getPrefixWm();
         String prefix = pre != null ? pre.toString() : null;
              return prefix != null ? prefix+":"+this.localname.toString() : this.localname.toString();
      }
      else {
         return this.localname.toString();
      }
   }
   public String getNamespaceURI(){
      Name uri = getNamespaceUri();
      return uri == null ? null : uri.toString();
   }
   public String getLocalName(){
       return this.getDOM1() ? null : localname.toString();
   }
   public String getPrefix(){


      if(namespaceDecl != null && namespaceDecl.prefix != null){
         return namespaceDecl.prefix.toString();
      }
      return null;
   }
   public void setPrefix(String prefix) throws DOMException{
          super.setPrefix(prefix);
      Document.checkValidName(prefix);

                if(namespaceDecl != null && getNamespaceUri() != null) {
                    if (prefix != null) {
                        if ((prefix.equals("xml") && !getNamespaceUri().toString().equals("http://www.w3.org/XML/1998/namespace")) ||
                             (prefix.equals("xmlns") && !getNamespaceUri().toString().equals("http://www.w3.org/2000/xmlns/")) ||
                             prefix.indexOf(':') != -1) {
                            throw new DOMExceptionImpl(DOMException.NAMESPACE_ERR);
                        }
                    }
                    if("xmlns".equals(localname.toString())) {
                        throw new DOMExceptionImpl(DOMException.NAMESPACE_ERR);
                    }
                  namespaceDecl = new NamespaceDecl(Name.create(prefix), namespaceDecl.uri, this);
                  assignNamespaceDecl(namespaceDecl);
                }else{
                    throw new DOMException(DOMException.NAMESPACE_ERR, "DOM Namespace error");
                }
    }

    public NodeList getElementsByTagName(String tagname){
        // The whole DOM is loaded first, because the recursive search walks firstChild and next
        // directly and would otherwise miss children not yet parsed.
        document.completeLoadDOM();
        NodeListRefresh callback = new GetByTagNameNodeListCallback(this, tagname);
        return new NodeListImpl(callback);
    }

    /**
     * Construct an unlinked list of matching descendant elements.
     *
     * @param tagname The name of the tag to match on. The special value "*"
     *   matches all tags.
     * @return The list of matching Element nodes.
     */
    private List getElementListByTagName(String tagname)
    {
      List list = new ArrayList();
      getElementListByTagNameRecurse(list, tagname);
      return list;
    }


    /**
     * Recurses down the tree.
     *
     * @param list The list to add results to.
     * @param tagname The name of the tag to match on. The special value "*"
     *   matches all tags.
     */
    private void getElementListByTagNameRecurse(List list, String tagname)
    {
      Node n = this.firstChild;
      while(n != null) {
        if(n instanceof ElementNodeBase) {
          ElementNodeBase e = (ElementNodeBase)n;
          if(tagname.equals("*") ||
             tagname.equals(e.getTagName()) ){
            list.add(e);
          }
          e.getElementListByTagNameRecurse(list, tagname);
        }
        n = n.next;
      }
    }

    public NodeList getElementsByTagNameNS(String namespaceURI, String localName){
        document.completeLoadDOM();
        NodeListRefresh callback = new GetByTagNameNodeListCallback(this, namespaceURI, localName);
        return new NodeListImpl(callback);
    }


    /**
     * Construct an unlinked list of matching descendant elements.
     *
     * @param namespaceURI The namespace uri to match on. The special value "*"
     *   matches all namespaces.
     * @param localName The local name to match on. The special value "*"
     *   matches all names.
     * @return The list of matching Element nodes.
     */
    private List getElementListByTagNameNS(String namespaceURI, String localName){

      // Create the buffer.
      List list = new ArrayList();

      getElementListByTagNameNSRecurse(list, namespaceURI, localName);

      return list;

    }

    /**
     * Recurses down the tree.
     *
     * @param list The list to add results to.
     * @param namespaceURI The namespace uri to match on. The special value "*"
     *   matches all namespaces.
     * @param lname The local name to match on. The special value "*"
     *   matches all names.
     */
    private void getElementListByTagNameNSRecurse(List list, String namespaceURI, String lname)
    {
      Node n = this.firstChild;
      while(n != null) {
        if(n instanceof ElementNodeBase) {
         ElementNodeBase e = (ElementNodeBase)n;

         // A null namespaceURI matches only elements without a namespace. "*" matches any
         // namespace, including none.
         if((lname.equals("*") || lname.equals(e.getLocalName())) &&
              ((namespaceURI == null && e.getNamespaceURI() == null) ||
                "*".equals(namespaceURI) ||
               (namespaceURI != null && namespaceURI.equals(e.getNamespaceURI())))) {

           list.add(e);

         }

         // recurse
         e.getElementListByTagNameNSRecurse(list, namespaceURI, lname);
        }

        n = n.next;
      }
    }
    public String getTagName(){
      return getNodeName();
    }

   /**
    * Callback that can be registered with a NodeList in order to refresh it upon demand.
    * If the node is changed, the callback will be triggered to refresh the NodeList,
    * so that it can get live.
    *
    * Additionally, lazy reference retrieval is supported. The callback does not
    * retrieve the references at registration time, but only when they are needed for the
    * first time.
    */
   static class GetByTagNameNodeListCallback
   implements NodeListRefresh
   {
      ElementNodeBase node;
      String tagname = null;
      String namespaceURI = null;
      String localName = null;

      /**
       * @param n The node on which getByTagName(tagname) has been called.
       * @param tag The name of the elements to find.
       */
      public GetByTagNameNodeListCallback(ElementNodeBase n, String tag){
         this.node = n;
         this.tagname = tag;

      }
       /**
       * @param n The node on which getByTagName(tagname) has been called.
       * @param uri The uri of the elements to find.
       * @param name The local name of the elements to find.
       */
      public GetByTagNameNodeListCallback(ElementNodeBase n, String uri, String name){
         this.node = n;
         this.namespaceURI = uri;
         this.localName = name;

      }
      public void refresh(NodeListImpl nodelist) {

         //the rebind is reevaluated only, if the parent node has changed
         int cn = this.node.getChangeNumber();
         // The change number is a cached stamp: the list is rebuilt only when this element's
         // change number differs from the one stored on the list. Only changes that call
         // incrementChangeNumber on this node refresh the list.
         if(nodelist.getChangeNumber() == cn){
            return;
         }

         nodelist.setChangeNumber(cn);
         List list;
         if (this.tagname != null){
            list = this.node.getElementListByTagName(this.tagname);
         }
         else{
            list = this.node.getElementListByTagNameNS(this.namespaceURI, this.localName);
         }
         nodelist.setList(list);
      }
   }
   public String getBaseURI(){
      return this.baseURI;
   }

   public short compareDocumentPosition(org.w3c.dom.Node other) throws DOMException{
      if(other instanceof Node){
         // The result is the DOM DOCUMENT_POSITION ordering flag taken from the two positions.
         if(other == this) return 0;
         return this.getPosition() < ((Node)other).getPosition() ? org.w3c.dom.Node.DOCUMENT_POSITION_FOLLOWING : org.w3c.dom.Node.DOCUMENT_POSITION_PRECEDING;
      }
      else{
         //throw a not supported exception
         throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR);
      }
   }

   public String getTextContent() throws DOMException{
      try {
         return this.getText();
      } catch (WMDocumentException e) {
         DOMException ex = new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, e);
         throw ex;
      }
   }

   public void setTextContent(String textContent) throws DOMException{
      try {
         // Null or empty text only removes the existing children.
         boolean clearOnly = textContent == null || textContent.equals("");

         Node node = this.getFirstChildWm();

         while(node != null){
            // removeChild clears the sibling links, so fetch the next one first
            Node next = node.getNextSiblingWm();
            this.removeChild(node);
            node = next;
         }

         if(node != null || clearOnly) return;
         // The new text node is installed through addChild, which sets firstChild, lastChild and
         // the text node's parent.
         this.addChild(new TextNode((Document) this.getOwnerDocument(), textContent));

      } catch (WMDocumentException e) {
         DOMException ex = new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, e);
         throw ex;
      }
   }

   public boolean isSameNode(org.w3c.dom.Node other){
      if(this == other){
         return true;
      }
      return false;
   }

    public boolean isEqualNode(org.w3c.dom.Node arg) {
        // Only the node name, local name and namespace uri are compared.
        String name = arg.getLocalName() != null ? arg.getLocalName() : arg.getNodeName();
        return this.getNodeName().equals(arg.getNodeName()) && this.equals(name, arg.getNamespaceURI());
    }

}
