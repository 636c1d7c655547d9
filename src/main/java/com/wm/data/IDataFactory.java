package com.wm.data;

/**
 * Creates the default {@link IData} implementation, {@link ISMemDataImpl}.
 */
public class IDataFactory {

	/** Returns a new empty document. */
	public static IData create() {
		return ISMemDataImpl.create();
	}

	/**
	 * Returns a new empty document. The size is a hint only (Values passes -1 for "unknown");
	 * the document grows as needed.
	 */
	public static IData create(int size) {
		// The size is ignored, so create(-1), create(0) and create() all return the same kind of
		// empty document.
		return ISMemDataImpl.create();
	}

	/**
	 * Returns a new document holding the rows of the array in order; column 0 of each row is
	 * the key, column 1 the value.
	 */
	public static IData create(Object[][] data) {
		return IDataUtil.create(data);
	}
}
