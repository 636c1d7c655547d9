package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.Validator;
import com.wm.lang.schema.ValidatorOptions;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

/** 
 * A FlowSequence is comprised of one or more steps, and is itself also a step&nbsp;&#151;&nbsp;enabling a FlowSequence to be constructed as a tree.
 */
public class FlowSequence extends FlowElement
{
    /**
     * The values FAILURE, SUCCESS and DONE match their positions in exitonOptions, so the index
     * and the option string line up.
     */
    static final int FAILURE = 0;
    static final int SUCCESS = 1;
    static final int DONE    = 2;
    public static final String KEY_SEQUENCE_EXITON = "exit-on";
    /**
     * valid string values for this.KEY_SEQUENCE_EXITON
     */
    public static final String[] exitonOptions = { "FAILURE", "SUCCESS", "DONE" };

    int exiton;
    IData save_pipeline;
    boolean start;

    /**
     * Variable to indicate whether the step of a sequence is executed due
     * to map.
     * Flag usage will be used to validate whether a sequence transition
     * needs to be validated.
     */
    boolean map;

    static final String KEY_SEQUENCE_STATE_SAVEPIPELINE = "savePipeline";
    static final String KEY_SEQUENCE_STATE_START = "start";
    static final String KEY_SEQUENCE_STATE_MAP = "map";

    static final String VALUE_SUCCESS = "SUCCESS";
    static final String VALUE_FAILURE = "FAILURE";
    static final String VALUE_DONE = "DONE";

    /**
     * Constructor that takes a Values.
     * Subclass constructors must accept a records, definition values,
     * or a definition data. 
     */
    public FlowSequence(Values val)
    {
        super(val);
        type = "SEQUENCE";
    }

    /**
     * Constructor that takes an IData. 
     * Subclass constructors must accept a records, definition values,
     * or a definition data. 
     */
    public FlowSequence(IData val)
    {
        super(val);
        type = "SEQUENCE";
    }

    /**
     * Get properties definition.
     */
    @Override
    public NSRecord getProperties()
    {
        // get name and description
        NSRecord prop = super.getProperties();

        // add the exit-on field
        NSField exiton = new NSField(null, KEY_SEQUENCE_EXITON, NSField.FIELD_STRING, NSField.DIM_SCALAR);
        exiton.setStringOptions(exitonOptions);
        prop.addField(exiton);
        return prop;
    }

    /**
     * Get the element container exit type. 
     */
    public int getExitOn ( )
    {
        return exiton;
    }

    /**
     * Set the element container exit type.
     */
    public void setExitOn ( int exitOn )
    {
        // Values outside FAILURE to DONE are ignored, and the current exit-on is kept.
        if ( exitOn >= FAILURE && exitOn <= DONE )
        {
            exiton = exitOn;
        }
    }

    /**
     * Get the element Values for a design-time flow service tree.
     */
    @Override
    public Values getValues()
    {
        // Any exiton other than SUCCESS or DONE is written out as FAILURE.
        Object[][] o =
        {
            { KEY_SEQUENCE_EXITON, exiton == SUCCESS ? VALUE_SUCCESS : exiton == DONE ? VALUE_DONE : VALUE_FAILURE }
        };

        return super.getValues().copyFrom( new Values( o ) );
    }

    /**
     * Set the element Values for a design-time flow service tree.
     */
    @Override
    public void setValues(Values val)
    {
        if ( val == null )
            return;

        super.setValues(val);

        String eo;
        eo = val.getString(KEY_SEQUENCE_EXITON);
        // A missing exit-on means FAILURE. An unrecognised string leaves exiton as it was.
        if ( eo == null || eo.equalsIgnoreCase(VALUE_FAILURE) )
        {
            exiton = FAILURE;
        }
        else if ( eo.equalsIgnoreCase(VALUE_SUCCESS) )
        {
            exiton = SUCCESS;
        }
        else if ( eo.equalsIgnoreCase(VALUE_DONE) )
        {
            exiton = DONE;
        }
    }

    /**
     * Get the element as an IData for a design-time flow service tree.
     */
    @Override
    public IData getAsData()
    {
        IData val = super.getAsData();

        // put the elements into the tree
        IDataCursor ic = val.getCursor();

        IDataUtil.put( ic, KEY_SEQUENCE_EXITON, exiton == SUCCESS ? VALUE_SUCCESS : exiton == DONE ? VALUE_DONE : VALUE_FAILURE );

        ic.destroy();

        return val;
    }

