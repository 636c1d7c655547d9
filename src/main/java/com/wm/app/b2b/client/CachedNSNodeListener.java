package com.wm.app.b2b.client;

import com.wm.lang.ns.NSNode;

/**
 * Watches a node held in the client's node cache. Before the cache drops the node it asks each
 * listener whether it may, and then hands each the stub that stands for the node from then on.
 */
public interface CachedNSNodeListener
{
    /** @return false to keep the node in the cache */
    public boolean isOKToReplaceNode();

    /** The cached node is replaced by this stub. */
    public void replaceNode(NSNode stub);
}
