/*
 * Holds one copy rule of a map step: a source path, a target path, an optional condition and an
 * optional class name. The rule is kept as two path strings, and each is parsed into a
 * MapWmPathInfo. init() compiles the two parsed paths against the source and target schemas and
 * asks MapCopyFactory for the object that does the copy. copy() then runs that object on the
 * pipeline, so init() must be called first, or copy() does nothing. The same fields are written
 * and read both as Values and as IData under the KEY_RULE_* keys. needLooping() tells callers such
 * as FlowMapInvoke whether the source path has more array dimensions than the target path.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.WmPathInfo;
import com.wm.lang.ns.WmPathItem;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.LocalizedException;
import com.wm.util.LocalizedIllegalArgumentException;
import com.wm.util.Values;

import java.util.Locale;

/**
 This flow element will set a field from another field.
*/
public class FlowMapCopy extends FlowElement implements MapIf {

	private static final boolean debug = false;

    /** Constant value for the "from_field" key name. */
    public static final String FROM_FIELD = "from_field";

    /** Constant value for the "to_field" key name. */
    public static final String TO_FIELD = "to_field";

    /** Twist variable to indicate whether copy needs looping 
        when referenced by invoke elements.
    */
    private boolean looping = false;
    /**
     * True once setNeedsLooping() has computed looping; needLooping() computes it on first use,
     * and init() computes it again.
     */
    private boolean loopingSet = false;

    /**
     Create a new map element.
    */
    public FlowMapCopy(Values val) {
        super(val);
        // The type tag marks this element as a copy rule; invoke() puts the flow type into its
        // error message.
        type = "MAPCOPY";
    }

    public FlowMapCopy(IData data) {
        super(data);
        type = "MAPCOPY";
    }

    public void invoke(FlowState state) {
        // A copy rule runs through copy(), never through the flow invoke path, so calling this
        // always throws.
        throw new RuntimeException("Cannot invoke " + getFlowType() + " elements");
    }

    public boolean hasNodes() {
        return false;
    }

    public String getMapFrom() {
        return from;
    }

    public String getMapTo() {
        return to;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String name) {
        className = name;
    }

    public void setMapFrom(String from) {
        // The string is stored before it is parsed, so when the path is rejected, from keeps the
        // rejected text and fromPath is null.
        this.from = from;
        fromPath = MapWmPathInfo.create(from);
        if (fromPath == null) {
            throw new LocalizedIllegalArgumentException(FlowExceptionBundle.class, FlowExceptionBundle.ILLEGAL_PATH,"",from);
        }
    }

    public void setMapTo(String to) {
        this.to = to;
        toPath = MapWmPathInfo.create(to);
        if (toPath == null) {
            throw new LocalizedIllegalArgumentException(FlowExceptionBundle.class, FlowExceptionBundle.ILLEGAL_PATH,"",to);
        }
    }

    public void setMapFrom(String name, int type, int dim) {
        // Each overload builds a path string with WmPathInfo.getPath and passes it to the
        // single-string setter, so every form is checked in the same way.
        setMapFrom(WmPathInfo.getPath(name, type, dim));
    }

    public void setMapTo(String name, int type, int dim) {
        setMapTo(WmPathInfo.getPath(name, type, dim));
    }

    public void setMapFrom(String name, int type, int dim, NSName fromReferenceName) {
        setMapFrom(WmPathInfo.getPath(name, type, dim, fromReferenceName));
    }

    public void setMapTo(String name, int type, int dim, NSName toReferenceName) {
        setMapTo(WmPathInfo.getPath(name, type, dim, toReferenceName));
    }

    public void setMapFrom(String[] names, int[] types, int[] dims) {
        setMapFrom(WmPathInfo.getPath(names, types, dims));
    }

    public void setMapTo(String[] names, int[] types, int[] dims) {
        setMapTo(WmPathInfo.getPath(names, types, dims));
    }

    public void setMapFrom(String[] names, int[] types, int[] dims, NSName[] fromReferenceNames) {
        setMapFrom(WmPathInfo.getPath(names, types, dims, fromReferenceNames));
    }

