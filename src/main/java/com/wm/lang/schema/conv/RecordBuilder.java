/*
 * Builds a closed NSRecord for a tag and applies flat model and nillability. It then passes the
 * record to customize, a hook that does nothing here and that subclasses override to add fields.
 */
package com.wm.lang.schema.conv;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.WmTag;

public class RecordBuilder extends BuilderImpl
{

    public RecordBuilder() {
      }

    public NSField build(WmTag tag, Context context)
    {
      tag.setSchemas(context.getSchemas());
      NSRecord nsr = createRecord(context.getNamespace(),
                                  tag,
                                  computeName(tag, context));
      applyFlatModel(nsr, context);
      applyNillable(tag, nsr);
      // customize runs after the record is closed, so a subclass receives the finished record.
      nsr.setClosed(true);
      customize(tag, nsr, context);
      return nsr; 
    }

    protected void customize(WmTag tag, NSRecord rec, Context context) {
        //does nothing
    }
}
