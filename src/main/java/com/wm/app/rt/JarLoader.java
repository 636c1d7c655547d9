/*
 * Class loader that defines classes from a jar held in memory as a byte array, trying the system
 * class path first and caching each class it defines by name. loadClass(String) falls back to
 * loadClass(name, true), which checks the cache and then scans the zip entries for the matching
 * path. clear() discards the cache.
 */
package com.wm.app.rt;

import com.wm.util.io.ByteOutputBuffer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class JarLoader extends ClassLoader
{
  private byte[] data; 
  private Hashtable loaded;

  public 
  JarLoader(byte[] data)
  {
    this.data = data;
    clear();
  }

  public void
  clear()
  {
    loaded = new Hashtable();
  }

  public synchronized Class 
  loadClass(String name) throws ClassNotFoundException
  {
    try
    {
      // System classes win, so a jar entry with the same name as a class on the class path is
      // never used.
      return findSystemClass(name);
    }
    catch(ClassNotFoundException cnf)
    {
      return loadClass(name,true);
    }
  }
  
  // reads the named entry from the in-memory jar, or null if absent
  private byte[] 
  getJarEntry(String name) 
  {
    try
    {
      // A fresh stream per lookup means the whole jar is scanned from the start on each cache
      // miss.
      ZipInputStream z = new ZipInputStream(new ByteArrayInputStream(data));

      for (;;)
      {
        ZipEntry ze = z.getNextEntry();

        if (ze == null)
        {
          z.close();
          break;
        }

        System.out.println("scan: "+ze.getName());

        if (ze.getName().equals(name))
        {
          ByteOutputBuffer bob = new ByteOutputBuffer();
          byte[] b = new byte[1024];
          int read;

          // Copies the entry in 1024-byte chunks until read reports no more data.
          while ((read = z.read(b, 0, 1024)) > 0)
          {
            bob.write(b, 0, read);
          }

          return bob.toByteArray();
        }
        z.closeEntry();
      }
    }
    catch(IOException ie)
    {
    }

    // null for an absent entry and also after any IOException.
    return null;
  }


  protected synchronized Class 
  loadClass(String name, boolean resolve) 
    throws ClassNotFoundException
  {
    Class cached = (Class) loaded.get(name);
    if (cached != null)
    {
      return cached;
    }
    try
    {
      // The dotted name becomes a jar path, e.g. "a.b.C" becomes "a/b/C.class".
      byte[] b = getJarEntry(name.replace('.', '/') + ".class");

      if (b != null)
      {
        // A null name lets defineClass take the class name from the bytes.
        Class c = defineClass(null, b, 0, b.length);
        loaded.put(name, c);
        return c;
      }
    }
    catch(Exception ex)
    {
      throw new ClassNotFoundException(name, ex);
    }
    throw new ClassNotFoundException(name);
  }
}
