/*
 * Runs a branch step in two invocations: the first picks one enabled child and pushes it, and the
 * next resets the choice and marks the branch done. The child is chosen by matching either the
 * value at the switch path or, when labels are evaluated as conditions, the whole pipeline.
 * selectedBranch carries the choice between those invocations and is saved and restored through
 * the state values. The switch path is also written to and read from the Values and IData forms
 * alongside the inherited attributes.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

/**
 * FlowBranch class manages the flow node of branch. Branching is based on a key value,
 * read from the pipeline through the branch switch path, or the pipeline itself when
 * labels are evaluated as conditions. The key value is compared against each child node
 * to select a branch to follow.
 *
 * @see         FlowElement
 */


public class FlowBranch extends FlowElement {
    /**
     * Key under which the switch path string is stored in the Values, IData and reportable forms.
     */
    public static final String KEY_BRANCH_SWITCH = "switch";

    static final String KEY_BRANCH_STATE_SELECTED = "selectedBranch";
    
    /**
     * Both markers are negative, so any index of 0 or more names a real child; BRANCH_NONE means
     * no child was chosen and BRANCH_UNSELECTED means no choice has been made in this pass.
     */
    static final int            BRANCH_NONE = -1;
    static final int            BRANCH_UNSELECTED = -2;

    /**
     * Parsed switch path; null when no switch has been set.
     */
    MapWmPathInfo keyPath;
    
    /**
     * Index of the child chosen in the current pass, or one of the two negative markers.
     */
    int selectedBranch;

    static final String LOGSTRING_NULL = "<<NULL>>";
    
    /**
     * Creates a FlowBranch object based on the values obtained from Values object.
     */
    
	public FlowBranch( Values val ) {
        super( val );
        
        type = "BRANCH";        
    }

	/**
	 * Creates a FlowBranch object based on the values obtained from IData object
	 */
	
	public FlowBranch( IData data ) {
        super( data );
        
        type = "BRANCH";        
    }

	/**
	 * Adds a switch field and an evaluate-labels field to the inherited property record;
	 * evaluate-labels offers only "false" and "true" and carries a field_usereditable hint.
	 */
	public NSRecord getProperties() {
            NSField cond;
            NSRecord prop;
            NSField field;

            prop = super.getProperties();
            
            cond = new NSField(null, "evaluate-labels", NSField.FIELD_STRING, NSField.DIM_SCALAR);
            {
                IData       hints;
                IDataCursor ic;

                // Creates a hints record only when the field has none, so existing hints are kept.
                if( (hints = cond.getHints()) == null ) {
                    cond.setHints( hints = IDataFactory.create() );
                }
                ic = hints.getCursor();

                ic.insertAfter("field_usereditable", String.valueOf(true));
                ic.destroy();  
                cond.setStringOptions( 
                    new String[] { String.valueOf( false ),
                                   String.valueOf( true ) } ) ;
                    
            }
            
            field = new NSField(null, "switch", NSField.FIELD_STRING, NSField.DIM_SCALAR);

        prop.addField(field);
        prop.addField(cond);
        
        return prop;
    }

    public String getBranchSwitch() {
        if (keyPath == null) {
            return null;
        }
        return keyPath.getPathString();
    }

    public void setBranchSwitch(String name) {
        keyPath = MapWmPathInfo.create(name);
    }

    /**
     * Leaves the switch key out entirely when no path is set, whereas getValues writes the key
     * with a null value.
     */
    public IData getAsData() {
        String key = keyPath == null ? null : keyPath.getPathString();
    	IData result;

        result = super.getAsData();
        
        if (key != null) {
            IDataCursor         ic = result.getCursor();
            
            IDataUtil.put(ic, KEY_BRANCH_SWITCH, key);
            ic.destroy();
        }

        return result;
    }
    
    public void setFromData(IData val) {
        String key;

        super.setFromData(val);
        
        IDataCursor ic = val.getCursor();
        try
        {
        	// If reading or parsing throws, the error is logged at debug level and printed, and
        	// the earlier keyPath stays in place.
        	key = IDataUtil.getString(ic, KEY_BRANCH_SWITCH);
            keyPath = MapWmPathInfo.create(key);
        }
        catch (Exception e)
        {
            JournalLogger.logDebugPlus(3, 4, JournalLogger.FAC_FLOWOP, getDebugLabel(), e.toString());
            e.printStackTrace();
        }
        finally
        {
        	ic.destroy();
        }
    }
    
