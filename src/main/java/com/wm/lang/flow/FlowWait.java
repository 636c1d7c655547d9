/*
 * Defines the WAIT flow step, a leaf element that carries an output path and a wait-for string.
 * Those two fields are serialized alongside the base element's keys through both Values and IData.
 * At run time, invoke only logs and, when the state's pending exit targets this element, lets
 * FlowState settle that exit.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

/**
 * WAIT
 */
public class FlowWait extends FlowElement
{
    @Override
    public NSRecord getProperties()
    {
        // The base property record gets two scalar string fields, keyed the same way getValues and
        // setValues store them.
        NSRecord params = super.getProperties();
        // string fields, scalar dimension
        params.addField(new NSField(null, KEY_WAIT_OUTPUT, NSField.FIELD_STRING, NSField.DIM_SCALAR));
        params.addField(new NSField(null, KEY_WAIT_WAITFOR, NSField.FIELD_STRING, NSField.DIM_SCALAR));
        return params;
    }


	/**
	 * Held parsed; the getters turn it back into a path string and return null when it is absent.
	 */
	MapWmPathInfo outputPath;
	String waitFor;

	/**
	 * FlowWait(Values val) 
	 *
	 * Constructor for a WAIT, built from the given values.
	 */
	public FlowWait(Values val)
	{
		super(val);
		type = "WAIT";
	}

	public String getWaitFor()
	{
		return waitFor;
	}

	public String getOutputPath()
	{
		return (outputPath == null) ? null : outputPath.getPathString();
	}

	public void setWaitFor(String waitString)
	{
		waitFor = waitString;
	}

	/**
	 * WAIT is a leaf: it reports no child nodes.
	 */
	public boolean hasNodes()
	{
		return false;
	}

	public static final String KEY_WAIT_OUTPUT = "output";
	public static final String KEY_WAIT_WAITFOR = "wait-for";


	public Values getValues()
	{

		String outputPathString = (outputPath != null) ? outputPath.getPathString() : null;
		Object[][] o = new Object[][]{
				{KEY_WAIT_OUTPUT,		outputPathString},	
				{KEY_WAIT_WAITFOR,		waitFor			}

								};
		return super.getValues().copyFrom( new Values(o));
	}
	
	public void setValues(Values val)
	{
		super.setValues(val);
		outputPath = MapWmPathInfo.create(val.getString(KEY_WAIT_OUTPUT));
		waitFor = val.getString(KEY_WAIT_WAITFOR);
	}

	/**
	 * get/setAsData
	 */

	public IData getAsData()
	{
		String outputPathString = (outputPath != null) ? outputPath.getPathString() : null;
		IData val = super.getAsData();
		IDataCursor ic = val.getCursor();
		// Null fields are skipped, so absent keys stay absent in the IData, whereas getValues
		// always lists both keys.
		if (outputPathString != null)
			IDataUtil.put(ic, KEY_WAIT_OUTPUT, outputPathString);
		if (waitFor != null)
			IDataUtil.put(ic, KEY_WAIT_WAITFOR, waitFor );
		ic.destroy();
		return val;
	}

	public void setFromData(IData val)
	{
		super.setFromData(val);
		IDataCursor ic = val.getCursor();
		outputPath = MapWmPathInfo.create(IDataUtil.getString(ic, KEY_WAIT_OUTPUT));
		waitFor = IDataUtil.getString(ic, KEY_WAIT_WAITFOR);
		ic.destroy();
	}

	public void setStateValues(Values val)
	{
		super.setStateValues(val);
		// After the base class restores its state, the WAIT settings are read again from the same
		// Values.
		setValues(val);
	}

	/**
	 * There is no per-run setup, so the first step only clears the pipeStart flag.
	 */
	public void init( FlowState state )
	{
	}

	/**
	 *  FlowWait invoke just performs an exit operation.
	 */
	
	public void invoke( FlowState state )
	{	
		if (JournalLogger.isLogEnabled(6, JournalLogger.FAC_FLOWOP, JournalLogger.VERBOSE3))
		{
			JournalLogger.log(6, JournalLogger.FAC_FLOWOP, JournalLogger.VERBOSE3,
			                  getDebugLabel(), state.toString());
		}

		// No waiting happens here: only when FlowState's pending exit matches this element does
		// willExit turn it into an error or clear it.
		if (state.shouldExit(this))
		{
			state.willExit();
		}
	}


	/**
	 * getReportable
	 */

	public Values getReportable()
	{
		String outputPathString = (outputPath != null) ? outputPath.getPathString() : null;
		Object[][] o = new Object[][]{
				{KEY_WAIT_OUTPUT,		outputPathString},	
				{KEY_WAIT_WAITFOR,		waitFor			}

								};
		return super.getReportable().copyFrom( new Values(o));
	}

}
