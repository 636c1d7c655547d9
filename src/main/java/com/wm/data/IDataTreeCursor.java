package com.wm.data;

/**
 * A cursor that goes down into the nested document at the current entry and back up.
 */
public interface IDataTreeCursor extends IDataCursor {

	/** Goes back to the entry of the parent document; false at the top. */
	public boolean up();
}
