package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

/**
 * The Flow repeat node. When its child nodes are exhausted (or an error
 * occurred) and the outcome matches the repeat-on option, the children are
 * run again after waiting backoff_ms, until the count limit is exceeded.
 */
public class FlowRetry extends FlowElement {
  static final boolean SUCCESS = true;

  static final boolean FAILURE = false;

  /**
   * The keys used for marshalling the data about this node
   */
  public static final String KEY_RETRY_MAXCOUNT = "count";

  public static final String KEY_RETRY_BACKOFF = "backoff";

  public static final String KEY_RETRY_LOOPON = "repeat-on";

  /**
   * Position matters: index 0 is FAILURE and index 1 is SUCCESS, matching the loopon flag values
   * used by getRepeatOn and the serializers.
   */
  public static final String[] LOOPON_OPTIONS = { "FAILURE", "SUCCESS" };

  /**
   * Holds the iteration number in the pipeline while looping; removed again once the node is done.
   */
  public static final String KEY_RETRY_COUNT = "$retries"; // internal pipeline
                                                           // data key

  /**
   * The runtime information...perhaps local to a single run Should it go in the
   * Values
   */
  long backoff_ms; // the value of formulas result in ms

  String backoffString; // the value as a string

  Object[] backoffSubList; // substitute path data

  boolean loopon; // loop on FAILURE by default

  /**
   * Negative means no limit; init also sets -1 when a variable count cannot be parsed.
   */
  int count; // negative is no limit (forever)

  String countString;

  Object[] countSubList; // substitute path data

  IData save_pipeline; // pipeline saved before execution, restored over the error

  int retries; // the iteration counter

  /**
   * keys for the state data
   */
  static final String KEY_RETRY_STATE_SAVEPIPELINE = "savePipeline";

  static final String KEY_RETRY_STATE_RETRIES = "retries";

  public FlowRetry(Values val) {
    super(val);
    type = "RETRY";
  }

  public FlowRetry(IData data) {
    super(data);
    type = "RETRY";
  }

  // VALUES

  public NSRecord getProperties() {
    NSRecord params = super.getProperties();
    params.addField(new NSField(null, KEY_RETRY_MAXCOUNT, NSField.FIELD_STRING, NSField.DIM_SCALAR));
    params.addField(new NSField(null, KEY_RETRY_BACKOFF, NSField.FIELD_STRING, NSField.DIM_SCALAR));
    NSField loopon = new NSField(null, KEY_RETRY_LOOPON, NSField.FIELD_STRING, NSField.DIM_SCALAR);
    loopon.setStringOptions(LOOPON_OPTIONS);
    params.addField(loopon);
    return params;
  }

  public String getDisplayType() {
    return "REPEAT";
  }

  // ////////////////////////////////////////////////////////////////
  //
  // Public access to the loop on option
  //
  // ///////////////////////////////////////////////////////////////
  public String getRepeatOn() {
    return (loopon) ? LOOPON_OPTIONS[1] : LOOPON_OPTIONS[0];
  }

  public void setReapeatOn(String value) {
    if (value == null) {
      return;
    }
    // Matching is exact and case-sensitive here, while setValues and setFromData compare to
    // "success" ignoring case; an unknown value leaves the option unchanged.
    if (value.equals(LOOPON_OPTIONS[0])) {
      loopon = FAILURE;
    } else if (value.equals(LOOPON_OPTIONS[1])) {
      loopon = SUCCESS;
    }
  }

  // ////////////////////////////////////////////////////////////////
  //
  // Public access to the backoff expression string
  //
  // ///////////////////////////////////////////////////////////////
  public String getBackoffString() {
    return backoffString;
  }

  public void setBackoffString(String val) {
    backoffString = val;
    // A null substitution list means no variables, so the time is converted now; otherwise it is
    // resolved per run in init.
    backoffSubList = MapSet.processPath(MapSet.parseVars(backoffString));
    if (backoffSubList == null) { // string time
      backoff_ms = convertTime(backoffString);
    }
  }

