/*
 * Runs a service from inside a map step. It adds to the parent invoke an invoke-order number that
 * is saved with the rest of its state. The input and output maps it is given are tagged with
 * modes. invokeService() fills a new pipelet from a clone of the pipeline through the input map,
 * then either invokes the service or registers itself on the FlowState, depending on the state's
 * mapInvokeInput and mapInvokeOutput flags. init() must run first, because validInputMap starts
 * false and every call to invokeService() throws until init() finds the input map valid.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.lang.ns.NSRecord;
import com.wm.util.LocalizedException;
import com.wm.util.Values;

import java.util.StringTokenizer;

/**
 This flow element will execute a service, such as a pipelet or
 a transformer.
*/
public class FlowMapInvoke extends FlowInvoke implements MapIf {

    /** Constant value for the "invoke-order" key name. */
    public static final String KEY_MAPINVOKE_INVOKEORDER = "invoke-order";

    public FlowMapInvoke(Values val) {
        super(val);
        type = "MAPINVOKE";
    }

    public FlowMapInvoke(IData data) {
        super(data);
        type = "MAPINVOKE";
    }

    public Values getValues() {
        Values parData = super.getValues();
        // The order is saved as a string and parsed on read.
        parData.put(KEY_MAPINVOKE_INVOKEORDER, String.valueOf(invokeOrder));
        return parData;
    }

    public void setValues(Values val) {
        if (val == null) {
            return;
        }
        super.setValues(val);
        try {
            // A missing or non-numeric value falls back to 0; for example, "3" gives 3 and "abc"
            // gives 0.
            invokeOrder = Integer.parseInt(val.getString(KEY_MAPINVOKE_INVOKEORDER));
        }
        catch (Exception e) {
            invokeOrder = 0;
        }
    }

    public IData getAsData() {
        IData parData = super.getAsData();
        IDataCursor ic = parData.getCursor();

        IDataUtil.put(ic, KEY_MAPINVOKE_INVOKEORDER, String.valueOf(invokeOrder));

        ic.destroy();
        return parData;
    }

    public void setFromData(IData val) {
        if (val == null) {
            return;
        }
        super.setFromData(val);
        IDataCursor ic = val.getCursor();
        try {
            invokeOrder = Integer.parseInt(IDataUtil.getString(ic, KEY_MAPINVOKE_INVOKEORDER));
        }
        catch (Exception e) {
            invokeOrder = 0;
        }
        ic.destroy();
    }


    public int getInvokeOrder() {
        return invokeOrder;
    }

    public void setInvokeOrder(int invokeOrder) {
        this.invokeOrder = invokeOrder;
    }

    public void setInputMap(FlowMap input_map) {
        this.input_map = input_map;
        if (input_map != null) {
            // The mode tells the map whether it feeds the service's input or takes its output.
            input_map.setMode("INVOKEINPUT");
        }
    }


    public void setOutputMap(FlowMap output_map) {
        this.output_map = output_map;
        if (output_map != null) {
            output_map.setMode("INVOKEOUTPUT");
        }
    }

    public IData getPipelet() {
        return pipelet;
    }

    public void setPipelet(IData pipelet) {
        this.pipelet = pipelet;
    }

    public boolean isFound() {
        return found;
    }

    public void setFound(boolean b) {
        found = b;
    }

    public void init(NSRecord source, NSRecord target) {
        // Only the input-map check is done here; the schemas are not used.
        validInputMap = hasValidInputMap();
    }

    public boolean isValid() {
        return true;
    }


    /**
     * The path is a list of child indices separated by "/", starting at the output map; for
     * example, "0/2" takes node 0 and then its node 2. An empty string returns the output map
     * itself, and a non-numeric part throws NumberFormatException.
     */
    public FlowElement getOutputNode(String path) {
        if (path == null) {
            return null;
        }
        FlowElement next = getOutputMap();
        StringTokenizer st = new StringTokenizer(path, "/");
        while (st.hasMoreElements()) {
            int node = Integer.parseInt(st.nextToken());
            next = next.getNodeAt(node);
        }
        return next;
    }


    public void invokeService(IData pipeline, FlowState fs) {
        // When a copy in the input map needs looping, or init() has not run, the step fails with a
        // localized message in the flow state's locale.
        if (!validInputMap) {
            LocalizedException le = new FlowException(FlowExceptionBundle.class, FlowExceptionBundle.TRANSFORMER_LOOP_ERR, "", service.toString());
            throw new RuntimeException( le.getLocalizedMessage(fs.getLocale()));
        }
        FlowMap fm_in = getInputMap();
        if (! fs.mapInvokeOutput) {
            fs.setPipelet(IDataFactory.create());
            if (fm_in !=null) {
                // The input map reads from a clone, not from the pipeline object itself, and
                // writes into the new pipelet.
                IData clonePipe = IDataUtil.clone(pipeline);
                fm_in.invokeInputPipelet(clonePipe, fs.getPipelet(), fs);
            }
            // When the state asks for the input phase only, the service is not invoked; this
            // element is recorded on the state instead.
            if (! fs.mapInvokeInput) {
                invoke(fs);
                pipelet = fs.getPipelet();
            }
            else {
                fs.setTformFlowMapInvoke(this);
            }
        }
        // Outside the input-only phase, when the output phase is active, the pipelet becomes the
        // child results.
        if (! fs.mapInvokeInput && fs.mapInvokeOutput()) {
            fs.setPipelet(fs.getChildResults());
        }
    }


    /**
     * Returns false when any copy rule in the input map needs looping, that is, when its source
     * has more dimensions than its target; no input map or no copies counts as valid.
     */
    boolean hasValidInputMap() {
        FlowMap in = getInputMap();
        if (in == null) {
            return true;
        }
        FlowMapCopy copys[] = in.getCopyMaps();
        if (copys == null) {
            return true;
        }
        for (int i = 0; i < copys.length; ++i) {
            if (copys[i].needLooping()) {
                return false;
            }
        }
        return true;
    }

    private boolean validInputMap = false;
    int invokeOrder;
    IData pipelet;
    boolean found;
    FlowMapInvoke donor;
}
