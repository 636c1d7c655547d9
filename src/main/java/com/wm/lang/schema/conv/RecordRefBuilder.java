/*
 * Builds the field for an element reference, either as a reference to one shared document type or
 * as a record inlined in place. Shared targets are cached in the context under "docType_" plus the
 * namespace name, so later references to the same name reuse one record. A delegate set through
 * setUsingBuilder builds the target element in both cases. Without a delegate, the superclass or a
 * shared RecordBuilder builds it. Every tag passed in must be a WmElementRef.
 */
package com.wm.lang.schema.conv;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.schema.WmElementRef;
import com.wm.lang.schema.WmTag;
import com.wm.util.QName;

public class RecordRefBuilder extends NamespaceRecordBuilder {
    final static boolean debug = false;
    /**
     * Null until setUsingBuilder is called; null selects the default builders.
     */
    Builder _optionalSubContractor;
    /**
     * Static, so every RecordRefBuilder instance shares this one RecordBuilder for inline records.
     */
    final static Builder INLINE_CONTRACTOR = new RecordBuilder();
    public RecordRefBuilder() {

    }

    public void setUsingBuilder(Builder builder) {
        _optionalSubContractor = builder;
    }

    private NSField buildRef(WmTag tag, Context context) {
        NSField target;
        // For example, namespace name "po" gives the cache key "docType_po".
        String remoteRecordName = "docType_" + computeNamespaceName(tag, context);
        //has it been declared?
        if (context.containsRemoteRecord(remoteRecordName))
            target = context.getRemoteRecord(remoteRecordName);
        else {
            // The context flag and record name are set before the target is built, so they are in
            // place while it is built.
            context.setCreatingRemoteRecord();
            context.setRecordName(remoteRecordName);
            if (_optionalSubContractor != null) {
                target = _optionalSubContractor.build(((WmElementRef) tag).
                        getTargetElement(),
                        context);
                // Delegate output must be an NSRecord, or this cast and those below throw
                // ClassCastException.
                customize(tag, (NSRecord) target, context);
            } else
                target = super.build(((WmElementRef) tag).getTargetElement(), context);
            // Cached so the next reference with this name takes the lookup branch instead of
            // building again.
            context.putRemoteRecord(remoteRecordName, (NSRecord) target);
        }
        NSRecordRef ref = createRecordRef(context.getNamespace(),
                                          tag,
                                          computeName(tag, context),
                                          (NSRecord) target);
        applyFlatModel(ref, context);
        applyNillable(tag, ref);
        // The reference copies closedness and model type from its target, whether the target was
        // just built or taken from the cache.
        ref.setClosed(((NSRecord) target).isClosed());
        ref.setModelType(((NSRecord) target).modelType());
        return ref;
    }

    private NSField buildInlineRecord(WmTag tag, Context context) {
        NSField inlineRecord;
        if (_optionalSubContractor != null)
            inlineRecord = _optionalSubContractor.build(((WmElementRef) tag).
                                                        getTargetElement(),
                                                        context);
        else
            inlineRecord = INLINE_CONTRACTOR.build(((WmElementRef) tag).
                                                   getTargetElement(), context);
        return inlineRecord;
    }

    public NSField build(WmTag tag, Context context) {
        tag.setSchemas(context.getSchemas());
        QName name = tag.getQName();
        // A reference is shared only if the element is eligible and either all refs are made docs
        // or its QName repeats; otherwise it is inlined.
        if ((context.createAllElementRefsAsDocs() ||
             context.isRepeatingQName(name)) &&
            ((WmElementRef) tag).isEligible(context)) {
            return buildRef(tag, context);
        } else {
            return buildInlineRecord(tag, context);
        }
    }
}
