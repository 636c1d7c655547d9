/*
 * An in-memory IData record type for breakpoint records, whose newInstance also yields this type.
 */
package com.wm.app.b2b.server.debugger;

import com.wm.data.IData;
import com.wm.util.data.MemData;

public class BreakPointData extends MemData {
    private static final long serialVersionUID = 1L;

    public static IData create() {
		return new BreakPointData();
	}
	
	public BreakPointData() {
	}
	
	public MemData newInstance() {
		return new BreakPointData();
	}
}
