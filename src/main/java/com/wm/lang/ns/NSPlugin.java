/*
 * Plugin node that keeps its own copy of the record it was built from, so keys beyond NSNode's
 * fields survive re-encoding, and adds the base fields to that copy on output.
 */
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

public class NSPlugin extends NSNode 
	implements ValuesCodable, IDataPortable 
{
	Values _dataVal;
	IData _dataIData;
	protected NSPlugin(Namespace ns, IData data) {
		super(ns,data);
		if (data != null) {
			_dataIData = IDataUtil.clone(data);
			_dataVal = Values.use(_dataIData);
		}
	}

	protected NSPlugin(Namespace ns, Values values) {
		super(ns, values);
		if (values != null) {
			_dataVal = (Values)values.clone();
			_dataIData = values.getIData();		
		}		
	}
	
	public static NSPlugin create(Namespace ns, IData data) {
		return new NSPlugin(ns,data);
	}

	public static NSPlugin create(Namespace ns, Values val) {
		return new NSPlugin(ns,val);
	}

	public Values getValues() {
		if (_dataVal != null) {
			return _dataVal.copyFrom(super.getValues());
		}
		else return super.getValues();
	}

	public IData getAsData() {
		IData val = super.getAsData();
		if (_dataIData != null) {
			// The base fields are merged with the stored copy, and the stored copy, not the
			// freshly built IData, is returned.
			IDataUtil.merge(val,_dataIData);
			return _dataIData;
		}
		else return val;
	}
}
