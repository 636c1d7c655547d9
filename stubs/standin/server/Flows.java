/*
 * Flow stepping for the stand-in service server (see StandInServer): wm.server.flow:startFlow,
 * stepFlow, setPipeline and endFlow, run step by step with the project's own flow engine
 * (com.wm.lang.flow.FlowState, incremental) on a flow service node that a client put, whose
 * "flow" value holds the flow. Steps may invoke the stand-in's own services (see
 * StandInNamespace).
 */
package standin.server;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.flow.FlowState;
import com.wm.util.Values;
import com.wm.util.text.UUID;

class Flows
{
    /** A flow being stepped. */
    static class Run
    {
        final FlowRoot root;
        final FlowState state;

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
        case "startFlow": {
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
            String oid = UUID.generate();
            services.flows.put(oid, new Run(root, state));
            out.put("$oid", oid);
            return out;
        }
        case "stepFlow": {
            Run run = run(services, in);
            FlowElement fe = run.state.isDone() ? null : run.state.invoke();
            if (fe != null)
                out.put("$current", fe.getPath());
            out.put("$pipeline", Values.use(run.state.getPipeline()));
            Exception e = run.state.getError();
            if (e != null) {
                Values err = new Values();
                err.put("$error", String.valueOf(e.getMessage()));
                err.put("$errorType", e.getClass().getName());
                out.put("$flowerror", err);
            }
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

    private static Run run(Services services, Values in) throws Services.Failure
    {
        Object oid = in.get("$oid");
        Run run = (oid == null) ? null : (Run) services.flows.get(oid.toString());
        if (run == null)
            throw new Services.Failure("No flow is being stepped under $oid " + oid);
        return run;
    }
}
