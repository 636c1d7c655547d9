/*
 * Holds a map rule that removes one pipeline field, named by a path, and an optional position
 * saying whether the field is on the source or the target side. init() compiles the path against
 * the target schema and wraps it in a MapDelete. markDelete() and deleteMarker() pass the pipeline
 * to that MapDelete and do nothing when init() has not built it. The field and position are
 * written and read both as Values and as IData.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.WmPathInfo;
import com.wm.util.Values;

public class FlowMapDelete extends FlowElement implements MapIf {

    /** Constant value for the "field" key name. */
    public static final String FIELD = "field";

    public FlowMapDelete(Values val) {
        super(val);
        type = "MAPDELETE";
    }

    public FlowMapDelete(IData data) {
        super(data);
        type = "MAPDELETE";
    }

    public void invoke(FlowState state) {
        // A delete rule runs through markDelete() and deleteMarker(), so calling invoke() always
        // throws.
        throw new RuntimeException("Cannot invoke " + getFlowType() + " elements");
    }

    public boolean hasNodes() {
        return false;
    }

    public String getField() {
        return field;
    }

    /**
     * Any string is accepted; POSITION_SOURCE and POSITION_TARGET are the values named for it.
     */
    public void setFieldPosition(String position) {
        this.position = position;
    }

    public String getFieldPosition() {
        return position;
    }

    public void setField(String field) {
        // The field is stored before it is checked, so an illegal path leaves field set to that
        // path and mapPath null, and throws a plain IllegalArgumentException.
        this.field = field;
        mapPath = MapWmPathInfo.create(field);
        if (mapPath == null) {
            throw new IllegalArgumentException("Illegal path: " + field);
        }
    }

    public void setField(String name, int type, int dim) {
        setField(WmPathInfo.getPath(name, type, dim));
    }

    public void setField(String[] names, int[] types, int[] dims) {
        setField(WmPathInfo.getPath(names, types, dims));
    }

    public Values getValues() {
        Values parData = super.getValues();
        parData.put(KEY_RULE_FIELD, field);
        // The position is written only when it is set, while the field key is always put.
        if (position != null) {
            parData.put(KEY_RULE_POSITION, position);
        }
        return parData;
    }

    public void setValues(Values val) {
        if (val == null) {
            return;
        }
        super.setValues(val);
        field = val.getString(KEY_RULE_FIELD);
        position = val.getString(KEY_RULE_POSITION);
    }

    public IData getAsData() {
        IData parData = super.getAsData();
        IDataCursor ic = parData.getCursor();

        if (field != null) {
            IDataUtil.put(ic, KEY_RULE_FIELD, field);
        }
        if (position != null) {
            IDataUtil.put(ic, KEY_RULE_POSITION, position);
        }

        ic.destroy();
        return parData;
    }

    public void setFromData(IData val) {
        if (val == null) {
            return;
        }
        super.setFromData(val);
        IDataCursor ic = val.getCursor();

        field = IDataUtil.getString(ic, KEY_RULE_FIELD);
        position = IDataUtil.getString(ic, KEY_RULE_POSITION);

        ic.destroy();
    }


    public boolean isValid() {
        // The path is parsed again on each call, and the cached mapPath is not used.
        return MapWmPathInfo.create(field) != null;
    }


    public void markDelete(IData pipeline) {
        // Both passes do nothing until init() has built a MapDelete.
        if (mapDelete != null) {
            mapDelete.markDelete(pipeline);
        }
    }

    public void deleteMarker(IData pipeline) {
        if (mapDelete != null) {
            mapDelete.deleteMarker(pipeline);
        }
    }


    public void init(NSRecord source, NSRecord target) {
        // A null or empty field returns early, and any mapPath and mapDelete from an earlier
        // init() are kept.
        if (field == null || field.length() == 0) {
            return;
        }
        mapPath = MapWmPathInfo.create(field);
        if (mapPath == null) {
            mapDelete = null;
        }
        else {
            // Only the target schema is used; the source schema is ignored.
            mapPath.compile(target);
            mapDelete = new MapDelete(mapPath);
        }
    }

    public MapWmPathInfo getParsedPath() {
        // The path is parsed lazily and cached; a path that does not parse gives null and is
        // parsed again on the next call.
        if (mapPath != null) {
            return mapPath;
        }
        else if (field != null) {
            mapPath = MapWmPathInfo.create(field);
            return mapPath;
        } else {
          return null;
        }

    }


   public Values getReportable() {
      Values reportableData = super.getReportable();

      /* field */
      NSRecord root = new NSRecord(null);
      // The report uses the same method as FlowMapCopy: expand the path into a throwaway record,
      // and mark a record reference as "recref" with the referenced node name.
      NSField nsField = NSRecordWmPathProcessor.create(root, field);
    if ((root.getFields() != null) && (root.getFields().length > 0)) {
      Values aField = null;
      if(nsField != null) {
        aField = nsField.getReportable();
      }else {
        aField = root.getFields()[0].getReportable();
      }

      int fieldType = getParsedPath().getTypeInfo()[0];
      if(fieldType == NSField.FIELD_RECORDREF) {
        aField.put("field_type", "recref");
        // ref_name
        String refNSName = getParsedPath().getPathItems()[0].getNSName();
        NSName refName = NSName.create(refNSName);
        aField.put("ref_name", (refName != null ? refName.getNodeName() : null));

      }

      reportableData.put(FIELD, aField);
      }

      return reportableData;
   }

    /** Key for field */
    public static final String KEY_RULE_FIELD = "field";

    /** Key for field position. Can be "source" or "target". Only used on MapDelete so far. */
    public static final String KEY_RULE_POSITION = "fieldPosition";
    public static final String POSITION_SOURCE = "source";
    public static final String POSITION_TARGET = "target";

    String field;
    String position;
    /**
     * Set by init(); it is null until then, or when the path does not parse.
     */
    MapDelete mapDelete;
    MapWmPathInfo mapPath;
}
