// Stand-in for the maker's keystore accessor settings reader (com.webmethods.sc.security.keystoreaccessor.api.config.XmlParamsConverter).
// Its own plain form:
//   <securityConfig>
//     <keyStore name="ks" type="JKS" provider="" location="/path" passwordHandle="h">
//       <keyAlias name="key" passwordHandle="h2"/>
//     </keyStore>
//     <trustStore name="ts" type="JKS" location="/path" passwordHandle="h3"/>
//   </securityConfig>
package com.webmethods.sc.security.keystoreaccessor.api.config;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlParamsConverter {

    public static SecurityConfigParams configFromXml(Node configNode) {
        SecurityConfigParams params = new SecurityConfigParams();
        NodeList children = configNode.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (!(children.item(i) instanceof Element))
                continue;
            Element e = (Element) children.item(i);
            String tag = e.getLocalName() == null ? e.getTagName() : e.getLocalName();
            if ("keyStore".equals(tag)) {
                KeyStoreConfig ks = new KeyStoreConfig(e.getAttribute("name"));
                read(e, ks);
                NodeList aliases = e.getElementsByTagName("keyAlias");
                for (int j = 0; j < aliases.getLength(); j++) {
                    Element a = (Element) aliases.item(j);
                    ks.addKeyAlias(a.getAttribute("name"), attr(a, "passwordHandle"));
                }
                params.addKeyStoreConfig(ks);
            } else if ("trustStore".equals(tag)) {
                TrustStoreConfig ts = new TrustStoreConfig(e.getAttribute("name"));
                read(e, ts);
                params.addTrustStoreConfig(ts);
            }
        }
        return params;
    }

    private static void read(Element e, TrustStoreConfig c) {
        c.setLocation(attr(e, "location"));
        if (attr(e, "type") != null)
            c.setKeyStoreType(attr(e, "type"));
        c.setKeyStoreProviderName(attr(e, "provider"));
        c.setPasswordHandle(attr(e, "passwordHandle"));
    }

    private static String attr(Element e, String name) {
        String v = e.getAttribute(name);
        return v.length() == 0 ? null : v;
    }

    public static Node configToXmlNode(SecurityConfigParams params) {
        Document doc;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
        Element root = doc.createElement("securityConfig");
        doc.appendChild(root);
        for (String name : params.listKeyStoreConfigNames()) {
            KeyStoreConfig ks = params.getKeyStoreConfig(name);
            Element e = write(doc, "keyStore", ks);
            for (String alias : ks.getKeyAliasNames()) {
                Element a = doc.createElement("keyAlias");
                a.setAttribute("name", alias);
                if (ks.lookupAliasHandle(alias) != null)
                    a.setAttribute("passwordHandle", ks.lookupAliasHandle(alias));
                e.appendChild(a);
            }
            root.appendChild(e);
        }
        for (String name : params.listTrustStoreConfigNames())
            root.appendChild(write(doc, "trustStore", params.getTrustStoreConfig(name)));
        return root;
    }

    private static Element write(Document doc, String tag, TrustStoreConfig c) {
        Element e = doc.createElement(tag);
        e.setAttribute("name", c.getName());
        set(e, "type", c.getKeyStoreType());
        set(e, "provider", c.getKeyStoreProviderName());
        set(e, "location", c.getLocation());
        set(e, "passwordHandle", c.getPasswordHandle());
        return e;
    }

    private static void set(Element e, String name, String value) {
        if (value != null)
            e.setAttribute(name, value);
    }
}
