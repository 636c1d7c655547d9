package com.wm.lang.flow;

import com.softwareag.g11n.util.iContext;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;
import com.wm.util.pluggable.WmIDataList;

import java.util.Locale;
import java.util.Stack;
import java.util.Vector;

/**
 * <code>FlowState</code> is an object that represents the
 * state of a <code>Flow</code> 
 */
public class FlowState
{
    @Override
    public String toString()
    {
        if (state.empty())
            return "index=0 depth=0";
        // The index is shown one-based and the depth excludes the root, so a root at its third
        // child with one nested block reads "index=3 depth=1".
        return "index=" + (current().getNodeIndex()+1) + " depth=" + (state.size()-1);
    }

	/*
	 * Stack of FlowElement objects.
	 */
    Stack state;
	
    /*
     * The namespace used for this execution.
     */
    Namespace query;

    /*
     * Flag that indicates whether this state represents an incremental runner.
	 */
    boolean incremental;

	/*
	 * Property used to indicate that timeouts are to be ignored during this traversal.
	 * When true, no timers will be started.
	 */
	boolean ignoreTimeouts;

	/*
	 * Exception path
	 */
	String exceptionPath;

	/*
	 * Flag that indicates whether code should halt for a step map (MapInvoke)
	 */
	boolean stepMap;

	boolean mapInvokeInput;
	boolean mapInvokeOutput;
	int nextMap;
	boolean lastMapStep;
	String[] supermapPath;


    /**
     * Incoming/outgoing data for this traversal.
     */
    IData pipeline;

    /**
     * exceptions during traversal will be put here.
     */
    Exception error;

	/**
	 * Flag that indicates that there is an error is from a map
	 */
	boolean mapInvokeError;


	/**
	 * the last FlowElement processed during traversal.
	 */
	FlowElement last;

	/**
	 * a counter used to assign an internal ID to each flow element,
	 * used for exits.
	 */

	static int flowElementID;

	/**
	 * exit information related to the last node processed.
	 */
	FlowExit exit;

	/**
	 * the parent FlowState that originated this child.
	 */
	FlowState parentFlow;

	/**
	 * the result from the child FlowState.
	 */
	IData childPipeline;

	/**
	 * the pipeline before scoping
	 */
	IData preScopePipe;

	/**
	 * the placeholder var for the pipeline after scoping
	 */
	IData scopedPipe;

	/**
	 * pipelet held by this state.
	 */
	IData pipelet;

	/**
	 * FlowMapInvoke that receives the child results on the next node invocation.
	 */
	FlowMapInvoke tformFlowMapInvoke;

	/**
	 * data on the last exception which occurred during traversal.
	 */
	IData lastErrorInfo;

	/**
	 * data on the last exception which occurred during traversal of a child FlowState.
	 */
	IData childLastErrorInfo;

	/**
	 * Error manager used in the case of iterative FlowElements
	 */
	FlowExceptionHandler flowExHandler;

	/**
	 * the exception from the child FlowState.
	 */
	Exception childException;

	/**
	 * PipelineClone for map invokes 
	 */
	IData savedPipelineClone;

	IData mapClonedCopy;

	WmIDataList[] findTable;
	MapError mapError;

	/**
	 * locale context used for messages of this runner.
	 */
	iContext ic = new iContext();

    /**
     * Create a Flow state from a root and an input pipeline.
	 *
	 * This is a convenience method so that the flow node does not have to
	 * convert this to an IData every time.
     */
    public FlowState(FlowRoot root, Namespace query, Values pipeline)
    {
	// Values is an IData, so this only narrows the static type to pick the IData constructor.
	this(root, query, (IData) pipeline);
    }

    /**
     * Create a Flow state from a root and an input pipeline.
     */
    public FlowState(FlowRoot root, Namespace query, IData pipeline)
	{
		state = new Stack();
		incremental = false;
		ignoreTimeouts = false;
		exceptionPath = null;
        stepMap = false;
        mapInvokeInput = false;
        mapInvokeOutput = false;
        nextMap = 0;
        lastMapStep = false;
    	supermapPath = null;
    	error = null;
    	mapInvokeError = false;
        this.pipeline = pipeline;
        this.query = query;
        last = null;

		// The root is initialised against the namespace before cloning, so the pushed copy carries
		// the initialised state.
		root.init(query);
		// push() clones again, so the stack never holds the caller's root instance.
		push((FlowRoot)root.clone());

	}

