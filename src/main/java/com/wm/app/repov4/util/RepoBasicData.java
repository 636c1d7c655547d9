package com.wm.app.repov4.util;

import com.wm.data.IData;
import com.wm.util.data.MemData;
import com.wm.util.data.Objects;

/**
 * A trivial in-memory implementation of IData used by the repository.
 */
public class  RepoBasicData extends MemData {
   public static IData create() {
      return new RepoBasicData();
   }
 
   /**
    * Keeps copies made through MemData of this same subclass, so they keep this equals().
    */
   public MemData newInstance() {
      return (MemData)new RepoBasicData();
   }

   /**
    * Compares content with any IData rather than by identity; hashCode is left unchanged.
    */
   public boolean equals(Object o) {
      if (!(o instanceof IData)) return false;
      return Objects.dataCompare(this, (IData)o);
   }  
}