  // ////////////////////////////////////////////////////////////////
  //
  // Public access to the count expression string
  //
  // ///////////////////////////////////////////////////////////////
  public String getCountString() {
    return countString;
  }

  public void setCountString(String val) {
    countString = val;
    countSubList = MapSet.processPath(MapSet.parseVars(countString));
    if (countSubList == null) {
      // A literal that is not a number throws NumberFormatException here.
      count = Integer.parseInt(countString);
    }
  }

  // VALUES

  public Values getValues() {
    Object[][] o = { { KEY_RETRY_MAXCOUNT, countString }, { KEY_RETRY_BACKOFF, backoffString },
        { KEY_RETRY_LOOPON, ((loopon) ? LOOPON_OPTIONS[1] : LOOPON_OPTIONS[0]) } };
    return super.getValues().copyFrom(new Values(o));
  }

  public void setValues(Values val) {
    if (val == null) {
      return;
    }
    super.setValues(val);
    countString = val.getString(KEY_RETRY_MAXCOUNT);
    countSubList = MapSet.processPath(MapSet.parseVars(countString));
    if (countSubList == null) {
      count = val.getInt(KEY_RETRY_MAXCOUNT);
    }
    String LO = val.getString(KEY_RETRY_LOOPON);
    loopon = (LO != null) ? LO.equalsIgnoreCase("success") : FAILURE;
    backoffString = val.getString(KEY_RETRY_BACKOFF);
    backoffSubList = MapSet.processPath(MapSet.parseVars(backoffString));
    if (backoffSubList == null) {
      backoff_ms = convertTime(backoffString);
    }
  }

  // IDataable
  public IData getAsData() {
    IData val = super.getAsData();
    IDataCursor ic = val.getCursor();
    if (countString != null) {
      IDataUtil.put(ic, KEY_RETRY_MAXCOUNT, countString);
    }
    if (backoffString != null) {
      IDataUtil.put(ic, KEY_RETRY_BACKOFF, backoffString);
    }
    IDataUtil.put(ic, KEY_RETRY_LOOPON, ((loopon) ? LOOPON_OPTIONS[1] : LOOPON_OPTIONS[0]));

    ic.destroy();
    return val;
  }

  public void setFromData(IData val) {
    if (val == null) {
      return;
    }
    super.setFromData(val);
    IDataCursor ic = val.getCursor();
    countString = IDataUtil.getString(ic, KEY_RETRY_MAXCOUNT);
    countSubList = MapSet.processPath(MapSet.parseVars(countString));
    if (countSubList == null) {
      // A missing count key gives 0, so with no variables the children are never repeated.
      if (ic.first(KEY_RETRY_MAXCOUNT)) {
        count = IDataUtil.getInt(ic);
      } else {
        count = 0;
      }
    }
    String LO = IDataUtil.getString(ic, KEY_RETRY_LOOPON);
    loopon = (LO != null) ? LO.equalsIgnoreCase("success") : FAILURE;
    backoffString = IDataUtil.getString(ic, KEY_RETRY_BACKOFF);
    backoffSubList = MapSet.processPath(MapSet.parseVars(backoffString));
    if (backoffSubList == null) {
      backoff_ms = convertTime(backoffString);
    }
    ic.destroy();
  }

  // STATE VALUES
  public Values getStateValues() {
    Object[][] o = { { KEY_RETRY_STATE_SAVEPIPELINE, save_pipeline }, { KEY_RETRY_STATE_RETRIES, String.valueOf(retries) } };
    // State carries the configuration, then the saved pipeline and retry counter, so a restored
    // node resumes mid-loop.
    return super.getStateValues().copyFrom(getValues()).copyFrom(new Values(o));
  }

  public void setStateValues(Values val) {
    super.setStateValues(val);
    setValues(val);
    save_pipeline = val.getValues(KEY_RETRY_STATE_SAVEPIPELINE);
    retries = val.getInt(KEY_RETRY_STATE_RETRIES);
  }

  // RUNTIME