	/**
	 * Construct a FlowState based on a set of saved Values.
	 */
	public FlowState(Values val, Namespace query)
	{
		// init structure then load from values
		state = new Stack();
		incremental = false;
		ignoreTimeouts = false;
		exceptionPath = null;
        stepMap = false;
        mapInvokeInput = false;
        mapInvokeOutput = false;
        nextMap = 0;
        lastMapStep = false;
        error = null;
        mapInvokeError = false;
        last = null;

		// The stack, exit, pipeline and last node all come from the saved values; the query is set
		// afterwards because the saved values do not carry it.
		setStateValues(val);
		this.query = query;
	}

	/**
	 * Set indicator for mode of running.  When false, the FlowState runs as normal.  When true,
	 * the FlowState stop at certain junctures in the traversal in order to allow an outside
	 * object control execution.
	 */
	public void setIncremental(boolean incr)
	{
		incremental = incr;
	}

	public boolean isIncremental()
	{
		return incremental;
	}

	public Namespace getNamespace()
	{
		return query;
	}

	/*
	 * Get the pipeline that FlowState is traversing.
	 */
	public IData getPipeline()
	{
		return pipeline;
	}

	/*
	 * Set the IData to use as the pipeline.
	 */
	public void setPipeline(IData pipe)
	{
		pipeline = pipe;
	}

	public void mergePipeline(IData pipe)
	{
		// Entries from the incoming pipe are merged into the current pipeline before the Values
		// conversion, so the merged data survives the wrap.
		IDataUtil.merge(pipe, pipeline);
		if (pipe instanceof Values)
		{
			// Private data can only be copied between Values objects, so the pipeline is wrapped
			// as Values first.
			pipeline = Values.use(pipeline);
			((Values)pipeline).copyPrivateDataFrom((Values)pipe);
		}
	}

	/*
	 * Clears the error found during traversal.
	 */
	public void clearError()
	{
		error = null;
	}

	public Exception getError()
	{
		return error;
	}

	/*
	 * Sets an exception to the error to be returned.
	 */
	public void setError(Exception error)
	{
		this.error = error;
		setExceptionPath();
	}

	/**
	 * set the error to be an exception with a non-Localized message.  If the
	 * throwable has no message, its class name is used.
	 * @param t
	 */
	public void setError(Throwable t)
	{
		// A null throwable leaves the current error and exception path unchanged.
		if (t==null)
			return;
		// Only the message text is kept; the original throwable, its type and its stack trace are
		// not stored.
		String msg = t.getMessage();
		if (msg == null)
			error = new Exception(t.getClass().getName());
		else
			error = new Exception(msg);
		setExceptionPath();
	}

	public String getExceptionPath()
	{
		return exceptionPath;
	}

	public void setExceptionPath()
	{
		exceptionPath=currentPath();
	}

	/*
	 * Returns the status of the FlowState.  It is isDone if nothing remains to be done
	 * and the stack is empty.
	 */
	public boolean isDone()
	{
		return state.empty();
	}

	/*
	 * Set the done property for the FlowState.
	 */
	public void setDone(boolean done)
	{
		// With an empty stack there is no element to mark, so the call does nothing.
		FlowElement element = current();
		if (element != null)
		{
			element.setDone(done);
		}
	}

	/*
	 * Returns the last FlowElement processed during traversal.
	 */
	public FlowElement last()
	{
		return last;
	}

	/**
	 * Provide method to turn on or off timeouts during this traversal.
	 */
	public void setIgnoreTimeouts(boolean value)
	{
		ignoreTimeouts = value;
	}

	/**
	 * Provide access to the setting of this state as to whether to ignore timeouts.
	 */
	public boolean getIgnoreTimeouts()
	{
		return ignoreTimeouts;
	}

	/*
	 * Get any FlowExit set during FlowState processing.
	 */
	public FlowExit getExit()
	{
		return exit;
	}

	/*
	 * Set the exit to perform and record the current path.
	 */
	public void setExit( FlowExit ex)
	{
		this.exit = ex;
		setExceptionPath();
	}

