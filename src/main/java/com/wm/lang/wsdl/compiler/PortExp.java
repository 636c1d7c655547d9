/*
 * Turns one WSDL port element into a Port registered in the compiler workspace under its name
 * attribute, and offers a helper that copies an array into a Vector without its null entries.
 * translate reads the port's name, its binding reference and the enclosing element's name as the
 * service name. It hands each non-documentation child to ExtendedElementExp under the PORT key,
 * then builds the Port from a binding already stored in the workspace plus the PORT extended
 * elements gathered. Bindings must therefore be translated before ports, and the PORT list is
 * emptied at the end so the next port starts fresh.
 */
package com.wm.lang.wsdl.compiler;

import com.wm.lang.wsdl.Binding;
import com.wm.lang.wsdl.ExtendedElement;
import com.wm.lang.wsdl.Port;
import com.wm.lang.wsdl.WSDLKeys;
import com.wm.lang.wsdl.resources.WSDMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

import java.util.Vector;

public class PortExp extends Expression {
  public static void translate(ElementNode node, CompilerWorkspace workspace, String baseIdentifier) throws WMDocumentException {
    if(node==null) {
      return;
    }

    String    ncName      = node.getAttributeValue(null, NAME);
    String    bindingName = node.getAttributeValue(null, BINDING);
    String    identifer   = composeRelativeIdentifier(baseIdentifier, "port", ncName);
    String    comment     = null;

    Node      extElement  = null;
    Binding   binding     = null;
    String    serviceName = null;

    if(node != null) {
      Node parent = node.getParent();
      if(parent != null && parent instanceof ElementNode) {
        serviceName = ((ElementNode)parent).getAttributeValue(null, NAME);
      }  
    }

    for(extElement = node.getFirstChildWm(); extElement != null; extElement = extElement.getNextSiblingWm()) {
      // 1 = element node
      if(extElement.getNodeType() == Node.ELEMENT_NODE) {
        if(extElement.getLocalNameWm().equals(DOCUMENTATION)) {
          // If several documentation children exist, the text of the last one is kept.
          comment = extElement.getText();
        }
        else {
          ExtendedElementExp.translate((ElementNode)extElement, workspace, identifer, WSDLKeys.PORT);
        }  
      }
    }

    if(bindingName != null) {
      QName bindingQName = computeQName(bindingName, node, workspace, identifer);
      try {
        binding = (Binding)workspace._bindings.get(bindingQName);
        if(binding == null) {
          System.out.println("The required '"+bindingName+"' binding is not available in '"+workspace.getTargetNamespace()+"'");
        }
      }
      catch(Exception e) {
        System.out.println("The required binding '"+bindingName+"' is not available in '"+workspace.getTargetNamespace()+"'");
      }  
    }

    ExtendedElement[] ea =  workspace.getExtendedElements(WSDLKeys.PORT);

    Port port = null;
    // Without a stored binding no Port is created or registered; the missing binding is only
    // printed, not added to the workspace errors.
    if(binding != null) {
      port = Port.create(ncName, binding, toVector(ea), serviceName);
    }  

    if(port != null) {
      if(comment != null) {
        port.setComment(comment);
      }  

      // A repeated port name is reported as an error and the first port stays registered.
      if(workspace._ports.containsKey(ncName)) {
        workspace.addError(new LocalizedMessage(WSDMessageBundle.class, WSDMessageBundle.PORT_NOT_UNIQUE, "", new String[]{ncName, serviceName}));
      }  
      else {  
        workspace._ports.put(ncName, port);
      }  
    }  
    if(workspace._portExtendedElements != null) {
      workspace._portExtendedElements.removeAllElements();
    }  
  }

  public static Vector toVector(Object[] oa) {
    Vector vec = new Vector();
    // A null array yields null rather than an empty Vector; null entries are skipped, so [a, null,
    // b] becomes [a, b].
    if(oa == null) {
      return null;
    }

    for(int i=0; i < oa.length; i++) {
      if(oa[i] != null) {
        vec.addElement(oa[i]);
      }
    }
    return vec;
  }
}
