/*
 * Maps message keys to English texts for the version 2 datatype facet and value checks. Each key
 * constant is the decimal string of its own number, running from 9601 to 9668 in declared order.
 * The contents table holds one row per constant, in that same order, and getContents returns that
 * table. Texts that contain {0} take one argument when the message is formatted; the others take
 * none.
 */
package com.wm.lang.schema.datatypev2.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Messages of the version 2 datatypes (facet and value checks).
 */
public class DatatypeMessageBundle extends B2BListResourceBundle
{
    /**
     * The keys are computed with String.valueOf when the class initializes, so they are not
     * compile-time constants; 9601 gives "9601". A new key needs a number no other constant uses,
     * or two rows would share one key.
     */
    public static final String CANNOT_CO_EXIST = String.valueOf(9601);
    /**
     * The ENUM keys take one argument, filled into {0}; keys whose text has no {0} take none.
     */
    public static final String ENUM_INVALID_FRACTION_DIGIT = String.valueOf(9602);
    public static final String ENUM_INVALID_TOTAL_DIGIT = String.valueOf(9603);
    public static final String ENUM_LONGER_THAN_LENGTH = String.valueOf(9604);
    public static final String ENUM_NOT_EQUAL_LENGTH = String.valueOf(9605);
    public static final String ENUM_SHORTER_THAN_LENGTH = String.valueOf(9606);
    /**
     * These texts describe the failures of FFractionDigits and FTotalDigits, whose checks pass
     * only when the measured digit count is at most the facet value. With totalDigits 4, a value
     * with 5 digits fails because 5 <= 4 is false.
     */
    public static final String EXCEEDS_FRACTION_DIGIT = String.valueOf(9607);
    public static final String EXCEEDS_TOTAL_DIGIT = String.valueOf(9608);
    public static final String FRACTION_DIGIT_BASE_IS_FIXED = String.valueOf(9609);
    public static final String FRACTION_DIGIT_OUT_OF_BOUNDARY = String.valueOf(9610);
    /**
     * These texts match the max facets. FMaxExclusive passes only when its bound is greaterThan
     * the value, so maxExclusive 10 rejects 10 itself. FMaxInclusive passes on
     * greaterThanOrEqualTo, so maxInclusive 10 accepts 10.
     */
    public static final String GREATER_THAN_MAX_E = String.valueOf(9611);
    public static final String GREATER_THAN_MAX_I = String.valueOf(9612);
    public static final String INVALID_ENUM = String.valueOf(9613);
    public static final String INVALID_ENUM_NOT_MATCH_PATTERN = String.valueOf(9614);
    public static final String INVALID_ENUM_OUT_OF_RANGE = String.valueOf(9615);
    public static final String INVALID_FACET_TYPE = String.valueOf(9616);
    public static final String INVALID_FRACTION_DIGIT = String.valueOf(9617);
    public static final String INVALID_LENGTH = String.valueOf(9618);
    public static final String INVALID_MAX_E = String.valueOf(9619);
    public static final String INVALID_MAX_I = String.valueOf(9620);
    public static final String INVALID_MAX_LENGTH = String.valueOf(9621);
    public static final String INVALID_MIN_E = String.valueOf(9622);
    public static final String INVALID_MIN_I = String.valueOf(9623);
    public static final String INVALID_MIN_LENGTH = String.valueOf(9624);
    public static final String INVALID_TOTAL_DIGIT = String.valueOf(9625);
    public static final String INVALID_VALUE = String.valueOf(9626);
    public static final String INVALID_WHITE_SPACE_VALUE = String.valueOf(9627);
    public static final String LENGTH_BASE_EXISTS = String.valueOf(9628);
    public static final String LENGTH_BASE_IS_FIXED = String.valueOf(9629);
    public static final String LENGTH_OUT_OF_BOUNDARY = String.valueOf(9630);
    public static final String LEN_BASE_MAX_CANNOT_CO_EXIST = String.valueOf(9631);
    public static final String LEN_BASE_MIN_CANNOT_CO_EXIST = String.valueOf(9632);
    public static final String LEN_CANNOT_CO_EXIST = String.valueOf(9633);
    /**
     * The minExclusive text counts equality as a failure. FMinInclusive passes when its bound is
     * lessThanOrEqualTo the value, so minInclusive 0 accepts 0 and rejects only values below it.
     */
    public static final String LESS_THAN_MIN_E = String.valueOf(9634);
    public static final String LESS_THAN_MIN_I = String.valueOf(9635);
    /**
     * For a VList enumeration value such as "a b c", the size the length facets measure is its
     * item count, 3.
     */
    public static final String LIST_ENUM_LONGER_THAN_LENGTH = String.valueOf(9636);
    public static final String LIST_ENUM_NOT_EQUAL_LENGTH = String.valueOf(9637);
    public static final String LIST_ENUM_SHORTER_THAN_LENGTH = String.valueOf(9638);
    public static final String LIST_NO_DATATYPE_DEFINATION_MSG = String.valueOf(9639);
    /**
     * The texts of LONGER_THAN_LENGTH, SHORTER_THAN_LENGTH and NOT_EQUAL_LENGTH speak of
     * maxLength, minLength and length. Those facets compare the value's size: maxLength 3 rejects
     * size 4 since 4 <= 3 fails, minLength 2 rejects size 1 since 1 >= 2 fails, and length 3
     * accepts only size 3.
     */
    public static final String LONGER_THAN_LENGTH = String.valueOf(9640);
    public static final String MAXE_BASE_IS_FIXED = String.valueOf(9641);
    public static final String MAXE_LESS_THAN_MINE = String.valueOf(9642);
    public static final String MAXE_LESS_THAN_MINI = String.valueOf(9643);
    public static final String MAXE_OUT_OF_BOUNDARY = String.valueOf(9644);
    public static final String MAXI_BASE_IS_FIXED = String.valueOf(9645);
    public static final String MAXI_LESS_THAN_MINE = String.valueOf(9646);
    public static final String MAXI_LESS_THAN_MINI = String.valueOf(9647);
    public static final String MAXI_OUT_OF_BOUNDARY = String.valueOf(9648);
    public static final String MAXLENGTH_LESS_THAN_MIN = String.valueOf(9649);
    public static final String MAX_LENGTH_BASE_IS_FIXED = String.valueOf(9650);
    public static final String MAX_LENGTH_OUT_OF_BOUNDARY = String.valueOf(9651);
    public static final String MINE_BASE_IS_FIXED = String.valueOf(9652);
    public static final String MINE_OUT_OF_BOUNDARY = String.valueOf(9653);
    public static final String MINI_BASE_IS_FIXED = String.valueOf(9654);
    public static final String MINI_OUT_OF_BOUNDARY = String.valueOf(9655);
    public static final String MIN_LENGTH_BASE_IS_FIXED = String.valueOf(9656);
    public static final String MIN_LENGTH_OUT_OF_BOUNDARY = String.valueOf(9657);
    public static final String NOT_EQUAL_LENGTH = String.valueOf(9658);
    public static final String NOT_MATCH_PATTERN_MSG = String.valueOf(9659);
    /**
     * An FEnumeration passes only when its value equals the one checked, so a value equal to none
     * of a type's enumerated values fails each of them; this text describes that case.
     */
    public static final String NO_MATCH_CHOICE = String.valueOf(9660);
    public static final String SHORTER_THAN_LENGTH = String.valueOf(9661);
    public static final String SHOULD_NOT_HAVE_THIS_FACET = String.valueOf(9662);
    public static final String TOTAL_DIGIT_BASE_IS_FIXED = String.valueOf(9663);
    public static final String TOTAL_DIGIT_OUT_OF_BOUNDARY = String.valueOf(9664);
    public static final String TOTAL_D_LESS_THAN_FRACTION_D = String.valueOf(9665);
    public static final String WHITE_SPACE_BASE_IS_FIXED = String.valueOf(9666);
    public static final String WHITE_SPACE_OUT_OF_BOUNDARY = String.valueOf(9667);
    /**
     * This is the last key. The numbers run without gaps from 9601 up to 9668, which makes 68 keys
     * in all.
     */
    public static final String YEAR_ZERO_NOT_ALLOWED = String.valueOf(9668);

