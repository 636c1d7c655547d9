/*
 * Handles WSDL service elements in both compiler passes. In the first pass symbolize records the
 * service's target-namespace QName together with its element node. In the second pass translate
 * walks the element's children, translating each port through PortExp and each other
 * non-documentation child as a SERVICE extended element. It then builds a Service from the ports
 * this call added and the SERVICE extended elements gathered, and empties that list afterwards so
 * the next service starts fresh.
 */
package com.wm.lang.wsdl.compiler;

import com.wm.lang.wsdl.ExtendedElement;
import com.wm.lang.wsdl.Port;
import com.wm.lang.wsdl.Service;
import com.wm.lang.wsdl.WSDLKeys;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Name;
import com.wm.util.QName;
import java.util.ArrayList;
import java.util.List;

public class ServiceExp extends Expression {
  @Override
  public void symbolize(ElementNode node, CompilerWorkspace workspace, String baseIdentifier) throws WMDocumentException {
    String ncName      = node.getAttributeValue(null, NAME);
    QName  qname       = QName.create(workspace.getTargetNamespace(), ncName);

    SymbolComponent sc = SymbolComponent.create(qname, node);
    workspace._serviceSymbol.add(sc);
  }

  /**
   * Compares by reference, so a port counts as new only if the same object is absent from the
   * earlier snapshot; with earlier [p1] and all [p1, p2] the result is [p2]. A null snapshot
   * returns all unchanged.
   */
  private static Port[] portsAddedSince(Port[] earlier, Port[] all) {
    if(earlier == null || all == null) {
      return all;
    }
    List<Port> added = new ArrayList<Port>();
    for(Port p : all) {
      boolean seen = false;
      for(Port e : earlier) {
        if(e == p) {
          seen = true;
          break;
        }
      }
      if(!seen) {
        added.add(p);
      }
    }
    return added.toArray(new Port[added.size()]);
  }

  public static void translate(ElementNode node, CompilerWorkspace workspace, String baseIdentifier, QName qname) throws WMDocumentException {
    Node   unknown   = null;
    String comment   = null;
    Name   temp      = null;

    String    ncName = node.getAttributeValue(null, NAME);
    String    tempBaseIdentifier = createIdentifier("message", ncName);
    // Snapshot taken before any child port is translated, so portsAddedSince can isolate the ports
    // this service contributes.
    Port[]    earlierPorts = workspace.getPorts();

    for(unknown = node.getFirstChildWm(); unknown != null; unknown = unknown.getNextSiblingWm()) {
      // 1 = element node
      if(unknown.getNodeType() == Node.ELEMENT_NODE) {
        temp = unknown.getLocalNameWm();
        if(temp.equals(DOCUMENTATION)) {
          comment = unknown.getText();
        }
        else if(temp.equals(PORT)) {
          PortExp.translate((ElementNode)unknown, workspace, tempBaseIdentifier);
        }
        else {
          ExtendedElementExp.translate((ElementNode)unknown, workspace, tempBaseIdentifier, WSDLKeys.SERVICE);
        }  
      }
    }

    ExtendedElement[] ea =  workspace.getExtendedElements(WSDLKeys.SERVICE);
    // Takes only the ports registered while translating this service.
    Port[]            pa =  portsAddedSince(earlierPorts, workspace.getPorts());

    Service svc = Service.create(qname, pa, ea);
    if(comment != null) {
      svc.setComment(comment); 
    }

    // A service whose QName is already registered is dropped silently; the first one stays.
    if(!workspace._services.containsKey(qname)) {
      workspace._services.put(qname, svc);
    }  
    if(workspace._serExtendedElements != null) {
      workspace._serExtendedElements.removeAllElements(); 
    }  
  }
}
