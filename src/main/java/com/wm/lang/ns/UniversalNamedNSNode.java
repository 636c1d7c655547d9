package com.wm.lang.ns;

import com.wm.util.QName;

/**
 * A namespace node that may have a universal (explicit QName) name,
 * registered in the UIDRegistry.
 */
public interface UniversalNamedNSNode
{
    public QName getUniversalName();

    public void setUniversalName(QName qname);

    /**
     * False if the universal name is already taken by another node.
     */
    public boolean validateUniversalName();
}
