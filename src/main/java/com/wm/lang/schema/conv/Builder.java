package com.wm.lang.schema.conv;

import com.wm.lang.ns.NSField;
import com.wm.lang.schema.WmTag;

/**
 * Builds the document type field (or record) for one schema tag. The
 * Contractor picks the builder for a tag from the tag's profile id.
 */
public interface Builder
{
    /**
     * The field for the tag, or null if none can be built (an error is then
     * added to the context).
     */
    public NSField build(WmTag tag, Context context);

    /**
     * Hands this builder another builder to delegate part of its work to.
     */
    public void setUsingBuilder(Builder builder);
}
