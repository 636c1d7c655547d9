/*
 * Holds the reliable-messaging settings for a web service: retransmission and acknowledgement
 * intervals, backoff, timeouts with their units, ordering, retry limit, storage type, housekeeping
 * interval and an enable flag. An instance starts at the class defaults. setIData loads and
 * validates values from an IData pipeline. getIData writes every field back out as strings in a
 * form setIData accepts again. isDefault and resetToDefault compare against and restore the
 * defaults; both ignore the enable flag.
 */
package com.wm.lang.websvc;

import com.softwareag.util.IDataMap;
import com.wm.data.IData;
import com.wm.util.Strings;
import com.wm.util.ValidationException;
import com.wm.util.ValidationsUtil;
import com.wm.util.resources.ValidationExceptionBundle;

import java.util.Arrays;

public class ReliableMessagingConfiguration {
	public static final String RELIABLE_MESSAGING_CONFIG = "reliableMessagingConfiguration";
	
	public static final int DEFAULT_ACKNOWLEDGEMENT_INTERVAL = 3000;

	public static final int DEFAULT_MAX_RETRANSMISSION_COUNT = 10;
	
	public static final boolean DEFAULT_INVOKE_IN_ORDER = true;
	
	public static final int DEFAULT_SEQUENCE_REMOVAL_TIMEOUT = 600;

	public static final String DEFAULT_INACTIVITY_TIMEOUT_MEASURE = "seconds";
	
	public static final String DEFAULT_SEQUENCE_REMOVAL_TIMEOUT_MEASURE = "seconds";
	
	public static final int DEFAULT_INACTIVITY_TIMEOUT = 60;
	
	public static final boolean DEFAULT_EXPONENTIAL_BACKOFF = true;
	
	public static final int DEFAULT_RETRANSMISSION_INTERVAL = 6000;
	
	public static final int DEFAULT_HOUSEKEEPING_INTERVAL = 20;
	
	/**
	 * setIData upper-cases the incoming text before matching these names, and getIData writes them
	 * in lower case, so "database" round-trips to DATABASE.
	 */
	public enum STORAGE_TYPE { NONPERSISTENT, DATABASE }
	
	/**
	 * These keys are used both when reading in setIData and when writing in getIData, so renaming
	 * one changes the external format in both directions.
	 */
	public static final String RETRANSMISSION_INTERVAL_FIELD = "retransmissionInterval";
	public static final String ACKNOWLEDGEMENT_INTERVAL_FIELD = "acknowledgementInterval";
	public static final String EXPONENTIAL_BACK_OFF_FIELD = "exponentialBackoff";
	public static final String INACTIVITY_TIMEOUT_FIELD = "inactivityTimeout";
	public static final String INACTIVITY_TIMEOUT_MEASURE_FIELD = "inactivityTimeoutMeasure";
	public static final String SEQUENCE_REMOVAL_TIMEOUT_FIELD = "sequenceRemovalTimeout";
	public static final String SEQUENCE_REMOVAL_TIMEOUT_MEASURE_FIELD = "sequenceRemovalTimeoutMeasure";
	public static final String INVOKE_IN_ORDER_FIELD = "invokeInOrder";
	public static final String MAX_RETRANSMISSION_COUNT_FIELD = "maximumRetransmissionCount";
	public static final String STORAGE_TYPE_FIELD = "storageType";
	public static final String ENABLE_FIELD = "enable";
	public static final String HOUSEKEEPING_INTERVAL_FIELD = "houseKeepingInterval";
	
