package com.wm.validator;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A factory to create validators
 */
public final class ValidatorFactory 
{

	
	/**
	 * These boxed codes key validatorMap; they must stay equal to the int TYPE_ constants below,
	 * which getValidatorInstance switches on.
	 */
	public static final Integer VALIDATOR_TYPE_UNKNOWN = Integer.valueOf(-1);
	public static final Integer VALIDATOR_TYPE_NOT_VALIDATED = Integer.valueOf(0);
	public static final Integer VALIDATOR_TYPE_BYTE = Integer.valueOf(101);
	public static final Integer VALIDATOR_TYPE_CHARACTER = Integer.valueOf(102);
	public static final Integer VALIDATOR_TYPE_DOUBLE = Integer.valueOf(103);
	public static final Integer VALIDATOR_TYPE_FLOAT = Integer.valueOf(104);
	public static final Integer VALIDATOR_TYPE_INTEGER = Integer.valueOf(105);
	public static final Integer VALIDATOR_TYPE_LONG = Integer.valueOf(106);
	public static final Integer VALIDATOR_TYPE_SHORT = Integer.valueOf(107);
	public static final Integer VALIDATOR_TYPE_DATE = Integer.valueOf(108);
	public static final Integer VALIDATOR_TYPE_STRING = Integer.valueOf(109);
	public static final Integer VALIDATOR_TYPE_TIME = Integer.valueOf(110);
	public static final Integer VALIDATOR_TYPE_DATETIME = Integer.valueOf(111);
	public static final Integer VALIDATOR_TYPE_BOOLEAN = Integer.valueOf(112);
	
	public static final int TYPE_BYTE = 101;
	public static final int TYPE_CHARACTER = 102;
	public static final int TYPE_DOUBLE = 103;
	public static final int TYPE_FLOAT = 104;
	public static final int TYPE_INTEGER = 105;
	public static final int TYPE_LONG = 106;
	public static final int TYPE_SHORT = 107;
	public static final int TYPE_DATE = 108;
	public static final int TYPE_STRING = 109;
	public static final int TYPE_TIME = 110;
	public static final int TYPE_DATETIME = 111;
    public static final int TYPE_BOOLEAN = 112;	

	    
	/**
	 * Shared instances for the numeric check only; getValidatorInstance always builds new ones and
	 * never reads this map.
	 */
	private static Map validatorMap = new HashMap();

	private static ValidatorFactory _validatorFactory;


	/**
	 * Static initializer that registers all available validators
	 */
	static
	{
	    // TYPE_BOOLEAN
	    BooleanValidator the_Boolean_Validator = new BooleanValidator();
	    validatorMap.put(VALIDATOR_TYPE_BOOLEAN, the_Boolean_Validator);

	    //TYPE_BYTE
		ByteValidator the_Byte_Validator = new ByteValidator();
		validatorMap.put(VALIDATOR_TYPE_BYTE, the_Byte_Validator);

		//TYPE_CHARACTER
		CharacterValidator the_Character_Validator = new CharacterValidator();
		validatorMap.put(VALIDATOR_TYPE_CHARACTER, the_Character_Validator);

		// TYPE_DOUBLE
		DoubleValidator the_Double_Validator = new DoubleValidator();
		validatorMap.put(VALIDATOR_TYPE_DOUBLE, the_Double_Validator);

		// TYPE_FLOAT
		FloatValidator the_Float_Validator = new FloatValidator();
		validatorMap.put(VALIDATOR_TYPE_FLOAT, the_Float_Validator);

		// TYPE_INTEGER
		IntegerValidator the_Integer_Validator = new IntegerValidator();
		validatorMap.put(VALIDATOR_TYPE_INTEGER, the_Integer_Validator);

		// TYPE_LONG
		LongValidator the_Long_Validator = new LongValidator();
		validatorMap.put(VALIDATOR_TYPE_LONG, the_Long_Validator);

		// TYPE_SHORT
		ShortValidator the_Short_Validator = new ShortValidator();
		validatorMap.put(VALIDATOR_TYPE_SHORT, the_Short_Validator);

		// TYPE_DATE
		DateValidator the_Date_Validator = new DateValidator();
		// One DateValidator instance is registered under the date, time and datetime codes.
		validatorMap.put(VALIDATOR_TYPE_DATE, the_Date_Validator);

		// TYPE_TIME
		validatorMap.put(VALIDATOR_TYPE_TIME, the_Date_Validator);

		// TYPE_DATETIME
		validatorMap.put(VALIDATOR_TYPE_DATETIME, the_Date_Validator);

		// TYPE_STRING
		StringValidator the_String_Validator = new StringValidator();
		validatorMap.put(VALIDATOR_TYPE_STRING, the_String_Validator);


		// Created last in the static block so the map is filled before the instance can be
		// returned.
		_validatorFactory = new ValidatorFactory();

	}
	
	
	/**
	 * private constructor -- singleton pattern
	 */
	private ValidatorFactory()
	{
	  
	}	

	
	/**
	 * Factory method that will return the unique instance of the ValidatorFactory
	 */
	public static ValidatorFactory getInstance() 
	{
		return _validatorFactory;	
	}

