package com.wm.app.rt;

import com.wm.util.BasisRuntimeException;

import java.io.File;

/**
 * <p>Full path: com.wm.app.rt.Global.</p>
 *
 * <p>See the class variable and class method descriptions for details.</p>
 */
public final class Global
{
  // ---( internal definitions )---

  private static PortSentry ps = null;

  static { ps = new PortSentry(); }

  /**
   * tmpDir also marks initialization: getPortSentry throws until initialize has succeeded.
   */
  private static File tmpDir = null;

  private static void
  checkInit()
  {
    if (tmpDir == null) 
    {
      throw new BasisRuntimeException( "BAC.0001.0046" );
    }
  }

  public static PortSentry
  getPortSentry()
  {
    checkInit();
    return ps;
  }

  /**
   * Initialize global settings.
   *
   * @param tDir tmp directory to use.
   */
  public static void
  initialize(File tDir)
  {
    if (!tDir.isDirectory())
    {
      if (!tDir.mkdirs()) 
      {
        throw new BasisRuntimeException( "BAC.0001.0047", new String[] { tDir.toString() } );
      }
    }
    // tmpDir is only set once the directory exists, so a failed initialize leaves Global
    // uninitialized.
    tmpDir = tDir;
  }
}
