/*
 * Links a policy id to the binding-operation messages it applies to, and converts both fields to
 * and from IData; the Values forms are built on the IData ones, so the two encodings always agree.
 */
package com.wm.lang.websvc;

import com.softwareag.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.util.Values;
import com.wm.util.coder.IDataCodable;
import com.wm.util.coder.ValuesCodable;

public class WSPolicyAttachment implements IDataCodable, ValuesCodable {

    public static final String KEY_WSP_POLICY_ID = "policyId";
    public static final String KEY_WSP_BINDING_OPERATION_MESSEAGE_TYPE_NAME = "bindingOperationMessageType";

    /**
     * Bit flags that can be OR-ed together: MESSAGE_TYPE_ALL is 1|2|4 = 7, and a type of 5 means
     * input plus fault.
     */
    public static final int MESSAGE_TYPE_INPUT = 1;
    public static final int MESSAGE_TYPE_OUTPUT = 2;
    public static final int MESSAGE_TYPE_FAULT = 4;
    public static final int MESSAGE_TYPE_ALL = MESSAGE_TYPE_INPUT
	    | MESSAGE_TYPE_OUTPUT | MESSAGE_TYPE_FAULT;

    private String policyId;
    private int bindingOperationMessageType;

    public WSPolicyAttachment() {
	// no intialization
    }

    public WSPolicyAttachment(String id) {
	policyId = id;
    }

    public String getPolicyId() {
	return policyId;
    }

    public void setPolicyId(String policyId) {
	this.policyId = policyId;
    }

    public int getBindingOperationMessageType() {
	return bindingOperationMessageType;
    }

    public void setBindingOperationMessageType(int bindingOperationMessageType) {
	this.bindingOperationMessageType = bindingOperationMessageType;
    }

    @Override
    public void setIData(IData idata) {
	// Reads both keys through IDataMap; setValues goes through this method too.
	IDataMap dataMap = new IDataMap(idata);
	policyId = dataMap.getAsString(KEY_WSP_POLICY_ID);
	bindingOperationMessageType = dataMap
		.getAsInteger(KEY_WSP_BINDING_OPERATION_MESSEAGE_TYPE_NAME);
    }

    @Override
    public void setValues(Values values) {
	setIData(values.getIData());
    }

    @Override
    public IData getIData() {
	// Stores the int under the message-type key, so setIData can read it back with getAsInteger.
	IData data = IDataFactory.create();
	IDataMap dataMap = new IDataMap(data);
	dataMap.put(KEY_WSP_POLICY_ID, policyId);
	dataMap.put(KEY_WSP_BINDING_OPERATION_MESSEAGE_TYPE_NAME,
		bindingOperationMessageType);
	return dataMap.getIData();
    }

    @Override
    public Values getValues() {
	return Values.use(getIData());
    }

}
