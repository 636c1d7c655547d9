/*
 * Builds an object-typed NSField; Contractor uses it for complex types named anyType.
 */
package com.wm.lang.schema.conv;

import com.wm.lang.ns.NSField;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.WmTag;

public class ObjectBuilder extends BuilderImpl {

    public ObjectBuilder() {
    }

    public NSField build(WmTag tag, Context context) {
        tag.setSchemas(context.getSchemas());
        NSField nsf = createField(context,
                                   tag,
                                   computeName(tag, context));
        // The type is fixed to object whatever the tag's content.
        nsf.setType(NSField.FIELD_OBJECT);

        if (tag.getTagType() == WmTag.TAGTYPE_ATTRIBUTE) {
            WmAttribute attr = (WmAttribute) tag;
            // Only ever sets optional to true; a required attribute keeps whatever optional value
            // createField gave it.
            if (!attr.isRequired())
                nsf.setOptional(true);
        } else {
            applyFlatModel(nsf, context);
            applyNillable(tag, nsf);
        }
        return nsf;
    }
}
