/*
 * Runs a loop step: it takes the array at the in-array path of the pipeline and, on each
 * iteration, places one element at that same path while the child steps run. When an out-array
 * path is set, whatever the children leave there is cloned into a Vector, one entry per iteration.
 * On exit the original in-array is put back and the collected values are written as a typed array
 * at the out-array path. The engine calls invoke again for each pass. The first call, after init
 * has cleared pipeline_inarray, finds the arrays, and later calls advance position, keep the
 * 1-based "$iteration" key current and restart the first child. Runtime fields are exported and
 * imported through getStateValues and setStateValues so the loop can be resumed.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.util.JournalLogger;
import com.wm.util.Values;
import com.wm.util.pluggable.WmIDataList;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.util.Vector;

public class FlowLoop extends FlowElement {

    public static final String KEY_LOOP_INARRAY = "in-array";
    public static final String KEY_LOOP_OUTARRAY = "out-array";
    public static final String KEY_LOOP_ITERATION = "$iteration";
    /**
     * Path of the array to iterate; if it is null when the loop starts, the step ends with an exit
     * error.
     */
    MapWmPathInfo inarray;
    /**
     * Optional path where each iteration's result is read and where the collected array is finally
     * written.
     */
    MapWmPathInfo outarray;

    //
    // state
    //
    int position;
    /**
     * Number of iterations; -1 when the array has no component type. Any value of 0 or less ends
     * the loop without running children.
     */
    int looplen;
    //
    Object[] pipeline_inarray;
    /**
     * One cloned out-path value per finished iteration; it stays null when no collection applies.
     */
    Vector pipeline_outarray;
    /**
     * Out array that existed before the loop. Its element at each position is handed to that
     * iteration and later merged by stronglyType.
     */
    Object[] saved_outarray;
    /**
     * Element type of the in-array, used as the fallback element type of the out array.
     */
    Class inarray_type;
    static final String KEY_LOOP_STATE_POSITION = "position";
    static final String KEY_LOOP_STATE_LOOPLEN = "looplen";
    static final String KEY_LOOP_STATE_INARRAY = "inarray";
    static final String KEY_LOOP_STATE_OUTARRAY = "outarray";
    static final String KEY_LOOP_STATE_SAVEDOUTARRAY = "savedOutarray";
    static final String KEY_LOOP_STATE_INARRAYTYPE = "inarrayType";

    public FlowLoop(Values val) {
        super(val);
        this.type = "LOOP";
    }

    public FlowLoop(IData data) {
        super(data);
        this.type = "LOOP";
    }

    @Override
    public NSRecord getProperties() {
        NSRecord params = super.getProperties();

        params.addField(new NSField(null, KEY_LOOP_INARRAY, NSField.FIELD_STRING, NSField.DIM_SCALAR));
        params.addField(new NSField(null, KEY_LOOP_OUTARRAY, NSField.FIELD_STRING, NSField.DIM_SCALAR));

        return params;
    }

    public String getInArray() {
        return this.inarray == null ? null : this.inarray.getPathString();
    }

    public void setInArray(String array) {
        this.inarray = MapWmPathInfo.create(array);
    }

    public String getOutArray() {
        return this.outarray == null ? null : this.outarray.getPathString();
    }

    public void setOutArray(String array) {
        this.outarray = MapWmPathInfo.create(array);
    }

    @Override
    public Values getValues() {
        String inPath = (this.inarray != null) ? this.inarray.getPathString() : null;
        String outPath = (this.outarray != null) ? this.outarray.getPathString() : null;
        Object o[][] = { { FlowLoop.KEY_LOOP_INARRAY, inPath }, { FlowLoop.KEY_LOOP_OUTARRAY, outPath } };
        return super.getValues().copyFrom(new Values(o));
    }

    @Override
    public void setValues(Values val) {
        super.setValues(val);
        this.inarray = MapWmPathInfo.create(val.getString(FlowLoop.KEY_LOOP_INARRAY));
        this.outarray = MapWmPathInfo.create(val.getString(FlowLoop.KEY_LOOP_OUTARRAY));
    }

    @Override
    public IData getAsData() {
        String inPath = (this.inarray != null) ? this.inarray.getPathString() : null;
        String outPath = (this.outarray != null) ? this.outarray.getPathString() : null;

        IData result = super.getAsData();
        IDataCursor ic = result.getCursor();
        if (inPath != null) {
            IDataUtil.put(ic, FlowLoop.KEY_LOOP_INARRAY, inPath);
        }
        if (outPath != null) {
            IDataUtil.put(ic, FlowLoop.KEY_LOOP_OUTARRAY, outPath);
        }

        ic.destroy();
        return result;
    }

    @Override
    public void setFromData(IData val) {
        super.setFromData(val);
        IDataCursor ic = val.getCursor();
        this.inarray = MapWmPathInfo.create(IDataUtil.getString(ic, FlowLoop.KEY_LOOP_INARRAY));
        this.outarray = MapWmPathInfo.create(IDataUtil.getString(ic, FlowLoop.KEY_LOOP_OUTARRAY));

        ic.destroy();
    }

    @Override
    public Values getStateValues() {
        // Exports the loop position and length as strings and the arrays as references. The
        // inarray_type must already be set for getName() to work.
        Object[][] o = { { FlowLoop.KEY_LOOP_STATE_POSITION, String.valueOf(this.position) },
                { FlowLoop.KEY_LOOP_STATE_LOOPLEN, String.valueOf(this.looplen) },
                { FlowLoop.KEY_LOOP_STATE_INARRAY, this.pipeline_inarray },
                { FlowLoop.KEY_LOOP_STATE_OUTARRAY, this.pipeline_outarray },
                { FlowLoop.KEY_LOOP_STATE_SAVEDOUTARRAY, this.saved_outarray },
                { FlowLoop.KEY_LOOP_STATE_INARRAYTYPE, this.inarray_type.getName() } };
        return super.getStateValues().copyFrom(getValues()).copyFrom(new Values(o));
    }

    @Override
    public void setStateValues(Values val) {
        super.setStateValues(val);
        setValues(val);
        // Any failure is logged only at debug level and swallowed; fields assigned before it keep
        // their restored values.
        try {
            this.position = val.getInt(FlowLoop.KEY_LOOP_STATE_POSITION);
            this.looplen = val.getInt(FlowLoop.KEY_LOOP_STATE_LOOPLEN);
            this.pipeline_inarray = (Object[]) val.get(FlowLoop.KEY_LOOP_STATE_INARRAY);
            this.pipeline_outarray = (Vector) val.get(FlowLoop.KEY_LOOP_STATE_OUTARRAY);
            this.saved_outarray = (Object[]) val.get(FlowLoop.KEY_LOOP_STATE_SAVEDOUTARRAY);
            this.inarray_type = Class.forName(val.getString(FlowLoop.KEY_LOOP_STATE_INARRAYTYPE));
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String exceptionAsString = sw.toString();
            if (JournalLogger.isLogEnabled(6, JournalLogger.FAC_FLOWOP, JournalLogger.VERBOSE3))
                JournalLogger.logDebug(9998, JournalLogger.FAC_FLOWOP, exceptionAsString);
        }
    }

    // must keep State for these
    // loop array values
    // position

    //
    // similiar to MAPINVOKE, except i have to put off shoving the pipeline...
    // between iterations
    //
    @Override
    public void init(FlowState state) {
        // Clearing pipeline_inarray is what makes the next invoke search the pipeline again.
        // inarray_type is not reset here.
        this.position = 0;
        this.looplen = 0;
        this.pipeline_inarray = null;
        this.pipeline_outarray = null;
        this.saved_outarray = null;
    }

    @Override
    public void invoke(FlowState state) {
        if (JournalLogger.isLogEnabled(6, JournalLogger.FAC_FLOWOP, JournalLogger.VERBOSE3))
            JournalLogger.log(6, JournalLogger.FAC_FLOWOP, JournalLogger.VERBOSE3, getDebugLabel(), state.toString());

        IData pipeline = state.getPipeline();
        WmIDataList[] findTable = null;
        // Discovery runs only on the first invoke after init, because later passes find
        // pipeline_inarray already set.
        if (this.pipeline_inarray == null) {
            // try to find things...

            if (this.inarray == null) {
                FlowExit exit = new FlowExit(
                        new Values(new Object[][] { { "from", "$flow" }, { "signal", FlowExit.signalOptions[1] } }));
                exit.setLocalizedExceptionInfo(FlowExceptionBundle.NO_PROP_IN_ARRAY, "", getVerboseName(state.getLocale()));
                state.setExit(exit);
                state.setDone(true);
                return;
            }

            // A missing or non-array value finishes the step at once, without changing the
            // pipeline.
            Object o = IDataWmPathProcessor.getNode(pipeline, this.inarray.getPathItems());
            if (o != null && o.getClass().isArray()) {
                // copy reference here instead of copying into a vector
                this.pipeline_inarray = (Object[]) o;
                this.looplen = this.pipeline_inarray.length;

                this.inarray_type = this.pipeline_inarray.getClass().getComponentType();
                if (this.inarray_type == null) {
                    if (JournalLogger.isLogEnabled(10, JournalLogger.FAC_FLOWOP, JournalLogger.VERBOSE3)) {

                        JournalLogger.log(10, JournalLogger.FAC_FLOWOP, JournalLogger.VERBOSE3, getName(),
                                this.inarray.getPathDisplayString());
                    }
                    // -1 makes the looplen check below end the step.
                    this.looplen = -1;
                }
            } else {
                state.setDone(true);
                return;
            }

            if (this.outarray != null) {
                // The table found here is put back by recoverTable at the end of this same invoke
                // call.
                findTable = TableUtil.findTable(pipeline, this.outarray.getPathItems(), pipeline);
                Object op = IDataWmPathProcessor.getNode(pipeline, this.outarray.getPathItems());

                if (op != null) {
                    if (op.getClass().isArray()) {

                        // the existing out array may differ in size from the
                        // in array

                        if (((Object[]) op).length != this.pipeline_inarray.length) {
                            if (JournalLogger.isLogEnabled(15, JournalLogger.FAC_FLOWOP, JournalLogger.VERBOSE3))
                                JournalLogger.log(15, JournalLogger.FAC_FLOWOP, JournalLogger.VERBOSE3, getDebugLabel(), state.toString());
                        }
                        // The existing out array is kept aside and removed from the pipeline, so
                        // each iteration sees only its own saved element at the out path.
                        this.saved_outarray = (Object[]) op;
                        this.pipeline_outarray = new Vector();
                        // no longer being used, clean out the array for now.

                        IDataWmPathProcessor.putNode(pipeline, null, this.outarray.getPathItems());
                    }
                } else {
                    // An absent out value starts an empty collection. An existing non-array value
                    // leaves pipeline_outarray null, so nothing is collected.
                    this.pipeline_outarray = new Vector();
                }
            }
            // Loads element 0, and the saved out element 0 if there is one, before the first pass.
            if (this.looplen > 0)
                setNextInitValues(pipeline);
        }

        // An exit request ends the loop without collecting the current iteration's output.
        if (state.shouldExit(this)) {
            exit(state, pipeline, false);
            state.willExit();
        } else if (this.looplen <= 0) {
            state.setDone(true);
            return;
        } else {
            IDataCursor cursor = pipeline.getCursor();

            // "$iteration" is 1-based: position 0 writes "1".
            if (cursor.first(FlowLoop.KEY_LOOP_ITERATION)) {
                cursor.setValue(String.valueOf(this.position + 1));
            } else
                cursor.insertAfter(FlowLoop.KEY_LOOP_ITERATION, String.valueOf(this.position + 1));

            cursor.destroy();

            // A pending error ends the loop without collecting this pass's output, but still puts
            // the in-array back.
            if (state.getError() != null) {
                exit(state, pipeline, false);
                state.willExit();
                return;
            }

            // A null pushNextNode means this pass's children are done. With looplen 3 and position
            // 2, 2+1 >= 3, so the loop exits and collects; otherwise it moves to the next element.
            if (state.pushNextNode() == null) {
                if ((this.position + 1) >= this.looplen)
                    exit(state, pipeline, true);
                else
                    nextIteration(state, pipeline, true);
            }
        }

        if (findTable != null && findTable.length > 0) {
            TableUtil.recoverTable(pipeline, this.outarray.getPathItems(), findTable);
        }
    }

    /**
     * Works in a fixed order: collect the last result if asked, restore the full in-array, write
     * the typed out array, drop "$iteration", and mark the step done.
     */
    private void exit(FlowState state, IData pipeline, boolean updateOutArray) {
        // merge all pipelines
        if (this.pipeline_outarray != null && updateOutArray)
            updateOutArray(pipeline);
        // put back:
        if (this.pipeline_inarray != null) {
            IDataWmPathProcessor.putNode(pipeline, this.pipeline_inarray, this.inarray.getPathItems());
        }
        if (this.pipeline_outarray != null) {
            IDataWmPathProcessor.putNode(pipeline, stronglyType(this.pipeline_outarray, this.saved_outarray, this.inarray_type),
                    this.outarray.getPathItems());
        }
        IDataCursor cursor = pipeline.getCursor();
        if (cursor.first(FlowLoop.KEY_LOOP_ITERATION))
            cursor.delete();
        cursor.destroy();
        // done
        state.setDone(true);
    }

    /**
     * Collects this pass's output, moves to the next position, keeps "$iteration" one ahead of
     * position, loads the next element, and sends execution back to the first child.
     */
    private void nextIteration(FlowState state, IData pipeline, boolean updateOutArray) {
        if (this.pipeline_outarray != null && updateOutArray)
            updateOutArray(pipeline);
        this.position = this.position + 1;

        IDataCursor cursor = pipeline.getCursor();

        if (cursor.first(FlowLoop.KEY_LOOP_ITERATION)) {
            cursor.setValue(String.valueOf(this.position + 1));
        } else
            cursor.insertAfter(FlowLoop.KEY_LOOP_ITERATION, String.valueOf(this.position + 1));

        cursor.destroy();

        setNextInitValues(pipeline);
        // reset first node
        state.setNextNode(0);
    }

    private void updateOutArray(IData pipeline) {
        Object o = IDataWmPathProcessor.getNode(pipeline, this.outarray.getPathItems());
        // Clears the out path after cloning its value, so the next iteration does not inherit it
        // unless a saved element is put there.
        this.pipeline_outarray.addElement(MapUtil.cloneData(o)); // will handle null
        if (o != null) {
            IDataWmPathProcessor.putNode(pipeline, null, this.outarray.getPathItems());
        }
    }

    private void setNextInitValues(IData pipeline) {
        // Requires position < looplen. The saved out element is loaded only while the saved array
        // is long enough.
        IDataWmPathProcessor.putNode(pipeline, this.pipeline_inarray[this.position], this.inarray.getPathItems());
        if (this.saved_outarray != null && (this.position < this.saved_outarray.length)) {
            IDataWmPathProcessor.putNode(pipeline, this.saved_outarray[this.position], this.outarray.getPathItems());
        }
    }

    /**
     * Builds the final out array from the collected values and the saved out array, then picks the
     * element type. The type is the single common class, else IData when every value is IData,
     * else defaultType.
     */
    private static Object stronglyType(Vector outarray, Object[] saved, Class defaultType) {
        // if the outpipeline is null
        // then all values are null, and the array is cruft
        // if all values are of the same type, then use that type
        // if we started out with an array (saved !=null),
        // then we will try and use that type if the present values to type so
        // far
        if (outarray == null)
            return null;
        Object[] collect;
        if (saved != null) {
            // When there are no more collected values than saved ones, the saved array is updated
            // in place. A collected value replaces a slot only if it is non-null and the slot is
            // null or holds the same class. For example, saved ["p","q","r"] and collected ["x",
            // null] give ["x","q","r"].
            if (outarray.size() <= saved.length) {
                collect = saved;
                int len = outarray.size();
                for (int i = 0; i < len; i++) {
                    Object o = outarray.elementAt(i);
                    // do not replace nulls
                    if (o != null && (collect[i] == null || o.getClass() == collect[i].getClass())) {
                        collect[i] = outarray.elementAt(i);
                    }
                }
            } else {
                // With more collected values than saved ones, the collected values come first, and
                // saved values fill only the null slots within the saved length.
                int len = outarray.size();
                collect = new Object[len];
                outarray.copyInto(collect);
                len = saved.length;
                for (int i = 0; i < len; i++) {
                    if (collect[i] == null) {
                        collect[i] = saved[i];
                    }
                }
            }
        } else {
            collect = new Object[outarray.size()];
            outarray.copyInto(collect);
        }

        // designate type
        boolean isIData = true;
        boolean mixed = false;
        Class type = null;
        Object result;
        int len = collect.length;
        for (int i = 0; i < len; i++) {
            Object o = collect[i];
            if (o == null)
                continue;
            Class c = o.getClass();
            if (c == null)
                continue;
            if (isIData)
                isIData = o instanceof IData;
            if (mixed)
                continue;
            if (type == null)
                type = c;
            else if (type != c) {
                type = null;
                mixed = true;
            }
        }

        // build the typed result array
        if (type == null && isIData) {
            result = new IData[len];
        } else {
            if (type == null)
                type = defaultType;
            result = Array.newInstance(type, len);
        }

        for (int j = 0; j < len; j++) {
            Array.set(result, j, collect[j]);
        }

        return result;
    }

    @Override
    public Values getReportable() {
        // in-array
        // out-array
        String inPath = (this.inarray != null) ? this.inarray.getPathString() : null;
        String outPath = (this.outarray != null) ? this.outarray.getPathString() : null;

        Object o[][] = { { FlowLoop.KEY_LOOP_INARRAY, inPath }, { FlowLoop.KEY_LOOP_OUTARRAY, outPath } };
        return super.getReportable().copyFrom(new Values(o));
    }

}