  public void init(FlowState state) {
    // Cloned so the restore after an error starts from the pipeline as it was before the first
    // run.
    save_pipeline = IDataUtil.clone(state.getPipeline());
    retries = 0;
    if (countSubList != null) { // var path...get it now!
      try {
        IData preScopePipeLine = state.getPipeline();
        // The count variable is looked up in the node's scope when there is one; the backoff
        // variable always uses the whole pipeline.
        IData scopedPipeLine = state.getScope(this, preScopePipeLine);
        String s = null;
        if (scopedPipeLine != null) {
          s = MapSet.substituteVars(countSubList, scopedPipeLine);
        } else {
          s = MapSet.substituteVars(countSubList, preScopePipeLine);
        }
        count = Integer.parseInt(s);
      } catch (Exception e) {
        // An unresolvable or non-numeric count makes the loop unlimited.
        count = -1;
      }
    }
    if (backoffSubList != null) { // var path...get it now!
      String s = MapSet.substituteVars(backoffSubList, state.getPipeline());
      backoff_ms = convertTime(s);
    }
  }

  public void invoke(FlowState state) {
    if (JournalLogger.isLogEnabled(7, JournalLogger.FAC_FLOWOP, JournalLogger.VERBOSE3))
      JournalLogger.log(7, JournalLogger.FAC_FLOWOP, JournalLogger.VERBOSE3, getDebugLabel(), state.toString());

    if (state.shouldExit(this)) { // break out of the loop now
      state.willExit();
      state.setDone(true);
    } else {
      if (!state.hasMoreNodes() || state.getError() != null) {
        // no more nodes... we came in looping,
        // retry next iteration
        if ((state.getError() != null && loopon == FAILURE) || (state.getError() == null && loopon == SUCCESS)) {
          // retries counts repeats, not runs: with count 2 the children run three times, and
          // repeats 1 and 2 pass retries <= count.
          retries++;
          if (count < 0 || retries <= count) {
            if (JournalLogger.isLogEnabled(17, JournalLogger.FAC_FLOWOP, JournalLogger.VERBOSE3))
              JournalLogger.log(17, JournalLogger.FAC_FLOWOP, JournalLogger.VERBOSE3,
                  String.valueOf(retries), String.valueOf(count));
            if (state.getError() != null) { // if an error condition
              state.clearError(); // swallow the error and start over
              // restore to pipeline then backoff and try again
              IData pipe = state.getPipeline();
              IDataCursor cursor = pipe.getCursor();
              // Empties the current pipeline in place and copies the saved one back into it, so
              // the pipeline object the state holds stays the same.
              if (cursor.first()) {
                while (cursor.delete()) {
                  ;
                }
              }
              cursor.destroy();
              IDataUtil.append(save_pipeline, pipe);
              // reset the pipeline to be the one before execution
            }
            // update pipeline with retries count
            IData pipeline = state.getPipeline();
            IDataCursor cursor = pipeline.getCursor();
            if (cursor.first(KEY_RETRY_COUNT)) {
              cursor.setValue(String.valueOf(retries));
            } else {
              cursor.insertAfter(KEY_RETRY_COUNT, String.valueOf(retries));
            }

            // up... leads right back to here next iteration.
            state.setNextNode(0);

            // Sleeping blocks the invoking thread; an interrupt only cuts the wait short and does
            // not stop the repeat.
            if (!state.ignoreTimeouts && backoff_ms > 0) {
              try {
                java.lang.Thread.currentThread().sleep(backoff_ms);
              } catch (Exception e) {
                // interruption or something
              }
            }
          } else {
            state.setDone(true);
          }
        } else {
          state.setDone(true); // all done
        }
      }

      // force a return... else just fall through to next node below
      if (state.pushNextNode() == null)
        state.setDone(true); // default if no more
    }

    // Removed on every exit path, including break-out, so the counter does not leak into the
    // pipeline after the loop.
    if (state.current().isDone()) {
      // remove count from pipeline....
      IData pipeline = state.getPipeline();
      IDataCursor cursor = pipeline.getCursor();
      if (cursor.first(KEY_RETRY_COUNT)) {
        cursor.delete();
      }
    }
  }

}
