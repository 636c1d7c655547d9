/*
 * Metadata entry in a BasicXmlData list whose role is Role.XSI; it keeps key and value as given.
 */
package com.wm.data;

/**
 * @see XmlData
 * @see XmlData#METADATA
 */
class BasicXmlDataMetadata extends BasicXmlDataEntry {
    String target;

    BasicXmlDataMetadata(Object key, Object value) {
        super(key, value);
        target = this.target;
    }

    @Override
    int role() {
        return Role.XSI; // metadata
    }
}
