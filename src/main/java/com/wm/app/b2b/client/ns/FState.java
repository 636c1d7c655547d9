/*
 * Client-side FlowState that drives a flow running on the server one step at a time. Each step
 * method calls a wm.server.flow service through the ContextWrapper and passes the server object id
 * held in oid. On first use, connectToServer starts the flow (startFlow, or startFlowInto under a
 * parent FState's id) and stores the returned $oid, after which several methods call themselves
 * again. Replies are checked with throwIfError, the returned $pipeline replaces the local
 * pipeline, and $current names the flow node looked up in root. The step methods record exceptions
 * with setError instead of throwing them.
 */
package com.wm.app.b2b.client.ns;

import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowMapInvoke;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.flow.FlowState;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

/**
 * Client-side FlowState that steps a flow service on the server.
 *
 */
class FState extends FlowState {

    /**
     * These are the server services the methods below call. startFlow and startFlowInto open a
     * server-side flow; the others act on an open flow identified by $oid.
     */
    static final NSName svcStartFlow = NSName.create("wm.server.flow:startFlow");
    static final NSName svcStepFlow = NSName.create("wm.server.flow:stepFlow");
    
    static final NSName svcEndFlow = NSName.create("wm.server.flow:endFlow");
    static final NSName svcStartFlowInto = NSName.create("wm.server.flow:startFlowInto");
    
    static final NSName svcStepInputMap = NSName.create("wm.server.flow:stepInputMap");
    static final NSName svcStepOutputMap = NSName.create("wm.server.flow:stepOutputMap");

    static final NSName svcSetPipeline = NSName.create("wm.server.flow:setPipeline");
    
    static final NSName svcSingleStepMap = NSName.create("wm.server.flow:singleStepMap");
    static final NSName svcSingleStepInput = NSName.create("wm.server.flow:singleStepInput");
    static final NSName svcSingleStepOutput = NSName.create("wm.server.flow:singleStepOutput");
    static final NSName svcGetMapErrors = NSName.create("wm.server.flow:getMapErrors");
    static final NSName svcUpdatePipeline = NSName.create("wm.server.flow:updatePipeline");

	/**
	 * This is the service to run; it is sent as $service when the server flow is started.
	 */
	NSName svc;
	String oid;	// -- object identifier
	FlowRoot root;
	ContextWrapper context;

	FState(NSName svc, FlowRoot root, Namespace ns, Values pipe, ContextWrapper context) {
        this(svc,root,ns,pipe, null, context);
	}

    FState(NSName svc, FlowRoot root, Namespace ns, Values pipe, FlowState parentFlowState, ContextWrapper context) {
		super(root, ns, pipe);
		setIncremental(true);
		this.svc = svc;
		this.root = root;
		// A non-null parent makes connectToServer start this flow inside the parent's server flow
		// rather than as a new one.
		setParent(parentFlowState);
		this.context = context;
	}
    
    /**
     * Sends the service a single name/value input and returns the reply as Values.
     */
    private final Values invoke1(NSName svc, String name, Object val) {
        return context.invoke(svc, name, val);
    }
	
	public boolean isConnected() {
		return oid != null;
	}
	public FlowElement invoke() {
		return invokeNext();
	}

	/**
	 * When not connected, it connects and calls itself once. If the server returned no $oid, it
	 * returns null without stepping.
	 */
	private FlowElement invokeNext() {
		try {
			if (oid == null) {
				connectToServer();
				if (oid != null)
					return invokeNext();
				return null;
			}
			Values out = null;
			// stepFlow advances the server flow by one step; the reply carries $current (the node
			// path) and $pipeline.
			out = invoke1(svcStepFlow,"$oid",oid);
			Values error = out.getValues("$flowerror");
			// throwIfError throws ServiceException, which the catch below records with setError,
			// so the pipeline is not replaced on error.
			if (error != null)
				throwIfError(error);
			String node = out.getString("$current");
			Values pipeline = out.getValues("$pipeline");
			// If the reply has no $pipeline, the call on null throws; that exception is also
			// caught and recorded.
			setPipeline(pipeline.getIData());
			return root.getNode(node);

		} catch (Exception e) {
			setError(e);
			return null;
		}
	}