	/**
	 * willExit() - method is called internally by the FlowState to verify
	 *  the behavior of the exit operation should it occur on the
	 *  subsequent loop.
	 */
	public void willExit()
	{
		// Called when an exit has been matched; it either turns a finished exit into the error or,
		// at the top of this traversal, reports an exit whose target cannot be reached here.
		if (exit != null)
		{
			if (exit.isExitDone())
			{
				/*
				 * if exit is done, the top level FlowState needs to set
				 * an Exception.
				 */
				
				error = exit.getFailure();
	    		// Clearing the exit stops later nodes from matching it again.
	    		exit = null;
			}
			else
			{
				/*
				 * if there is no parent exit is likely to fail.  If so, set
				 * an error and remove the exit
				 */

				if (!exit.isExitDone())
				{
					/*
					 * it is possible that the exit may be to a ancestor outside
					 * this traversal space.  If so, and we are about to exit this
					 * space, then we must render the error appropriate to the type
					 * of exit: label, loop, or global.
					 */

					if (current().parent == null)
					{
						if (exit.isExitLabel())
						{
							/*
							 * if the node is an exit to a label, then throw the correct
							 * exception indicating that the label cannot be found.
							 */

							this.error = new FlowException(FlowExceptionBundle.class,
									  FlowExceptionBundle.BAD_LABEL,
									  "",
									  new Object[] {exit.getName(), exit.from});
							exit = null;

						}
						else if (exit.isExitLoop())
						{
							// An unnamed loop exit is reported with an empty name rather than
							// null.
							String exitName = exit.getName();
							if (exitName == null)
								exitName = "";
							this.error = new FlowException(FlowExceptionBundle.class,
									  FlowExceptionBundle.NO_ANCESTOR,
									  "",
									  exitName );
							exit = null;
						}
						else
						{
							/*
							 * if there is no support, then there is no ancestor
							 * below the one we are at.
							 */

								this.error = exit.getFailure();
							exit = null;
						}
					}
				}
			}
		}
	}

	/**
	 * shouldExit() - check the exit to see if the current FlowElement is the
	 * one.
	 */
	public boolean shouldExit(FlowElement current)
	{
		if (exit != null)
			return exit.shouldExit(current);
		else
			return false;
	}


	/**
	 * Push the next node by creating a copy of the child node from the current
	 * parent node and increments the node index to the next child node.
	 *
	 * Sets the timer for time reporting.
	 */
	public FlowElement pushNextNode()
	{
		FlowElement parent = current();
		// The child is pushed at the parent's current index before the index advances, so a parent
		// at index 2 pushes child 2 and then points at 3.
		FlowElement child = pushNode(parent.getNodeIndex());
		
		parent.nextNodeIndex();

		return child;
	}

	/**
	 * Explicitly set the next node index for the current node.
	 */
	public void setNextNode(int next)
	{
		current().setNodeIndex(next);
	}

	/*
	 * Push the FlowElement onto the stack.  This returns the value of the node for subsequent use.
	 */
	public final FlowElement push(FlowElement node)
	{
		// if there hasn't been an ID yet, then create one
		if(node.getID() == 0)
		{
			node.setID(newFlowElementID());
		}

		// push a clone... this is used because these states are held on
		// as part of the exit operation.
		FlowElement next = (FlowElement)node.clone();

		// and start the timer
		if (ignoreTimeouts != true)
			next.startTimer(this);

		state.push(next);

		return next;
	}

	/**
	 * Push the child node of the current parent node with the given index.
	 * Returns null if the current node has no more child nodes.
	 */
	private FlowElement pushNode(int index)
	{
		if (hasMoreNodes())
			return push(current().getNodeAt(index));
		else
			return null;
	}

	/**
	 * Return a reference to the node at the top of the stack.
	 * 
	 * If the stack is empty, then returns null.
	 */
	public FlowElement current()
	{
		if (state.empty() == true)
			return null;
		return (FlowElement)state.peek();
	}

	/*
	 * method that provides access to the path of the current FlowElement.
	 */
	public String currentPath()
	{
		FlowElement fe = current();
		return ((fe == null) ? "" : fe.getPath());
	}

	/**
	 * This is an undo to the pushing of a node onto the stack.
	 * 
	 * If the stack is not empty, then it pops the stack the top off.
	 */
	public void pop()
	{
		if (!state.empty())
		{
			FlowElement node = (FlowElement)state.pop();
			// The popped element is kept as the last processed node even when its timer is not
			// cancelled.
			last = node;

			// stop the timer of the popped node
			if (ignoreTimeouts == false)
				node.cancelTimer();
		}
	}

