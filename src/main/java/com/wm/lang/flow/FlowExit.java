package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.util.JournalLogger;
import com.wm.util.LocalizedExceptionInfo;
import com.wm.util.Values;

/**
 * Node that ends execution of the flow, of the enclosing loop, of its parent or of a labelled
 * node, with either success or failure.
 */
public class FlowExit extends FlowElementSimple {
        public static final String	KEY_EXIT_FROM = "from";
  public static final String KEY_EXIT_SIGNAL = "signal";
  public static final String KEY_EXIT_FAILURE_MESSAGE = "failure-message";
  public static final String EXIT_SUCCESS = "SUCCESS";
  public static final String EXIT_FAILURE = "FAILURE";

  public static final String EXCEPTION_BUNDLE_BASE_NAME = "com.wm.lang.flow.resources.FlowExceptionBundle";

    /**
     * The signal field indexes this array. SUCCESS (0) and FAILURE (1) must keep this order.
     */
    public static final String[] signalOptions = { EXIT_SUCCESS, EXIT_FAILURE};
    public static final int         SUCCESS = 0;
    public static final int         FAILURE = 1;

  String from;
  int signal;
  String message;
  LocalizedExceptionInfo localInfo;
  Object[] msgSubList;
  String clonedMessage;
  boolean done;
  static final String KEY_EXIT_STATE_DONE = "done";
  /**
   * Set only by the two-argument constructor. It makes getFailure produce a FlowTimeoutException.
   */
  private boolean isTimeout = false;
  
    /**
     * Creates a FlowExit object based on the values obtained from Values
     * object.
     */
	public FlowExit( Values val, boolean isTimeout )
	{
		this( val );
		this.isTimeout = isTimeout;
	}
	
    /**
     * Creates a FlowExit object based on the values obtained from Values
     * object.
     */
	public FlowExit( Values val )
	{
		super( val );
		type = "EXIT";
	}

	/**
	 * Creates a FlowExit object based on the values obtained from IData object
	 */
	public FlowExit( IData data )
	{
		super( data );
		type = "EXIT";
	}
	
	public boolean isTimeout()
	{
		return isTimeout;
	}

	/**
	 * Get termination state of the exit node. This property determines
	 * the reason that the flow has been terminated.
	 *
	 * @return      state of the termination
	 */
	public String getSignal()
	{
		return( signalOptions[signal] );
	}

	/**
	 * Set termination state of the exit node. This property determines
	 * the reason that the flow has been terminated.
	 *
	 * @param flag      state of the termination
	 */
	public void setSignal( String flag )
	{
		// Any other value leaves the signal unchanged, and a null flag throws
		// NullPointerException.
		if( flag.equals( "SUCCESS" ) )
		{
			signal = 0;
		}
		else if( flag.equals( "FAILURE" ) )
		{
			signal = 1;
		}
	}

	/**
	 * Get label of related node. 
	 *
	 * @return      label of the related node. It could be "$flow" in case
	 *                  of exiting from the flow, "$loop" in case of exiting from
	 *                  loop node, and the value of the "label" property of
	 *                  the parent node in case of exiting from parent node.
	 */
	public String getExitFrom()
	{
        return from;
	}

	/**
	 * Set label of related node. Only "$flow", "$loop" and "$parent" are accepted.
	 *
	 * @param exit      label of related node.
	 */
	public void setExitFrom( String exit )
	{
		// Other values are ignored and a null argument throws. setValues and setFromData assign
		// from directly, so a node label can also end up here.
		if (exit.equals("$flow")  ||
        		exit.equals("$loop")  ||
        		exit.equals("$parent")){
        	from = exit;
        }
	}

	/**
	 * Set from property to $flow, i.e. exit from the entire flow.
	 */
	public void setExitFromFlow()
	{
		from = "$flow";
	}

	/**
	 * Set from property to $loop, i.e. exit from the next enclosing loop
	 */
	public void setExitFromLoop()
	{
		from = "$loop";
	}

	/**
	 * Set from property to $parent, i.e, exit from the parent of the exit node.
	 */
	 public void setExitFromParent()
	 {
	 	from = "$parent";
	 }

	/**
	 * Get the value of failure message property. This property, only
	 * used when the termination state of the exit node is failure.
	 *
	 * @return      failure message
	 */
	public String geFailuretMessage()
	{
		return( message );
	}

