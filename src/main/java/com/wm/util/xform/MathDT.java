package com.wm.util.xform;

import java.text.NumberFormat;

/**
 * This class provides utility methods to perform
 * basic math operations (add, subtract, multiply, and divide)
 * on integer (long) and floating point (double) numbers
 * represented as Strings.
 */
public class MathDT {

	// special number representations recognized by strToFloat
	// and produced by floatToStr.
	public static final String NOT_A_NUM        = "NaN";
	/**
	 * These three strings are the only spellings strToFloat and isSpecialNum accept as special
	 * values, and the only ones floatToStr produces for them. Changing one changes both accepted
	 * input and returned output.
	 */
	public static final String JAVA_INFINITE_NUM = "Infinity";
	public static final String JAVA_NEG_INF_NUM  = "-Infinity";

  /**
   * Add two Integer represented as Strings.
   *
   * @param num1 String representation of the first Integer number.
   * @param num2 String representation of the second Integer number.
   */
	public static String addInts(String num1, String num2)
		throws NumberFormatException {
		// Passing null for nf gives the plain Long.toString form.
		return addInts(num1, num2, null);
	}
	
  /**
   * Add two Integer represented as Strings.
   *
   * @param num1 String representation of the first Integer number.
   * @param num2 String representation of the second Integer number.
   * @param nf A customized format to apply the string returned.  Default
   *        is null (no formatting.)
   */
	public static String addInts(String num1, String num2, NumberFormat nf)
		throws NumberFormatException {
    // Long.parseLong throws NumberFormatException for null, empty, decimal or grouped input
    // ("1,000"), so a failure on either argument ends the call before any sum is made.
    long number1 = Long.parseLong(num1);
    long number2 = Long.parseLong(num2);
    // Long addition wraps silently on overflow, e.g. Long.MAX_VALUE + 1 returns Long.MIN_VALUE as
    // "-9223372036854775808".
    long sum     = number1 + number2;
    
    if (nf != null) {
    	return nf.format(sum);
    }
    
  	return Long.toString(sum);
	}

  /**
   * Add a list of Integer represented as Strings.
   *
   * @param numList A String[] representation of the 
   *        list of Integer numbers.
   */
	public static String addIntList(String[] numList)
		throws NumberFormatException {
		return addIntList(numList, null);
	}
	
  /**
   * Add a list of Integer represented as Strings.
   *
   * @param numList A String[] representation of the 
   *        list of Integer numbers.
   * @param nf A customized format to apply the string returned.  Default
   *        is null (no formatting.)
   */
	public static String addIntList(String[] numList, NumberFormat nf) 
		throws NumberFormatException {

		// Starting at 0 makes an empty array, or one holding only nulls, return "0".
		long sum = 0;
    for (int i = 0; i < numList.length; i++) {
			// Null entries are skipped rather than treated as an error; a null array itself throws
			// NullPointerException at numList.length.
			if (numList[i] != null) {
    			// Each step can wrap on overflow just as addInts does, and one bad entry aborts
    			// the whole sum.
    			sum = sum + Long.parseLong(numList[i]); 
			}
    }
	    
	    if (nf != null) {
	    	return nf.format(sum);
	    }
	    
  	return Long.toString(sum);
	}	

  /**
   * Add two Float/Double represented as Strings.
   *
   * @param num1 String representation of the first Float/Double number.
   * @param num2 String representation of the second Float/Double number.
   */
	public static String addFloats(String num1, String num2)
		throws NumberFormatException {
		return addFloats(num1, num2, null);
	}
	
  /**
   * Add two Float/Double represented as Strings.
   *
   * @param num1 String representation of the first Float/Double number.
   * @param num2 String representation of the second Float/Double number.
   * @param nf A customized format to apply to the string returned.  Default
   *        is null (no formatting.)
   */
	public static String addFloats(String num1, String num2, NumberFormat nf)
		throws NumberFormatException {

		// strToFloat also accepts "NaN", "Infinity" and "-Infinity", so these may appear as
		// operands.
		double number1 = strToFloat(num1);
    double number2 = strToFloat(num2);

    double sum = number1 + number2;
    
  	// floatToStr bypasses nf for NaN and infinities, e.g. "Infinity" + "1" returns "Infinity" even
  	// with a formatter given.
  	return floatToStr(sum, nf);
	}  
	
