/*
 * Processing-instruction entry whose value is a String array; it reports Role.PI.
 */
package com.wm.data;

/**
 * @see XmlData
 * @see XmlData#PI
 */
class BasicXmlDataPI extends BasicXmlDataEntry {
    String target;

    BasicXmlDataPI(Object key, String[] value) {
        super(key, value);
    }

    @Override
    int role() {
        return Role.PI;
    }
}
