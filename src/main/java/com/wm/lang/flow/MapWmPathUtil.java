/*
 * Writes values into IData pipelines at the path held by a WmPathItemProcessor, and reconciles the
 * dimension of the incoming data (scalar, array or table) with the dimension that the path item
 * requires. The single-pipeline setData compares the two dimensions. On a mismatch it uses one of
 * two dimCollapse overloads: one fills a value already bound at the path in place, the other
 * builds a new container with createTable or createList. The IData[] and Object[] variants of
 * setData spread values over many entries or rows and repeat the source block when it is shorter.
 * dataCheck compares the Java class of each value with the path item's field type and gates the
 * puts. With overwrite false, a non-null value already present stops the write; the container
 * variants test only the first entry or first row.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.WmPathItem;
import com.wm.util.JournalLogger;
import com.wm.util.pluggable.WmIDataList;

import java.util.Date;

public class MapWmPathUtil {

  /**
   * The existing value is read first because it serves two purposes: it is the overwrite test, and
   * it is the target that dimCollapse fills when the dimensions differ.
   */
  public static void setData(IData pipeline, Object data, int dataDim, WmPathItemProcessor pathProc,
                      boolean overwrite, MapError mapError, IData origPipe) {
    Object exist = pathProc.get(pipeline, origPipe);
    if (exist != null && !overwrite) {
      return;
    }
    WmPathItem pathItem = pathProc.getPathItem();
    if (dataDim == pathItem.getDimension()) {
      if (dataCheck(data, pathItem, mapError)) {
        pathProc.put(pipeline, data, origPipe);
      }
      return;
    }

    //
    // Dimension shift happened
    //
    Object value = null;
    // An existing binding is filled in place, so it keeps its shape and length. Without one, a new
    // container of length one is built.
    if (exist != null) {
      // WmPath binding exists
      value = dimCollapse(exist, data, dataDim, pathItem, mapError);
    } else {
      // WmPath binding non-existing yet
      value = dimCollapse(data, dataDim, pathItem);
    }
    if (dataCheck(value, pathItem, mapError)) {
      pathProc.put(pipeline, value, origPipe);
    }
  }

  /**
   * Collapsing keeps the first element. Replication writes the same data into every slot of the
   * existing array or table, so the result has the existing value's size. For example, scalar "a"
   * into an existing String[3] gives {"a","a","a"}. A slot that rejects the element type raises an
   * exception; this is caught per slot and reported once through mapError, and the filled
   * container is still returned.
   */
  static Object dimCollapse(Object exist, Object data, int dataDim, WmPathItem pathItem, MapError mapError) {
    Object value = null;
    int reqDim = pathItem.getDimension();
    int reqType = pathItem.getType();
    if (dataDim == NSField.DIM_TABLE) {
      //
      // Dimension collapse
      //
      Object[][] table = (Object[][]) data;
      if (reqDim == NSField.DIM_SCALAR) {
        // A table collapses to a scalar by taking the top-left cell. An empty table or an empty
        // first row makes this index throw.
        value = table[0][0];
      } else if (reqDim == NSField.DIM_ARRAY) {
        value = table[0];
      }

    } else if (dataDim == NSField.DIM_ARRAY) {

      if (reqDim == NSField.DIM_SCALAR) {
        //
        // Dimension collapse
        //
        if (reqType == NSField.FIELD_OBJECT && data instanceof WmIDataList) {
          // When the field type is object, a WmIDataList is kept whole instead of being reduced to
          // its first item.
          value = data;
        } else {
          Object[] list = (Object[]) data;
          value = list[0];
        }

      } else if (reqDim == NSField.DIM_TABLE) {
        //
        // Replication
        //
        Object[] list = (Object[]) data;
        Object[][] table = (Object[][]) exist;
        boolean valid = true;
        for (int i=0; i<table.length; i++)  {
          try {
            // Every row is replaced by the same list reference, so all rows share one array. The
            // row count comes from the existing table.
            table[i] = list;
          } catch (Exception e)  {
            valid = false;
          }
        }
        if (!valid && mapError != null)  {
          mapError.logError("setData", "Data type mismatch.");
        }
        value = table;
      }

    } else if (dataDim  == NSField.DIM_SCALAR) {

      if (reqDim == NSField.DIM_ARRAY) {
        //
        // Replication
        //
        Object[] list = (Object[]) exist;
        // The size comes from the existing array, so scalar "x" into an existing array of length 4
        // yields four references to "x".
        final int size = ((Object[]) exist).length;

        boolean valid = true;
        for (int i=0; i < size; i++) {
          try {
            list[i] = data;
          } catch (Exception e)  {
            valid = false;
          }
        }
        if (!valid && mapError != null)  {
          mapError.logError("setData", "Data type mismatch.");
        }
        value = list;

      } else if (reqDim == NSField.DIM_TABLE) {
        //
        // Replication
        //
        Object[][] table = (Object[][]) exist;
        boolean valid = true;
        for (int i=0; i<table.length; i++) {
          // Each row is walked by its own length, so ragged rows are filled completely.
          for (int j=0; j<table[i].length; j++) {
            try {
              table[i][j] = data;
            } catch (Exception e)  {
              valid = false;
            }
          }
        }
        if (!valid && mapError != null)  {
          mapError.logError("setData", "Data type mismatch.");
        }
        value = table;
      }

    }
    return value;
  }

  /**
   * No binding exists yet, so the method builds new single-element containers. For example, scalar
   * "x" with a required string table gives String[1][1] {{"x"}}, and for object arrays createList
   * picks the wrapper type from getJavaType.
   */
  static Object dimCollapse(Object data, int dataDim, WmPathItem pathItem) {
    Object value = null;
    int reqDim = pathItem.getDimension();
    int reqType = pathItem.getType();
    int javaReqType = pathItem.getJavaType();
    if (dataDim == NSField.DIM_TABLE) {
      //
      // Dimension collapse
      //
      Object[][] table = (Object[][]) data;
      if (reqDim == NSField.DIM_SCALAR) {
        value = table[0][0];
      } else if (reqDim == NSField.DIM_ARRAY) {
        value = table[0];
      }

    } else if (dataDim == NSField.DIM_ARRAY) {

      if (reqDim == NSField.DIM_SCALAR) {
        //
        // Dimension collapse
        //
        if (reqType == NSField.FIELD_OBJECT && data instanceof WmIDataList) {
          value = data;
        } else {
          Object[] list = (Object[]) data;
          value = list[0];
        }

      } else if (reqDim == NSField.DIM_TABLE) {
        //
        // Replication
        //
        Object[] list = (Object[]) data;
        // A one-row table with an empty row is created. The row is then replaced by the incoming
        // list, so {a,b} becomes {{a,b}}.
        Object[][] table = createTable(reqType, 1, 0);
        table[0] = list;
        value = table;
      }

    } else if (dataDim  == NSField.DIM_SCALAR) {

      if (reqDim == NSField.DIM_ARRAY) {
        //
        // Replication
        //
        Object[] list = createList(reqType, javaReqType, 1);
        list[0] = data;
        value = list;

      } else if (reqDim == NSField.DIM_TABLE) {
        //
        // Replication
        //
        Object[][] table = createTable(reqType, 1, 1);
        table[0][0] = data;
        value = table;
      }

    }
    return value;
  }

  /**
   * All values are passed through dataCheck before any put, so one mismatch leaves every container
   * entry untouched.
   */
  public static void setData(IData[] container, WmPathItemProcessor pathProc,
                      Object[] data, boolean overwrite,
                      MapError mapError, IData origPipe) {

    if (!overwrite) {
      // test (the first) one as sample
      Object exist = pathProc.get(container[0], origPipe);
      if (exist != null) {
        return;
      }
    }
    WmPathItem pathItem = pathProc.getPathItem();

    for (int i=0; i< data.length; i++) {
      if (!dataCheck(data[i], pathItem, mapError)) {
        return;
      }
    }

    // Value i goes to entry i, and any values beyond container.length are ignored.
    if (data.length >= container.length) {

      for (int i=0; i<container.length; i++) {
        pathProc.put(container[i], data[i], origPipe);
      }

    } else {
      // Entry data fill

      int block = data.length;
      // A shorter data array is repeated in blocks. With 6 entries and 2 values, entries 0 to 5
      // get d0,d1,d0,d1,d0,d1. With 7 entries, len is 3 and entry 6 is not written.
      int len = container.length / block;
      for (int i=0; i<len; i++) {
        int k = i * block;
        for (int j=0; j<block; j++) {
          pathProc.put(container[j+k], data[j], origPipe);
        }
      }

    }

  }

  /**
   * Works like the IData[]-with-Object[] variant, except that each value is read from the matching
   * source entry through fromProc.
   */
  public static void setData(IData[] container, WmPathItemProcessor toProc,
                      IData[] source, WmPathItemProcessor fromProc,
                      boolean overwrite, MapError mapError, IData origPipe) {

    if (!overwrite) {
      // test (the first) one as sample
      Object exist = toProc.get(container[0], origPipe);
      if (exist != null) {
        return;
      }
    }
    WmPathItem toKey = toProc.getPathItem();

    if (source.length >= container.length) {

      // Only the first container.length sources are read. All of them are checked before the first
      // put.
      Object[] sourceData = new Object[container.length];
      for (int i=0; i<container.length; i++) {
        sourceData[i] = fromProc.get(source[i], origPipe);
        if (!dataCheck(sourceData[i], toKey, mapError)) {
          return;
        }
      }

      for (int i=0; i<container.length; i++) {
        toProc.put(container[i], sourceData[i], origPipe);
      }

    } else {
      // Entry data fill (data needed later)

      int block = source.length;
      // The block of source values is read and checked once, then reused for every repetition.
      Object[] data = new Object[block];

      for (int i=0; i<block; i++) {
        data[i] = fromProc.get(source[i], origPipe);
        if (!dataCheck(data[i], toKey, mapError)) {
          return;
        }
      }

      int len = container.length / block;
      for (int i=0; i<len; i++) {
        int k = i * block;
        for (int j=0; j<block; j++) {
          toProc.put(container[j+k], data[j], origPipe);
        }
      }

    }

  }

  /**
   * @param container should be created properly
   *        by using createTable() method of this class
   * @param data Object[] array
   */
  public static void setData(Object[] container, Object[] data, boolean overwrite,
                      MapError mapError) {

    // The container holds rows of Object[]. Nothing is done when either array is empty or when the
    // first element is not an array.
    if (container.length == 0 || data.length == 0 || !(container[0] instanceof Object[])) {
      return;
    }

    Object[] aContainer = (Object[]) container[0];

    // With overwrite false, any non-null cell in the first row stops the whole write. Later rows
    // are not sampled.
    for (int i=0; i<aContainer.length; i++) {
      // first row non-null sample check
      if (overwrite || aContainer[i] == null) {
      } else {
        return;
      }
    }

    // Cells are filled row-major: cell (i,j) takes data[i*rowLength+j]. With 2 rows of 3 and 6
    // values, row 1 gets data[3..5].
    if (data.length >= container.length * aContainer.length) {

      boolean valid = true;
      for (int i=0; i<container.length; i++) {
        aContainer = (Object[]) container[i];
        int k = i * aContainer.length;
        for (int j=0; j<aContainer.length; j++) {
          try {
            aContainer[j] = data[j+k];
          } catch (Exception e)  {
            valid = false;
          }
        }
      }
      if (!valid && mapError != null)  {
        mapError.logError("setData", "Data type mismatch.");
      }

    } else {
      // Entry data fill

      int block = data.length;
      // len1 is the number of full rows the data covers, and those rows are repeated len2 times.
      // With 4 rows of 2 and 4 values, len1 is 2 and len2 is 2: rows 0 and 1 take d0..d3, and rows
      // 2 and 3 take them again.
      int len1 = block / aContainer.length;
      int len2 = container.length / len1;

      boolean valid = true;
      for (int i=0; i<len2; i++) {
        for (int j=0; j<len1; j++) {
          aContainer = (Object[]) container[j + i * len1];
          int k = j * aContainer.length;
          for (int l=0; l<aContainer.length; l++) {
            try {
              aContainer[l] = data[l+k];
            } catch (Exception e)  {
              valid = false;
            }
          }
        }
      }
      if (!valid && mapError != null)  {
        mapError.logError("setData", "Data type mismatch.");
      }

    }
  }

  /**
   * Field types: 1 string, 2 record, 3 object, 4 record reference.
   *
   * @param reqType
   * @param len1
   * @param len2 -1 means to create one-level array: Object[len1][]
   *             instead of Object[len1][len2].
   */
  final static Object[][] createTable(int reqType, int len1, int len2) {
    Object[][] table = null;
    // The arrays get the element class of the field type, so stores of a different class throw
    // ArrayStoreException. With len2 -1 the rows stay null, and an unlisted reqType returns null.
    if (len2 != -1) {
      switch (reqType) {
        case NSField.FIELD_STRING: table = new String[len1][len2];
          break;
        case NSField.FIELD_RECORD: table = new IData[len1][len2];
          break;
        case NSField.FIELD_OBJECT: table = new Object[len1][len2];
          break;
        case NSField.FIELD_RECORDREF: table = new IData[len1][len2];
          break;
        default:
          break;
      }

    } else {
      switch (reqType) {
        case NSField.FIELD_STRING: table = new String[len1][];
          break;
        case NSField.FIELD_RECORD: table = new IData[len1][];
          break;
        case NSField.FIELD_OBJECT: table = new Object[len1][];
          break;
        case NSField.FIELD_RECORDREF: table = new IData[len1][];
          break;
        default:
          break;
      }
    }
    return table;
  }

  final static Object[] createList(int reqType, int len) {
    // javaReqType 0 makes an object field get a plain Object[].
    return createList(reqType, 0, len);
  }

  /**
   * Typed arrays let the replication loops catch element-class mismatches. An unlisted reqType
   * returns null.
   */
  final static Object[] createList(int reqType, int javaReqType, int len) {
    Object[] list = null;
    switch (reqType) {
      case NSField.FIELD_STRING: list = new String[len];
        break;
      case NSField.FIELD_RECORD: list = new IData[len];
        break;
      case NSField.FIELD_OBJECT:
        // object fields get an array of the requested Java wrapper type
        if (javaReqType == 0)  {
          list = new Object[len];
        } else if (javaReqType == 1)  {
          list = new java.lang.Boolean[len];
        } else if (javaReqType == 2)  {
          list = new java.lang.Byte[len];
        } else if (javaReqType == 3)  {
          list = new java.lang.Character[len];
        } else if (javaReqType == 4)  {
          list = new java.lang.Double[len];
        } else if (javaReqType == 5)  {
          list = new java.lang.Float[len];
        } else if (javaReqType == 6)  {
          list = new java.lang.Integer[len];
        } else if (javaReqType == 7)  {
          list = new java.lang.Long[len];
        } else if (javaReqType == 8)  {
          list = new java.lang.Short[len];
        } else if (javaReqType == 9) {
          list = new Date[len];
        } else {
          list = new Object[len];
        }
        break;
      case NSField.FIELD_RECORDREF: list = new IData[len];
        break;
      default:
        break;
    }
    return list;
  }

  /**
   * Null always passes. A WmIDataList is checked by its items. Dimension is not compared, so a
   * String[] passes for a scalar string field. Only the Java class family is matched against the
   * field type.
   */
  static public boolean dataCheck(Object data, WmPathItem pathItem, MapError mapError)  {
    boolean result = false;

    if (data == null) {
      return true;
    }

    int type = pathItem.getType();

    if (data instanceof WmIDataList) {
      data = ((WmIDataList)data).getItems();
    }

    //
    // 1) All object type fields are allowed.
    if (type == NSField.FIELD_OBJECT)
    {
      result = true;
    }
    //
    // 2) These are simple types. Same kind of data object check is sufficient.
    else if ( (data instanceof java.lang.String && type == NSField.FIELD_STRING) ||
              (data instanceof java.lang.String[] && type == NSField.FIELD_STRING) ||
              (data instanceof java.lang.String[][] && type == NSField.FIELD_STRING) )
    {
      result = true;
    }
    //
    // 3) RECORD and RECORDREF type check.
    //
    else if ( (data instanceof IData && NSField.isRecordType(type)) ||
              (data instanceof IData[] && NSField.isRecordType(type)) ||
              (data instanceof IData[][] && NSField.isRecordType(type)) )
    {
      result = true;
    }
    else
    {
      // Besides returning false, a mismatch is written to the journal and, when mapError is
      // present, reported there.
      JournalLogger.logDebugPlus(2, 12, JournalLogger.FAC_FLOWMAP);
      result = false;
      if (mapError != null)  {
        mapError.logError("Set operation: dataCheck",
                          "Data type mismatch");
      }
    }

    return result;
  }


}
