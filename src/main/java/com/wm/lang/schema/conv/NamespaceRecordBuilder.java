package com.wm.lang.schema.conv;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.WmTag;

/**
 * Builds a document type of its own in the namespace (rather than a field
 * inside another record), named by the context's current record name in
 * its interface. The record is added to the context's namespace records.
 */
public class NamespaceRecordBuilder extends RecordBuilder
{
    public NamespaceRecordBuilder() {
    }

    public NSField build(WmTag tag, Context context)
    {
        tag.setSchemas(context.getSchemas());
        // The schemas are set on the tag first, so createRecord gets a tag that already carries
        // the context's schemas.
        NSRecord nsr = createRecord(context.getNamespace(), tag, computeName(tag, context));
        nsr.setNSName(NSName.create(context.getInterfaceName(), context.getRecordName()));
        nsr.setPackage(context.getNSPackage());
        nsr.setSchemaDomain(context.getSchemaDomain());
        nsr.setClosed(true);
        // customize runs after the name, package, domain and closed state are set. The record is
        // added to the namespace records only after customize returns.
        customize(tag, nsr, context);
        context.addNamespaceRecord(nsr);
        return nsr;
    }
}