	/**
	 * Stores the server-assigned $oid; any exception from the invoke call propagates to the catch
	 * block of the calling method.
	 */
	private void connectToServer() throws ServiceException {
        FlowState parentFlow = getParent();
        if ( parentFlow == null ) {
            Object[][] o = {
                    {"$service", svc},
                    {"$pipeline", getPipeline()}
            };

            oid = Values.use(context.invoke(svcStartFlow.getFullName(), null, new Values(o))).getString("$oid");
        } else {
            // With a parent, the parent's id is sent as $oid so that startFlowInto places this
            // flow inside the existing server flow.
            Object[][] o = {
                {"$service", svc},
                {"$pipeline",getPipeline()},
                {"$oid",((FState)parentFlow).getOID()}
            };

            oid = Values.use(context.invoke(svcStartFlowInto.getFullName(), null, new Values(o))).getString("$oid");

        }
	}

	/**
	 * Runs the input map of the current step. After connecting, it calls itself and returns, so
	 * the request is not sent twice.
	 */
	public void invokeInputMap() {
		try {
			Values out = null;
			if (oid == null) {
				connectToServer();
				if (oid != null) {
					invokeInputMap();
					return;
				}
			}
			out = invoke1(svcStepInputMap,"$oid",oid);
			Values error = out.getValues("$flowerror");
			if (error != null)
				throwIfError(error);
			setPipeline(out.getValues("$pipeline").getIData());
		} catch (Exception e) {
			setError(e);
		}
	}


	/**
	 * Unlike invokeInputMap, this does not connect first, so oid must already be set by an earlier
	 * call.
	 */
	public FlowElement invokeOutputMap() {
		try {
			Values out = null;
			out = invoke1(svcStepOutputMap,"$oid",oid);
			Values error = out.getValues("$flowerror");
			if (error != null)
				throwIfError(error);
			String node = out.getString("$current");
			setPipeline(out.getValues("$pipeline").getIData());
			return root.getNode(node);
		} catch (Exception e) {
			setError(e);
			return null;
		}
	}

	public String[] getFlowMapErrors() {
		try {
			if (oid != null) {
				Values out = invoke1(svcGetMapErrors,"$oid",oid);

				// $maperrors is cast straight to String[]; if the reply lacks it, the result is
				// null.
				return (String[])out.get("$maperrors");
			} else {
				connectToServer();
				if (oid != null)
					return getFlowMapErrors();
				// No server flow could be started, so an empty array is returned.
				return new String[0];
			}
		} catch (Exception e) {
			setError(e);
			return null;
		}

	}

	/**
	 * Steps a single map step. $isLastNode arrives as a string and is parsed with Boolean.valueOf,
	 * so anything other than "true" (ignoring case) counts as false.
	 */
	public FlowElement invokeNextMap() {
		try {
			if (oid == null) {
				connectToServer();
				if (oid != null)
					return invokeNextMap();
				return null;
			}
			Values out = null;
			out = invoke1(svcSingleStepMap,"$oid",oid);
			Values error = out.getValues("$flowerror");
			if (error != null)
				throwIfError(error);
			// $current is either one path string or an array. For an array, the first entry names
			// the flow node and the second, when that node is a FlowMapInvoke, names its output
			// node; for example {"a/b","x"} resolves getNode("a/b") and then getOutputNode("x").
			Object currentPath = out.get("$current");
			Values pipeline = out.getValues("$pipeline");
			setPipeline(pipeline.getIData());
			setLastMapStep((Boolean.valueOf(out.getString("$isLastNode")).booleanValue()));
			FlowElement fe = null;
			if (currentPath instanceof String) {
				fe = root.getNode((String)currentPath);
			} else {
				String [] node = (String[])currentPath;
				// A null array leaves fe null, so the method returns null without recording an
				// error.
				if (node != null) {
					fe = root.getNode(node[0]);
					if (node.length > 1 && fe instanceof FlowMapInvoke) {
						fe = ((FlowMapInvoke)fe).getOutputNode(node[1]);
					}
				}
			}
			return fe;
		} catch (Exception e) {
			setError(e);
            return null;
		}
	}

