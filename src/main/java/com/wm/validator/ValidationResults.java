package com.wm.validator;

/**
 * Class to hold validation results information
 */
public class ValidationResults
{

	// Flag for whether value passed validation
	private boolean passedValidation;
	
	// Value resulting from validation
	private Object resultsValue;

	// Reason for failure to pass validation
	private Integer validationErrorType;
	
	
	/**
	 * Constructor taking only whether object passed validation or not
	 *
	 * @param didPass flag for whether object passed validation
	 */
	public ValidationResults(boolean didPass)
	{
	   // Results value and error type stay null with this constructor.
	   passedValidation = didPass;
	}

	/**
	 * Constructor taking whether the object passed and the value validated
	 *
	 * @param didPass flag for whether object passed validation
	 * @param aResults Results object that was used for validation
	 */
	public ValidationResults(boolean didPass, Object aResults) 
	{
	   passedValidation = didPass;
	   // The error type stays null here; validators that pass with a value use this form.
	   resultsValue = aResults;	
	}

	/**
	 * Constructor taking whether the object passed, resultsvalue, and the reason for failure
	 *
	 * @param didPass flag for whether object passed validation
	 * @param aResults Results object that was used for validation
	 * @param anErrorType Type of validation error
	 */
	public ValidationResults(boolean didPass, Object aResults, Integer anErrorType) 
	{
	   passedValidation = didPass;
	   resultsValue = aResults;
	   // The error type is an Integer so null can mean it was never set, distinct from an explicit
	   // no-error code.
	   validationErrorType = anErrorType;
	   
	}
	
	/**
	 * Set whether the value passed validation or not.
	 *
	 * @param didPass flag for whether object passed validation
	 */
	public void setPassedValidation(boolean didPass) 
	{
	   passedValidation = didPass;
	}

	/**
	 * Get whether the value passed validation or not.
	 *
	 */
	public boolean getPassedValidation()
	{
	   return passedValidation;
	}

	/**
	 * Get whether the value passed validation or not.
	 *
	 */
	public boolean didPass()
	{
	   // Same flag as getPassedValidation; both accessors must stay in step.
	   return passedValidation;
	}

	
	/**
	 * Set value that was used in validation
	 *
	 * @param aResults Results value that was used in validation
	 */
	public void setResultsValue(Object aResults)
	{
	   resultsValue = aResults;
	}

	
	/**
	 * Get value that was used in validation
	 */
	public Object getResultsValue()
	{
	   return resultsValue;
	}
	
	/**
	 * Set validation error type
	 *
	 * @param anErrorType Validation error type
	 */
	public void setValidationErrorType(Integer anErrorType)
	{
	   validationErrorType = anErrorType;
	}

	
	/**
	 * Get validation error type
	 */
	public Integer getValidationErrorType()
	{
	   return validationErrorType;
	}
	
}