    /**
     * Returns the same fixed facility code on every call, whatever the table holds.
     */
    public int getFacility()
    {
        return 82;
    }

    /**
     * Returns the static contents array itself, not a copy, so all callers share the one table.
     */
    public Object[][] getContents()
    {
        return contents;
    }

    /**
     * Static fields initialize in textual order, so the key constants above are already set when
     * this array is built. If it were placed above them, every key in it would be null.
     */
    static final Object[][] contents = {
        { CANNOT_CO_EXIST, "Cannot co exist: {0}" },
        { ENUM_INVALID_FRACTION_DIGIT, "Enum invalid fraction digit: {0}" },
        { ENUM_INVALID_TOTAL_DIGIT, "Enum invalid total digit: {0}" },
        { ENUM_LONGER_THAN_LENGTH, "Enum longer than length: {0}" },
        { ENUM_NOT_EQUAL_LENGTH, "Enum not equal length: {0}" },
        { ENUM_SHORTER_THAN_LENGTH, "Enum shorter than length: {0}" },
        { EXCEEDS_FRACTION_DIGIT, "Value has more fraction digits than fractionDigits" },
        { EXCEEDS_TOTAL_DIGIT, "Value has more digits than totalDigits" },
        { FRACTION_DIGIT_BASE_IS_FIXED, "Fraction digit base is fixed" },
        { FRACTION_DIGIT_OUT_OF_BOUNDARY, "Fraction digit out of boundary" },
        { GREATER_THAN_MAX_E, "Value is greater than or equal to maxExclusive" },
        { GREATER_THAN_MAX_I, "Value is greater than maxInclusive" },
        { INVALID_ENUM, "Invalid enum: {0}" },
        { INVALID_ENUM_NOT_MATCH_PATTERN, "Invalid enum not match pattern: {0}" },
        { INVALID_ENUM_OUT_OF_RANGE, "Invalid enum out of range: {0}" },
        { INVALID_FACET_TYPE, "Invalid facet type" },
        { INVALID_FRACTION_DIGIT, "Invalid fraction digit" },
        { INVALID_LENGTH, "Invalid length" },
        { INVALID_MAX_E, "Invalid max e" },
        { INVALID_MAX_I, "Invalid max i" },
        { INVALID_MAX_LENGTH, "Invalid max length" },
        { INVALID_MIN_E, "Invalid min e" },
        { INVALID_MIN_I, "Invalid min i" },
        { INVALID_MIN_LENGTH, "Invalid min length" },
        { INVALID_TOTAL_DIGIT, "Invalid total digit" },
        { INVALID_VALUE, "Invalid value" },
        { INVALID_WHITE_SPACE_VALUE, "Invalid white space value" },
        { LENGTH_BASE_EXISTS, "Length base exists" },
        { LENGTH_BASE_IS_FIXED, "Length base is fixed" },
        { LENGTH_OUT_OF_BOUNDARY, "Length out of boundary" },
        { LEN_BASE_MAX_CANNOT_CO_EXIST, "Len base max cannot co exist" },
        { LEN_BASE_MIN_CANNOT_CO_EXIST, "Len base min cannot co exist" },
        { LEN_CANNOT_CO_EXIST, "Len cannot co exist" },
        { LESS_THAN_MIN_E, "Value is less than or equal to minExclusive" },
        { LESS_THAN_MIN_I, "Value is less than minInclusive" },
        { LIST_ENUM_LONGER_THAN_LENGTH, "List enum longer than length" },
        { LIST_ENUM_NOT_EQUAL_LENGTH, "List enum not equal length" },
        { LIST_ENUM_SHORTER_THAN_LENGTH, "List enum shorter than length" },
        { LIST_NO_DATATYPE_DEFINATION_MSG, "List no datatype defination" },
        { LONGER_THAN_LENGTH, "Length is greater than maxLength" },
        { MAXE_BASE_IS_FIXED, "Maxe base is fixed" },
        { MAXE_LESS_THAN_MINE, "Maxe less than mine" },
        { MAXE_LESS_THAN_MINI, "Maxe less than mini" },
        { MAXE_OUT_OF_BOUNDARY, "Maxe out of boundary" },
        { MAXI_BASE_IS_FIXED, "Maxi base is fixed" },
        { MAXI_LESS_THAN_MINE, "Maxi less than mine" },
        { MAXI_LESS_THAN_MINI, "Maxi less than mini" },
        { MAXI_OUT_OF_BOUNDARY, "Maxi out of boundary" },
        { MAXLENGTH_LESS_THAN_MIN, "Maxlength less than min" },
        { MAX_LENGTH_BASE_IS_FIXED, "Max length base is fixed" },
        { MAX_LENGTH_OUT_OF_BOUNDARY, "Max length out of boundary" },
        { MINE_BASE_IS_FIXED, "Mine base is fixed" },
        { MINE_OUT_OF_BOUNDARY, "Mine out of boundary" },
        { MINI_BASE_IS_FIXED, "Mini base is fixed" },
        { MINI_OUT_OF_BOUNDARY, "Mini out of boundary" },
        { MIN_LENGTH_BASE_IS_FIXED, "Min length base is fixed" },
        { MIN_LENGTH_OUT_OF_BOUNDARY, "Min length out of boundary" },
        { NOT_EQUAL_LENGTH, "Length is not equal to the length facet" },
        { NOT_MATCH_PATTERN_MSG, "Value does not match the pattern" },
        { NO_MATCH_CHOICE, "Value does not match any enumerated value" },
        { SHORTER_THAN_LENGTH, "Length is less than minLength" },
        { SHOULD_NOT_HAVE_THIS_FACET, "This facet does not apply to the type" },
        { TOTAL_DIGIT_BASE_IS_FIXED, "Total digit base is fixed" },
        { TOTAL_DIGIT_OUT_OF_BOUNDARY, "Total digit out of boundary" },
        { TOTAL_D_LESS_THAN_FRACTION_D, "Total d less than fraction d" },
        { WHITE_SPACE_BASE_IS_FIXED, "White space base is fixed" },
        { WHITE_SPACE_OUT_OF_BOUNDARY, "White space out of boundary" },
        { YEAR_ZERO_NOT_ALLOWED, "Year zero not allowed" },
    };
}
