package com.wm.xsd.coder;

/**
 * The tags a component coder writes for a component, in order. An empty
 * tag (such as &lt;xsd:import .../&gt;) has no end tags.
 */
public interface ITags
{
    public int size();

    public void add(String tag);

    public String get(int index);

    public void clear();

    /**
     * Mark start tags that close themselves, so Padder does not indent the lines after them.
     */
    public void setEmptyTag(boolean isEmptyTag);

    public boolean isEmptyTag();
}
