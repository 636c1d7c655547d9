package com.wm.lang.ns;

/**
 * A namespace node with an audit option: 0 to audit at package level, 1 at
 * node level.
 */
public interface AuditableNSNode
{
    public int getAuditOption();

    /**
     * Takes 0 for package level or 1 for node level.
     */
    public void setAuditOption(int option);
}