	private int retransmissionInterval;
	private int acknowledgementInterval;
	private boolean exponentialBackoff;
	private int inactivityTimeout;
	private String inactivityTimeoutMeasure;
	private int sequenceRemovalTimeout;
	private String sequenceRemovalTimeoutMeasure;
	private boolean invokeInOrder;
	private int maximumRetransmissionCount;
	/**
	 * The constructor does not assign this field, so this initializer is what makes a new instance
	 * non-persistent.
	 */
	private STORAGE_TYPE storageType = STORAGE_TYPE.NONPERSISTENT;
	/**
	 * There is no setter; apart from direct access to this public field, only setIData changes it.
	 */
	public boolean enable = false;
	private int houseKeepingInterval;
	
	
	/**
	 * Assigns every field except storageType and enable, which rely on their initializers, so a
	 * freshly built instance makes isDefault return true.
	 */
	public ReliableMessagingConfiguration() {
		this.retransmissionInterval = DEFAULT_RETRANSMISSION_INTERVAL;
		this.acknowledgementInterval = DEFAULT_ACKNOWLEDGEMENT_INTERVAL;
		this.exponentialBackoff = DEFAULT_EXPONENTIAL_BACKOFF;
		this.inactivityTimeout = DEFAULT_INACTIVITY_TIMEOUT;
		this.inactivityTimeoutMeasure = DEFAULT_INACTIVITY_TIMEOUT_MEASURE;
		this.sequenceRemovalTimeout = DEFAULT_SEQUENCE_REMOVAL_TIMEOUT;
		this.sequenceRemovalTimeoutMeasure = DEFAULT_SEQUENCE_REMOVAL_TIMEOUT_MEASURE;
		this.invokeInOrder = DEFAULT_INVOKE_IN_ORDER;
		this.maximumRetransmissionCount = DEFAULT_MAX_RETRANSMISSION_COUNT;
		this.houseKeepingInterval = DEFAULT_HOUSEKEEPING_INTERVAL;
	}
	/*
	 *  params have setter and getter methods
	 */
	public void setIData(IData pipeline) throws ValidationException {
		// Reads and validates each key in a fixed order and assigns it right away, so a
		// ValidationException partway through leaves the earlier fields updated and the later ones
		// unchanged.
		IDataMap configMap = new IDataMap(pipeline);
	
		this.retransmissionInterval = ValidationsUtil.getInteger(configMap, RETRANSMISSION_INTERVAL_FIELD, DEFAULT_RETRANSMISSION_INTERVAL);
		this.acknowledgementInterval = ValidationsUtil.getInteger(configMap, ACKNOWLEDGEMENT_INTERVAL_FIELD, DEFAULT_ACKNOWLEDGEMENT_INTERVAL);
		
		// The backoff text must equal "true" or "false" exactly, because the list check uses
		// case-sensitive equals; a blank value also fails that check, so getAsBoolean is only
		// reached for one of those two strings.
		String isExponentialBackoff = ValidationsUtil.getString( configMap, EXPONENTIAL_BACK_OFF_FIELD, EXPONENTIAL_BACK_OFF_FIELD );
		String [] stringValues =  { Boolean.toString(true), Boolean.toString(false)}; 
		validateStringExistsInList(EXPONENTIAL_BACK_OFF_FIELD, EXPONENTIAL_BACK_OFF_FIELD, isExponentialBackoff, stringValues);
		this.exponentialBackoff = configMap.getAsBoolean(EXPONENTIAL_BACK_OFF_FIELD);
		
		// Bounded by -1 and Integer.MAX_VALUE; the housekeeping interval below uses 1 as its lower
		// bound instead.
		this.inactivityTimeout = ValidationsUtil.getIntegerInRange(configMap, INACTIVITY_TIMEOUT_FIELD, -1, Integer.MAX_VALUE, DEFAULT_INACTIVITY_TIMEOUT);

		this.inactivityTimeoutMeasure = configMap.getAsString(INACTIVITY_TIMEOUT_MEASURE_FIELD, DEFAULT_SEQUENCE_REMOVAL_TIMEOUT_MEASURE);
		// The unit must match one of these lowercase words exactly, so "Seconds" is rejected here
		// even though isDefault compares units ignoring case.
		String[] values = {"seconds", "minutes", "hours", "days"};
		validateStringExistsInList(INACTIVITY_TIMEOUT_MEASURE_FIELD, INACTIVITY_TIMEOUT_MEASURE_FIELD, this.inactivityTimeoutMeasure, values);
		
		this.sequenceRemovalTimeout = ValidationsUtil.getInteger(configMap, SEQUENCE_REMOVAL_TIMEOUT_FIELD, DEFAULT_SEQUENCE_REMOVAL_TIMEOUT);
		this.sequenceRemovalTimeoutMeasure = configMap.getAsString(SEQUENCE_REMOVAL_TIMEOUT_MEASURE_FIELD, DEFAULT_SEQUENCE_REMOVAL_TIMEOUT_MEASURE);
		String[] values1 = {"seconds", "minutes", "hours", "days"};
		validateStringExistsInList(SEQUENCE_REMOVAL_TIMEOUT_MEASURE_FIELD, SEQUENCE_REMOVAL_TIMEOUT_MEASURE_FIELD, this.sequenceRemovalTimeoutMeasure, values1);
		
		// The text falls back to "true"; once it has been validated as exactly "true" or "false",
		// parseBoolean cannot silently turn a typo into false.
		String invokeInOrderStr = ValidationsUtil.getString( configMap, INVOKE_IN_ORDER_FIELD, INVOKE_IN_ORDER_FIELD, Boolean.toString(DEFAULT_INVOKE_IN_ORDER));
		String [] invokeInOrderStringValues =  { Boolean.toString(true), Boolean.toString(false)}; 
		validateStringExistsInList(INVOKE_IN_ORDER_FIELD, INVOKE_IN_ORDER_FIELD, invokeInOrderStr, invokeInOrderStringValues);
		
		this.invokeInOrder = Boolean.parseBoolean(invokeInOrderStr);
		
		this.maximumRetransmissionCount = ValidationsUtil.getIntegerInRange(configMap, MAX_RETRANSMISSION_COUNT_FIELD, -1, Integer.MAX_VALUE);
		
		// The list check runs before valueOf because valueOf throws IllegalArgumentException on an
		// unknown name; checking first turns bad input into a ValidationException. For example,
		// "Database" becomes "DATABASE", is found, and maps to STORAGE_TYPE.DATABASE.
		String storageTypeStr = ValidationsUtil.getString( configMap, STORAGE_TYPE_FIELD, STORAGE_TYPE_FIELD, STORAGE_TYPE.NONPERSISTENT.toString() );
		String storageTypeStrValues[] = { STORAGE_TYPE.DATABASE.toString(), STORAGE_TYPE.NONPERSISTENT.toString() };
		// The display name passed here is null, so the error message falls back to the key
		// "storageType".
		validateStringExistsInList(STORAGE_TYPE_FIELD, null, storageTypeStr.toUpperCase(), storageTypeStrValues);
		this.storageType =  ReliableMessagingConfiguration.STORAGE_TYPE.valueOf(storageTypeStr.toUpperCase());
		
		// Falls back to "false" and, like the other flags, accepts only the exact lowercase "true"
		// or "false".
		String enableftr = ValidationsUtil.getString( configMap, ENABLE_FIELD, ENABLE_FIELD, Boolean.toString(false) );
		
		String [] enableStringVal =  { "false", "true"}; 
		validateStringExistsInList(ENABLE_FIELD, ENABLE_FIELD, enableftr, enableStringVal);
		
		this.enable = Boolean.parseBoolean(enableftr);
		
		this.houseKeepingInterval = ValidationsUtil.getIntegerInRange(configMap, HOUSEKEEPING_INTERVAL_FIELD, 1, Integer.MAX_VALUE, DEFAULT_HOUSEKEEPING_INTERVAL);
	}
	
