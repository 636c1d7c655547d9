/*
 * XML declaration entry in a BasicXmlData list; it reports role 8, the slot that roleID prints as
 * "d".
 */
package com.wm.data;

/**
 * @see XmlData
 * @see XmlData#XMLDECLARATION
 */
class BasicXmlDataXmlDeclaration extends BasicXmlDataEntry {
    String target;

    BasicXmlDataXmlDeclaration(Object key, Object value) {
        super(key, value);
        target = this.target;
    }

    @Override
    int role() {
        return 8; // XML declaration
    }
}
