/*
 * Extends a breakpoint with a captured pipeline, carried in IData under the $pipeline key beside
 * the location keys. setIData and getIData add that key to the parent's conversion, and the static
 * methods convert whole repositories the way BreakPoint's own do.
 */
package com.wm.app.b2b.server.debugger;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.List;

public class BreakPointIData extends BreakPoint {
    private static final long serialVersionUID = 1L;
	private IData _pipeline;

	/**
	 * Uses the parent's empty constructor, then this class's setIData, which reads both the
	 * location keys and $pipeline.
	 */
	public BreakPointIData(IData breakPoint) {
		this.setIData(breakPoint);
	}

	public BreakPointIData(BreakPoint breakPoint, IData pipeline) {
		// Copies the location and map flag, but not the oid.
		super(breakPoint.getHostName(), breakPoint.getPort(), breakPoint.getServiceName(), breakPoint.getPath(), breakPoint.isMap());
		this._pipeline = pipeline;
	}

	public void setPipeline(IData sp) {
		this._pipeline = sp;
	}

	public IData getPipeline() {
		return this._pipeline;
	}

	public void setIData(IData breakPoint) {
		super.setIData(breakPoint);
		IDataCursor cur = breakPoint.getCursor();
		
		if(cur.first("$pipeline")) {
			this.setPipeline((IData)cur.getValue());
		}
			
		cur.destroy();
	}

	public IData getIData() {
		IData breakPoint = super.getIData(); 

		// A null pipeline writes no $pipeline key, so reading the record back leaves the pipeline
		// null.
		if(_pipeline != null) {
			IDataCursor cur = breakPoint.getCursor();
			cur.insertAfter("$pipeline", _pipeline);
			cur.destroy();
		}

		return breakPoint;
	}

	public static List<BreakPointIData> getBreakPointsIData(IData repository) {
		List<BreakPointIData> bps = new ArrayList<BreakPointIData>();
		IDataCursor cur = repository.getCursor();

		while(cur.next()) {
			IData lbp = (IData)cur.getValue();
			bps.add(new BreakPointIData(lbp));
		}

		cur.destroy();

		return bps;
	}

	public static IData getBPIIData(List<BreakPointIData> bps) {
		Values v = new Values();

		for(int i=1; i<=bps.size(); i++) {
			BreakPointIData bpi = bps.get(i-1);
			v.put(BREAK_POINT_NAME+i, bpi.getIData());
		}

		return v;
	}
}
