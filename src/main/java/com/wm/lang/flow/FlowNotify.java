package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

/**
 * A flow step that carries input and flowId paths; invoking it only logs and honours pending exit
 * requests.
 */
public class FlowNotify extends FlowElement
{
  public static final String KEY_NOTIFY_INPUT  = "input";
  public static final String KEY_NOTIFY_FLOWID = "flowId";

  // pre-compiled path objects for each property
  MapWmPathInfo inputPath;
  MapWmPathInfo flowIdPath;

  /**
   * Constructor
   */
  public FlowNotify(Values val) {
    super(val);
    type = "NOTIFY";
  }

  /**
   * @see FlowElement#getProperties
   */
  public NSRecord getProperties() {
    NSRecord params = super.getProperties();
    // Both properties are declared as scalar string fields (type 1, dimension 0), holding path
    // strings.
    params.addField(new NSField(null, KEY_NOTIFY_INPUT, NSField.FIELD_STRING, NSField.DIM_SCALAR));
    params.addField(new NSField(null, KEY_NOTIFY_FLOWID, NSField.FIELD_STRING, NSField.DIM_SCALAR));
    return params;
  }

  /**
   * Paths are kept in parsed form; a property that failed to parse reads back as null, not as its
   * original text.
   */
  public String getFlowIdPath() { return (flowIdPath == null) ? null : flowIdPath.getPathString(); }
  /**
   * The spelling of this getter is part of its public name, so callers depend on it as it stands.
   */
  public String getIntputPath() { return (inputPath == null) ? null : inputPath.getPathString(); }

  /**
   * Return false
   */
  public boolean hasNodes() {
    return false;
  }

  /**
   * Override method getValues
   *
   * Get a Map of values which represents this FlowNotify.
   *
   * @return Values with the input and flowId paths.
   */
  public Values getValues() {
    String inputPathString = (inputPath == null) ? null : inputPath.getPathString();
    String flowIdPathString = (flowIdPath == null) ? null : flowIdPath.getPathString();
    
    Object[][] pairs = {
      { KEY_NOTIFY_INPUT, inputPathString },
      { KEY_NOTIFY_FLOWID,  flowIdPathString }
    };
    return super.getValues().copyFrom(new Values(pairs));
  }

  /**
   * Override method setValues
   *
   * Set the state of this FlowNotify from a Value object.
   */
  public void setValues (Values val) {
    super.setValues(val);
    // Unlike FlowMapSet, a null val is not guarded and throws; unparsable or absent paths become
    // null.
    inputPath = MapWmPathInfo.create(val.getString(KEY_NOTIFY_INPUT));
    flowIdPath = MapWmPathInfo.create(val.getString(KEY_NOTIFY_FLOWID));
  }

  /**
   * Get a Map of values which represents this FlowNotify.
   *
   * @return IData with the input and flowId paths.
   */
  public IData getAsData() {
    String inputPathString = (inputPath == null) ? null : inputPath.getPathString();
    String flowIdPathString = (flowIdPath == null) ? null : flowIdPath.getPathString();

    IData val = super.getAsData();
    IDataCursor ic = val.getCursor();
    IDataUtil.put(ic, KEY_NOTIFY_INPUT, inputPathString);
    IDataUtil.put(ic, KEY_NOTIFY_FLOWID,  flowIdPathString);
    ic.destroy();
    return val;
  }

  /**
   * Set the state of this FlowNotify from an IData object.
   */
  public void setFromData (IData val) {
    super.setFromData(val);
    IDataCursor ic = val.getCursor();
    inputPath = MapWmPathInfo.create(IDataUtil.getString(ic, KEY_NOTIFY_INPUT));
    flowIdPath = MapWmPathInfo.create(IDataUtil.getString(ic, KEY_NOTIFY_FLOWID));
    ic.destroy();
  }        

  /**
   * Implement FlowElement
   */
  public void setStateValues(Values val) {
    super.setStateValues(val);
    // State values reload the same properties, so both paths are re-parsed from the state map.
    setValues(val);
  }

  /**
   * Implement FlowElement. There is nothing to compile
   */
   public void init(FlowState fs) {}

  /**
   * Implement FlowElement
   */
  public void invoke(FlowState state) 
  {
    if(JournalLogger.isLogEnabled(6, JournalLogger.FAC_FLOWOP, JournalLogger.VERBOSE3))
      JournalLogger.log(6, JournalLogger.FAC_FLOWOP, JournalLogger.VERBOSE3,
                  getDebugLabel(), state.toString());

    // This step has no work of its own, so it only checks whether the flow state asks for an exit
    // at this element.
    if(state.shouldExit(this))
      state.willExit();
  }

  /**
   * Get a Values object representing the object for the benefit of a non-service invoker.
   * Implements invokable.
   */ 
  public Values getReportable() {
    String inputPathString = (inputPath == null) ? null : inputPath.getPathString();
    String flowIdPathString = (flowIdPath == null) ? null : flowIdPath.getPathString();

    Object pairs[][] = {
      { KEY_NOTIFY_INPUT, inputPathString },
      { KEY_NOTIFY_FLOWID, flowIdPathString }
    };
    
    // include our parent's properties and return
    return super.getReportable().copyFrom(new Values(pairs));
  }
}