	/**
	 * Every field, including enable, is written as a string: numbers through String.valueOf,
	 * booleans as "true" or "false", and the storage type in lower case. Feeding the result back
	 * to setIData therefore passes each of its checks.
	 */
	public IData getIData() {
		IDataMap configMap = new IDataMap();
		configMap.put(RETRANSMISSION_INTERVAL_FIELD, String.valueOf(this.retransmissionInterval));
		configMap.put(ACKNOWLEDGEMENT_INTERVAL_FIELD, String.valueOf(this.acknowledgementInterval));
		configMap.put(EXPONENTIAL_BACK_OFF_FIELD, String.valueOf(this.exponentialBackoff));
		configMap.put(INACTIVITY_TIMEOUT_FIELD, String.valueOf(this.inactivityTimeout));
		configMap.put(INACTIVITY_TIMEOUT_MEASURE_FIELD, this.inactivityTimeoutMeasure);
		configMap.put(SEQUENCE_REMOVAL_TIMEOUT_FIELD, String.valueOf(this.sequenceRemovalTimeout));
		configMap.put(SEQUENCE_REMOVAL_TIMEOUT_MEASURE_FIELD, String.valueOf(this.sequenceRemovalTimeoutMeasure));
		configMap.put(INVOKE_IN_ORDER_FIELD, String.valueOf(this.invokeInOrder));
		configMap.put(MAX_RETRANSMISSION_COUNT_FIELD, String.valueOf(this.maximumRetransmissionCount));
		configMap.put(STORAGE_TYPE_FIELD, this.storageType.toString().toLowerCase());
		configMap.put(HOUSEKEEPING_INTERVAL_FIELD, String.valueOf(this.houseKeepingInterval));
		configMap.put(ENABLE_FIELD, String.valueOf(this.enable));
		
		return configMap.getIData();
	}
	
