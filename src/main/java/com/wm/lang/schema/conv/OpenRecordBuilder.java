package com.wm.lang.schema.conv;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.WmTag;

/**
 * Builds an open record: one that may hold fields beyond the declared ones
 * (content with wildcards). With a delegate builder, the delegate builds the
 * record (for example with a *body field) and it is then opened.
 */
public class OpenRecordBuilder extends RecordBuilder
{
    Builder _optionalSubContractor;

    public OpenRecordBuilder() {
    }

    /**
     * A null builder makes build fall back to RecordBuilder's own build.
     */
    public void setUsingBuilder(Builder builder) {
        _optionalSubContractor = builder;
    }

    public NSField build(WmTag tag, Context context)
    {
        // Either way the result is reopened after it is built. A null or non-record field is
        // returned unchanged.
        NSField nsf = (_optionalSubContractor != null)
            ? _optionalSubContractor.build(tag, context)
            : super.build(tag, context);
        if (nsf instanceof NSRecord) {
            ((NSRecord)nsf).setClosed(false);
        }
        return nsf;
    }
}
