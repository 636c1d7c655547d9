package com.wm.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wm.formatter.FormatFactory;

import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class ValidateAndFormatTest {

    /** Input text is checked and converted by type, then formatted back for the locale. */
    @Test
    public void validateThenFormat() throws Exception {
        ValidationResults r = ValidatorFactory.getValidatorInstance(ValidatorFactory.VALIDATOR_TYPE_INTEGER, Locale.US)
                .validate("42");
        assertTrue(r.didPass());
        assertEquals(Integer.valueOf(42), r.getResultsValue());

        r = ValidatorFactory.getValidatorInstance(ValidatorFactory.VALIDATOR_TYPE_DATE, Locale.US).validate("2024-01-31");
        assertTrue(r.didPass());
        assertTrue(r.getResultsValue() instanceof Date);

        // Germany writes the decimal separator as a comma, so 1.5 formats as 1,5.
        assertEquals("1,5", FormatFactory.getFormatterInstance(FormatFactory.FORMAT_TYPE_DOUBLE, Locale.GERMANY)
                .format(Double.valueOf(1.5)));
    }

    /** Numbers must use the whole text and fit the type; blank text is no number. */
    @Test
    public void numberRules() throws Exception {
        Validator v = ValidatorFactory.getValidatorInstance(ValidatorFactory.VALIDATOR_TYPE_SHORT);
        // Trailing characters after the digits make the text fail instead of being cut off.
        assertFalse(v.validate("12abc").didPass());
        // 40000 is above the short maximum of 32767.
        assertFalse(v.validate("40000").didPass());
        // Blank text passes with a null value instead of failing as a number.
        ValidationResults blank = v.validate("");
        assertTrue(blank.didPass());
        assertEquals(null, blank.getResultsValue());
        assertFalse(ValidatorFactory.getValidatorInstance(ValidatorFactory.VALIDATOR_TYPE_DATE).validate("31st of never").didPass());
    }

    /** Escaped text is turned into native characters before it is checked. */
    @Test
    public void asciiEscapes() throws Exception {
        // The text holds a backslash, u and four hex digits, which must come back as the single
        // character é.
        ValidationResults r = ValidatorFactory.getValidatorInstance(ValidatorFactory.VALIDATOR_TYPE_STRING).validate("caf\\u00e9");
        assertEquals("caf\u00e9", r.getResultsValue());
        // An escape whose digits are not hex fails validation.
        assertFalse(ValidatorFactory.getValidatorInstance(ValidatorFactory.VALIDATOR_TYPE_STRING).validate("bad \\u00zz").didPass());
    }

    /** An unknown type is reported with the message of the ValidatorMessages bundle. */
    @Test
    public void unknownType() {
        try {
            // 999 is no validator type, so the factory throws with the bundle's message.
            ValidatorFactory.getInstance().checkIfValidatorInstanceIsNumeric(Integer.valueOf(999), Locale.ENGLISH);
            fail();
        } catch (Exception e) {
            assertEquals("No validator exists for the given validator type", e.getMessage());
        }
    }
}