  /**
   * Add a list of Float/Double represented as Strings.
   *
   * @param numList A String[] representation of the 
   *        list of Float/Double numbers.
   */
	public static String addFloatList(String[] numList)
		throws NumberFormatException {
		
		return addFloatList(numList, null);
	}
	
  /**
   * Add a list of Float/Double represented as Strings.
   *
   * @param numList A String[] representation of the 
   *        list of Float/Double numbers.
   * @param nf A customized format to apply to the string returned.  Default
   *        is null (no formatting.)
   */
	public static String addFloatList(String[] numList, NumberFormat nf)
		throws NumberFormatException {

		// An empty array, or one holding only nulls, returns "0.0" (or 0 formatted by nf).
		double sum = 0;
    for (int i = 0; i < numList.length; i++) {
			if (numList[i] != null) {
    			sum = sum + strToFloat(numList[i]);	      
			}
    }
    
  	return floatToStr(sum, nf);
	}
	
	/**
   * Subtract two Integer represented as Strings.
   *
   * @param num1 String representation of the first Integer number.
   * @param num2 String representation of the second Integer number.
   */
	public static String subtractInts(String num1, String num2)
		throws NumberFormatException {
		return subtractInts(num1, num2, null);
	}
	
  /**
   * Subtract two Integer represented as Strings.
   *
   * @param num1 String representation of the first Integer number.
   * @param num2 String representation of the second Integer number.
   * @param nf A customized format to apply to the string returned.  Default
   *        is null (no formatting.)
   */
	public static String subtractInts(String num1, String num2, NumberFormat nf)    
    throws NumberFormatException {
    
		long number1 = Long.parseLong(num1);
    long number2 = Long.parseLong(num2);

    // Wraps on overflow, e.g. Long.MIN_VALUE - 1 returns Long.MAX_VALUE.
    long diff = number1 - number2;
    
    if (nf != null) {
    	return nf.format(diff);
    }
    
    return Long.toString(diff);
	}

  /**
   * Subtract two Float/Double represented as Strings.
   *
   * @param num1 String representation of the first Float/Double number.
   * @param num2 String representation of the second Float/Double number.
   */
	public static String subtractFloats(String num1, String num2) 
		throws NumberFormatException {
		return subtractFloats(num1, num2, null);
	}	
	
  /**
   * Subtract two Float/Double represented as Strings.
   *
   * @param num1 String representation of the first Float/Double number.
   * @param num2 String representation of the second Float/Double number.   
   * @param nf A customized format to apply the string returned.  Default
   *        is null (no formatting.)
   */
	public static String subtractFloats(String num1, String num2, NumberFormat nf)
		throws NumberFormatException {
          			
		double number1 = strToFloat(num1);
    double number2 = strToFloat(num2);

    double diff = number1 - number2;
    
    return floatToStr(diff, nf);
	}

  /**
   * Multiply two Integer represented as Strings.
   *
   * @param num1 String representation of the first Integer number.
   * @param num2 String representation of the second Integer number.
   */
	public static String multiplyInts(String num1, String num2)
		throws NumberFormatException {
		return multiplyInts(num1, num2, null);
	}
	
  /**
   * Multiply two Integer represented as Strings.
   *
   * @param num1 String representation of the first Integer number.
   * @param num2 String representation of the second Integer number.
   * @param nf A customized format to apply the string returned.  Default
   *        is null (no formatting.)
   */
	public static String multiplyInts(String num1, String num2, NumberFormat nf)
		throws NumberFormatException {          			
		
		long number1 = Long.parseLong(num1);
    long number2 = Long.parseLong(num2);

    // Wraps on overflow without error, e.g. 4611686018427387904 * 2 returns Long.MIN_VALUE.
    long product = number1 * number2;
    
    if (nf != null) {
    	return nf.format(product);
    }
    
    return Long.toString(product);
	}	  

