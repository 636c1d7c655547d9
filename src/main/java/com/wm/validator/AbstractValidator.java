package com.wm.validator;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * Base class for validators. Failures carry one of the VALIDATION_ERROR codes, and the shared
 * formats below parse numbers without grouping separators.
 */
public abstract class AbstractValidator implements Validator {

        /** no validation errors */
        public final static Integer VALIDATION_ERROR_NONE = Integer.valueOf(0);
        /** value object class is not the right one for this validator */
        public final static Integer VALIDATION_ERROR_VALUE_CLASS_WRONG = Integer.valueOf(1);
        /** data is over the maximum value for this data type */
        public final static Integer VALIDATION_ERROR_DATA_OVER_MAX_VALUE = Integer.valueOf(2);
        /** data is not of the expected type */
        public final static Integer VALIDATION_ERROR_DATA_NOT_CORRECT_TYPE = Integer.valueOf(3);
        /** expecting a number of some sort and did not get one */
        public final static Integer VALIDATION_ERROR_DATA_NOT_A_NUMBER = Integer.valueOf(4);
        /** expecting characters and found some that are not supported */
        public final static Integer VALIDATION_ERROR_ILLEGAL_CHARACTER_SEQUENCE = Integer.valueOf(5);
        /** expecting a date object and got something else */
        public final static Integer VALIDATION_ERROR_DATA_NOT_A_DATE = Integer.valueOf(6);

        /**
         * Type codes the numeric subclasses pass to NumberUtils.parse to select the target type.
         */
        public final static int TYPE_BYTE     = 101;
        public final static int TYPE_CHARACTER  = 102;
        public final static int TYPE_DOUBLE     = 103;
        public final static int TYPE_FLOAT     = 104;
        public final static int TYPE_INTEGER   = 105;
        public final static int TYPE_LONG       = 106;
        public final static int TYPE_SHORT     = 107;
        public final static int TYPE_DATE       = 108;
        public final static int TYPE_STRING     = 109;
        public final static int TYPE_TIME       = 110;
        public final static int TYPE_DATETIME = 111;
        public final static int TYPE_BOOLEAN   = 112;
        
    	
    	/**
    	 * Each instance starts with the JVM default locale as it is when the instance is created;
    	 * setLocale replaces it.
    	 */
    	protected  Locale loc = Locale.getDefault();

        /** NumberFormat instance used to parse Number; initialized here to have grouping off */
        protected static final NumberFormat _numberFormat;

        /** NumberFormat instance used to parse Integer; initialized here to have grouping off and integer parsing only */
        protected static final NumberFormat _integerFormat;

        static {
            // NumberFormat.getInstance takes the default locale once at class load. Both formats
            // are static and shared by every validator instance.
            _numberFormat = NumberFormat.getInstance();
            _numberFormat.setGroupingUsed(false);
            _integerFormat = NumberFormat.getInstance();
            _integerFormat.setGroupingUsed(false);
            // Parsing stops at the decimal separator, so "12.5" parses to 12.
            _integerFormat.setParseIntegerOnly(true);
        }

    /**
     * Parses a number using the shared, non-grouping NumberFormat.
     * 
     * @param s the string to parse
     * @see NumberFormat#parse(String)
     * @return the parsed number
     */
    public static Number parse(String s)
      throws ParseException {
      // NumberFormat.parse reads from the start and may stop early, e.g. "12abc" gives 12. It
      // throws ParseException only when no number starts the string.
      synchronized (_numberFormat) {
        return _numberFormat.parse(s);
      }
    }
    /**
     * Non-numeric default; numeric subclasses override this to return true.
     */
    public boolean isNumeric(){
      return false;
    }

    public abstract ValidationResults validate(Validatable aValidatable);
    public abstract ValidationResults validate(Object aValue);

    public void setLocale(Locale aLocale) {
    // A null locale is replaced by one with empty language and country, not by the default.
    if (aLocale == null) {
      aLocale = new Locale("","");
    }
    try {
      this.loc = (Locale)aLocale.clone();
    }catch(Exception cnse) {
      // If cloning fails, an equal locale is rebuilt from its language, country and variant.
      String l = aLocale.getLanguage();
      String r = aLocale.getCountry();
      String v = aLocale.getVariant();
      this.loc = new Locale(l,r,v);
    }
  }

  public Locale getLocale() {
    return this.loc;
  }


}
