/*
 * Flow stepping for the stand-in service server (see StandInServer): the wm.server.flow services
 * that the client's FState calls, run step by step with the project's own flow engine
 * (com.wm.lang.flow.FlowState, incremental) on a flow service node that a client put, whose
 * "flow" value holds the flow. startFlow opens a session; startFlowInto opens a child flow that
 * hands its results to the parent session named by $oid. stepFlow runs to the next step;
 * stepInputMap and stepOutputMap run only the input or the output map of the current step;
 * singleStepMap runs one node of the current MAP, and singleStepInput and singleStepOutput do so
 * with FlowState's map invoke input or output flag set. setPipeline replaces the pipeline;
 * updatePipeline deletes the node at $pipelinePath ("delete") or puts $pipelineUpdateObject there
 * (anything else). getMapErrors answers the errors that the MAP steps logged in the session's
 * MapError. endFlow ends a session. Steps may invoke the stand-in's own services (see
 * StandInNamespace).
 */
package standin.server;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowMap;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.flow.FlowState;
import com.wm.lang.flow.IDataWmPathProcessor;
import com.wm.lang.flow.MapError;
import com.wm.util.Values;
import com.wm.util.text.UUID;

class Flows
{
    /** A flow being stepped. */
    static class Run
    {
        final FlowRoot root;
        final FlowState state;
        final MapError mapErrors = new MapError();

        Run(FlowRoot root, FlowState state)
        {
            this.root = root;
            this.state = state;
        }
    }

    static Values call(Services services, String svc, Values in) throws Exception
    {
        Values out = new Values();
        switch (svc) {
        case "startFlow":
        case "startFlowInto": {
            // a child flow hands its results to its parent, which takes them in on its next step
            FlowState parent = svc.equals("startFlowInto") ? run(services, in).state : null;
            Object name = in.get("$service");
            Values node = (name == null) ? null : services.getNode(name.toString());
            if (node == null)
                throw new Services.Failure("Service " + name + " not found");
            Object flow = node.get("flow");
            if (!(flow instanceof IData))
                throw new Services.Failure("Service " + name + " is not a flow service");
            FlowRoot root = FlowRoot.createRoot(IDataUtil.deepClone((IData) flow));
            Object pipe = in.get("$pipeline");
            IData pipeline = (pipe instanceof IData) ? IDataUtil.deepClone((IData) pipe) : IDataFactory.create();
            root.setNSName(name.toString());
            FlowState state = new FlowState(root, new StandInNamespace(services), pipeline);
            state.setIncremental(true);
            state.setParent(parent);
            String oid = UUID.generate();
            services.flows.put(oid, new Run(root, state));
            out.put("$oid", oid);
            return out;
        }
        case "stepFlow":
            return step(run(services, in), out);
        case "stepInputMap":
        case "stepOutputMap": {
            Run run = run(services, in);
            if (svc.equals("stepInputMap"))
                run.state.current().setInputMapOnly(true);
            else
                run.state.current().setOutputMapOnly(true);
            return step(run, out);
        }
        case "singleStepMap":
        case "singleStepInput":
        case "singleStepOutput": {
            Run run = run(services, in);
            FlowState state = run.state;
            state.setStepMap(state.current() instanceof FlowMap);
            state.setMapInvokeInput(svc.equals("singleStepInput"));
            state.setMapInvokeOutput(svc.equals("singleStepOutput"));
            step(run, out);
            state.setMapInvokeInput(false);
            state.setMapInvokeOutput(false);
            out.put("$isLastNode", String.valueOf(state.getNextMap() < 0));
            out.put("$pipelet", Values.use(state.getPipelet()));
            return out;
        }
        case "getMapErrors": {
            String[] errors = run(services, in).mapErrors.getLogs();
            out.put("$maperrors", (errors == null) ? new String[0] : errors);
            return out;
        }
        case "updatePipeline": {
            IData pipeline = run(services, in).state.getPipeline();
            if ("delete".equals(in.getString("$pipelineUpdate")))
                IDataWmPathProcessor.deleteNode(pipeline, in.getString("$pipelinePath"));
            else
                IDataWmPathProcessor.putNode(pipeline, in.get("$pipelineUpdateObject"), in.getString("$pipelinePath"));
            out.put("$pipeline", Values.use(pipeline));
            return out;
        }
        case "setPipeline": {
            Run run = run(services, in);
            Object pipe = in.get("$pipeline");
            if (pipe instanceof IData)
                run.state.setPipeline(IDataUtil.deepClone((IData) pipe));
            return out;
        }
        case "endFlow":
            services.flows.remove(String.valueOf(in.get("$oid")));
            return out;
        default:
            throw new Services.Failure("Service wm.server.flow:" + svc + " not found");
        }
    }

    /**
     * Runs the flow to its next stop and answers where it stopped ($current: a path, or inside a
     * stepped MAP the node it runs next, {map invoke path, path in its output map} for a copy of a
     * map invoke's output), the pipeline and the flow's error ($flowerror).
     */
    private static Values step(Run run, Values out)
    {
        FlowState state = run.state;
        // the map steps log their errors in the MapError they find in the pipeline
        run.mapErrors.addLogs(state.getPipeline());
        FlowElement fe = state.isDone() ? null : state.invoke();
        run.mapErrors.removeLogs(state.getPipeline());
        String[] next = state.isStepMap() ? state.getSupermapPath() : null;
        if (next != null)
            out.put("$current", (next.length == 1) ? next[0] : next);
        else if (fe != null)
            out.put("$current", fe.getPath());
        out.put("$pipeline", Values.use(state.getPipeline()));
        Exception e = state.getError();
        if (e != null) {
            Values err = new Values();
            err.put("$error", String.valueOf(e.getMessage()));
            err.put("$errorType", e.getClass().getName());
            out.put("$flowerror", err);
        }
        return out;
    }

    private static Run run(Services services, Values in) throws Services.Failure
    {
        Object oid = in.get("$oid");
        Run run = (oid == null) ? null : (Run) services.flows.get(oid.toString());
        if (run == null)
            throw new Services.Failure("No flow is being stepped under $oid " + oid);
        return run;
    }
}
