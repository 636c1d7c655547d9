package com.wm.util.codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * The ObjectInputStream the coders read Java-serialized values with. A class
 * that the default loader cannot find is looked up with the thread context
 * class loader.
 */
public class CodecObjectInputStream extends ObjectInputStream
{
	public CodecObjectInputStream(InputStream in) throws IOException
	{
		super(in);
	}

	protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
	{
		try
		{
			// Default resolution is always tried first. The context loader is only a fallback.
			return super.resolveClass(desc);
		}
		catch (ClassNotFoundException notFound)
		{
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			// With no context loader, the original exception is thrown.
			if (cl == null)
				throw notFound;
			// False: the class is loaded but not initialized while the stream is being read.
			return Class.forName(desc.getName(), false, cl);
		}
	}
}