	/**
	 * Set the value of failure message property. This property, only
	 * used when the termination state of the exit node is failure.
	 *
	 * @param       text    any text or variable identifier
	 */
	public void setFailureMessage(String text)
	{
		message = text;
	}

  public NSRecord getProperties() {
      NSRecord params;
      
      params = super.getProperties();
      
      {
          NSField	field;
          IData	hints;
          IDataCursor		ic;
          
          field = new NSField( null, KEY_EXIT_FROM, NSField.FIELD_STRING, NSField.DIM_SCALAR );
          if( (hints = field.getHints()) == null ) {
              field.setHints( hints = IDataFactory.create() );
          }
          ic = hints.getCursor();
    
          ic.insertAfter( "field_usereditable", String.valueOf( true ) );
          ic.destroy();

          field.setStringOptions(
              new String[] { "$parent", "$loop", "$flow" } );
          params.addField( field );
      }
      
      {
          NSField	field;
          
          field = new NSField( null, KEY_EXIT_SIGNAL, NSField.FIELD_STRING, NSField.DIM_SCALAR );
          field.setStringOptions( signalOptions );
          params.addField( field );
      }
      
      {
          NSField	field;
          field = new NSField( null, KEY_EXIT_FAILURE_MESSAGE, NSField.FIELD_STRING, NSField.DIM_SCALAR );
          params.addField( field );
      }
      
      return params;
      
  }

    public boolean hasNodes() {
        return false;
    }

    public Values getValues() {
        Values		val;

        val = new Values(
            new Object[][] {
                { KEY_EXIT_FROM, from },
                { KEY_EXIT_SIGNAL, signal == FAILURE ? EXIT_FAILURE : EXIT_SUCCESS },
                { KEY_EXIT_FAILURE_MESSAGE, message },
            } );
        return (super.getValues()).copyFrom( val );
    }

  public void setValues( Values val ) {
      String ret;
      super.setValues( val );

      // Any non-empty string is accepted, for example a node label. isExitLabel covers that case.
      from = val.getNonEmptyString( KEY_EXIT_FROM );

      ret = val.getString( KEY_EXIT_SIGNAL );

      // A missing value or "success" (any case) gives SUCCESS, and "failure" gives FAILURE. Any
      // other text leaves the signal as it was.
      if ( ret != null && !ret.equalsIgnoreCase("success") ) {
          if (ret.equalsIgnoreCase("failure")) {
              signal = FAILURE;
          }
      }
      else {
          signal = SUCCESS;
      }
      message = val.getString(KEY_EXIT_FAILURE_MESSAGE);
      if (message != null)
      {
          // If the message has no variable references, its final text is fixed now. Otherwise the
          // text is substituted from the pipeline at invoke time.
          msgSubList = MapSet.processPath(MapSet.parseVars(message));
          if (msgSubList == null)
             clonedMessage = new String( message );
      }
  }
  
  public IData getAsData() {
  	IData result;

    result = super.getAsData();
    
    IDataCursor ic = result.getCursor();
    
    if ( from != null) {
        IDataUtil.put(ic, KEY_EXIT_FROM, from);
    }
    
    IDataUtil.put(ic, KEY_EXIT_SIGNAL, signal == FAILURE ? EXIT_FAILURE : EXIT_SUCCESS );
    
    if ( message != null ) {
        IDataUtil.put(ic, KEY_EXIT_FAILURE_MESSAGE, message );
    }
    ic.destroy();
    
    return result;
  }

  public void setFromData(IData val) {
      String ret;
      super.setFromData(val);
      
      IDataCursor ic = val.getCursor();
      
      from = IDataUtil.getString(ic, KEY_EXIT_FROM);
      ret = IDataUtil.getString(ic, KEY_EXIT_SIGNAL );
      if ( ret != null && !ret.equalsIgnoreCase("success") ) {
          if (ret.equalsIgnoreCase("failure")) {
              signal = FAILURE;
          }
      }
      else {
          signal = SUCCESS;
      }

      message = IDataUtil.getString(ic, KEY_EXIT_FAILURE_MESSAGE);
      if (message != null)
      {
          msgSubList = MapSet.processPath(MapSet.parseVars(message));
          if (msgSubList == null)
             clonedMessage = new String( message );
      }
  }
  
