package com.wm.xsd.coder;

/**
 * Writes one kind of XSD component: its start tags before its children
 * and its end tags after them.
 */
public interface IComponentCoder
{
    public ITags createStartTags(Object component, IContext context);

    /**
     * For a component whose start tag is empty, no end tags are expected.
     */
    public ITags createEndTags(Object component, IContext context);
}