    public Values getValues() {
        Values      val;
        String      key;

        key = (keyPath == null ? null : keyPath.getPathString());
        val = new Values(new Object[][] { { KEY_BRANCH_SWITCH, key } });

        return (super.getValues()).copyFrom(val);
    }

    public void setValues(Values val) {
        String key;

        super.setValues(val);

        try
        {
            // Failures are handled as in setFromData: logged, printed, and the earlier keyPath
            // kept.
            key = val.getNonEmptyString(KEY_BRANCH_SWITCH);

            keyPath = MapWmPathInfo.create(key);
        }
		catch (Exception e)
		{
            JournalLogger.logDebugPlus(3, 4, JournalLogger.FAC_FLOWOP, getDebugLabel(), e.toString());
            e.printStackTrace();
		}
    }

    public Values getStateValues() {
        Values      val = null;

        // Stores the index as a decimal string, for example -2 becomes "-2", which setStateValues
        // reads back with getInt.
        val = new Values(new Object[][] { { KEY_BRANCH_STATE_SELECTED, String.valueOf(selectedBranch) } });

        // Merges the base state, the switch configuration and the selected index so setStateValues
        // can restore all three.
        return ((super.getStateValues()).copyFrom(getValues())).copyFrom(val);
    }

    public void setStateValues(Values val) {
        super.setStateValues(val);
        // Parses the switch path again from the same values before the index is restored.
        setValues(val);

        selectedBranch = val.getInt(KEY_BRANCH_STATE_SELECTED);
    }
    
    public void init(FlowState state) {
        // Clears any earlier choice so the next invoke selects afresh.
        selectedBranch = BRANCH_UNSELECTED;
    }
    
    public void invoke(FlowState state) {
        if( JournalLogger.isLogEnabled( 4, JournalLogger.FAC_FLOWOP, JournalLogger.VERBOSE3 ) )
        {
            JournalLogger.log( 4, JournalLogger.FAC_FLOWOP, JournalLogger.VERBOSE4, getDebugLabel(), state.toString() );
        }

        // When the state reports a pending exit to honour here, the branch ends before any
        // selection is made.
        if( state.shouldExit( this ) ) {
            state.setDone( true );
            state.willExit();
            return;
        }

        // First invocation: choose and push a child. Any later invocation finds a choice already
        // in place and takes the else path, which resets the choice and finishes the branch.
        if( selectedBranch == BRANCH_UNSELECTED ) {
            selectedBranch = selectBranch( state );
            if( selectedBranch >= 0 ) {
                state.setNextNode( selectedBranch );
                // If no child node could be pushed, the branch finishes at once.
                if (state.pushNextNode() == null) {
                    state.setDone(true);
                }
            }
            else {
                // No match and no default: resets and finishes without running a child, leaving in
                // the state any exit that selectBranch set.
                selectedBranch = BRANCH_UNSELECTED;
                state.setDone( true );
            }
        }

        else {
            selectedBranch = BRANCH_UNSELECTED;
            state.setDone( true );
        }
    }

