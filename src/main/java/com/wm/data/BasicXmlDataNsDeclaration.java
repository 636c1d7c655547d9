/*
 * Namespace declaration entry in a BasicXmlData list; it reports Role.NS and holds key and value
 * unchanged.
 */
package com.wm.data;

/**
 * @see XmlData
 * @see XmlData#NSDECLARATION
 */
class BasicXmlDataNsDeclaration extends BasicXmlDataEntry {
    String target;

    BasicXmlDataNsDeclaration(Object key, Object value) {
        super(key, value);
        target = this.target;
    }

    @Override
    int role() {
        return Role.NS;
    }
}