  /**
   * Multiply a list of Integers represented as Strings.
   *
   * @param numList String[] representing the list of Integers
   *        to be multiplied.
   */
	public static String multiplyIntList(String[] numList)
		throws NumberFormatException {
		
		return multiplyIntList(numList, null);
	}	
	
  /**
   * Multiply a list of Integers represented as Strings.
   *
   * @param numList String[] representing the list of Integers
   *        to be multiplied.
   * @param nf A customized format to apply the string returned.  Default
   *        is null (no formatting.)
   */	
	public static String multiplyIntList(String[] numList, NumberFormat nf)
		throws NumberFormatException {

		// Starting at 1 makes an empty array, or one holding only nulls, return "1", not "0".
		long product = 1;
    for (int i = 0; i < numList.length; i++) {
			if (numList[i] != null) {
    			product = product * Long.parseLong(numList[i]);
			}
    }
    
    if (nf != null) {
    	return nf.format(product);
    }
    
    return Long.toString(product);
	}	
	
  /**
   * Multiply two Float/Double represented as Strings.
   *
   * @param num1 String representation of the first Float/Double number.
   * @param num2 String representation of the second Float/Double number.
   */
	public static String multiplyFloats(String num1, String num2) 
		throws NumberFormatException {
		return multiplyFloats(num1, num2, null);
	}
	
  /**
   * Multiply two Float/Double represented as Strings.
   *
   * @param num1 String representation of the first Float/Double number.
   * @param num2 String representation of the second Float/Double number.
   * @param nf A customized format to apply the string returned.  Default
   *        is null (no formatting.)
   */
	public static String multiplyFloats(String num1, String num2, NumberFormat nf)
		throws NumberFormatException {

		double number1 = strToFloat(num1);
    double number2 = strToFloat(num2);

    double product = number1 * number2;
    
    return floatToStr(product, nf);
	}	
	
  /**
   * Multiply a list of Float/Double represented as Strings.
   *
   * @param numList String[] representing the list of Float/Double
   *        to be multiplied.
   */
	public static String multiplyFloatList(String[] numList)  
		throws NumberFormatException {
		
		return multiplyFloatList(numList, null);
	}
	
  /**
   * Multiply a list of Float/Double represented as Strings.
   *
   * @param numList String[] representing the list of Float/Double
   *        to be multiplied.
   * @param nf A customized format to apply the string returned.  Default
   *        is null (no formatting.)
   */	
	public static String multiplyFloatList(String[] numList, NumberFormat nf) 
		throws NumberFormatException {      			
	    
		// Starting at 1 makes an empty or all-null array return "1.0"; null entries are skipped.
		double product = 1;
    for (int i = 0; i < numList.length; i++) {
			if (numList[i] != null) {
    			product = product * strToFloat(numList[i]);
			}
    }
    
    return floatToStr(product, nf);
	}	
	
  /**
   * Divide two Integer represented as Strings.
   *
   * @param num1 String representation of the first Integer number.
   * @param num2 String representation of the second Integer number.
   */
	public static String divideInts(String num1, String num2)  
		throws NumberFormatException {		
		return divideInts(num1, num2, null);
	}
	
  /**
   * Divide two Integer represented as Strings.
   *
   * @param num1 String representation of the first Integer number.
   * @param num2 String representation of the second Integer number.
   * @param nf A customized format to apply the string returned.  Default
   *        is null (no formatting.)
   */
	public static String divideInts(String num1, String num2, NumberFormat nf)  
		throws NumberFormatException {           			
	    
		long number1 = Long.parseLong(num1);
    long number2 = Long.parseLong(num2);

    // Integer division truncates toward zero: "7"/"2" gives "3" and "-7"/"2" gives "-3". A zero
    // divisor throws ArithmeticException, which is not a NumberFormatException. Long.MIN_VALUE /
    // -1 wraps back to Long.MIN_VALUE.
    long qoutient = number1 / number2;
    
    if (nf != null) {
    	return nf.format(qoutient);
    }
    
  	return Long.toString(qoutient);
	}
	
