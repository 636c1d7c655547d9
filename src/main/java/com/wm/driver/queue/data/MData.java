package com.wm.driver.queue.data;

import com.wm.util.data.MemData;

/**
 * This is an extension to MemData. We provide this in the queue package
 * to hide it from the outside world.
 */
final class MData extends MemData {

   /**
    * @see com.wm.util.data.MemData#newInstance()
    */
   public MemData newInstance() {
      // Returns an MData rather than a plain MemData, so new instances made through newInstance
      // keep this type.
      return new MData();
   }
}