  /**
   * Adds the done flag to the configuration values, so a restored exit remembers whether it
   * already reached its target.
   */
  public Values getStateValues() {
      Values val;
      val = new Values(
          new Object[][] {
              { KEY_EXIT_STATE_DONE, String.valueOf( done ) },
          } );
      return( (super.getStateValues()).copyFrom( getValues() ).copyFrom( val ) );
  }

  public void setStateValues( Values val ) {
      super.setStateValues( val );

      setValues( val );

      done = val.getBoolean( KEY_EXIT_STATE_DONE );
  }

  public void invoke(FlowState state) {
      if( JournalLogger.isLogEnabled( 14, JournalLogger.FAC_FLOWOP, JournalLogger.VERBOSE3 ) ) {
          JournalLogger.log( 14, JournalLogger.FAC_FLOWOP, JournalLogger.VERBOSE3, 
                  name,
                  state.toString() );
      }

      // Substituted on each run, so the message reflects the pipeline at the moment of exit.
      if (msgSubList != null)
      {
	     clonedMessage = MapSet.substituteVars(msgSubList, state.getPipeline()); 
      }

      // The node registers itself as the pending exit. Enclosing elements then consult shouldExit
      // while unwinding.
      state.setExit(this);
      state.setDone(true);
      
      
  }

  boolean isExitFlow() {
      return( from != null && from.equals( "$flow" ) );
  }
  
  boolean isExitParent() {
      return( from != null && from.equals( "$parent" ) );
  }
  
  /**
   * A missing from value counts as exiting the enclosing loop.
   */
  boolean isExitLoop() {
      return( from == null || from.equals( "$loop" ) );
  }
  
  boolean isExitLabel() {
      return( !isExitFlow() && !isExitParent() && !isExitLoop() );
  }
  
  public void setLocalizedExceptionInfo(String key, String sourceID, Object[] subs)
  {
  	this.localInfo = new LocalizedExceptionInfo(EXCEPTION_BUNDLE_BASE_NAME, key, subs, this.getClass().getClassLoader());
  }
  

  public void setLocalizedExceptionInfo(String key, String sourceID, String sub)
  {
  	setLocalizedExceptionInfo(key, sourceID, new Object[]{sub});
  }
  

  public LocalizedExceptionInfo getLocalizedExceptionInfo()
  {
  	return localInfo;
  }

  /**
   * Returns true for every non-null element, so each one unwinds. It sets done where unwinding
   * stops: $flow never sets it, $loop sets it at the first LOOP or RETRY, $parent at the first
   * element asked, and a label at the element with that name.
   */
  public boolean shouldExit( FlowElement current ) {
      if (current == null)
         return false;
         
      boolean loop = current.type.equals("LOOP") || current.type.equals("RETRY");
      
      if( isExitFlow() ) {
          return true;
      }
      if( isExitLoop() ) {
          if( loop ) {
              done = true;
          }
      }
      else if( isExitParent() ) {
          done = true;
      }
      else {
          // from is non-null here, because a null value was already handled as a loop exit.
          if( current.getName() != null && from.equals( current.getName() ) ) {
              done = true;
          }
      }
      
      return( true );
      
  }
  
  /**
   * Returns null on success. Localized info takes precedence over the message text, which may be
   * null if no failure message was set.
   */
  public Exception getFailure() {
  	if( signal == FAILURE ){
		if ( isTimeout )
		{
			if ( localInfo != null ) {
				return new FlowTimeoutException(localInfo);
			}
			else {
				return new FlowTimeoutException(clonedMessage);
			}
		}
		else {
			if ( localInfo != null ) {
			    return new FlowException(localInfo);
			}
			else {
			    return new FlowException(clonedMessage);
			}
		}
  	}
  	
    return null;	
  }

  public boolean isExitDone() {
      return( done );
  }

  public Values getReportable() {
  Values		val;
  
  val = new Values(
      new Object[][] {
          { KEY_EXIT_FROM, from },
          { KEY_EXIT_SIGNAL, signal == FAILURE ? EXIT_FAILURE : EXIT_SUCCESS },
          { KEY_EXIT_FAILURE_MESSAGE, message },
      } );
  return (super.getReportable()).copyFrom( val );
  }
  
}