    /**
     * Set the element from an IData for a design-time flow service tree.
     */
    @Override
    public void setFromData(IData val)
    {
        if ( val == null )
            return;

        super.setFromData(val);

        IDataCursor ic = val.getCursor();

        try
        {
            String eo = IDataUtil.getString( ic, KEY_SEQUENCE_EXITON );

            if ( eo == null || eo.equalsIgnoreCase(VALUE_FAILURE) )
            {
                exiton = FAILURE;
            }
            else if ( eo.equalsIgnoreCase(VALUE_SUCCESS) )
            {
                exiton = SUCCESS;
            }
            else if ( eo.equalsIgnoreCase(VALUE_DONE) )
            {
                exiton = DONE;
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }

        ic.destroy();
    }


    /**
     * Get the state Values to reflect element state.
     */
    @Override
    public Values getStateValues()
    {
        Object[][] o =
        {
            { KEY_SEQUENCE_STATE_SAVEPIPELINE, save_pipeline },
            { KEY_SEQUENCE_STATE_START, String.valueOf(start) },
            { KEY_SEQUENCE_STATE_MAP, String.valueOf(map)}

        };

        // State values also carry the definition values, so setStateValues can restore exit-on
        // through setValues.
        return super.getStateValues().copyFrom(getValues()).copyFrom( new Values( o ) );
    }

    /**
     * Set the state Values for sweeping over element state.
     */
    @Override
    public void setStateValues(Values val)
    {
        super.setStateValues(val);

        setValues(val);

        save_pipeline = IDataUtil.clone(val.getValues(KEY_SEQUENCE_STATE_SAVEPIPELINE));
        start = val.getBoolean(KEY_SEQUENCE_STATE_START);
        map = val.getBoolean(KEY_SEQUENCE_STATE_MAP);
    }


    // stack methods


    /**
     * Initialize the element on entry to the sequence.
     */
    @Override
    public void init(FlowState state)
    {
        // The pipeline is cloned on entry. This copy is what the pipeline is rolled back to if the
        // first child fails.
        save_pipeline = IDataUtil.clone ( state.getPipeline() );
        start = true;
    }


    /**
     * The invocation exception handler.
     */
    protected void handleError(FlowState state, Exception ex)
    {
        // A null exception is ignored. Otherwise the error is recorded, last-error info is taken
        // from the flow exception handler when there is one, and the state is marked done.
        if (ex != null)
        {
            state.setError(ex);
            FlowExceptionHandler fex = state.getFlowExceptionHandler();
            if ( fex != null ) 
                state.setLastErrorInfo( fex.getException() );
            state.setDone(true);
        }
    }

    private NSService getService (Namespace ns, NSName name)
    {
        NSNode svc = ns.getNode(name);
        if (svc != null && svc.getNodeTypeObj().equals(NSService.TYPE))
        {
            return ((NSService) svc);
        }
        return null;
    }


    protected boolean validateMessage (FlowState state, IData pipeline, boolean inOpt)
    {
        NSService svc = getService (state.getNamespace(), NSName.create(getNSName()));
        // Validation runs only when the option value is 2. Any other value counts as valid.
        int vo = inOpt ? svc.getInputValidatorOptions() : svc.getOutputValidatorOptions ();
        if (vo == 2)
        {
            IData val = null;
            NSRecord nsr = inOpt ? svc.getSignature().getInput () : svc.getSignature().getOutput();
            ValidatorOptions vtorOpts = Validator.getDefaultOptions();
            Validator vtor = Validator.create(pipeline, nsr, vtorOpts);
            boolean valid = false;
            Exception ex = null;
            try
            {
                val = vtor.validate();
                IDataCursor ic = val.getCursor();
                if (ic.first("isValid"))
                {
                    valid = IDataUtil.getBoolean(ic);
                }
                ic.destroy();
            }
            catch (Exception e)
            {
                ex = e;
            }
            // Validation fails if the validator threw, or if "isValid" is false or absent. A
            // thrown exception is reported unchanged. Otherwise a FlowException naming input or
            // output validation is raised.
            if (!valid || ex != null)
            {
                Object[] subs = new Object[] { svc.getNSName().getFullName(), FlowInvoke.getValidationMsgs(val) };
                if (ex == null)
                {
                    ex = new FlowException(FlowExceptionBundle.class, inOpt ? FlowExceptionBundle.FAILED_INPUT_VALIDATION : FlowExceptionBundle.FAILED_OUTPUT_VALIDATION, "", subs);
                }
                handleError(state, ex);
            }
            return valid;
        }
        else
        {
            return true;
        }
    }


    
    /**
     * Invoke the element.
     */
    @Override
    public void invoke(FlowState state) 
    {
        boolean isRoot = true;
        if (!FlowState.isRoot(this)) 
        {
        	isRoot = false;
    	    if ( JournalLogger.isLogEnabled(8, JournalLogger.FAC_FLOWOP, JournalLogger.VERBOSE3) ) 
    	    	JournalLogger.log(8, JournalLogger.FAC_FLOWOP, JournalLogger.VERBOSE3, getDebugLabel(), state.toString());
        }
        else
        {
        	// Input is validated only by the root sequence, in incremental mode, on its first
        	// invocation. A failure is not checked here; it reaches the exit test below as the
        	// state's error.
        	if (start && state.isIncremental()) {
                // Have to validate the input from Pipeline vs Sequence Input
                validateMessage (state, state.getPipeline(), true);
        	}
        }
        
        boolean disabled = false;
        FlowElement fe = state.last();
        if (fe != null) 
        {
        	disabled = !(fe.isEnabled());		
        }
        // The sequence ends in three cases: the state asks this element to exit; exit-on is
        // SUCCESS and the last step ended without error (not on the first pass, not after a MAP
        // step, not after a disabled step); or exit-on is FAILURE and an error is pending. Exiting
        // here skips the rollback below, so the error stays set for the parent.
        if ( state.shouldExit(this) || (state.getError() == null && exiton == SUCCESS && !start && !map && !disabled) || (state.getError() != null && exiton == FAILURE) ) 
        {
            state.setDone(true); 
            state.willExit();
            return;
        }
 
        /*
         * Manage the pipeline to reflect the change in state:
         * 1. restore pipeline to last savepoint on error
         * 2. keeps on saving the cloned pipeline during flow for each savepoint
         */

        if ( state.getError() != null )
        {
            // With any other exit-on, the error is cleared. The pipeline object is emptied in
            // place and refilled from the last savepoint, so the next child runs on the pipeline
            // as it was before the failed step.
            FlowExceptionHandler fex = state.getFlowExceptionHandler();
            if ( fex != null )
                fex.resetException();
            state.clearError();

            IData pipe = state.getPipeline();
            IDataCursor cursor = pipe.getCursor();
            if ( cursor.first() )
            {
                // Deletes entries until the cursor reports that none are left.
                while ( cursor.delete() )
                    ;
            }
            cursor.destroy();
            IDataUtil.append( save_pipeline, pipe );
        }
        else
            save_pipeline = IDataUtil.clone( state.getPipeline() );



        // If we're done, then set the done flag and
        // the sequence will pop out of the invoke list,
        // else do the next child of the sequence
        if (state.pushNextNode() == null) 
        {
            // No child is left, so the sequence is done. The root sequence in incremental mode
            // then validates its output.
            state.setDone(true); 
            if (isRoot && state.isIncremental())
            {
                // Have to validate the output from Pipeline vs Sequence Output
                validateMessage (state, state.getPipeline(), false);

        		// The exit test is repeated because output validation may just have set an error.
        		if(state.shouldExit(this) || (state.getError() == null && exiton == SUCCESS && !start && !map && !disabled) || (state.getError() != null && exiton == FAILURE)) 
        		{
        			state.setDone(true); 
        			state.willExit();
        			return;
        		}
            }
        } 
        else 
        {
            // Records whether the next child is a MAP. On the next invocation, the SUCCESS exit
            // test will then not end the sequence after that map step.
            map = state.current().type.equals("MAP");
        }

        if (start)
        {
            // start is true only until the first invocation completes. The SUCCESS exit test and
            // input validation both depend on it.
            start = false;
        }
    }

}