	/**
	 * FlowElement method indicating whether the top of the stack has another node.
	 */
	public boolean hasMoreNodes()
	{
		if (state.empty() == true)
			return false;

		// Indexes run from 0 to count-1, so an index equal to the count means every child has been
		// pushed.
		return (current().getNodeIndex() < current().getNodeCount()) ? true : false;
	}

	/**
	 * Traverse a Flow node model.  Return the result in a pipeline.
	 */
	public FlowElement invoke()
	{	
		if (incremental)
		{
			// The loop stops either when the stack is empty or when stepIncremental reports a
			// point at which to pause; the empty body is intended.
			while(!this.isDone() && stepIncremental(current()))
			{
			}

			// A child state hands its pipeline, error and error info to its parent, which merges
			// them on its next invokeNode.
			if (parentFlow != null)
			{
				parentFlow.setChildResults(pipeline);

				Exception e = getError();
	    		parentFlow.setChildException(e);

		    	// let the exception handler build the error info
		    	// if none has been recorded yet
		    	if (e != null && getLastErrorInfo() == null)
		    	{
		    		FlowExceptionHandler fex = getFlowExceptionHandler();
		    		if (fex != null)
		    		{
		    			fex.handleError(e, Values.use(getPipeline()));
		    			setLastErrorInfo(fex.getException());
		    		}
		    	}

		    	parentFlow.setChildLastErrorInfo(
	    				getLastErrorInfo());


			}

			// Returns the element at which incremental stepping paused, or null once the stack is
			// empty.
			return current();

		}
		else
		{
			while(!this.isDone())
			{
				step(current());
			}

			if (parentFlow != null)
			{
	    		parentFlow.setChildResults(pipeline);
	    		parentFlow.setChildException(getError());
	    		parentFlow.setChildLastErrorInfo(
	    				getLastErrorInfo());

			}


			return null;
		}
	}

	/**
	 * Step into the traversal of a Flow.  Take the current node and
	 * invoke.  If the node is done, then pop it off the stack.
	 *
	 * Add the pipe properties
	 */
	void step(FlowElement node)
	{
		// A disabled node is popped and is neither initialised nor invoked.
		if( node.isEnabled() == false)
		{
			pop();
			return;
		}

		// The first visit to a node only initialises it; it is invoked on the next step.
		if (node.pipeStart)
		{
			node.pipeStart = false;
			node.init(this);
		}
		else
		{
			checkExpiration(node);

			invokeNode(node);

			if (node.isDone())
			{
				pop();
				// The done flag is reset on the popped element so that it can run again if
				// revisited.
				node.setDone(false);
			}
		}
	}

	public void checkExpiration(FlowElement node)
	{
		if (node.isExpired())
		{
			// A timed-out node raises an exit to its parent with the second signal option, and
			// sets the exception path before the exit is recorded.
			FlowExit exit = new FlowExit(new Values(new Object[][]{
			        {"from","$parent"},
			        {"signal", FlowExit.signalOptions[1]}}), true);
			exit.setLocalizedExceptionInfo(
					FlowExceptionBundle.TIMEOUT, "",
					node.getVerboseName(ic.getJavaLocale(true)));
			setExceptionPath();
			setExit(exit);
		}
	}


	/**
	 * Step into the traversal of a Flow one node at a time.
	 *
	 * The return value is true if the traversal should step again
	 * because the next node is not one at which to stop.
	 *
	 * If only the input map was run, or a step map is requested, the
	 * method returns false.
	 */
	boolean stepIncremental(FlowElement node)
	{
		if( node.isEnabled() == false)
		{	
			pop();
			return true;
		}

		if (node.pipeStart)
		{
			node.pipeStart = false;
			node.init(this);
			// After initialisation, stepping continues without a pause only when the node is the
			// root.
			return isRoot(node);
		}
		else
		{
			checkExpiration(node);

			invokeNode(node);

			if (node.inputMapOnly())
			{
				node.setInputMapOnly(false);
				return false;
			}

			if (isStepMap())
				return false;

			if (node.isDone())
			{
				pop();
				node.setDone(false);
				return true;
			}

			// When the node is not yet done, stepping continues unless the top element is the
			// outermost root.
			return !isLast(current());
		}
	}