    public void setMapTo(String[] names, int[] types, int[] dims, NSName[] toReferenceNames) {
        setMapTo(WmPathInfo.getPath(names, types, dims, toReferenceNames));
    }

    public void setMapFrom(String[] names, int[] indices, int[] types, int[] dims) {
        setMapFrom(WmPathInfo.getPath(names, indices, types, dims));
    }

    public void setMapTo(String[] names, int[] indices, int[] types, int[] dims) {
        setMapTo(WmPathInfo.getPath(names, indices, types, dims));
    }

    public void setMapFrom(String[] names, int[] indices, int[] types, int[] dims, NSName[] fromReferenceNames) {
        setMapFrom(WmPathInfo.getPath(names, indices, types, dims, fromReferenceNames));
    }

    public void setMapTo(String[] names, int[] indices, int[] types, int[] dims, NSName[] toReferenceNames) {
        setMapTo(WmPathInfo.getPath(names, indices, types, dims, toReferenceNames));
    }

    /**
     * Set the conditional expresion for this map
     */
    public void setCondition(String cond) throws MalformedExpressionException {
        // A null or blank condition skips the syntax check but is still stored as given; only a
        // non-blank one must parse.
        if (cond != null && cond.trim().length() > 0) {
            ExpressionEvaluator.syntaxCheck(cond);
        }
        condition = cond;
    }

    /**
     * Return the conditional expresion for this map
     */
    public String getCondition() {
        return condition;
    }

    /**
     * Is the conditional expression disabled
     */
    public boolean isConditionDisabled() {
        return conditionDisabled;
    }

    public void setConditionDisabled(boolean flag) {
        conditionDisabled = flag;
    }


    public Values getValues() {
        Values parData = super.getValues();
        parData.put(KEY_RULE_FROM, from);
        parData.put(KEY_RULE_TO, to);
        // from, to and condition are put even when they are null, while className is added only
        // when it is set.
        parData.put(KEY_RULE_CONDITION, condition);
        if (className != null) {
            parData.put(KEY_RULE_CLASSNAME, className);
        }
        // A condition that is not disabled is written as null rather than "false".
        parData.put(KEY_RULE_CONDITION_DISABLED, conditionDisabled ? "true" : null);
        return parData;
    }

    public void setValues(Values val) {
        if (val == null) {
            return;
        }
        // The parsed paths and mapCopy are not updated here; init() parses the new strings again.
        super.setValues(val);
        from = val.getString(KEY_RULE_FROM);
        to = val.getString(KEY_RULE_TO);
        condition = val.getString(KEY_RULE_CONDITION);
        className = val.getString(KEY_RULE_CLASSNAME);
        conditionDisabled = val.getBoolean(KEY_RULE_CONDITION_DISABLED);
    }

