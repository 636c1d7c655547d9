package com.wm.lang.ns;

public class NSXmlComplexType extends NSXmlRecord
{
    public NSXmlComplexType(Namespace ns)
    {
        super(ns);
        setRecordType(NSField.RECORD_SUBTYPE_XMLDATA);
    }

    /**
     * Retrieves the NSXmlModel object, if any, associated with this complex type.
     * A complex type must have only one model.
     * @return the model of this complex type, if it exists; null otherwise.
     */    
    public NSXmlModel   getXmlModel()
    {
        // Looked up by the fixed name that the NSXmlModel constructor sets. The cast assumes any
        // field with that name is a model.
        return (NSXmlModel) getFieldByName(NSRecord.MODEL);
    }
    
    /**
     * Sets the model for this complex type.  If a model already exists, it
     * is discarded.
     * @param model the model to be set.
     */
    public void setModel(NSXmlModel model)
    {
        NSXmlModel existingModel = getXmlModel();
        if (existingModel != null)
        {
            // Locate the existing model by identity, wherever it sits among the fields.
            NSField[] fields = getFields();
            for (int i = 0; i < fields.length; i++)
            {
                if (fields[i] == existingModel)
                {
                    removeField(i);
                    break;
                }
            }
        }
        // put the new one
        insertFieldAt(model, getFieldCount());
    }

    /**
     * Returns the attributes node of this xml record-based node.
     * @return the attributes node, or null if it does not exist yet.
     */
    public NSXmlAttributes getExistingAttributes()
    {
        return (NSXmlAttributes) getFieldByName(NSRecord.ATTRIBUTES);
    }
    
    /**
     * Returns the attributes node of this xml record-based node.  If it does
     * not yet exist, it is automatically created.
     * @return the attributes node.
     */    
    public NSXmlAttributes getAttributes()
    {
        NSXmlAttributes attribs = getExistingAttributes();
        if (attribs != null)
            return attribs;
        
        // create one
        attribs = new NSXmlAttributes(ns);
        // Appended at the end. Once inserted, later calls find it by name and return the same node
        // instead of creating another.
        insertFieldAt(attribs, getFieldCount());
        return attribs;
    }
    
    /**
     * Retrieves all the attribute fields from this xml record attributes node.
     * The attributes node is created if it does not exist yet.
     * @return an array of field objects associated with the attributes.
     */
    public NSField[] getAttributeFields()
    {
        // Calling this creates the attributes node as a side effect if it is absent.
        NSRecord attribs = getAttributes();
        if (attribs == null)
            return null;
        return attribs.getFields();
    }

    /**
     * Adds an attribute field.  The attribute is registered as a field in the
     * record rather than as a record-field.
     * @param name the name of the attribute field.
     * @return the field object associated with the attribute; if a field
     * already exists with the specified name, it is that field.
     */
     public NSField addAttribute(String name)
     {
        // Throws NSRecordHierarchyException unless isPrimary() holds, before the attributes node
        // is created.
        if (!isPrimary())
            throw new NSRecordHierarchyException("improperParent");
            
        // get the attributes node
        NSRecord attribs = getAttributes();
        // does it already exist?
        NSField found = attribs.getFieldByName(name);
        // A duplicate name returns the field already registered instead of adding a second one.
        if (found != null)
        {
            return found;
        }
        
        // create one
        NSField attrib = new NSXmlAttribute(ns, name);
        attribs.addField(attrib);
        return attrib;
    }
}