	public void invokeNode(FlowElement node)
	{
		// get the input and output maps of the node
		FlowMap fm_in = node.getInputMap();
		FlowMap fm_out = node.getOutputMap();
    	// This needs to be before any subsequent FlowState
		// requires the results of a map on traversal
        if(tformFlowMapInvoke != null)
        {
		if(getChildResults()!=null)
		{
	        tformFlowMapInvoke.setPipelet( getChildResults());
		setChildResults(null);
		}
            tformFlowMapInvoke = null;
        }

		WmIDataList[] findTable = null;
		String scope = node.getFullScope();
		// For output-map-only steps the scoping, input map and node invocation are all skipped;
		// only the output side below runs.
		if(!node.outputMapOnly)
		{
        	// store the current pipeline just in case there is	scoping.
			preScopePipe = getPipeline();
			findTable = TableUtil.findTable(preScopePipe, scope,preScopePipe);
			try
        	{
				scopedPipe = getScope(node, preScopePipe);
            	if (scopedPipe != null)
            		setPipeline(scopedPipe);
        	}
			catch( FlowException fe )
			{
				// A bad scope becomes an exit from the flow and marks the current element done, so
				// the node body never runs.
				FlowExit exit = new FlowExit( new Values(new Object[][]{
					        {"from","$flow"},
					        {"signal", FlowExit.signalOptions[1]}}));
				exit.setLocalizedExceptionInfo(
						FlowExceptionBundle.BAD_SCOPE,
						"",
						new Object[]
                            {node.getScope(),
                             node.getVerboseName(ic.getJavaLocale(true))});
				setExit(exit);
				setDone(true);
                return;
			}

		if (fm_in != null)
			fm_in.invoke( this );
		// When only the input map runs, the node returns here without merging child results or
		// running the output map; a flow service call also keeps a pipeline copy for later
		// restoring.
		if (node.inputMapOnly())
		{
		    if (node instanceof FlowInvoke)
		        savePipelineClone((FlowInvoke)node);
			return;
		}

	    node.invoke( this );
		}


			// merge in the child's result?
        if (childPipeline != null)
        {
			mergePipeline(childPipeline);
			childPipeline = null;
        }
        if (getChildException() != null)
        {
    		setError(getChildException());
    		setChildException(null);
        }
        if (getChildLastErrorInfo() != null)
        {
    		setLastErrorInfo(getChildLastErrorInfo());
    		setChildLastErrorInfo(null);
        }

    // The output map runs only when no error is recorded, including an error just taken from a
    // child.
    if (getError() == null)
    {
        if (node.outputMapOnly() && savedPipelineClone != null)
            restorePipelineClone();
    	if (fm_out != null)
		    fm_out.invoke( this );
    }

	if((findTable!=null)&&(findTable.length>0))
	   {
		// Tables found before scoping are put back into the unscoped pipeline.
		TableUtil.recoverTable(preScopePipe, scope, findTable);
	   }

    // scopedPipe is still set from an earlier node whenever the current one skips scoping.
    if (scopedPipe != null)
    {
        setPipeline(preScopePipe);
    }
    // An output-map-only step completes the node, and the saved clone is dropped so it cannot be
    // restored twice.
    if (node.outputMapOnly())
    {
        node.setOutputMapOnly(false);
        node.setDone(true);
        savedPipelineClone = null;
    }
	}

	public IData getScope(FlowElement node, IData pipe) throws FlowException
	{
        String scope = node.getFullScope();
		// A null or empty scope means no scoping, and the caller keeps the current pipeline.
		if ((scope!=null)&&(!scope.equals("")))
		{
		    MapWmPathInfo scopePath = MapWmPathInfo.create(scope);
		    if (scopePath == null)
					throw new FlowException(FlowExceptionBundle.class,
											FlowExceptionBundle.BAD_SCOPE_PATH,
											"");
			Object o = IDataWmPathProcessor.getNode(pipe, scopePath.getPathItems());
			if (o instanceof IData)
				return (IData)o;     
			else if (o == null)
			{
				// A missing scope path is created as an empty IData in the pipeline, so the node
				// writes into it.
				IData v = IDataFactory.create(1);
				IDataWmPathProcessor.putNode(pipe, v,
                                             scopePath.getPathItems());
				return v;
			}
			else
 		 		throw new FlowException(FlowExceptionBundle.class,
 								FlowExceptionBundle.BAD_SCOPE_PATH,
 								"");
		}
		else
			return null;
	}

