/*
 * Builds the pipeline signature around an invoke step. When the invoke is the selected element,
 * its input is the pipeline after the input map, and its output is the pipeline plus the service's
 * declared output, with the output map applied. When the invoke is not selected, the pipeline
 * flows through as the invoke's computed output, and output-map deletes are removed from it.
 * Static helpers report the invoked service's own signature, or that signature widened with fields
 * the maps name.
 */
package com.wm.lang.flow.sig;

import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowInvoke;
import com.wm.lang.flow.FlowMap;
import com.wm.lang.flow.FlowMapCopy;
import com.wm.lang.flow.FlowMapDelete;
import com.wm.lang.flow.FlowMapSet;
import com.wm.lang.flow.MapWmPathInfo;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordUtil;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;

public class InvokeSignature extends Signature
{

    public InvokeSignature(FlowInvoke n, Namespace name) {
        super(n, name);
    }

    public void addSignature(NSSignature sig, FlowElement input) {
        if (sig == null) return;
        // done is true only when this invoke is the target. A disabled invoke is skipped unless it
        // is itself the target.
        done = (node == input);
        if (!node.isEnabled() && !done) return;
        NSSignature newSig = createScope(sig);
        if (done) {
            nodeSelected(newSig);
            sig.setInput(newSig.getInput());
            sig.setOutput(newSig.getOutput());
        } else {
            nodeNotSelected(newSig);
            recoverScope(sig.getInput(), newSig.getInput());
        }
    }

    void nodeSelected(NSSignature newSig) {
        NSRecord in = newSig.getInput();
        in = computeInput(in.deepCloneForDeveloper());
        NSRecord out = computeOutput(newSig.getInput());
        newSig.setInput(in);
        newSig.setOutput(out);
    }

    NSRecord computeInput(NSRecord in) {
        if (((FlowInvoke) node).getInputMap() != null) {
            FlowMap map = ((FlowInvoke) node).getInputMap();
            MapSignature inputMap = new MapSignature(map, namespace);
            inputMap.setDeleteLeft(true);
            in = inputMap.computeInput(in);
        }
        return in;
    }

    NSRecord computeOutput(NSRecord in) {
        NSRecord out = in;
        if (((FlowInvoke) node).getInputMap() != null) {
            FlowMap map = ((FlowInvoke) node).getInputMap();
            MapSignature inputMap = new MapSignature(map, namespace);
            // Runs the input map's not-selected pass over the pipeline with an empty output
            // record, and takes its input as the pipeline the service sees.
            NSSignature sig1 = new NSSignature(out, new NSRecord(namespace));
            inputMap.nodeNotSelected(sig1);
            out = sig1.getInput();
        }
        NSSignature sig = getRealSignature((FlowInvoke) node, namespace);
        if (sig != null && sig.getOutput() != null)
            NSRecordUtil.merge(sig.getOutput(), out, false);
        if (((FlowInvoke) node).getOutputMap() != null) {
            FlowMap map = ((FlowInvoke) node).getOutputMap();
            MapSignature outputMap = new MapSignature(map, namespace);
            outputMap.setDeleteLeft(false);
            out = outputMap.computeOutput(out);
        }
        return out;
    }

    public static NSSignature getRealSignature(FlowInvoke node, Namespace namespace) {

        // If no service is found, both sides of the returned signature fall back to empty records.
        NSService nsService = node.getService(namespace, node.getService());
        NSSignature tmpSig = (nsService != null ? nsService.getSignature() : null);
        NSRecord in = null, out = null;
        if (tmpSig != null) {
            in = tmpSig.getInput();
            out = tmpSig.getOutput();

            if (in != null) {
                in = (NSRecord) in.deepClone();
                // markNode is applied to the deepClone result rather than to the service's own
                // signature record.
                markNode(in, false);
            }

            if (out != null) {
                out = (NSRecord) out.deepClone();
                markNode(out, false);
            }
        }

        //if input is not defined, assume it is not required
        if (in == null)
            in = new NSRecord(namespace);

        //if ouput is not defined, assume nothing by default
        if (out == null)
            out = new NSRecord(namespace);

        if (node.getInputMap() != null) {
            MapSignature mapSig = new MapSignature(node.getInputMap(), namespace);
            // Bind variables from the input map are merged into the output side as well.
            NSRecord bindVars = mapSig.getBindVars();
            if (bindVars != null) {
                NSRecordUtil.merge(bindVars, out, false);
            }
        }

        tmpSig = new NSSignature(in, out);

        return tmpSig;
    }

    /**
     * Starts from the real signature, then adds fields the maps refer to. These are input-map copy
     * targets and set fields on the input side, and output-map copy sources on the output side.
     */
    public static NSSignature getSignature(FlowInvoke node, Namespace namespace) {

        NSSignature tmpSig = getRealSignature(node, namespace);

        if (node.getInputMap() != null) {
            FlowMap map = node.getInputMap();
            NSRecord in = tmpSig.getInput();
            FlowElement[] nodes = map.getNodes();
            if (nodes != null) {
                for (int i = 0; i < nodes.length; i++) {
                    if (nodes[i] instanceof FlowMapCopy) {
                        FlowMapCopy copy = (FlowMapCopy)nodes[i];
                        // For input maps the "to" path is used, since it names a field of the
                        // service input. The output map below uses the "from" path, since it reads
                        // the service output.
                        MapWmPathInfo path = copy.getParsedTo();
                        if (path != null)
                            NSRecordWmPathProcessor.create(in, path.getPathItems());
                    } else if (nodes[i] instanceof FlowMapSet) {
                        addFieldsFromData(in, (FlowMapSet)nodes[i]);
                    }
                }
            }
        }

        if (node.getOutputMap() != null) {
            FlowMap map = node.getOutputMap();
            NSRecord out = tmpSig.getOutput();
            FlowElement[] nodes = map.getNodes();
            if (nodes != null) {
                for (int i = 0; i < nodes.length; i++) {
                    if (nodes[i] instanceof FlowMapCopy) {
                        FlowMapCopy copy = (FlowMapCopy) nodes[i];
                        MapWmPathInfo path = copy.getParsedFrom();
                        if (path != null)
                            NSRecordWmPathProcessor.create(out, path.getPathItems());
                    }
                }
            }
        }
        return tmpSig;
    }

    void nodeNotSelected(NSSignature newSig) {
        // Example: if the output map deletes path x, x is present in out after computeOutput and
        // gone before out becomes the new input. Only newSig's input changes here.
        NSRecord out = computeOutput(newSig.getInput());
        FlowMap map = ((FlowInvoke) node).getOutputMap();
        if (map != null) {
            FlowMapDelete[] deletes = map.getDeleteMaps();
            if (deletes != null) {
                for (int i = 0; i < deletes.length; i++) {
                    MapWmPathInfo path = deletes[i].getParsedPath();
                    if (path != null) {
                        NSRecordWmPathProcessor.delete(out, path.getPathItems());
                    }
                }
            }
        }
        // The trimmed pipeline becomes the scope's input for later steps. The scope's output is
        // left as it was.
        newSig.setInput(out);
    }
}
