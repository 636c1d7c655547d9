/*
 * Comment node in a BasicXmlData entry list; it keeps key and value as given and reports
 * Role.COMMENT.
 */
package com.wm.data;

/**
 * @see XmlData
 * @see XmlData#COMMENT
 */
class BasicXmlDataComment extends BasicXmlDataEntry {
    BasicXmlDataComment(Object key, Object value) {
        super(key, value);
    }

    @Override
    int role() {
        return Role.COMMENT;
    }
}