	/*
	 *  "retransmissionInterval"
	 */	
	public int getRetransmissionInterval() {
		return retransmissionInterval;
	}
	public void setRetransmissionInterval(int retransmissionInterval) {
		this.retransmissionInterval = retransmissionInterval;
	}
	
	/*
	 * ACKNOWLEDGEMENT_INTERVAL_FIELD
	 */
	public int getAcknowledgementInterval() {
		return acknowledgementInterval;
	}
	public void setAcknowledgementInterval(int acknowledgementInterval) {
		this.acknowledgementInterval = acknowledgementInterval;
	}
	
	/*
	 * EXPONENTIAL_BACK_OFF_FIELD
	 */
	public boolean getExponentialBackoff() {
		return exponentialBackoff;
	}
	public void setExponentialBackoff(boolean exponentialBackoff) {
		this.exponentialBackoff = exponentialBackoff;
	}
	
	/*
	 *  INACTIVITY_TIMEOUT_FIELD
	 */
	public int getInactivityTimeout() {
		return inactivityTimeout;
	}
	public void setInactivityTimeout(int inactivityTimeout) {
		this.inactivityTimeout = inactivityTimeout;
	}
	
	/*
	 * INACTIVITY_TIMEOUT_MEASURE_FIELD
	 */
	public String getInactivityTimeoutMeasure() {
		return inactivityTimeoutMeasure;
	}
	public void setInactivityTimeoutMeasure(String inactivityTimeoutMeasure) {
		this.inactivityTimeoutMeasure = inactivityTimeoutMeasure;
	}
	
	 /*
	  * SEQUENCE_REMOVAL_TIMEOUT_FIELD
	  */
	public int getSequenceRemovalTimeout() {
		return sequenceRemovalTimeout;
	}
	public void setSequenceRemovalTimeout(int sequenceRemovalTimeout) {
		this.sequenceRemovalTimeout = sequenceRemovalTimeout;
	}
	
	/* 
	 * SEQUENCE_REMOVAL_TIMEOUT_MEASURE_FIELD
	 */
	public String getSequenceRemovalTimeoutMeasure() {
		return sequenceRemovalTimeoutMeasure;
	}
	public void setSequenceRemovalTimeoutMeasure(
			String sequenceRemovalTimeoutMeasure) {
		this.sequenceRemovalTimeoutMeasure = sequenceRemovalTimeoutMeasure;
	}
	
	/*
	 * INVOKE_IN_ORDER_FIELD
	 */
	public boolean getInvokeInOrder() {
		return invokeInOrder;
	}
	public void setInvokeInOrder(boolean invokeInOrder) {
		this.invokeInOrder = invokeInOrder;
	}
	
	/*
	 * MAX_RETRANSMISSION_COUNT_FIELD
	 */
	public int getMaximumRetransmissionCount() {
		return maximumRetransmissionCount;
	}
	public void setMaximumRetransmissionCount(int maximumRetransmissionCount) {
		this.maximumRetransmissionCount = maximumRetransmissionCount;
	}
	
	/*
	 * STORAGE_TYPE_FIELD
	 * 'nonpersistent' or 'database'
	 */
	public STORAGE_TYPE getStorageType() {
		return storageType;
	}
	
