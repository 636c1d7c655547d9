package com.wm.lang.ns;

public class NSXmlModel extends NSXmlRecord
{
    public NSXmlModel(Namespace ns, byte modelType, int min, int max)
    {
        super(ns);
        // The fixed name lets NSXmlComplexType.getXmlModel find the model among its fields.
        setName(NSRecord.MODEL);
        setRecordType(NSField.RECORD_SUBTYPE_MODEL);
        setMin(min);
        setMax(max);
        setModelType(modelType);
    }

    /**
     * Inserts a simple field into the model.
     * @param index the position in the model definition where this field
     * is to be inserted.
     * @param name the unqualified name of the field.
     * @param min minimum number of occurrence - 0 = optional, otherwise required.
     * @param max maximum number of occurrence - -1 = unbounded, otherwise 
     * defines an array.
     * @return the field that is inserted.
     */
    public NSField  insertSimpleField(int index, String name, int min, int max)
    {
        // The dimension is 1 for an unbounded (negative) max or a max above 1, and 0 otherwise,
        // such as 0 or 1.
        NSField simple = new NSXmlField(ns, name);
        simple.setDimensions((max < 0 || max > 1)? 1 : 0);
        // set min occurrence.
        simple.setOptional(min == 0);
        // A negative index means append at the end.
        if (index < 0)
        {
            index = getFieldCount();
        }
        insertFieldAt(simple, index);
        
        return simple;
    }
    /**
     * Inserts a complex field into the model.
     * @param index the position in the model definition where this field
     * is to be inserted.
     * @param name the unqualified name of the field.
     */
    public void insertComplexField(int index, String name)
    {
        NSXmlComplexType complex = new NSXmlComplexType(ns);
        // Java picks the overload by the static argument type, so this call goes to
        // insertFieldAt(NSXmlComplexType, int).
        insertFieldAt(complex, index);
    }
    /**
     * Placeholder for inserting a field reference into the model; does nothing.
     * @param index the position in the model definition where this field
     * is to be inserted.
     * @param field the name of the field being referenced.
     */
    public void insertFieldRef(int index, NSName field)
    {
        
    }

    //
    // NSRecord methods overrides
    //

    /**
     * Overrides the insert field at method for models.  Only NSXmlModel,
     * NSXmlAnyElement and NSXmlField objects are accepted; the field is not
     * added to the model.
     * @param field the field to be inserted into the model.
     * @throws NSRecordHierarchyException if the field is of any other type.
     */
    @Override
    public NSField insertFieldAt(NSField field, int index)
    {
        // Only callers whose argument's static type is NSField reach this method. The typed
        // overloads below are chosen for NSXmlComplexType and NSXmlField arguments.
        if ((field instanceof NSXmlModel) ||
            (field instanceof NSXmlAnyElement) ||
            (field instanceof NSXmlField))
        {
            return field;
        }
        
        // Every other type, plain NSField included, is rejected here.
        throw new NSRecordHierarchyException();
    }
    
    /**
     * Ignores complex type fields to be inserted into an xml model.
     * @param ct the complex type to be inserted into this model.
     */
    public void insertFieldAt(NSXmlComplexType ct, int index)
    {
    }

    /**
     * Ignores xml fields to be inserted into an xml model.
     * @param field the xml field object to be inserted into this model.
     */
    public void insertFieldAt(NSXmlField field, int index)
    {
    }
}
