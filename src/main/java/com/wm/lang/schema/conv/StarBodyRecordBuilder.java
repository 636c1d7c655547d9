/*
 * Builds a closed record like RecordBuilder, whose customize then adds an optional field named
 * "*body" with no XML namespace.
 */
package com.wm.lang.schema.conv;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.WmTag;

public class StarBodyRecordBuilder extends RecordBuilder
{

    private NSField createStarBody(Context context, WmTag tag) {
        NSField nsf = createField(context, tag , "*body" );
        nsf.setOptional(true);
        nsf.setXmlNamespace(null);
        return nsf;
    }

    protected void customize(WmTag tag, NSRecord rec, Context context) {
        //add a *body field
        NSField starBody = createStarBody(context, tag);
        // The simple type is attached only when createField produced a string field; otherwise
        // *body keeps the type it was given.
        if(starBody.getType() == NSField.FIELD_STRING){
            SimpleType simpleType = createSimpleType(tag, context);
            if (simpleType != null) {
                starBody.setContentType(simpleType);
            }
        }
        rec.addField(starBody);
    }
}
