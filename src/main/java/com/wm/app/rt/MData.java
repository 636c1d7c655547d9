/*
 * MemData variant whose newInstance and create both produce MData objects.
 */
package com.wm.app.rt;

import com.wm.data.IData;
import com.wm.util.data.MemData;

class MData extends MemData
{
  public MemData 
  newInstance()
  {
    return new MData();
  }

  public static IData create()
  {
    return new MData();
  }
}
