/*
 * Object pool with minimum and maximum sizes whose new members are PCodec instances bound to this
 * pool.
 */
package com.wm.driver.data.fs;

import com.wm.util.pool.ObjectPool;
import com.wm.util.pool.PooledObject;

final class CPool extends ObjectPool {
	CPool(int min, int max) {
		super(min, max);
	}
	public PooledObject createObject() {
		return new PCodec(this);
	}
}
