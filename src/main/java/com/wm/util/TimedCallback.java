/*
 * Runnable that is given the removed key and value before it runs.
 */
package com.wm.util;

public interface TimedCallback <K, V> extends Runnable {

	public void setRemovedItem(K key, V val);

}
