package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.JournalLogger;
import com.wm.util.pluggable.WmIDataList;

/**
 *	Implement copy by using single data existed. The destination resource should exist.
 *
 */
public class MapCopySingle
  implements MapCopyIf
{
  MapWmPathInfo fromPath;
  MapWmPathInfo    toPath;

  public MapCopySingle(MapWmPathInfo fromPath, MapWmPathInfo toPath)
  {
    this.fromPath = fromPath;
    this.toPath = toPath;
   }

  /**
   * Use cloned and pipeline to set data. The object changes from pipeline.
   *
   */
  public void copy(IData original, IData cloned) throws Exception
  {
    MapError mapError = MapError.create(original);

    WmIDataList[] findTable = TableUtil.findTable(cloned,toPath.getPathItems(), cloned);
    WmPathItemProcessor sProc = fromPath.getDataProcessor();
    // The source is looked up directly in cloned, so its data item must sit at the pipeline's top
    // level.
    boolean isExisted = sProc.find(cloned);
    // A missing source is not an error; it is logged only under debug logging, and the target is
    // left as it was.
    if (!isExisted) { // it is no problem.
      if (JournalLogger.isLogEnabledDebugPlus(2, 19, JournalLogger.FAC_FLOWMAP))
      {
        Object[] o = new Object[] {toPath.getPathDisplayString(), fromPath.getPathDisplayString()};
        JournalLogger.logDebugPlus(2, 19, JournalLogger.FAC_FLOWMAP, o);
        if (mapError != null) mapError.logError("Copy", "(Single) No source data available at" + fromPath.getPathID());
      }
      return;
    }

    //temp data source data merging pipeline and cloned.
    IData tempData = IDataFactory.create();
    // Original is merged last, so on a key clash its values win in tempData.
    IDataUtil.merge(cloned, tempData);
    IDataUtil.merge(original, tempData);

    Object sourceData = sProc.get(cloned, tempData);

    // The value is written straight into original with no path containers created, so any parent
    // on the target path must already exist.
    MapWmPathUtil.setData(original, sourceData, fromPath.getDataDimension(), toPath.getDataProcessor(),true, mapError, tempData);

    if (findTable != null && findTable.length > 0)
    {
      TableUtil.recoverTable(original, toPath.getPathItems(), findTable, tempData);
    }
  }
}