	/**
	 * Return whether the FlowElement is of type ROOT.
	 */
	static boolean isRoot(FlowElement next)
	{
		return next.type.equals("ROOT");
	}	

	/**
	 * A FlowElement is the last if its parent is null
	 * and the FlowElement type indicates ROOT.
	 */

	public static boolean isLast(FlowElement node)
	{
		if (node == null)
			return true;
        return (node.parent == null && node.type.equals("ROOT"));
	}	

	/**
	 * Whether the current node is the last child of a parent.
	 */
	public static boolean isLastChild(FlowElement node)
	{
		// A null node or a node without a parent counts as the last child.
		if (node == null || node.parent == null)
			return true;
		FlowElement parent = node.parent;
		// This compares references, so it only matches the exact child instance stored in the
		// parent.
		return (parent.getNodeAt(parent.getNodeCount()-1) == node);
	}

	/*
	 * Assign an ID to each FlowElement instance.  These are
	 * assigned sequentially.
	 */
	static int newFlowElementID()
	{
		// The counter is static, so IDs are shared by all states; the increment is not
		// synchronized.
		return flowElementID++;
	}

	static final String KEY_STATE_STACK = "stack";
	static final String KEY_STATE_PIPELINE = "pipeline";
	static final String KEY_STATE_LAST = "last";
	static final String KEY_STATE_EXIT = "exit";



	Vector getStackValues()
	{
		Vector v = new Vector();
		for (int i = 0; i < state.size(); i++)
		{
			v.add(state.elementAt(i));
		}
		return v;
	}

	final void setStackValues(Vector val)
	{
		for (int i = 0; i < val.size(); i++)
		{
			// Elements are appended in order, so index 0 stays the bottom of the stack as written
			// by getStackValues.
			state.add(val.elementAt(i));

		}
	}

	public final void setStateValues( Values val )
	{
		setStackValues(( Vector ) val.get( KEY_STATE_STACK ));
		// An exit is always created here, even when the saved values hold none.
		exit = new FlowExit(val.getValues(KEY_STATE_EXIT));
		pipeline = val.getValues( KEY_STATE_PIPELINE );
		last = FlowElement.create( val.getValues( KEY_STATE_LAST ) );
	}


	/**
	 * Returns the stack, exit, pipeline and last node of this state.
	 */
	public Values getStateValues()
	{
		Object[][] o = new Object[][]{
			    {KEY_STATE_STACK,		getStackValues()},
				{KEY_STATE_EXIT,		exit},
		    	{KEY_STATE_PIPELINE,	pipeline},
	        	{KEY_STATE_LAST,		last}
								};
		return new Values( o );

	}

	/**
	 * set the parent FlowState that spawned this one. 
	 */
	public void setParent(FlowState fs)
	{
		parentFlow = fs;
	}

	/**
	 * get the parent FlowState that spawned this one, if any.
	 */
	public FlowState getParent()
	{
		return parentFlow;
	}

	/**
	 * set the pipeline from the child.
	 */
	public void setChildResults(IData pipeline)
	{
		childPipeline = pipeline;
	}

	/**
	 * provide access to the last pipeline so that last node can access it.
	 */
	public IData getChildResults()
	{
		return childPipeline;
	}

	/**
	 * set the last exception of the child.
	 */
	public void setChildException(Exception e)
	{
		childException = e;
	}

	/**
	 * provide access to the last exception so that last node can access it.
	 */
	public Exception getChildException()
	{
		return childException;
	}





	public void invokeInputMap()
	{
	}

	public FlowElement invokeOutputMap()
	{
		return null;
	}

	public void setServerPipeline( IData serverPipeline )
	{
	}

	/**
	 * Does the flow have a service connection?
	 */
	public boolean isConnected()
	{
		return false;
	}

	/**
	 * Provide access to the status of the step map flag for this Flow.
	 */
	public boolean isStepMap()
	{
		return stepMap;
	}

	/**
	 * Set the step map flag for this Flow.
	 */
	public void setStepMap(boolean flag)
	{
		stepMap = flag;
	}

	public boolean isMapInvokeError()
	{
		return mapInvokeError;
	}

