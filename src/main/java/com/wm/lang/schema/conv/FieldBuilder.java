/*
 * Builds an NSField for a tag with simple content. Attributes get optionality, elements get flat
 * model and nillability, and then type and content type are derived from the tag's simple type.
 */
package com.wm.lang.schema.conv;

import com.wm.lang.ns.NSField;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.WmTag;
import com.wm.util.QName;

public class FieldBuilder extends BuilderImpl {
    private static final boolean debug = false;

    public FieldBuilder() {}

    public NSField build(WmTag tag, Context context) {
        tag.setSchemas(context.getSchemas());
        NSField nsf = createField(context,
                                  tag,
                                  computeName(tag, context));
        // Attributes take optionality straight from their required flag; elements instead get the
        // context's flat model and nillable setting.
        if (tag.getTagType() == WmTag.TAGTYPE_ATTRIBUTE) {
            WmAttribute attr = (WmAttribute) tag;
            nsf.setOptional(!attr.isRequired());
        } else {
            applyFlatModel(nsf, context);
            applyNillable(tag, nsf);
        }
        SimpleType simpleType = createSimpleType(tag, context);
        if (simpleType != null) {
            // At this step only string fields keep the simple type as their content type.
            if (nsf.getType() == NSField.FIELD_STRING)
                nsf.setContentType(simpleType);
            // Only the first primitive QName decides the field type; with two QNames in the array,
            // qNames[1] is never looked at.
            QName[] qNames = simpleType.getPrimitiveQNames();
            if (qNames != null) {
                //if it is an object, then don't use the type of its content, no need to
                //go further and set to content, object type.
                if(nsf.getType() != NSField.FIELD_OBJECT)
                    nsf.setType(xsdTypeToFieldType(qNames[0]));
            } else {
                nsf.setType(NSField.FIELD_STRING);
                nsf.setContentType(simpleType);
            }
        }
        // Resets the context's current flat model once this field has used it.
        context.setCurrentFlatModel(null);
        return nsf;
    }
}
