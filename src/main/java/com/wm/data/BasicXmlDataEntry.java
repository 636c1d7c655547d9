/*
 * Base node of the doubly linked entry list in BasicXmlData. Subclasses fix the role. The metadata
 * hooks return null or do nothing unless an element subclass overrides them.
 */
package com.wm.data;

/**
 * @see XmlData
 */
abstract class BasicXmlDataEntry {

    BasicXmlDataEntry prev;
    BasicXmlDataEntry next;

    BasicXmlDataEntry(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    abstract int role();

    BasicXmlData getMetadata() { return null; }

    BasicXmlData getMetadata(int index) { return null; }

    public boolean hasXmlDataContent() {
        return value != null && (value instanceof XmlData || value instanceof XmlData[]);
    }

    XmlData[] getMetadataAsArray() { return null; }

    Object getMetadataObject() { return null; }

    Object key;

    Object value;

    /**
     * True for any array value, such as String[] or XmlData[]; such an array marks a repeating
     * entry.
     */
    boolean isRecurring() {
        return (value != null && value instanceof Object[]);
    }

    @Override
    public String toString() {
        return key.toString() + ":" + value.toString();
    }

    void setMetadataObject(Object aux) {}
}