    int selectBranch( FlowState state ) {
        FlowElement node[];
        Object      keyVal = null;
        int         def = BRANCH_NONE;
        int         found = BRANCH_NONE;
        String      debugLabel = null;
        
        // Exactly one of switch path and condition mode must apply; having neither, or having
        // both, sets a FAILURE exit from $flow and returns BRANCH_NONE.
        if (keyPath == null && !isCondition()) {
            FlowExit signal = new FlowExit( new Values( new Object[][]
            {
                { FlowExit.KEY_EXIT_FROM, "$flow" },
                { FlowExit.KEY_EXIT_SIGNAL, FlowExit.signalOptions[ FlowExit.FAILURE ] }
            } ) );
            signal.setLocalizedExceptionInfo( FlowExceptionBundle.NO_PROP_SWITCH, "", getVerboseName(state.getLocale()));
            state.setExit( signal );

            return( BRANCH_NONE );
        }
        else if ( keyPath != null && isCondition()) {
            FlowExit signal = new FlowExit( new Values( new Object[][]
            {
                { FlowExit.KEY_EXIT_FROM, "$flow" },
                { FlowExit.KEY_EXIT_SIGNAL, FlowExit.signalOptions[ FlowExit.FAILURE ] }
            } ) );
            signal.setLocalizedExceptionInfo( FlowExceptionBundle.INVALID_SWITCH_LABEL, "", getVerboseName());
            state.setExit( signal );

            return( BRANCH_NONE );
        }

        // In condition mode each child is matched against the whole pipeline; otherwise it is
        // matched against the node at the switch path, which may be null when that path is absent.
        if( isCondition() ) {
            keyVal = state.getPipeline();
        }
        else {
            keyVal = IDataWmPathProcessor.getNode( state.getPipeline(), keyPath.getPathItems() );
        }
                                                                
        node = getNodes();

        if (node == null) {
              return( BRANCH_NONE );
        }
        
        // Scans children in order and skips disabled ones. The first enabled default child is
        // remembered rather than matched, and the first enabled match wins. For children [default,
        // "a", "b"] with key "b" the result is 2; with key "c" the default gives 0.
        for (int i = 0; i < node.length; i++) {
            if( node[i].isEnabled() ) {
                
                if( def < 0 && node[i].isDefault()) {
                  def = i;
                }
                else {
                    if (node[i].matches( keyVal, isCondition() ) ) {
                        found = i;
                        break;
                    }
                }
            }
        }
        
        // Falls back to the remembered default; the log message then differs by whether a default
        // was used and by condition mode.
        if ( found < 0) {
            found = def;
            if (found < 0) {
                if (isCondition()) {
                  if (JournalLogger.isLogEnabled(18, JournalLogger.FAC_FLOWOP, JournalLogger.VERBOSE3)) {
                    JournalLogger.log(18, JournalLogger.FAC_FLOWOP, JournalLogger.VERBOSE3, super.getVerboseName());
                  }
                }
                else {
                    if( JournalLogger.isLogEnabled( 1, JournalLogger.FAC_FLOWOP, JournalLogger.VERBOSE3 ) ) {
                        JournalLogger.log( 1, JournalLogger.FAC_FLOWOP, JournalLogger.VERBOSE3, new Object[] {
                                super.getVerboseName(),
                                keyVal == null ? LOGSTRING_NULL : keyVal.toString(),
                                keyPath == null ? null : keyPath.getPathString() } );
                    }
                }
            }
            else {
                if (isCondition()) {
                  if (JournalLogger.isLogEnabled(19, JournalLogger.FAC_FLOWOP, JournalLogger.VERBOSE3)) {
                    JournalLogger.log(19, JournalLogger.FAC_FLOWOP, JournalLogger.VERBOSE3, new Object[] { super.getName(), getVerboseName().toString(), node[found].getVerboseName() });
                  }
                }
                else {
                    if( JournalLogger.isLogEnabled( 2, JournalLogger.FAC_FLOWOP, JournalLogger.VERBOSE3 ) ) {
                        JournalLogger.log( 2, JournalLogger.FAC_FLOWOP, JournalLogger.VERBOSE3, new Object[] {
                                super.getName(),
                                keyVal == null ? LOGSTRING_NULL : keyVal.toString(),
                                node[ found ].getVerboseName() } );
                    }
                }
            }
        } else {
            if( JournalLogger.isLogEnabled( 3, JournalLogger.FAC_FLOWOP, JournalLogger.VERBOSE3 ) ) {
            	if (isCondition()) {
                    debugLabel = node[found].getVerboseName();
            	}
            	else {
                    // A null key is logged as <<NULL>> rather than passed on as null.
                    debugLabel = keyVal == null ? LOGSTRING_NULL : keyVal.toString();
            	}
                JournalLogger.log( 3, JournalLogger.FAC_FLOWOP, JournalLogger.VERBOSE3, 
                        super.getName(), 
                        debugLabel.toString() ) ;
            }
        }
        
        // Returns the child index, or BRANCH_NONE when neither a match nor a default exists.
        return( found );                            
    }

    public Values getReportable() {
        Values      val;
        String      key;

        // The reportable form adds the switch path string, null when no path is set.
        key = (keyPath == null ? null : keyPath.getPathString());
        val = new Values(new Object[][] { { KEY_BRANCH_SWITCH, key } });

        return (super.getReportable()).copyFrom(val);
    }
    
}
