/*
 * Validation workspace for IData input: it sets workspace type 1 and keeps the top-level document.
 */
package com.wm.lang.schema;

import com.wm.data.IData;

class ValuesWorkspace extends ValidationWorkspace
{
    IData  top;
    boolean isNilAttr;

    ValuesWorkspace()
    {
        this(null);
    }

    ValuesWorkspace(IData top)
    {
        _workspaceType = 1;
        this.top = top;
    }
}
