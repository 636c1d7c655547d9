package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.JournalLogger;
import com.wm.util.pluggable.WmIDataList;

/**
 *	Implement copy by using create data and then path copy.
 * This differs from MapCopy in that data is not pushed piece by piece:
 * the whole source data is used to set the target data.
 */
public class MapCopySimple
  implements MapCopyIf
{
	MapWmPathInfo fromPath;
	MapWmPathInfo toPath;
  MapPathProcessorIf fromProcessor;
  MapPathProcessorIf  toProcessor;

	public MapCopySimple(MapWmPathInfo fromPath, MapWmPathInfo toPath)
	{
	  this.fromPath = fromPath;
	  this.toPath = toPath;
	  toPath.setBestEffort(false);
	  fromProcessor = MapPathProcessorFactory.create(fromPath);
	  toProcessor = MapPathProcessorFactory.create(toPath);
   }

	/**
	 * Use cloned and pipeline to set data. The object changes from pipeline.
	 *
	 */
  public void copy(IData original, IData cloned) throws Exception
  {
    MapError mapError = MapError.create(original);

    WmIDataList[] findTable = TableUtil.findTable(cloned,toPath.getPathItems(), cloned);
    // Only the first source container is read, so this copy reads a single, non-iterated parent.
    MapFlatData pathContainer = fromProcessor.getPathContainer(cloned, cloned);

    IData sourceValues = null;
    if (pathContainer != null) {
      Object[] data = pathContainer.getData();
      sourceValues = (IData)data[0];
    }

    WmPathItemProcessor sProc = fromPath.getDataProcessor();
    boolean isExisted = false;
    if (sourceValues != null) isExisted = sProc.find(sourceValues);
    // A missing source is not an error; it is logged only when debug logging is on, and the target
    // stays unchanged.
    if (!isExisted) { // it is no problem.
      if (JournalLogger.isLogEnabledDebugPlus(2, 19, JournalLogger.FAC_FLOWMAP))
      {
        Object[] o = new Object[] {toPath.getPathDisplayString(), fromPath.getPathDisplayString()};
        JournalLogger.logDebugPlus(2, 19, JournalLogger.FAC_FLOWMAP, o);
        if (mapError != null) mapError.logError("Copy", "(Simple) No source data available at" + fromPath.getPathID());
      }
      return;
    }
    //temp data source data merging pipeline and cloned.
    IData tempData = IDataFactory.create();
    // Original is merged after cloned, so on a key clash the original pipeline's value wins in
    // tempData.
    IDataUtil.merge(cloned, tempData);
    IDataUtil.merge(original, tempData);

    Object sourceData = sProc.get(sourceValues, tempData);

    // A null size creates the path as a single container; the write goes into original.
    pathContainer = toProcessor.createPathContainer(original, null, tempData);

    IData targetValues = (IData)pathContainer.getData()[0];

    // The source's data dimension is passed so the whole value is set in one call, with no
    // element-by-element copy.
    MapWmPathUtil.setData(targetValues, sourceData, fromPath.getDataDimension(), toPath.getDataProcessor(),true, mapError, tempData);

    if (findTable != null && findTable.length > 0)
    {
      TableUtil.recoverTable(original, toPath.getPathItems(), findTable, tempData);
    }
  }
}
