/*
 * Works out the pipeline signature a map step shows to the developer, by growing NSRecord schemas
 * from the paths its copy, set, delete and invoke children name. addSignature is the entry point:
 * it sets the inherited done flag, builds a scope from the pipeline, and then either gives the
 * pipeline separate input and output records or folds the map's result back into the pipeline's
 * input. computeInput adds the source-side paths, and computeOutput builds on that, applies
 * deletes, then adds the target-side paths; both read done and isDeleteLeft. getBindVars is
 * separate: it turns set-value data under "fields" or "regions" into a record of bind variable
 * paths.
 */
package com.wm.lang.flow.sig;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowMap;
import com.wm.lang.flow.FlowMapCopy;
import com.wm.lang.flow.FlowMapDelete;
import com.wm.lang.flow.FlowMapInvoke;
import com.wm.lang.flow.FlowMapSet;
import com.wm.lang.flow.MapCompiler;
import com.wm.lang.flow.MapWmPathInfo;
import com.wm.lang.flow.WmPathItemProcessor;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;
import com.wm.lang.ns.WmPathInfo;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class MapSignature
  extends Signature
{
  /**
   * When true, delete entries with no field position are resolved against the source schema and
   * removed inside computeOutput; when false they are resolved against the target schema and
   * removed only in nodeNotSelected, so a selected node then shows them still present in its
   * output.
   */
  boolean isDeleteLeft = true;

  public MapSignature(FlowMap _node, Namespace _namespace)
  {
    super(_node, _namespace);
  }

  public void setDeleteLeft(boolean _isDeleteLeft)
  {
    isDeleteLeft = _isDeleteLeft;
  }

  @Override
  public void addSignature(NSSignature pipeline, FlowElement selected)
  {
    if (pipeline == null)
      return;
    // done is read by every compute method here, so it must be set before any of them runs; a
    // disabled node is still processed when it is the selected one.
    done = (node == selected);
    if ((!node.isEnabled()) && (!done))
      return;
    NSSignature scope = createScope(pipeline);
    if (done) {
      nodeSelected(scope);
      pipeline.setInput(scope.getInput());
      pipeline.setOutput(scope.getOutput());
    }
    else {
      // Here the scope's input ends up holding the map's result, which recoverScope then carries
      // back into the pipeline's input.
      nodeNotSelected(scope);
      recoverScope(pipeline.getInput(), scope.getInput());
    }
  }

  void nodeSelected(NSSignature scope)
  {
    if ((!node.isEnabled()) && (!done))
      return;
    NSRecord input = scope.getInput();
    // computeOutput adds fields to the record it is given, so the input side works on a deep clone
    // and the original becomes the output; without the clone both records would be the same
    // object.
    NSRecord in = computeInput(input.deepCloneForDeveloper());
    NSRecord out = computeOutput(input);
    scope.setInput(in);
    scope.setOutput(out);
  }

  void nodeNotSelected(NSSignature scope)
  {
    if ((!node.isEnabled()) && (!done))
      return;
    // computeOutput already applies deletes when isDeleteLeft is true, so the loop below only
    // covers the other setting and deletes are applied once either way.
    NSRecord in = computeOutput(scope.getInput());
    if (!isDeleteLeft) {
      FlowMapDelete[] deletes = ((FlowMap)node).getDeleteMaps();
      if (deletes != null) {
        for (int i = 0; i < deletes.length; i++) {
          MapWmPathInfo path = deletes[i].getParsedPath();
          if (path != null) {
            NSRecordWmPathProcessor.delete(in, path.getPathItems());
          }
        }
      }
    }

    scope.setInput(in);
  }

  NSRecord computeInput(NSRecord in)
  {
    if ((!node.isEnabled()) && (!done))
      return in;
    // Fields are added in place, so the returned record is the argument itself.
    addSourceFields(in);
    return in;
  }

  NSRecord computeOutput(NSRecord in) {
    if ((!node.isEnabled()) && (!done))
      return in;
    // Order matters: source paths first, then deletes, then target paths, so a field that is both
    // deleted and written as a target is present in the result.
    NSRecord out = computeInput(in);
    if (isDeleteLeft) {
      FlowMapDelete[] deletes = ((FlowMap)node).getDeleteMaps();
      if (deletes != null) {
        for (int i = 0; i < deletes.length; i++) {
          MapWmPathInfo path = deletes[i].getParsedPath();
          if (path != null) {
            NSRecordWmPathProcessor.delete(out, path.getPathItems());
          }
        }
      }
    }
    addTargetFields(out);
    return out;
  }

  /**
   * Collects target paths from copies, sets not placed on the source, deletes placed on the target
   * (or with no position when isDeleteLeft is false), and copy targets inside enabled invoke
   * output maps, then creates them in the record.
   */
  void addTargetFields(NSRecord pipeline) {
    FlowElement[] nodes = ((FlowMap)node).getNodes();
    if ((nodes == null) || (nodes.length == 0))
      return;
    NSRecord targetSchema = ((FlowMap)node).getTarget(namespace);

    // Keys are int arrays, which hash by identity, so two paths with equal positions remain
    // separate entries.
    Hashtable order = new Hashtable();
    Vector nonorder = new Vector();
    for (int i = 0; i < nodes.length; i++) {
      if ((nodes[i] instanceof FlowMapCopy)) {
        addField(order, nonorder, getMapWmPathInfo(((FlowMapCopy)nodes[i]).getMapTo()), targetSchema);
      }
      else if ((nodes[i] instanceof FlowMapSet)) {
        FlowMapSet set = (FlowMapSet)nodes[i];
        if (!"source".equals(set.getFieldPosition()))
          addField(order, nonorder, getMapWmPathInfo(set.getField()), targetSchema);
      }
      else if ((nodes[i] instanceof FlowMapDelete)) {
        FlowMapDelete delete = (FlowMapDelete)nodes[i];
        if (((delete.getFieldPosition() == null) && (!isDeleteLeft)) || ("target".equals(delete.getFieldPosition())))
        {
          addField(order, nonorder, getMapWmPathInfo(delete.getField()), targetSchema);
        }
      }
      else if (((nodes[i] instanceof FlowMapInvoke)) && (nodes[i].isEnabled())) {
        FlowMap output_map = ((FlowMapInvoke)nodes[i]).getOutputMap();
        FlowElement[] maps = output_map.getNodes();
        if (maps != null)
          for (int j = 0; j < maps.length; j++)
            if ((maps[j] instanceof FlowMapCopy))
              addField(order, nonorder, getMapWmPathInfo(((FlowMapCopy)maps[j]).getMapTo()), targetSchema);
      }
    }
    Object[] execOrder = null;
    if (!order.isEmpty()) {
      // Only paths with an absolute position are sorted; positionless paths keep their child order
      // in nonorder.
      execOrder = MapCompiler.lazySort(order);
    }
    createFields(pipeline, nonorder, execOrder);

    // Runs after the paths exist so data from each set can add fields beneath them.
    for (int i = 0; i < nodes.length; i++)
      if ((nodes[i] instanceof FlowMapSet)) {
        FlowMapSet set = (FlowMapSet)nodes[i];
        if (!"source".equals(set.getFieldPosition()))
          addFieldsFromData(pipeline, set);
      }
  }

  /**
   * Mirror of addTargetFields for the source side: copy sources, sets placed on the source,
   * deletes placed on the source (or with no position when isDeleteLeft is true), and copy sources
   * of invoke input maps, which are taken here without checking whether the invoke is enabled.
   */
  void addSourceFields(NSRecord pipeline)
  {
    FlowElement[] nodes = ((FlowMap)node).getNodes();
    if ((nodes == null) || (nodes.length == 0))
      return;
    NSRecord sourceSchema = ((FlowMap)node).getSource(namespace);

    Hashtable order = new Hashtable();
    Vector nonorder = new Vector();
    for (int i = 0; i < nodes.length; i++) {
      if ((nodes[i] instanceof FlowMapCopy)) {
        addField(order, nonorder, getMapWmPathInfo(((FlowMapCopy)nodes[i]).getMapFrom()), sourceSchema);
      }
      else if ((nodes[i] instanceof FlowMapSet)) {
        FlowMapSet set = (FlowMapSet)nodes[i];
        if ("source".equals(set.getFieldPosition()))
          addField(order, nonorder, getMapWmPathInfo(set.getField()), sourceSchema);
      }
      else if ((nodes[i] instanceof FlowMapDelete)) {
        FlowMapDelete delete = (FlowMapDelete)nodes[i];
        if (((delete.getFieldPosition() == null) && (isDeleteLeft)) || ("source".equals(delete.getFieldPosition())))
        {
          addField(order, nonorder, getMapWmPathInfo(delete.getField()), sourceSchema);
        }
      }
      else if ((nodes[i] instanceof FlowMapInvoke)) {
        FlowMap map = ((FlowMapInvoke)nodes[i]).getInputMap();
        FlowElement[] maps = map.getNodes();
        if (maps != null)
          for (int j = 0; j < maps.length; j++)
            if ((maps[j] instanceof FlowMapCopy))
              addField(order, nonorder, getMapWmPathInfo(((FlowMapCopy)maps[j]).getMapFrom()), sourceSchema);
      }
    }
    Object[] execOrder = null;
    if (!order.isEmpty()) {
      execOrder = MapCompiler.lazySort(order);
    }
    createFields(pipeline, nonorder, execOrder);

    for (int i = 0; i < nodes.length; i++)
      if ((nodes[i] instanceof FlowMapSet)) {
        FlowMapSet set = (FlowMapSet)nodes[i];
        if ("source".equals(set.getFieldPosition()))
          addFieldsFromData(pipeline, set);
      }
  }

  void createFields(NSRecord pipeline, Vector nonorder, Object[] execOrder)
  {
    // Positionless paths are created first, in the order they were gathered.
    if ((nonorder != null) && (!nonorder.isEmpty())) {
      int len = nonorder.size();
      for (int i = 0; i < len; i++) {
        MapWmPathInfo pathInfo = (MapWmPathInfo)nonorder.elementAt(i);
        NSRecordWmPathProcessor.create(pipeline, pathInfo.getPathItems());
      }
    }

    // Positioned paths are created item by item, reusing existing records along the way
    if (execOrder != null)
      for (int i = 0; i < execOrder.length; i++) {
        MapWmPathInfo pathInfo = (MapWmPathInfo)execOrder[i];
        WmPathItemProcessor[] procs = pathInfo.getItemProcessors();
        NSRecord parent = pipeline;
        for (int j = 0; j < procs.length; j++) {
          NSField find = NSRecordWmPathProcessor.get(parent, procs[j].getPathItem());
          // A missing item is created from its positional form, so it lands at the index the
          // compiled path recorded.
          if (find == null)
            find = NSRecordWmPathProcessor.create(parent, procs[j].getPosPathItem());
          // A non-record field cannot hold children, so the rest of this path is dropped.
          if (!(find instanceof NSRecord)) {
            break;
          }
          parent = (NSRecord)find;
        }
      }
  }

  void addField(Map order, List nonorder, MapWmPathInfo pathInfo, NSRecord schema)
  {
    if (pathInfo == null)
      return;
    // Compiling against the schema is what fills in the absolute position read next, so it must
    // come first; a null path is ignored.
    pathInfo.compile(schema);
    int[] pos = pathInfo.getAbsPosition();
    if (pos != null)
      order.put(pos, pathInfo);
    else
      nonorder.add(pathInfo);
  }

  MapWmPathInfo getMapWmPathInfo(String path) {
    return path != null ? MapWmPathInfo.create(path) : null;
  }

  /**
   * Removes from record each field whose name, type and dimensions all match a field of parent,
   * then appends what is left to parent. Example: record {a String, b String[]} and parent {a
   * String, b String} leaves b in record because dimensions differ, and parent gains that b.
   * Nothing happens if record is empty before or after the removal.
   */
  public static void mergeSchema(NSRecord record, NSRecord parent) {
    if ((parent == null) || (record == null))
      return;
    if (record.getFieldCount() < 1)
      return;
    NSField[] fields = parent.getFieldNodes();
    for (int i = 0; i < fields.length; i++) {
      NSField find = record.getFieldByName(fields[i].getName());
      if ((find != null) && 
        (find.getType() == fields[i].getType()) && 
        (find.getDimensions() == fields[i].getDimensions())) {
        record.removeField(find);
      }
    }
    if (record.getFieldCount() < 1)
      return;
    fields = record.getFieldNodes();
    for (int i = 0; i < fields.length; i++)
      parent.addField(fields[i]);
  }

  /**
   * Walks bind variable descriptions depth first, so nested entries under "fields" get paths
   * prefixed by their parent's path.
   */
  void addBindVarElements(Vector bindVars, IData[] vars, String parentPath) {
    for (int j = 0; j < vars.length; j++) {
      IDataCursor c = vars[j].getCursor();
      String fieldType = c.first("resultType") ? (String)c.getValue() : null;

      int dim = 0;
      // indexOf above zero means brackets after a type name: "String[][]" gives 2, "String[]"
      // gives 1, anything else 0.
      if (fieldType.indexOf("[][]") > 0)
        dim = 2;
      else if (fieldType.indexOf("[]") > 0) {
        dim = 1;
      }
      // Type code 1 is the default, with 3 for names starting "Object" and 2 for "Record"; the
      // regions branch in getBindVars writes 3 in the same position.
      int type = 1;
      if (fieldType.startsWith("Object"))
        type = 3;
      else if (fieldType.startsWith("Record"))
        type = 2;
      String name = c.first("name") ? (String)c.getValue() : null;
      String path = parentPath + WmPathInfo.getPath(name, type, dim);
      bindVars.add(path);
      IData[] fields = c.first("fields") ? (IData[])c.getValue() : null;

      if (fields != null)
        addBindVarElements(bindVars, fields, path);
    }
  }

  /**
   * Returns null when the map has no children or no bind variable paths are found; otherwise each
   * path becomes a field of a new record.
   */
  public NSRecord getBindVars() {
    if (node.getNodeCount() < 1)
      return null;
    Vector variables = new Vector();
    Vector regions = new Vector();
    FlowElement[] nodes = node.getNodes();
    if (nodes != null) {
      for (int i = 0; i < nodes.length; i++) {
        if ((nodes[i] instanceof FlowMapSet)) {
          Object data = ((FlowMapSet)nodes[i]).getInput();
          String field = ((FlowMapSet)nodes[i]).getField();
          if ((field != null) && (field.length() > 0)) {
            MapWmPathInfo fieldPath = MapWmPathInfo.create(field);
            if (fieldPath != null) {
              // Only the first segment of the set's field path is compared against "fields" and
              // "regions".
              String[] names = fieldPath.getPathInfo();
              field = names[0];
            }
          }
          if (("fields".equals(field)) && ((data instanceof IData[]))) {
            if (((IData[])data).length <= 0) {
              continue;
            }
            IData var = ((IData[])data)[0];
            if (var == null) {
              continue;
            }
            IDataCursor c = var.getCursor();
            // Only the first array element is checked for the required keys, but when it passes
            // the whole array is kept.
            if ((c.first("name")) && (c.first("resultType")) && (c.first("queryType")) && (c.first("query")) && (c.first("onnull")))
            {
              variables.add(data);
            }
            c.destroy();
          }
          else if (("regions".equals(field)) && ((data instanceof IData[])))
          {
            if (((IData[])data).length <= 0) {
              continue;
            }
            IData var = ((IData[])data)[0];
            if (var == null) {
              continue;
            }
            IDataCursor c = var.getCursor();
            if ((c.first("name")) && (c.first("start")) && (c.first("end")))
            {
              regions.add(data);
            }
            c.destroy();
          }
        }
      }
    }
    Vector bindVars = new Vector();
    if (!variables.isEmpty()) {
      for (int i = 0; i < variables.size(); i++) {
        IData[] vars = (IData[])variables.elementAt(i);
        addBindVarElements(bindVars, vars, "");
      }
    }
    if (!regions.isEmpty()) {
      for (int i = 0; i < regions.size(); i++) {
        IData[] vars = (IData[])regions.elementAt(i);
        for (int j = 0; j < vars.length; j++) {
          IDataCursor c = vars[j].getCursor();
          Object name = c.first("name") ? c.getValue() : null;
          if ((name instanceof String)) {
            // Each region name becomes a top-level path with type 3 and no dimensions.
            String path = "/" + (String)name + ";3;0";
            bindVars.add(path);
          }
          c.destroy();
        }
      }
    }
    if (bindVars.isEmpty()) {
      return null;
    }
    NSRecord out = new NSRecord(namespace);
    for (int i = 0; i < bindVars.size(); i++)
    {
      NSRecordWmPathProcessor.create(out, (String)bindVars.elementAt(i));
    }
    return out;
  }
}
