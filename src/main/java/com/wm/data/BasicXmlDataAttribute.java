/*
 * Attribute node in a BasicXmlData entry list; it stores key and value as given and reports
 * Role.ATTRIBUTE.
 */
package com.wm.data;

/**
 * @see XmlData
 * @see XmlData#ATTRIBUTE
 */
class BasicXmlDataAttribute extends BasicXmlDataEntry {

    BasicXmlDataAttribute(Object key, Object value) {
        super(key, value);
    }

    @Override
    int role() {
        return Role.ATTRIBUTE;
    }
}
