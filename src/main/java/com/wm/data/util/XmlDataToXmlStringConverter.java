/*
 * Serializes an XmlData tree into an XML string by walking each level with a cursor and recursing
 * into element values that are themselves XmlData. Every value of an element item becomes its own
 * tag carrying the item's name. Its attributes, namespace declarations and xsi settings come from
 * that value's attribute cursor. The text-handling level, set before convert, decides whether text
 * items are written and whether tags are indented and followed by newlines.
 */
package com.wm.data.util;

import com.wm.data.XmlAttributeCursor;
import com.wm.data.XmlData;
import com.wm.data.XmlDataCursor;

import javax.xml.namespace.QName;

public class XmlDataToXmlStringConverter {
    
    static public final int ALL=0;          // output all data
    static public final int NONE=1;         // output little else but tags
    static public final int PRETTY=2;       // pretty printed

    int textHandling = ALL;
    
    /**
     * Source of indentation; each nesting level takes two more leading characters from it, so
     * indent must stay within its length.
     */
    static final String pad = "                                                                                                                    ";


    public String convert(XmlData in) {
        StringBuilder sb = new StringBuilder();
        appendXmlData(sb, 0, in, false, false);
        return sb.toString();
    }
    
    public void setTextHandling (int level) {
        textHandling= level;
    }
    
    void appendXmlData(StringBuilder sb, int indent, XmlData data, boolean extra, boolean nometa) {
        XmlDataCursor cursor = data.getXmlDataCursor();
        String prefix = pad.substring(0, indent);
        while (cursor.next()) {
            switch (cursor.role()) {
                case XmlData.TEXT:
                    // Text items are written only under ALL; NONE and PRETTY skip them, though
                    // element values that are strings are still written.
                    if (textHandling!=ALL)
                        continue;
                    sb.append(escape(String.valueOf(cursor.getValue())));                  
                    break;
                case XmlData.ELEMENT:
                    // An element item can hold several values, as folded repeated siblings do;
                    // each value i is written as a separate tag with the same name and its own
                    // attributes.
                    for(int i=0; i<cursor.count(); i++) {
                        String name=null;
                        if (textHandling==PRETTY) 
                            sb.append(prefix);
                        sb.append("<");
                        Object key = cursor.getKey();
                        if (key instanceof String) {
                            name = (String) key;
                        } else if (key instanceof QName) {
                            QName q = (QName) key;
                            name = q.getLocalPart();
                            String px = q.getPrefix();
                            // A QName with the empty prefix is written by its local part alone; a
                            // String key is used as is.
                            if (!px.equals(""))
                                name=px + ":" + name;
                        }
                        sb.append(name);
                        XmlAttributeCursor ic = cursor.getXmlAttributeCursor(i);
                        if (ic!=null) {
                            while (ic.next()) {
                                key = ic.getKey();
                                Object value = ic.getValue();
                                if (value==null)
                                    value = "";
                                if (ic.role()==XmlData.NSDECLARATION) {
                                    sb.append(" xmlns");
                                    // An empty key stands for the default namespace and gives a
                                    // bare xmlns attribute.
                                    if (!key.equals(""))
                                        sb.append(":" + key);
                                    sb.append("=" + enquote(String.valueOf(value)));
                                } else if (ic.role()==XmlData.XSIDIRECTIVE) {
                                    sb.append(" xsi:" + key + "=" + enquote(String.valueOf(value)));
                                } else if (ic.role()==XmlData.ATTRIBUTE) {
                                    sb.append(" ");
                                    QName qk = (QName) key;
                                    if (!"".equals(qk.getPrefix()))
                                        sb.append(qk.getPrefix() + ":");
                                    sb.append(qk.getLocalPart());
                                    sb.append("=" + enquote((String) value));
                                }
                            }
                        }
                        Object value = cursor.getValue(i);
                        // A string value becomes escaped character content, and an XmlData value
                        // is written recursively two columns deeper. Any other value, such as null
                        // for an empty element, gives a self-closing tag.
                        if (value instanceof String) {
                            sb.append(">");
                            sb.append(escape(String.valueOf(value)));
                            sb.append("</" + name + ">");
                            if (textHandling==PRETTY) 
                                sb.append("\n");
                        } else if (value instanceof XmlData){
                            sb.append(">");
                            if (textHandling==PRETTY) 
                                sb.append("\n");
                            appendXmlData(sb, indent+2, (XmlData)value, extra, nometa);
                            if (textHandling==PRETTY) 
                                sb.append(prefix);
                            sb.append("</" + name + ">");
                            if (textHandling==PRETTY) 
                                sb.append("\n");
                        } else {
                            sb.append("/>");
                            if (textHandling==PRETTY) 
                                sb.append("\n");
                        }
                    }
                    break;
                case XmlData.PI:
                    String[] pi = (String[]) cursor.getValue();
                    // Processing instructions hold a two-string array of target and data, written
                    // as <?target data?>.
                    sb.append("<?" + pi[0] + " " + pi[1] + "?>");
                    break;
                case XmlData.COMMENT:
                    sb.append("<!--" + cursor.getValue() + " -->");
                    break;
            } 
        }
    }
            
    String enquote( String x) {
        return "\"" + escape(x) + "\"";
    }

    private static String escape(String x) {
        // & is replaced first so the ampersands produced by the later replacements are not escaped
        // again; for example a<b becomes a&lt;b rather than a&amp;lt;b.
        return x.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
