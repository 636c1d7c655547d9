/*
 * Holds the validation settings chosen by a user: a mode code, a maximum error count, and flags
 * for ignoring content and for whether validation is enabled. setUserOption is the single place
 * that derives the other three settings from the mode, reading JVM system properties for the
 * default mode. Every construction, decode and load path maps a mode name ("none", "default",
 * "dynamic") through optionEnum and then calls setUserOption. Only the mode name is ever written
 * out by the encoders, so the derived settings are recomputed from current system properties each
 * time an instance is rebuilt.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.util.IntEnum;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

public class ValidatorOptions implements ValuesCodable, Cloneable, IDataPortable {
    /**
     * _option is the mode code; the other three fields are always derived from it by
     * setUserOption.
     */
    int     _option;
    int     _maxErrors;
    boolean _ignoreContent;
    boolean _validationEnabled;

    /**
     * Shared across all instances and built lazily on the first getMetaData call.
     */
    private static NSRecord _nsRecord = null;

    public final static int NO_VALIDATION = 1;
    public final static int DEFAULT_VALIDATION = 2;
    public final static int DYNAMIC_VALIDATION = 3;
    
    public final static String SYS_PROP_MAX_ERRORS = "watt.core.validation.maxErrors";
    public final static String SYS_PROP_IGNORE_CONTENT = "watt.core.validation.ignoreContent";
    public final static String SYS_PROP_VALIDATION_ENABLED = "watt.core.validation.validationEnabled";
    
    public ValidatorOptions() {
        this(NO_VALIDATION);
    }

    public ValidatorOptions(int userSelection) {
        // Starts with no validation, since the no-argument constructor passes NO_VALIDATION here.
        setUserOption(userSelection);
    }

    public ValidatorOptions(IData values) {
        setFromData(values);
    }

    public int getMaximumErrors() {
        return _maxErrors;
    }

    public boolean getIgnoreContent() {
        return _ignoreContent;
    }

    public boolean isValidationEnabled() {
        return _validationEnabled;
    }

    public int getUserOption() {
        return _option;
    }

    /**
     * Any selection other than DEFAULT_VALIDATION, including DYNAMIC_VALIDATION, stores
     * NO_VALIDATION and resets every derived setting.
     */
    public void setUserOption(int userSelection) {
        switch (userSelection) {
            case DEFAULT_VALIDATION :
                _option = DEFAULT_VALIDATION;
                try {
                    // A missing property makes parseInt throw NumberFormatException as well, so
                    // both an unset value and a non-numeric one such as "abc" give 1 error.
                    _maxErrors = Integer.parseInt(System.getProperty(SYS_PROP_MAX_ERRORS));
                } catch (NumberFormatException ne) {
                    _maxErrors = 1;
                }
                // Only the text "true", in any letter case, sets the flag; an unset property gives
                // false.
                _ignoreContent = new Boolean(System.getProperty(SYS_PROP_IGNORE_CONTENT)).booleanValue();
                
                // A value set through the system property takes precedence over the default.
                String propValue = System.getProperty(SYS_PROP_VALIDATION_ENABLED);
                if (propValue != null) {
                	_validationEnabled = new Boolean(propValue).booleanValue();
                }
                else {
                	_validationEnabled = true;
                }
                break;

            default :
                _option = NO_VALIDATION;
                _maxErrors = 1;
                _ignoreContent = false;
                _validationEnabled = false;
                break;
        }
    }

    public final String KEY_VALIDATION_OPTION = "validation_option";
    /**
     * Maps each mode name to its code so the mode can be written and read as text.
     */
    static final IntEnum optionEnum = new IntEnum(0);
    static {
    	optionEnum.addInt("none", NO_VALIDATION);
    	optionEnum.addInt("default", DEFAULT_VALIDATION);
    	optionEnum.addInt("dynamic", DYNAMIC_VALIDATION);
    }
    
    public void setValues(Values values) {
        try {
        	// If reading the key throws, the exception is printed and the fields keep their
        	// previous values.
        	setUserOption(optionEnum.getInt(values.getString(KEY_VALIDATION_OPTION), NO_VALIDATION));
        }
        catch (Exception e) {
        	e.printStackTrace();
        }
    }

    public Values getValues() {
        Object[][] o = {
            { KEY_VALIDATION_OPTION, optionEnum.getString(getUserOption(), "none") }};
        return new Values(o);
    }

    public void setFromData(IData values) {
        IDataCursor ic = values.getCursor();
    	// Reads the same single key as setValues, with NO_VALIDATION as the fallback passed to the
    	// lookup.
    	setUserOption(optionEnum.getInt(IDataUtil.getString(ic, KEY_VALIDATION_OPTION), NO_VALIDATION));
        ic.destroy();
    }

    public IData getAsData() {
        Object[][] o = {
            { KEY_VALIDATION_OPTION, optionEnum.getString(getUserOption(), "none") }};
        return IDataFactory.create(o);
    }

    /**
     * Gives just the mode name, for example "default", which createFromString turns back into an
     * instance.
     */
    public String encodeToString() {
    	return optionEnum.getString(getUserOption(), "none");
    }

    public final static ValidatorOptions createFromString(String str)
    {
        return new ValidatorOptions(optionEnum.getInt(str, NO_VALIDATION));
    }

    public NSRecord getMetaData() {
        if (_nsRecord == null) {
            // The field editor offers only "none" and "default" as choices.
            String[] choices = { "none", "default" };
            _nsRecord = new NSRecord(null);
            NSField nsf = new NSField(null, KEY_VALIDATION_OPTION, NSField.FIELD_STRING, NSField.DIM_SCALAR);
            nsf.setStringOptions(choices);
            _nsRecord.addField(nsf);
        }
        return _nsRecord;
    }
}
