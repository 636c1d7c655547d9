package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.lang.ns.WmPathItem;

/**
 *	Utility to implement delete by using mark/delete mark.
 *
 */
public class MapDelete
{
  MapWmPathInfo mapPath;
  MapPathProcessorIf pathProcessor;


	public MapDelete(MapWmPathInfo pathInfo)
	{
	  this.mapPath = pathInfo;
    mapPath.setBestEffort(true);
	  pathProcessor = MapPathProcessorFactory.create(pathInfo);
   }

  /**
   * Mark the data at the path for deletion. The object changes from pipeline.
   */
  public void markDelete(IData pipeline) {
    if (mapPath == null) return;

    // Path character 1 means the item is at the top level, 2 means a single parent container, and
    // 0 means every parent container, so each one is marked.
    if (mapPath.getPathCharacter() == MapWmPathInfo.PATH_SINGLE) { //invoke directly
      IDataWmPathProcessor.markDelete(pipeline, mapPath.getDataPathItem());
    } else if (mapPath.getPathCharacter() == MapWmPathInfo.PATH_SIMPLE) {
      //invoke indirectly
      MapFlatData pathContainer = pathProcessor.getPathContainer(pipeline, pipeline);
      // A missing parent means there is nothing to mark, and that is not an error.
      if (pathContainer == null) return; //nothing to delete.
      Object[] containers = pathContainer.getData();
      // Only the first container is used for path character 2.
      IDataWmPathProcessor.markDelete((IData)containers[0], mapPath.getDataPathItem());
    } else if (mapPath.getPathCharacter() == MapWmPathInfo.PATH_GENERAL) {
      //invoke indirectly
      MapFlatData pathContainer = pathProcessor.getPathContainer(pipeline, pipeline);
      if (pathContainer == null) return; //nothing to delete.
      Object[] containers = pathContainer.getData();
      WmPathItem pathItem = mapPath.getDataPathItem();
      for (int i=0; i<containers.length; i++) {
        IDataWmPathProcessor.markDelete((IData)containers[i], pathItem);
      }
    }
  }

  /**
   * Delete the data marked by markDelete. The object changes from pipeline.
   */
  public void deleteMarker(IData pipeline) {
    if (mapPath == null) return;

    // Any other path-character value does nothing in either method.
    if (mapPath.getPathCharacter() == MapWmPathInfo.PATH_SINGLE) { //invoke directly
      IDataWmPathProcessor.deleteMarker(pipeline, mapPath.getDataPathItem());
    } else if (mapPath.getPathCharacter() == MapWmPathInfo.PATH_SIMPLE) {
      //invoke indirectly
      MapFlatData pathContainer = pathProcessor.getPathContainer(pipeline, pipeline);
      if (pathContainer == null) return; //nothing to delete.
      Object[] containers = pathContainer.getData();
      IDataWmPathProcessor.deleteMarker((IData)containers[0], mapPath.getDataPathItem());
    }  else if (mapPath.getPathCharacter() == MapWmPathInfo.PATH_GENERAL) {
      //invoke indirectly
      MapFlatData pathContainer = pathProcessor.getPathContainer(pipeline, pipeline);
      if (pathContainer == null) return; //nothing to delete.
      Object[] containers = pathContainer.getData();
      WmPathItem pathItem = mapPath.getDataPathItem();
      for (int i=0; i<containers.length; i++) {
        IDataWmPathProcessor.deleteMarker((IData)containers[i], pathItem);
      }
    }
  }
}
