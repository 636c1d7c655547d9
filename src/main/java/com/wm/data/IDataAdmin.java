package com.wm.data;

/**
 * Administrative access to an {@link IData} implementation.
 */
public interface IDataAdmin {
}
