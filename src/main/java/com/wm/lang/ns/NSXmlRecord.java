package com.wm.lang.ns;

public class NSXmlRecord extends NSRecord
{
    /**
     * Sets the xml flag so this record can itself be added to another xml record.
     */
    public NSXmlRecord(Namespace ns)
    {
        super(ns);
        setXml(true);
    }

    /**
     * Override for the xml record so that only xml field objects
     * are accepted.
     * @param field the field to be added into the record
     * @return the field that is added.
     * @throws NSRecordHierarchyException if the field is not xml
     */
    @Override
    public NSField addField(NSField field)
    {
        // Both add paths reject a field whose isXml() is false. The xml subclasses set that flag
        // in their constructors.
        if (!field.isXml())
        {
            throw new NSRecordHierarchyException();
        }

        // The argument is returned, not the value super.addField produces.
        super.addField(field);
        return field;
    }

    /**
     * Override for the xml record so that only xml field objects
     * are accepted.
     * @param field the field to be added into the record.
     * @param index the position of the field in the record.
     * @return the field that is added.
     * @throws NSRecordHierarchyException if the field is not xml  
     */
    @Override
    public NSField insertFieldAt(NSField field, int index)
    {
        if (!field.isXml())
        {
            throw new NSRecordHierarchyException();
        }
        
        super.insertFieldAt(field, index);
        return field;
    }
}