  /**
   * Divide two Float/Double represented as Strings.
   *
   * @param num1 String representation of the first Float/Double number.
   * @param num2 String representation of the second Float/Double number.
   */	
	public static String divideFloats(String num1, String num2)    
		throws NumberFormatException {
		return divideFloats(num1, num2, null);
	}

  /**
   * Divide two Float/Double represented as Strings.
   *
   * @param num1 String representation of the first Float/Double number.
   * @param num2 String representation of the second Float/Double number.
   * @param nf A customized format to apply the string returned.  Default
   *        is null (no formatting.)
   */	
	public static String divideFloats(String num1, String num2, NumberFormat nf)   
		throws NumberFormatException {      			
	    
		double number1 = strToFloat(num1);
    double number2 = strToFloat(num2);

    // Division by zero does not throw here: 1/0 is "Infinity", -1/0 is "-Infinity" and 0/0 is
    // "NaN".
    double qoutient = number1 / number2;
    
    return floatToStr(qoutient, nf);
	}
  
  /**
   * Converts a String to a double primitive.
   * This method acts & returns just like the Double.parseDouble except
   * that it will return Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, 
   * and Double.NaN whenever these equivalent values are passed in as Strings.
   *
   * @param numStr String representation of the Double number.
   */  
  public static double strToFloat(String numStr) 
  	throws NumberFormatException {
  	
	    // A null numStr throws NullPointerException at the first equals, not
	    // NumberFormatException.
	    double number = 0;
	    
	    // The matches are exact and case-sensitive, so "infinity" or "nan" fall through to
	    // Double.valueOf.
	    if (numStr.equals(JAVA_INFINITE_NUM)) {
	    	number = Double.POSITIVE_INFINITY;
	    } else if (numStr.equals(JAVA_NEG_INF_NUM)) {
	    	number = Double.NEGATIVE_INFINITY;
	    } else if (numStr.equals(NOT_A_NUM)) {
	    	number = Double.NaN;
	    } else {    			    
	    	// Double.valueOf throws NumberFormatException for input it cannot read, including the
	    	// empty string.
	    	number = Double.valueOf(numStr).doubleValue();
	    }
    
	   return number;
  }

  /**
   * Converts a double primitive to a String.
   * This method acts & returns just like the Double.toString except
   * that it will return "Infinity" , "-Infinity", "NaN" whenever
   * Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY and Double.NaN
   * are passed in.
   *
   * @param num  Double number.
   * @param nf A customized format to apply the string returned.  Default
   *        is null (no formatting.)
   */ 
  public static String floatToStr(double num, NumberFormat nf) 
  	throws NumberFormatException {
  	
	    String numStr = null;
	    
	    // Special values are checked before nf is used, so a formatter never renders them with its
	    // own infinity or NaN symbols. The output stays the constants that strToFloat reads back.
	    if (num == Double.POSITIVE_INFINITY) {
	    	numStr = JAVA_INFINITE_NUM;
	    } else if (num == Double.NEGATIVE_INFINITY) {
	    	numStr = JAVA_NEG_INF_NUM;
	    } else if (Double.isNaN(num)) {
	    	numStr = NOT_A_NUM;
	    } else {
	    	// Ordinary values use nf when given; otherwise Double.toString, e.g. 3.0 becomes "3.0"
	    	// and 1e7 becomes "1.0E7".
	    	if (nf != null) {
	    		numStr = nf.format(num);
	    	} else {
	    		numStr = Double.toString(num);
	    	}
	    }
    
	   return numStr;	  
  }			  


  /**
   * This method returns true if numStr represents "Infinity" , 
   * "-Infinity", or "NaN" in Strings.
   * Returns true if these values are detected, otherwise it returns false.
   *
   * @param numStr String representation of the Double number.
   */
  public static boolean isSpecialNum(String numStr) {
  	// A null numStr throws NullPointerException. Only the exact, case-sensitive constant spellings
  	// count as special.
  	return 
  		(
  			numStr.equals(JAVA_INFINITE_NUM) ||
  			numStr.equals(JAVA_NEG_INF_NUM)  ||
  			numStr.equals(NOT_A_NUM)
  		);  		
  }
}