	/**
	 * Returns instance of validator for given type constant using the default locale.
	 *
	 * @param validatorType Determines which validator to return
	 * @return an instance of a Validator
	 */
	public static Validator getValidatorInstance(Integer validatorType)
		throws Exception 
	{
		// The locale is passed on but the switch below does not use it.
		return getValidatorInstance(validatorType, Locale.getDefault());	
	}
	

    	
	/**
	 * Returns a new instance of validator for given type constant.
	 *
	 * @param validatorType Determines which validator to return
	 * @param l A <code>Locale</code> system object -- not used by currently defined validators.
	 * @return a new instance of a Validator
	 */
	public static Validator getValidatorInstance(Integer validatorType, java.util.Locale l)
		throws Exception 
	{
			
		try {

		   Validator v;
		   // A null validatorType throws NullPointerException here, which the catch below turns
		   // into a bare Exception.
		   switch (validatorType.intValue())
		   {
		  
		      case TYPE_BYTE:
	   				v = new ByteValidator();
		          break;
		        
			  case TYPE_CHARACTER:
			        v = new CharacterValidator();
			  		break;
			  
			  case TYPE_DOUBLE:
		    		v = new DoubleValidator();
			  		break;
			  
			  case TYPE_FLOAT:
			  		v = new FloatValidator();
		        	break;

			  case TYPE_INTEGER:
		    		v = new IntegerValidator();
			  		break;

               case TYPE_LONG:
			  		v = new LongValidator();
			  		break;
			  
			   case TYPE_SHORT:
			        v = new ShortValidator();
			  		break;
			
               case TYPE_DATE:
               // Date, time and datetime all get a DateValidator.
               case TYPE_TIME:
               case TYPE_DATETIME:				
               		v = new DateValidator();
			  		break;
			
               case TYPE_STRING:
               		v = new StringValidator();
			  		break;
	           
			  case TYPE_BOOLEAN:
			        v = new BooleanValidator();
			  		break;

  			   default:
			        // Unknown codes, such as VALIDATOR_TYPE_UNKNOWN (-1) or
			        // VALIDATOR_TYPE_NOT_VALIDATED (0), end up here.
			        throw new Exception();     
			}
			
			return v;

	   }
	   catch (Exception e) {		
	   		// Every failure is rethrown as a new Exception with no message or cause, so callers
	   		// cannot tell an unknown type from another error.
	   		throw new Exception();
	   }
	}

	/**
	 * Returns whether validator instance for given type is numeric
	 * 
	 * @param validatorType Determines which validator to check
	 * @param aLocale The <code>Locale</code> used for the error message
	 * @return is Validator instance numeric
	 * @throws Exception
	 */  
	public boolean checkIfValidatorInstanceIsNumeric(Integer validatorType, java.util.Locale aLocale)
			throws Exception
	{
	  // Check whether a validator exists for the given validator type
	  if (!validatorMap.containsKey(validatorType))
	  {

		 ResourceBundle bundle;
		 try
		 {
		   bundle = ResourceBundle.getBundle( "com.wm.validator.resources.ValidatorMessages",
											  aLocale );

		   // The lookup key must exist in the bundle for the given locale or one of its fallbacks.
		   String validatorNotFoundMsg = bundle.getString("ValidatorNotFound");

		   // Throw exception
		   throw new Exception(validatorNotFoundMsg);
		 }
		 catch (MissingResourceException mre)
		 {
		   // If the bundle or key is missing, no exception is thrown and execution falls through
		   // to the map lookup, where the missing entry gives a NullPointerException.
		   mre.printStackTrace();
		 }
	  }

	  // Get a reference to the validator given the validator type and return whether it is numeric
	  return ((Validator)validatorMap.get(validatorType)).isNumeric();
	}


}
