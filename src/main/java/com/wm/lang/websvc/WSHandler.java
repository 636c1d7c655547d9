package com.wm.lang.websvc;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

/**
 * This class represents handler node of a service descriptor
 */
public class WSHandler implements ValuesCodable, IDataPortable {
	
	/** Key-field for Name */
	public static final String KEY_WSO_HANDLER_NAME	 			= "name"; 
	/** Key-field for ClassName */
	public static final String KEY_WSO_HANDLER_CLASS			= "className";
	/** Key-field for PolicyType */
	public static final String KEY_WSO_HANDLER_POLICY_TYPE		= "policyType";
	/** Key-field for PolicyName */
	public static final String KEY_WSO_HANDLER_POLICY	 		= "policyName"; 	
	/** Key-field for EffectivePolicyName */
	public static final String KEY_WSO_HANDLER_EFFECTIVE_POLICY = "effectivePolicyName"; 	
	
	/**
	 * All five fields may be null; nothing in this class checks them.
	 */
	private String _name;
	private String _className;
	private String _policyType;
	private String _policyName;
	private String _effectivePolicyName;
	
	public WSHandler(String name, String className, String policyType, String policyName, String effectivePolicyName) {
		_name  					= name;
		_className 				= className;
		_policyType				= policyType;
		_policyName				= policyName;
		_effectivePolicyName	= effectivePolicyName;
	}
	
	/**
	 * @return handler class name
	 */
	public String getClassName() {
		return _className;
	}

	/**
	 * @param name handler class name
	 */
	public void setClassName(String name) {
		_className = name;
	}
	
	/**
	 * @return handler name
	 */
	public String getName() {
		return _name;
	}

	/**
	 * @param name handler name
	 */
	public void setName(String name) {
		_name = name;
	}
	
	/**
	 * @return policy type
	 */
	public String getPolicyType() {
		return _policyType;
	}

	/**
	 * @param policyType policy type
	 */
	public void setPolicyType(String policyType) {
		_policyType = policyType;
	}
	
	/**
	 * @return policy name
	 */
	public String getPolicyName() {
		return _policyName;
	}

	/**
	 * @param name policy name
	 */
	public void setPolicyName(String name) {
		_policyName = name;
	}

	/**
	 * @return effective policy name
	 */
	public String getEffectivePolicyName() {
		return _effectivePolicyName;
	}

	/**
	 * @param effectivePolicyName effective policy name
	 */
	public void setEffectivePolicyName(String effectivePolicyName) {
		_effectivePolicyName = effectivePolicyName;
	}
		
	/* (non-Javadoc)
	 * @see com.wm.data.IDataPortable#getAsData()
	 */
	public IData getAsData() {
		// getAsData and getValues write the same five keys, so either form can be read back by its
		// matching setter.
		Object[][] o = new Object[][] {
			{KEY_WSO_HANDLER_NAME,				_name},
			{KEY_WSO_HANDLER_CLASS, 			_className}, 
			{KEY_WSO_HANDLER_POLICY_TYPE, 		_policyType}, 
			{KEY_WSO_HANDLER_POLICY, 			_policyName},
			{KEY_WSO_HANDLER_EFFECTIVE_POLICY,	_effectivePolicyName}
		};
		return IDataFactory.create(o);
	}

	/* (non-Javadoc)
	 * @see com.wm.data.IDataPortable#setFromData(com.wm.data.IData)
	 */
	public void setFromData(IData values) {
		// A null argument keeps the current fields; a missing key sets its field to whatever
		// IDataUtil.getString returns for it.
		if (values == null) return;
		IDataCursor ic = values.getCursor();
		_name 					= IDataUtil.getString(ic, KEY_WSO_HANDLER_NAME);
		_className 				= IDataUtil.getString(ic, KEY_WSO_HANDLER_CLASS);
		_policyType				= IDataUtil.getString(ic, KEY_WSO_HANDLER_POLICY_TYPE);
		_policyName				= IDataUtil.getString(ic, KEY_WSO_HANDLER_POLICY);
		_effectivePolicyName	= IDataUtil.getString(ic, KEY_WSO_HANDLER_EFFECTIVE_POLICY);
	}

	/* (non-Javadoc)
	 * @see com.wm.util.coder.ValuesCodable#getValues()
	 */
	public Values getValues() {
		Object[][] o = new Object[][] {
			{KEY_WSO_HANDLER_NAME,				_name},
			{KEY_WSO_HANDLER_CLASS,				_className},
			{KEY_WSO_HANDLER_POLICY_TYPE,		_policyType}, 
			{KEY_WSO_HANDLER_POLICY, 			_policyName},
			{KEY_WSO_HANDLER_EFFECTIVE_POLICY,	_effectivePolicyName}
		};
		return new Values(o);
	}

	/* (non-Javadoc)
	 * @see com.wm.util.coder.ValuesCodable#setValues(com.wm.util.Values)
	 */
	public void setValues(Values values) {
		// Unlike a null argument, a non-null Values with absent keys overwrites every field.
		if (values == null) return;
		_name		= values.getString(KEY_WSO_HANDLER_NAME);
		_className 	= values.getString(KEY_WSO_HANDLER_CLASS);
		_policyType 	= values.getString(KEY_WSO_HANDLER_POLICY_TYPE);
		_policyName 	= values.getString(KEY_WSO_HANDLER_POLICY);
		_effectivePolicyName = values.getString(KEY_WSO_HANDLER_EFFECTIVE_POLICY);
	}
	
	
	//------------------------------------------------------------------------------------------------
	// Helper Method
	//------------------------------------------------------------------------------------------------	
	
	/**
	 * @param handlerName The new handler name
 	 * @return The new handler object
	 */
	public WSHandler copy(String handlerName) {
		// Every field, including the effective policy name, is carried into the copy; only the
		// name is replaced when one is given.
		WSHandler copy = new WSHandler(this.getName(), this.getClassName(), this.getPolicyType(), this.getPolicyName(), this.getEffectivePolicyName());
		if (handlerName != null) copy.setName(handlerName);
		return copy;
	}
	
	
	/**
	 * Tells whether this handler applies for the given pre-8.2 compatibility setting
	 * @param pre82Compatibility	boolean	pre-8.2 compatibility mode
	 * @return true if the handler is applicable
	 */
	public boolean applicableForPre82Compatbility(boolean pre82Compatibility) {
		// With pre-8.2 compatibility on, every handler applies; with it off, only HandlerTemplate
		// does.
		boolean applicable = true;		
		// If the handler is HandlerTemplate then it overrides the pre82compatibility
		if (!pre82Compatibility && !"com.wm.app.b2b.server.jaxrpc.HandlerTemplate".equals(_className)) {
			applicable = false;
		} 		
		return applicable;
	}		
}
