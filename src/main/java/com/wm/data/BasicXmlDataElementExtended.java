/*
 * Element entry that also carries attributes in its metadata field. The field holds one
 * BasicXmlData, or an array of them for a repeating element. The constructor copies key and value
 * from the cursor's current entry and starts with one empty BasicXmlData. The getters return that
 * object in the form the caller asks for.
 */
package com.wm.data;

/**
 * @see XmlData
 * @see XmlData#ELEMENT
 */
class BasicXmlDataElementExtended extends BasicXmlDataEntry {

    Object metadata;

    BasicXmlDataElementExtended(BasicCommonCursor c) {
        super(c.current.key, c.current.value);
        metadata = new BasicXmlData();
    }

    @Override
    int role() {
        return Role.ELEMENT;
    }

    @Override
    BasicXmlData getMetadata() {
        return (BasicXmlData) metadata;
    }

    /**
     * A single BasicXmlData is returned for every index. With an array, an index at or past its
     * length throws.
     */
    @Override
    BasicXmlData getMetadata(int index) {
        if (metadata == null)
            return null;
        if (metadata instanceof BasicXmlData)
            return (BasicXmlData) metadata;
        BasicXmlData a[] = (BasicXmlData[])metadata;
        if (index >= a.length)
            throw new RuntimeException("Inconsistent XmlData state");
        return a[index];
    }

    @Override
    Object getMetadataObject() {
        return metadata;
    }

    @Override
    XmlData[] getMetadataAsArray() {
        return (XmlData[])metadata;
    }

    @Override
    void setMetadataObject(Object aux) {
        metadata = aux;
    }
}
