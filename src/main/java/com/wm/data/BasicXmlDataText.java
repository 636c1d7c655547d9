/*
 * Text entry in a BasicXmlData list; it reports Role.TEXT and keeps key and value.
 */
package com.wm.data;

/**
 * @see XmlData
 * @see XmlData#PCDATA
 */
class BasicXmlDataText extends BasicXmlDataEntry {
    BasicXmlDataText(Object key, Object value) {
        super(key, value);
    }

    @Override
    int role() {
        return Role.TEXT;
    }
}