	public void setMapInvokeError(boolean flag)
	{
		mapInvokeError = flag;
	}

	public FlowElement invokeNextMap()
	{
		System.out.println("Invalid call to FlowState.invokeNextMap");
		return null;
	}

	public IData invokeCurrentInputMap()
	{
		System.out.println("Invalid call to FlowState.invokeCurrentInputMap");
		return null;
	}

	public FlowElement invokeCurrentOutputMap()
	{
		System.out.println("Invalid call to FlowState.invokeCurrentOutputMap");
		return null;
	}

	public IData getPipelet()
	{
		return pipelet;
	}

	public void setPipelet(IData pipelet)
	{
		this.pipelet = pipelet;
	}


	public String[] getFlowMapErrors()
	{
		if (mapError == null)
			return null;
		else
			return mapError.getLogs();
	}

	MapError getMapLog()
	{
		return mapError;
	}

	public void setNextMap(int nextMap)
	{
		this.nextMap = nextMap;
	}
	public int getNextMap()
	{
		return nextMap;
	}

	public boolean mapInvokeInput()
	{
		return  mapInvokeInput;
	}

	public void setMapInvokeInput(boolean flag)
	{
		mapInvokeInput = flag;
	}

	public boolean mapInvokeOutput()
	{
		return  mapInvokeOutput;
	}

	public void setMapInvokeOutput(boolean flag)
	{
		mapInvokeOutput = flag;
	}

	public String[] getSupermapPath()
	{
		return supermapPath;
	}

	public boolean isLastMapStep()
	{
		return lastMapStep;
	}

	public void setLastMapStep(boolean flag)
	{
		lastMapStep = flag;
	}

    public void setTformFlowMapInvoke(FlowMapInvoke fmi)
    {
        tformFlowMapInvoke = fmi;
    }

    /**
	 * provide access to the last error info.
	 */
    public IData getLastErrorInfo()
    {
    	return lastErrorInfo;
    }
    	
    public void setLastErrorInfo(IData v)
    {
    	lastErrorInfo = v;
    }

	/**
	 * return the locale used in this runner.
	 */
	public Locale getLocale()
	{
		return ic.getJavaLocale(true);
	}

	/**
	 * set the locale used in this runner.
	 */
	public void setLocale(Locale l)
	{
		ic = new iContext(l);
	}

	/**
	 * return the iContext used in this runner.
	 */
	public iContext getIContext()
	{
		return ic;
	}

	/**
	 * set the iContext used in this runner.
	 */
	public void setIContext(iContext context)
	{
		ic = new iContext(context);
	}

	/**
	 * set the iContext used in this runner.
	 */
	public void setIContext(String rfc3066)
	{
		ic = new iContext(rfc3066);
	}

	public IData getChildLastErrorInfo()
	{
		return childLastErrorInfo;
	}

	public void setChildLastErrorInfo(IData v)
	{
		childLastErrorInfo = v;
	}

	/**
	 * keep a copy of the pipeline when the invoked service is a flow service.
	 */
	private void savePipelineClone(FlowInvoke node)
	{
		NSService svc = node.getService(getNamespace(), node.service);
		if (svc.getServiceType().isFlowService())
			savedPipelineClone = IDataUtil.clone(getPipeline());
	}

	/**
	 * add the saved pipeline entries that are not in the current pipeline.
	 */
	private void restorePipelineClone()
	{
		// Saved entries whose keys are already in the pipeline are deleted, so only missing keys
		// are appended and current values are kept.
		IDataCursor c = getPipeline().getCursor();
		IDataCursor s = savedPipelineClone.getCursor();
		while (c.next())
		{
			if (s.first(c.getKey()))
				s.delete();
		}
		c.destroy();
		IDataUtil.append(savedPipelineClone, getPipeline());
		s.destroy();
	}

	public void clearLastErrorInfo()
	{
		lastErrorInfo = null;
	}

	public void setFlowExceptionHandler(FlowExceptionHandler feh)
	{
		flowExHandler = feh;
	}

	public FlowExceptionHandler getFlowExceptionHandler()
	{
		return flowExHandler;
	}

	public void updateServerPipeline(String operation, String path, Object updateObj)
	{
	}

	public IData getClonedCopy()
	{
		return mapClonedCopy;
	}

	public void setClonedCopy(IData cloned)
	{
		mapClonedCopy = cloned;
	}

}
