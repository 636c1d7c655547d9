package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.WmPathItem;
import com.wm.util.JournalLogger;
import com.wm.util.pluggable.WmIDataList;

/**
 *	Implement copy by using create data and then path copy.
 *
 */
public class MapCopy
  implements MapCopyIf
{

	MapWmPathInfo fromPath;
	MapWmPathInfo toPath;

  MapPathProcessorIf fromProcessor;
  MapPathProcessorIf  toProcessor;

  /**
   * commonPath[j] holds the source path index shared with target path index j.
   * Its length is the target path depth, plus one for (key, value) data; -1 means it is not used.
   */
	int[] commonPath;

	/**
	 * Sizing rule for the target: commonPath gets one slot per target path level, plus one more
	 * when the target data is (key, value).
	 */
	public MapCopy(MapWmPathInfo fromPath, MapWmPathInfo toPath)
	{
	  this.fromPath = fromPath;
	  this.toPath = toPath;
	  toPath.setBestEffort(false);
	  fromProcessor = MapPathProcessorFactory.create(fromPath);
	  toProcessor = MapPathProcessorFactory.create(toPath);

	  int len = toPath.getPathDepth();
	  // A two-dimensional target needs one extra size slot for the (key, value) pair, so a depth
	  // of 3 gives 4 slots.
	  if (toPath.getDataDimension() == NSField.DIM_TABLE) len++; //add for (key, value)
	  commonPath = new int[len];
	  for (int i=0; i<commonPath.length;i++) commonPath[i]  = -1;
	  // Only dimensions present in both paths can be matched; the rest keep -1 and are later sized
	  // 1.
	  int sum = Math.min(fromPath.getPathDimension(), toPath.getPathDimension());
	  //0 indicates data, 1 indicates 1st dimension ...
	  if (sum < 1) return;

	  for (int i=1; i<=sum;i++) {
	    int j = toPath.getIndexForDimension(i);
	    int k = fromPath.getIndexForDimension(i);
	    // A dimension missing from either path leaves that target slot at -1.
	    if (j != -1 && k != -1) commonPath[j] = k;
	  }
   }

  /**
   * Get the source data object, create the target path and data containers
   * sized after it, and then set data.
   */
  public void copy(IData original, IData cloned) throws Exception
  {
    MapError mapError = MapError.create(original);

    WmIDataList[] findTable = TableUtil.findTable(cloned,toPath.getPathItems(), cloned);
    MapFlatData sourceObject = fromProcessor.getDataObject(cloned, cloned);
    if (sourceObject == null) { //that should not happen.
      if (JournalLogger.isLogEnabled(19, JournalLogger.FAC_FLOWMAP, JournalLogger.VERBOSE2))
      {
        Object[] o = new Object[] {toPath.getPathDisplayString(), fromPath.getPathDisplayString()};
        JournalLogger.log(19, JournalLogger.FAC_FLOWMAP, JournalLogger.VERBOSE2, o);
      }
      return;
    }

    //source data
    Object [] sourceData = sourceObject.getData();
    int[]   sourceSize = sourceObject.getSizes();

    //size array
    int[] expectedSize = new int[commonPath.length];
    // The source may return fewer sizes than its path depth, so the shift maps a path index to a
    // sizes index. For example, depth 4 with 3 sizes gives depthDiff 1, so path index 2 reads
    // sourceSize[1].
    int depthDiff = fromPath.getPathDepth() - sourceSize.length;

    for (int i=0; i< expectedSize.length; i++) {
      if (commonPath[i] != -1) {
        expectedSize[i] = sourceSize[commonPath[i]-depthDiff];
      } else {
        // A target level with no matching source dimension is built with exactly one element.
        expectedSize[i] = 1;
      }
    }

    //create resource accordingly
    MapFlatData pathContainer = toProcessor.createPathContainer(original, expectedSize, cloned);
    if (pathContainer == null) { //that should not happen.
      if (JournalLogger.isLogEnabled(20, JournalLogger.FAC_FLOWMAP, JournalLogger.VERBOSE2)){
        Object[] o = new Object[] {toPath.getPathDisplayString(), fromPath.getPathDisplayString()};
        JournalLogger.log(20, JournalLogger.FAC_FLOWMAP, JournalLogger.VERBOSE2, o);
      }
      return;
    }
    // initialize data anyway
    int[] dataSize = null;
    if (toPath.getDataDimension() == NSField.DIM_ARRAY) {
      // The last slot or slots of expectedSize give the data size: one value for a single
      // dimension, two for (key, value). Any other dimension leaves dataSize null.
      dataSize = new int[1];  dataSize[0] = expectedSize[expectedSize.length - 1];
    } else if (toPath.getDataDimension() == NSField.DIM_TABLE) {
      dataSize = new int[2];
      dataSize[0] = expectedSize[expectedSize.length - 2];
      dataSize[1] = expectedSize[expectedSize.length - 1];
    }
    MapFlatData dataContainer = toProcessor.createDataContainer(pathContainer, dataSize, cloned);
    if (dataContainer == null) { //that should not happen.
      if (JournalLogger.isLogEnabled(20, JournalLogger.FAC_FLOWMAP, JournalLogger.VERBOSE2)){
        Object[] o = new Object[] {toPath.getPathDisplayString(), fromPath.getPathDisplayString()};
        JournalLogger.log(20, JournalLogger.FAC_FLOWMAP, JournalLogger.VERBOSE2, o);
      }
      return;
    }

    //use MapFlatData.getData since it takes full form.
    Object[] targetParent = dataContainer.getData();
    // IData targets go through the target's data processor; any other array type takes the values
    // directly.
    if (targetParent instanceof IData[]) {
      MapWmPathUtil.setData((IData[])targetParent, toPath.getDataProcessor(), sourceData, true, mapError, cloned);
    }
    else //array object of any type
    {
      MapWmPathUtil.setData(targetParent, sourceData, true, mapError);
    }

    // The table found before the write is put back only when one was found.
    if (findTable != null && findTable.length > 0)
    {
      TableUtil.recoverTable(original, toPath.getPathItems(), findTable, cloned);
    }
    // The class conversion runs last, over the data already written into original.
    if (toPath.getClassName() != null) {
      classNameSupport(original, mapError);
    }
  }

  /**
	 * Two stage: get parent here separately. and then get/set image.
   */
  private void classNameSupport(IData pipeline, MapError mapError)
  {
    MapFlatData pathContainer = toProcessor.getPathContainer(pipeline, pipeline);
    if (pathContainer == null){ //that should not happen.
      if (JournalLogger.isLogEnabled(21, JournalLogger.FAC_FLOWMAP, JournalLogger.VERBOSE2))
      {
        Object[] o = new Object[] {toPath.getPathDisplayString(), fromPath.getPathDisplayString()};
        JournalLogger.log(21, JournalLogger.FAC_FLOWMAP, JournalLogger.VERBOSE2, o);
      }
      return;
    }

    Object[] targetParent = pathContainer.getData();
    // The conversion works only on IData parents; any other container is logged and skipped.
    if (!(targetParent instanceof IData[])) {
      if (JournalLogger.isLogEnabled(21, JournalLogger.FAC_FLOWMAP, JournalLogger.VERBOSE2))
      {
        Object[] o = new Object[] {toPath.getPathDisplayString(), fromPath.getPathDisplayString()};
        JournalLogger.log(21, JournalLogger.FAC_FLOWMAP, JournalLogger.VERBOSE2, o);
      }
      return; //must be iteration of IData[]
    }

    WmPathItem dataPathItem = toPath.getDataPathItem();

    for (int i=0; i< targetParent.length; i++) {
      Object data = IDataWmPathProcessor.get((IData)targetParent[i], dataPathItem, pipeline);
      // Missing entries are skipped and never set to a converted null.
      if (data == null) continue;
      data = toPath.convertData(data);
      IDataWmPathProcessor.put((IData)targetParent[i], data, dataPathItem, pipeline);
    }
  }
}
