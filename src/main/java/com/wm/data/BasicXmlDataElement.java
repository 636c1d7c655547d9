/*
 * Plain element node that holds only a key and a value, reports Role.ELEMENT, and has no attribute
 * storage.
 */
package com.wm.data;

/**
 * @see XmlData
 * @see XmlData#ELEMENT
 */
class BasicXmlDataElement extends BasicXmlDataEntry {

    BasicXmlDataElement(Object key, Object value) {
        super(key, value);
    }

    @Override
    int role() {
        return Role.ELEMENT;
    }

}