	/**
	 * Returns only the $pipelet data of the current single-step input map; this object's pipeline
	 * stays unchanged.
	 */
	public IData invokeCurrentInputMap() {
		try {
			Values out = null;
			if (oid == null) {
				connectToServer();
				if (oid != null)
					return invokeCurrentInputMap();
			}
			out = invoke1(svcSingleStepInput,"$oid",oid);
			Values error = out.getValues("$flowerror");
			if (error != null)
				throwIfError(error);
			Values pipelet = (Values)out.get("$pipelet");
			return pipelet.getIData();
		} catch (Exception e) {
			setError(e);
			return null;
		}
	}

	/**
	 * Resolves $current as invokeNextMap does, but leaves the pipeline and the last-map-step flag
	 * unchanged.
	 */
	public FlowElement invokeCurrentOutputMap() {
		try {
			Values out = null;
			out = invoke1(svcSingleStepOutput,"$oid",oid);
			Values error = out.getValues("$flowerror");
			if (error != null)
				throwIfError(error);
			Object currentPath = out.get("$current");

			FlowElement fe = null;
			if (currentPath instanceof String) {
				fe = root.getNode((String)currentPath);
			} else {
				String [] node = (String[])currentPath;
				fe = root.getNode(node[0]);
				if (node.length > 1 && fe instanceof FlowMapInvoke) {
					fe = ((FlowMapInvoke)fe).getOutputNode(node[1]);
				}
			}
			return fe;
		} catch (Exception e) {
			setError(e);
			return null;
		}
	}


	/**
	 * Pushes the given pipeline to the server flow under this oid. The reply is ignored, and any
	 * exception is discarded without calling setError.
	 */
	public void setServerPipeline(IData in) {
		try {
			Values parms = new Values();
			parms.put("$pipeline", Values.use(in));
			parms.put("$oid", oid);
			Values.use(context.invoke(svcSetPipeline.getFullName(), null, parms.getIData()));
		} catch (Exception e) {
		}
	}
	
	

	/**
	 * Asks the server to apply the operation to the value at path, then replaces the local
	 * pipeline with the reply's $pipeline. Exceptions are discarded.
	 */
	public void updateServerPipeline(String operation, String path, Object updateObj) {
		try {
			Values parms = new Values();
			parms.put("$pipelinePath", path);
			parms.put("$oid", oid);
			parms.put("$pipelineUpdateObject", updateObj);
			parms.put("$pipelineUpdate", operation);
			
			Values out = Values.use(context.invoke(svcUpdatePipeline.getFullName(), null, parms.getIData()));
			Values pipeline = out.getValues("$pipeline");
			setPipeline(pipeline.getIData());
		} catch (Exception e) {
		}
		
	}
	

	public String getOID() {
		return oid;
	}

	public void throwIfError(Values data) throws ServiceException {
		throwIfError(data.getIData());
	}

	/**
	 * If $errorInfo is present, the whole data becomes the exception's content. Otherwise the
	 * individual error fields are read only when $errorType is present, and a reply without either
	 * key returns normally.
	 */
	public void throwIfError(IData data) throws ServiceException {
		if (data == null)
			return;

		IDataCursor dc = data.getCursor();
		if (dc.first("$errorInfo"))
			throw new ServiceException(Values.use(data));

		if (!dc.first("$errorType"))
			return;

		// -- retrieve and delete all error values before throwing
		//    the exception
		String errorType = (String)dc.getValue();
		dc.delete();
		dc.first("$error");
		String error = (String)dc.getValue();
		dc.delete();
		dc.first("$localizedError");
		String locError = (String)dc.getValue();
		dc.delete();
		dc.first("$errorDump");
		String dump = (String)dc.getValue();
		dc.delete();
		dc.first("$redirected");
		String redir = (String)dc.getValue();
		dc.delete();

		throw new ServiceException(error,locError,errorType,dump, redir);
	}

}