    public IData getAsData() {
        IData parData = super.getAsData();
        IDataCursor ic = parData.getCursor();


        // Only fields that are set are written, and the disabled flag appears only when it is
        // true, so a missing key stands for null or false.
        if (from != null) {
            IDataUtil.put(ic, KEY_RULE_FROM, from);
        }
        if (to != null) {
            IDataUtil.put(ic, KEY_RULE_TO, to);
        }

        if (condition != null) {
            IDataUtil.put(ic, KEY_RULE_CONDITION, condition);
        }
        if (className != null) {
            IDataUtil.put(ic, KEY_RULE_CLASSNAME, className);
        }
        if (conditionDisabled) {
            IDataUtil.put(ic, KEY_RULE_CONDITION_DISABLED, "true");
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

        from = IDataUtil.getString(ic, KEY_RULE_FROM);
        to = IDataUtil.getString(ic, KEY_RULE_TO);
        condition = IDataUtil.getString(ic, KEY_RULE_CONDITION);
        className = IDataUtil.getString(ic, KEY_RULE_CLASSNAME);
        // When the disabled key is missing, the flag is reset to false, so no value from an
        // earlier read is kept.
        if (ic.first(KEY_RULE_CONDITION_DISABLED)) {
            conditionDisabled = IDataUtil.getBoolean(ic);
        } else {
            conditionDisabled = false;
        }

        ic.destroy();
    }


    public boolean isValid() {
        return isValid(from, to);
    }


    public static boolean isValid(String pathFrom, String pathTo) {
        return getValidation(pathFrom, pathTo) == null;
    }


    /**
     * Returns null when the rule is valid; otherwise it returns a localized message that says why.
     */
    public static String getValidation(String pathFrom, String pathTo) {
        MapWmPathInfo mapPathFrom = MapWmPathInfo.create(pathFrom);
        MapWmPathInfo mapPathTo = MapWmPathInfo.create(pathTo);
        return getValidation(mapPathFrom, mapPathTo);
    }

    public static String getValidation(MapWmPathInfo mapPathFrom, MapWmPathInfo mapPathTo) {
        // The checks run in order: an unparsable source, then an unparsable target, then type
        // compatibility; the first failure gives the message.
        if (mapPathFrom == null) {
            LocalizedException error = new FlowException(FlowExceptionBundle.class, FlowExceptionBundle.INVALID_SOURCE_PATH,"");
            return error.getLocalizedMessage(Locale.getDefault());
        }
        else if (mapPathTo == null) {
            LocalizedException error = new FlowException(FlowExceptionBundle.class, FlowExceptionBundle.INVALID_TARGET_PATH,"");
            return error.getLocalizedMessage(Locale.getDefault());
        }
        else {
            int fromType = mapPathFrom.getPathType();
            int toType = mapPathTo.getPathType();
            // Any one of these rules lets the copy through: both types are equal, either side is
            // an object, or both sides are record types. For example, a string source to an object
            // target returns null, while a string source to a record target reaches the
            // CANNOT_COPY message.
            if (fromType == toType) {
                return null;
            }
            // type 3: object, which accepts or supplies any type
            else if (toType == NSField.FIELD_OBJECT) {
                return null;
            }
            else if (fromType == NSField.FIELD_OBJECT) {
                return null;
            }
            else if (NSField.isRecordType(fromType) && NSField.isRecordType(toType)) {
                return null;
            }
        }
        // Reached only when both paths parse but their types fit none of the rules above; the
        // message shows both paths.
        String[] args = {mapPathFrom.getPathDisplayString(), mapPathTo.getPathDisplayString()};
        LocalizedException error = new FlowException(FlowExceptionBundle.class, FlowExceptionBundle.CANNOT_COPY,"",args);
        return error.getLocalizedMessage(Locale.getDefault());
    }

    public boolean isSameFieldCopy() {
        return isSameField;
    }

    public boolean isValidImplicit() {
        return isValidImplicit(from, to);
    }

    /**
     * True only when both paths parse and have the same path ID, that is, when the copy reads and
     * writes the same field.
     */
    public static boolean isValidImplicit(String pathFrom, String pathTo) {
        MapWmPathInfo mapFromPath = MapWmPathInfo.create(pathFrom);
        MapWmPathInfo mapToPath = MapWmPathInfo.create(pathTo);
        if (mapFromPath == null || mapToPath == null) {
            return false;
        }
        else {
            return mapFromPath.getPathID().equals(mapToPath.getPathID());
        }
    }

    public void copy(IData pipeline, IData cloned) {
        // With this form, the condition is evaluated against the same pipeline that is copied.
        copy(pipeline, cloned, pipeline);
    }

    public void copy(IData pipeline, IData cloned, IData condVars) {
        // mapCopy is null until init() runs, and also after init() finds a path it cannot parse;
        // in both cases nothing is copied.
        if (mapCopy == null) {
            return;
        }
        MapError errLogs = null;
        String condition = getCondition();
        // When there is a condition and the debug level is below 9, the MapError logs already in
        // the pipeline are taken out here and added back at the end, and this happens even when
        // the copy fails.
        if (condition != null && Debug2.getLevel() < 9) {
            errLogs = MapError.create(pipeline);
            if (errLogs != null) {
                errLogs.removeLogs(pipeline);
            }
        }
        try {
            boolean excuted = false;
            // A copy runs when there is no condition or the condition is disabled; an enabled
            // condition must evaluate to true against condVars. For example, a disabled condition
            // that would evaluate to false still lets the copy run.
            if (condition != null & !isConditionDisabled()) {
                if (ExpressionEvaluator.evalToBoolean(condition, condVars)) {
                    mapCopy.copy(pipeline, cloned);
                    excuted = true;
                }
            }
            else {
                mapCopy.copy(pipeline, cloned);
                excuted = true;
            }
            // After a copy, the target path ID is recorded as the last field written, if the
            // pipeline carries a MapError.
            if (excuted) {
                MapError mapError = MapError.create(pipeline);
                if (mapError != null) {
                    mapError.logLastField(getParsedTo().getPathID());
                }
            }
        }
        catch(Exception e) {
            // Errors from the condition or from the copy never reach the caller; they are logged
            // to the journal and to MapError, and only when verbose FLOWMAP logging is enabled.
            if (JournalLogger.isLogEnabled(4, JournalLogger.FAC_FLOWMAP, JournalLogger.VERBOSE2)) {
                Object[] o = { e.getMessage(), to, from };
                JournalLogger.log(4, JournalLogger.FAC_FLOWMAP, JournalLogger.VERBOSE2, o);
                MapError mapError = MapError.create(pipeline);
                if (mapError != null) {
                    mapError.logError("Copy", e.getMessage() + "  to=" + to + "  from=" + from);
                }
            }
        }
        if (errLogs != null) {
            errLogs.addLogs(pipeline);
        }
    }


    public void init(NSRecord sourceSchema, NSRecord targetSchema) {
        // Both strings are parsed again, so any parse left over from a setter or getter is thrown
        // away.
        fromPath = MapWmPathInfo.create(from);
        toPath = MapWmPathInfo.create(to);
        if (fromPath == null || toPath == null) {
            mapCopy = null;
        }
        else {
            setNeedsLooping();  // looping depends only on the from and to paths, not on the schemas.

            // When the source path has more dimensions than the target, the extra array levels of the
            // source get a wildcard index so that only the items that exist are copied.
            int diff = fromPath.getPathDimension() - toPath.getPathDimension();

            // Path items are walked from the left, and only the first diff array or table levels
            // get index 0. For example, a source "a[]/b[]/c" with 2 dimensions and a target with 1
            // gives diff 1, so only a is indexed and b stays an array.
            if (diff > 0) {
                WmPathItem[] pathInfo = fromPath.getPathItems();
                for (int i = 0; i < pathInfo.length && diff != 0; ++i) {
                    if (pathInfo[i].getDimension() == NSField.DIM_ARRAY) {
                        // For an array level, an array index is set when the node dimension equals
                        // the item dimension; otherwise a table index is set.
                        if (pathInfo[i].getNodeDimension() == pathInfo[i].getDimension()) {
                            pathInfo[i].setArrayIndex(0);
                        }
                        else {
                            pathInfo[i].setTableIndex(0);
                        }
                    diff--;
                    }
                    else if (pathInfo[i].getDimension() == NSField.DIM_TABLE) {
                        pathInfo[i].setArrayIndex(0);
                        diff--;
                    }
                }

                // re-initialize fromPath
                String newFrom = fromPath.getPathString();
                // The path is built again from the edited items, so the parsed path now carries
                // the new indices.
                fromPath = MapWmPathInfo.create(newFrom);
            }

            // Both paths must be compiled, and the class name set on the target path, before the
            // factory builds the copy object from them.
            fromPath.compile(sourceSchema, false);
            toPath.compile(targetSchema, true);
            toPath.setClassName(className);
            mapCopy = MapCopyFactory.create(fromPath, toPath);
            // isSameField is set only here, so isSameFieldCopy() returns false until init() has
            // run with parsable paths.
            isSameField = fromPath.getPathID().equals(toPath.getPathID());
        }
    }

    public MapWmPathInfo getParsedFrom() {
        // The path is parsed on first use and cached; if from does not parse, null is returned and
        // the next call tries again.
        if (fromPath != null) {
            return fromPath;
        }
        else if (from !=null) {
            fromPath = MapWmPathInfo.create(from);
            return fromPath;
        } else {
          return null;
        }

    }

    public MapWmPathInfo getParsedTo() {
        if (toPath != null) {
            return toPath;
        }
        else if (to !=null) {
            toPath = MapWmPathInfo.create(to);
            return toPath;
        } else {
          return null;
        }
    }


   /**
    * For each side, the path is expanded into a throwaway NSRecord, and the field it returns is
    * reported, or the root's first field if none is returned. A side is added only when the
    * expansion created at least one field.
    */
   public Values getReportable() {
      Values reportableData = super.getReportable();

      /* from_field */
      NSRecord fromRoot = new NSRecord(null);
      NSField fromNsField = NSRecordWmPathProcessor.create(fromRoot, from);
    if ((fromRoot.getFields() != null) && (fromRoot.getFields().length > 0)) {
      Values fromField = null;
      if(fromNsField != null) {
        fromField = fromNsField.getReportable();

      }else {
        fromField = fromRoot.getFields()[0].getReportable();
      }

      // Only the type of the first path item is checked; when it is a record reference, the report
      // gets field_type "recref" and the node name of the referenced record.
      int fieldType = getParsedFrom().getTypeInfo()[0];
      if(fieldType == NSField.FIELD_RECORDREF) {
        fromField.put("field_type", "recref");
        // ref_name
        String fromRefNSName = getParsedFrom().getPathItems()[0].getNSName();
        NSName fromRefName = NSName.create(fromRefNSName);
        fromField.put("ref_name",  (fromRefName != null ? fromRefName.getNodeName() : null));
      }

      reportableData.put(FROM_FIELD, fromField);
      }

      /* to_field */
      NSRecord toRoot = new NSRecord(null);
      NSField toNsField = NSRecordWmPathProcessor.create(toRoot, to);
    if ((toRoot.getFields() != null) && (toRoot.getFields().length > 0)) {
      Values toField = null;
      if(toNsField != null) {
        toField = toNsField.getReportable();
      }else {
        toField = toRoot.getFields()[0].getReportable();
      }

      int fieldType = getParsedTo().getTypeInfo()[0];
      if(fieldType == NSField.FIELD_RECORDREF) {
        toField.put("field_type", "recref");
        // ref_name
        String toRefNSName = getParsedTo().getPathItems()[0].getNSName();
        NSName toRefName = NSName.create(toRefNSName);
        toField.put("ref_name", (toRefName != null ? toRefName.getNodeName() : null));

      }

      reportableData.put(TO_FIELD, toField);
      }

      return reportableData;
   }

    /**
     * The paths are parsed from the strings rather than taken from fromPath, so the indices that
     * init() adds do not change the result. For example, a source with 2 dimensions and a target
     * with 1 gives true, and 1 and 1 gives false. Missing or unparsable paths leave looping false
     * but still mark it as computed.
     */
    private void setNeedsLooping() {
        loopingSet = true;
        looping = false;
        if (from == null || to == null) {
            return;
        }
        MapWmPathInfo fromP = MapWmPathInfo.create(from);
        MapWmPathInfo toP = MapWmPathInfo.create(to);
        if (fromP == null || toP == null) {
            return;
        }
        if (fromP.getPathDimension() > toP.getPathDimension()) {
            looping = true;
        }
    }

    public boolean needLooping() {
        if (!loopingSet) setNeedsLooping(); // lazy precalc
        return looping;
    }

    /** Key for from field */
    public static final String KEY_RULE_FROM = "from";

    /** Key for to field */
    public static final String KEY_RULE_TO = "to";

    /** Key for condition on whether the mapping is enabled or disabled */
    public static final String KEY_RULE_CONDITION = "condition";

    /** Key for classname DEBUG attribute */
    public static final String KEY_RULE_CLASSNAME = "className";

    /** Key for determing if the condition is disabled or not. Used for enable/disable mapper. */
    public static final String KEY_RULE_CONDITION_DISABLED = "condition-disabled";

    /**
     * The raw path strings; fromPath and toPath below are their parsed and cached forms, and
     * init() compiles them.
     */
    private String from;
    private String to;
    String condition;
    String className;
    boolean conditionDisabled;
    /**
     * Built by init() and used by copy(); it is null whenever a path did not parse.
     */
    MapCopyIf mapCopy;
    private MapWmPathInfo fromPath;
    private MapWmPathInfo toPath;
    boolean isSameField;
}
