/*
 * A pooled binary codec with its reference manager that turns objects into bytes and back. Each
 * successful encode or decode returns the instance to its pool, which clears the manager's
 * references.
 */
package com.wm.driver.data.fs;

import com.wm.util.codec.BinaryCodec;
import com.wm.util.codec.SimpleReferenceManager;
import com.wm.util.io.ByteOutputBuffer;
import com.wm.util.pool.ObjectPool;
import com.wm.util.pool.PooledObject;

import java.io.ByteArrayInputStream;

final class PCodec extends PooledObject
{
	private SimpleReferenceManager srm = new SimpleReferenceManager();
	private ByteOutputBuffer bob = new ByteOutputBuffer();
	private BinaryCodec bc = new BinaryCodec();
	
	PCodec(ObjectPool pool)
	{
		super(pool);
	}
	
	public void poolInit()
	{
	}
	
	public void poolReturn()
	{
		srm.clear();
		super.poolReturn();
	}
	
	public void poolFree()
	{
	}

	public Object decode(byte[] b) throws Exception
	{
		Object ret = bc.decode(new ByteArrayInputStream(b),srm);
		this.poolReturn();
		return ret;
	}
	
	public byte[] encode(Object o) throws Exception
	{
		bc.encode(o, bob, srm);
		byte[] ret = bob.toByteArray();
		// The buffer is reset after its bytes are copied out, so the next encode starts from an
		// empty buffer.
		bob.reset();
		this.poolReturn();
		return ret;
	}

}