	/*
	 *  HOUSEKEEPING_INTERVAL_FIELD
	 */
	public int getHouseKeepingInterval(){
		return houseKeepingInterval;
	}
	
	public void setHouseKeepingInterval(int houseKeepingInterval) {
		this.houseKeepingInterval = houseKeepingInterval;
	}
	

	/*
	 *  ENABLE_FIELD
	 *  READ ONLY
	 */
	public boolean isEnabled() {
		return this.enable; 
	}
	
	//Just validates to have valid strings. 
	private static void validateStringExistsInList(String paramKey, String paramDisplayName, String value, String[] validValues) throws ValidationException {
        // Uses an exact, case-sensitive match. A null or blank value is never considered found, so
        // it always throws. The message carries the value and the allowed list formatted by
        // Arrays.toString, for example "[DATABASE, NONPERSISTENT]".
        boolean foundInList = false;
        
        if(!Strings.isBlank(value)){
            for (int i=0; i<validValues.length; i++) {
                if (value.equals(validValues[i])) {
                    foundInList = true;
                    break; 
                }
                 
            }
        }
        if (!foundInList) {
            // Callers that pass a null display name get the key itself in the message.
            paramDisplayName = paramDisplayName!=null ? paramDisplayName : paramKey;
            throw new ValidationException(ValidationExceptionBundle.class, 
                ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE,
                "", paramDisplayName, value, Arrays.toString(validValues));
        }
    }
	
	public boolean isDefault(){
		// Compares every field except enable; units are compared ignoring case, so "SECONDS" still
		// counts as default.
		if (DEFAULT_RETRANSMISSION_INTERVAL == this.retransmissionInterval &&  
				DEFAULT_ACKNOWLEDGEMENT_INTERVAL == this.acknowledgementInterval &&
				DEFAULT_EXPONENTIAL_BACKOFF == this.exponentialBackoff &&
				DEFAULT_INACTIVITY_TIMEOUT == this.inactivityTimeout &&
				DEFAULT_INACTIVITY_TIMEOUT_MEASURE.equalsIgnoreCase(this.inactivityTimeoutMeasure) &&
				DEFAULT_SEQUENCE_REMOVAL_TIMEOUT == this.sequenceRemovalTimeout &&
				DEFAULT_SEQUENCE_REMOVAL_TIMEOUT_MEASURE.equalsIgnoreCase(this.sequenceRemovalTimeoutMeasure) &&
				DEFAULT_INVOKE_IN_ORDER == this.invokeInOrder &&
				DEFAULT_MAX_RETRANSMISSION_COUNT == this.maximumRetransmissionCount &&
				STORAGE_TYPE.NONPERSISTENT == this.storageType &&
				DEFAULT_HOUSEKEEPING_INTERVAL == this.houseKeepingInterval){
			return true;		
		}
		else
			return false;
	}
	
	public void resetToDefault(){
			// Restores every field to the constructor's values, including storageType, but leaves
			// enable untouched.
			this.retransmissionInterval = DEFAULT_RETRANSMISSION_INTERVAL;
			this.acknowledgementInterval = DEFAULT_ACKNOWLEDGEMENT_INTERVAL;
			this.exponentialBackoff = DEFAULT_EXPONENTIAL_BACKOFF;
			this.inactivityTimeout = DEFAULT_INACTIVITY_TIMEOUT;
			this.inactivityTimeoutMeasure = DEFAULT_INACTIVITY_TIMEOUT_MEASURE;
			this.sequenceRemovalTimeout = DEFAULT_SEQUENCE_REMOVAL_TIMEOUT;
			this.sequenceRemovalTimeoutMeasure = DEFAULT_SEQUENCE_REMOVAL_TIMEOUT_MEASURE;
			this.invokeInOrder = DEFAULT_INVOKE_IN_ORDER;
			this.maximumRetransmissionCount = DEFAULT_MAX_RETRANSMISSION_COUNT;
			this.storageType = STORAGE_TYPE.NONPERSISTENT;
			this.houseKeepingInterval = DEFAULT_HOUSEKEEPING_INTERVAL;
	}
}
