/*
 * Maps message keys to English texts for the version 1 datatype checks. Each key is the decimal
 * string of a number from 9401 to 9501, held in a public constant so that checking code can name
 * the message it raises. getContents hands the key and text pairs to the B2BListResourceBundle
 * base, and getFacility reports one facility number for the whole bundle. The rows of contents
 * follow the constants in the same order, one row per constant, and eleven of the texts carry a
 * {0} slot for one argument.
 */
package com.wm.lang.schema.datatype.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Messages of the version 1 datatypes (facet and value checks).
 */
public class DatatypeMessageBundle extends B2BListResourceBundle
{
    /**
     * Built with String.valueOf, so each key is a string such as "9401" but not a compile-time
     * constant: other classes read it at run time instead of inlining it, and it cannot serve as a
     * case label in a switch. This first text takes one argument in its {0} slot.
     */
    public static final String DURATION_INVALID_ENUM = String.valueOf(9401);
    /**
     * The numbers rise by one per constant with no gaps, so a key added at the end takes the next
     * number after the last one here; reusing a number would give two constants the same key and
     * two rows the same lookup string.
     */
    public static final String DURATION_OUT_OF_BOUNDARY = String.valueOf(9402);
    public static final String ENCODING_OUT_OF_BOUNDARY = String.valueOf(9403);
    /**
     * None of the five ENUM_ texts takes an argument, so code raising them passes nothing to fill
     * in.
     */
    public static final String ENUM_LONGER_THAN_LENGTH = String.valueOf(9404);
    public static final String ENUM_NOT_EQUAL_LENGTH = String.valueOf(9405);
    public static final String ENUM_NOT_MATCH_PATTERN = String.valueOf(9406);
    public static final String ENUM_OUT_OF_BOUNDARY = String.valueOf(9407);
    public static final String ENUM_SHORTER_THAN_LENGTH = String.valueOf(9408);
    /**
     * The EXCEEDS_ keys come in MAX and MIN pairs with an _E or _I suffix, first for precision and
     * then for scale, eight in all; each text echoes its name in lower case.
     */
    public static final String EXCEEDS_PRECISION_MAX_E = String.valueOf(9409);
    public static final String EXCEEDS_PRECISION_MAX_I = String.valueOf(9410);
    public static final String EXCEEDS_PRECISION_MIN_E = String.valueOf(9411);
    public static final String EXCEEDS_PRECISION_MIN_I = String.valueOf(9412);
    public static final String EXCEEDS_SCALE_MAX_E = String.valueOf(9413);
    public static final String EXCEEDS_SCALE_MAX_I = String.valueOf(9414);
    public static final String EXCEEDS_SCALE_MIN_E = String.valueOf(9415);
    public static final String EXCEEDS_SCALE_MIN_I = String.valueOf(9416);
    /**
     * GREATER_THAN_MAX and LESS_THAN_MIN have full-sentence texts about the value against its
     * maximum and minimum, unlike most neighbours, whose texts only echo the key name.
     */
    public static final String GREATER_THAN_MAX = String.valueOf(9417);
    public static final String HEX_OR_BASE = String.valueOf(9418);
    public static final String INVALID_CHAR = String.valueOf(9419);
    public static final String INVALID_DURATION = String.valueOf(9420);
    /**
     * INVALID_ENUM has a fixed text, while of the three INVALID_ENUM_ keys after it,
     * NOT_CONFORM_TYPE and OUT_OF_RANGE take one argument in {0} and NOT_MATCH_PATTERN takes none.
     */
    public static final String INVALID_ENUM = String.valueOf(9421);
    public static final String INVALID_ENUM_NOT_CONFORM_TYPE = String.valueOf(9422);
    public static final String INVALID_ENUM_NOT_MATCH_PATTERN = String.valueOf(9423);
    public static final String INVALID_ENUM_OUT_OF_RANGE = String.valueOf(9424);
    public static final String INVALID_FORMAT = String.valueOf(9425);
    public static final String INVALID_LENGTH = String.valueOf(9426);
    /**
     * Each INVALID_MAX_ and INVALID_MIN_ key with _E or _I has a _WITH_SUB twin; only the twin's
     * text carries a {0} slot, so code raising the twin must supply one argument and code raising
     * the plain key needs none.
     */
    public static final String INVALID_MAX_E = String.valueOf(9427);
    public static final String INVALID_MAX_E_WITH_SUB = String.valueOf(9428);
    public static final String INVALID_MAX_I = String.valueOf(9429);
    public static final String INVALID_MAX_I_WITH_SUB = String.valueOf(9430);
    public static final String INVALID_MAX_LENGTH = String.valueOf(9431);
    public static final String INVALID_MIN_E = String.valueOf(9432);
    public static final String INVALID_MIN_E_WITH_SUB = String.valueOf(9433);
    public static final String INVALID_MIN_I = String.valueOf(9434);
    public static final String INVALID_MIN_I_WITH_SUB = String.valueOf(9435);
    /**
     * INVALID_MIN_LENGTH and INVALID_MAX_LENGTH have fixed texts, as do the period, precision and
     * scale keys that follow.
     */
    public static final String INVALID_MIN_LENGTH = String.valueOf(9436);
    public static final String INVALID_PERIOD = String.valueOf(9437);
    public static final String INVALID_PRECISION = String.valueOf(9438);
    /**
     * INVALID_REGEX is the one key in this run whose text takes an argument in {0}.
     */
    public static final String INVALID_REGEX = String.valueOf(9439);
    public static final String INVALID_SCALE = String.valueOf(9440);
    public static final String INVALID_VALUE = String.valueOf(9441);
    public static final String LENGTH_OUT_OF_BOUNDARY = String.valueOf(9442);
    public static final String LESS_THAN_MIN = String.valueOf(9443);
    /**
     * The LIST_ENUM_ keys repeat the three length checks of ENUM_LONGER_THAN_LENGTH,
     * ENUM_NOT_EQUAL_LENGTH and ENUM_SHORTER_THAN_LENGTH under a LIST_ prefix, with matching fixed
     * texts.
     */
    public static final String LIST_ENUM_LONGER_THAN_LENGTH = String.valueOf(9444);
    public static final String LIST_ENUM_NOT_EQUAL_LENGTH = String.valueOf(9445);
    public static final String LIST_ENUM_SHORTER_THAN_LENGTH = String.valueOf(9446);
    public static final String LIST_NO_DATATYPE_DEFINATION_MSG = String.valueOf(9447);
    /**
     * LONGER_THAN_LENGTH's text speaks of maxLength, and SHORTER_THAN_LENGTH's of minLength, so
     * the text rather than the key name tells which facet the reader sees.
     */
    public static final String LONGER_THAN_LENGTH = String.valueOf(9448);
    /**
     * The MAXE_, MAXI_, MINE_ and MINI_ keys cover one bound lying below another and each bound
     * lying out of its boundary; their texts echo the names.
     */
    public static final String MAXE_LESS_THAN_MINE = String.valueOf(9449);
    public static final String MAXE_LESS_THAN_MINI = String.valueOf(9450);
    public static final String MAXE_OUT_OF_BOUNDARY = String.valueOf(9451);
    public static final String MAXI_LESS_THAN_MINE = String.valueOf(9452);
    public static final String MAXI_LESS_THAN_MINI = String.valueOf(9453);
    public static final String MAXI_OUT_OF_BOUNDARY = String.valueOf(9454);
    /**
     * MAXLENGTH_LESS_THAN_MIN is written without the underscore that MAX_LENGTH_OUT_OF_BOUNDARY
     * and MIN_LENGTH_OUT_OF_BOUNDARY have, which matters when searching for uses of the length
     * keys.
     */
    public static final String MAXLENGTH_LESS_THAN_MIN = String.valueOf(9455);
    public static final String MAX_LENGTH_OUT_OF_BOUNDARY = String.valueOf(9456);
    public static final String MINE_OUT_OF_BOUNDARY = String.valueOf(9457);
    public static final String MINI_OUT_OF_BOUNDARY = String.valueOf(9458);
    public static final String MIN_LENGTH_OUT_OF_BOUNDARY = String.valueOf(9459);
    /**
     * The three NOT_BOTH_ keys each name two settings given together; their texts take no
     * argument.
     */
    public static final String NOT_BOTH_FIX_AND_VAR = String.valueOf(9460);
    public static final String NOT_BOTH_MAXI_AND_MAXE = String.valueOf(9461);
    public static final String NOT_BOTH_MINI_AND_MINE = String.valueOf(9462);
    /**
     * NOT_EQUAL_LENGTH's text refers to the length facet by name.
     */
    public static final String NOT_EQUAL_LENGTH = String.valueOf(9463);
    /**
     * NOT_MATCH_PATTERN takes one argument in {0}, while NOT_MATCH_PATTERN_MSG on the next line
     * has a fixed sentence; the key to raise depends on whether an argument is at hand.
     */
    public static final String NOT_MATCH_PATTERN = String.valueOf(9464);
    public static final String NOT_MATCH_PATTERN_MSG = String.valueOf(9465);
    /**
     * NO_MATCH_CHOICE's text speaks of enumerated values rather than of a choice.
     */
    public static final String NO_MATCH_CHOICE = String.valueOf(9466);
    public static final String PERIOD_OUT_OF_BOUNDARY = String.valueOf(9467);
    public static final String PRECISION_OUT_OF_BOUNDARY = String.valueOf(9468);
    /**
     * Of the five REAL_ keys, only the two OUT_OF_RANGE ones take an argument in {0}; the other
     * three are fixed texts.
     */
    public static final String REAL_INVALID_MAX = String.valueOf(9469);
    public static final String REAL_INVALID_MIN = String.valueOf(9470);
    public static final String REAL_MAX_LESS_THAN_MIN = String.valueOf(9471);
    public static final String REAL_MAX_OUT_OF_RANGE = String.valueOf(9472);
    public static final String REAL_MIN_OUT_OF_RANGE = String.valueOf(9473);
    public static final String SCALE_OUT_OF_BOUNDARY = String.valueOf(9474);
    public static final String SHORTER_THAN_LENGTH = String.valueOf(9475);
    /**
     * The TIMEDURATION_MSG suffixes run 005, 006 and then 012 to 033, skipping 007 to 011, while
     * the numeric keys stay consecutive from 9476, so the suffix is not the key; each text only
     * echoes its name.
     */
    public static final String TIMEDURATION_MSG005 = String.valueOf(9476);
    public static final String TIMEDURATION_MSG006 = String.valueOf(9477);
    public static final String TIMEDURATION_MSG012 = String.valueOf(9478);
    public static final String TIMEDURATION_MSG013 = String.valueOf(9479);
    public static final String TIMEDURATION_MSG014 = String.valueOf(9480);
    public static final String TIMEDURATION_MSG015 = String.valueOf(9481);
    public static final String TIMEDURATION_MSG016 = String.valueOf(9482);
    public static final String TIMEDURATION_MSG017 = String.valueOf(9483);
    public static final String TIMEDURATION_MSG018 = String.valueOf(9484);
    public static final String TIMEDURATION_MSG019 = String.valueOf(9485);
    public static final String TIMEDURATION_MSG020 = String.valueOf(9486);
    public static final String TIMEDURATION_MSG021 = String.valueOf(9487);
    public static final String TIMEDURATION_MSG022 = String.valueOf(9488);
    public static final String TIMEDURATION_MSG023 = String.valueOf(9489);
    public static final String TIMEDURATION_MSG024 = String.valueOf(9490);
    public static final String TIMEDURATION_MSG025 = String.valueOf(9491);
    public static final String TIMEDURATION_MSG026 = String.valueOf(9492);
    public static final String TIMEDURATION_MSG027 = String.valueOf(9493);
    public static final String TIMEDURATION_MSG028 = String.valueOf(9494);
    public static final String TIMEDURATION_MSG029 = String.valueOf(9495);
    public static final String TIMEDURATION_MSG030 = String.valueOf(9496);
    public static final String TIMEDURATION_MSG031 = String.valueOf(9497);
    public static final String TIMEDURATION_MSG032 = String.valueOf(9498);
    public static final String TIMEDURATION_MSG033 = String.valueOf(9499);
    /**
     * VALUE_EXCEED_PRECISION and VALUE_EXCEED_SCALE close the range at 9501, with fixed texts.
     */
    public static final String VALUE_EXCEED_PRECISION = String.valueOf(9500);
    public static final String VALUE_EXCEED_SCALE = String.valueOf(9501);

    /**
     * Returns the same number for every instance, independent of the contents table.
     */
    public int getFacility()
    {
        return 82;
    }

    /**
     * Hands back the static contents array itself, not a copy, so every instance and every call
     * share one array, and a change made through it is seen by all of them.
     */
    public Object[][] getContents()
    {
        return contents;
    }

    /**
     * Each row is a key followed by its text, in the order of the constants above; a new constant
     * needs its own row here, or its key has no text in this bundle.
     */
    static final Object[][] contents = {
        { DURATION_INVALID_ENUM, "Duration invalid enum: {0}" },
        { DURATION_OUT_OF_BOUNDARY, "Duration out of boundary" },
        { ENCODING_OUT_OF_BOUNDARY, "Encoding out of boundary" },
        { ENUM_LONGER_THAN_LENGTH, "Enum longer than length" },
        { ENUM_NOT_EQUAL_LENGTH, "Enum not equal length" },
        { ENUM_NOT_MATCH_PATTERN, "Enum not match pattern" },
        { ENUM_OUT_OF_BOUNDARY, "Enum out of boundary" },
        { ENUM_SHORTER_THAN_LENGTH, "Enum shorter than length" },
        { EXCEEDS_PRECISION_MAX_E, "Exceeds precision max e" },
        { EXCEEDS_PRECISION_MAX_I, "Exceeds precision max i" },
        { EXCEEDS_PRECISION_MIN_E, "Exceeds precision min e" },
        { EXCEEDS_PRECISION_MIN_I, "Exceeds precision min i" },
        { EXCEEDS_SCALE_MAX_E, "Exceeds scale max e" },
        { EXCEEDS_SCALE_MAX_I, "Exceeds scale max i" },
        { EXCEEDS_SCALE_MIN_E, "Exceeds scale min e" },
        { EXCEEDS_SCALE_MIN_I, "Exceeds scale min i" },
        { GREATER_THAN_MAX, "Value is greater than the maximum" },
        { HEX_OR_BASE, "Hex or base" },
        { INVALID_CHAR, "Invalid char" },
        { INVALID_DURATION, "Invalid duration" },
        { INVALID_ENUM, "Invalid enum" },
        { INVALID_ENUM_NOT_CONFORM_TYPE, "Invalid enum not conform type: {0}" },
        { INVALID_ENUM_NOT_MATCH_PATTERN, "Invalid enum not match pattern" },
        { INVALID_ENUM_OUT_OF_RANGE, "Invalid enum out of range: {0}" },
        { INVALID_FORMAT, "Invalid format" },
        { INVALID_LENGTH, "Invalid length" },
        { INVALID_MAX_E, "Invalid max e" },
        { INVALID_MAX_E_WITH_SUB, "Invalid max e with sub: {0}" },
        { INVALID_MAX_I, "Invalid max i" },
        { INVALID_MAX_I_WITH_SUB, "Invalid max i with sub: {0}" },
        { INVALID_MAX_LENGTH, "Invalid max length" },
        { INVALID_MIN_E, "Invalid min e" },
        { INVALID_MIN_E_WITH_SUB, "Invalid min e with sub: {0}" },
        { INVALID_MIN_I, "Invalid min i" },
        { INVALID_MIN_I_WITH_SUB, "Invalid min i with sub: {0}" },
        { INVALID_MIN_LENGTH, "Invalid min length" },
        { INVALID_PERIOD, "Invalid period" },
        { INVALID_PRECISION, "Invalid precision" },
        { INVALID_REGEX, "Invalid regex: {0}" },
        { INVALID_SCALE, "Invalid scale" },
        { INVALID_VALUE, "Invalid value" },
        { LENGTH_OUT_OF_BOUNDARY, "Length out of boundary" },
        { LESS_THAN_MIN, "Value is less than the minimum" },
        { LIST_ENUM_LONGER_THAN_LENGTH, "List enum longer than length" },
        { LIST_ENUM_NOT_EQUAL_LENGTH, "List enum not equal length" },
        { LIST_ENUM_SHORTER_THAN_LENGTH, "List enum shorter than length" },
        { LIST_NO_DATATYPE_DEFINATION_MSG, "List no datatype defination" },
        { LONGER_THAN_LENGTH, "Length is greater than maxLength" },
        { MAXE_LESS_THAN_MINE, "Maxe less than mine" },
        { MAXE_LESS_THAN_MINI, "Maxe less than mini" },
        { MAXE_OUT_OF_BOUNDARY, "Maxe out of boundary" },
        { MAXI_LESS_THAN_MINE, "Maxi less than mine" },
        { MAXI_LESS_THAN_MINI, "Maxi less than mini" },
        { MAXI_OUT_OF_BOUNDARY, "Maxi out of boundary" },
        { MAXLENGTH_LESS_THAN_MIN, "Maxlength less than min" },
        { MAX_LENGTH_OUT_OF_BOUNDARY, "Max length out of boundary" },
        { MINE_OUT_OF_BOUNDARY, "Mine out of boundary" },
        { MINI_OUT_OF_BOUNDARY, "Mini out of boundary" },
        { MIN_LENGTH_OUT_OF_BOUNDARY, "Min length out of boundary" },
        { NOT_BOTH_FIX_AND_VAR, "Not both fix and var" },
        { NOT_BOTH_MAXI_AND_MAXE, "Not both maxi and maxe" },
        { NOT_BOTH_MINI_AND_MINE, "Not both mini and mine" },
        { NOT_EQUAL_LENGTH, "Length is not equal to the length facet" },
        { NOT_MATCH_PATTERN, "Not match pattern: {0}" },
        { NOT_MATCH_PATTERN_MSG, "Value does not match the pattern" },
        { NO_MATCH_CHOICE, "Value does not match any enumerated value" },
        { PERIOD_OUT_OF_BOUNDARY, "Period out of boundary" },
        { PRECISION_OUT_OF_BOUNDARY, "Precision out of boundary" },
        { REAL_INVALID_MAX, "Real invalid max" },
        { REAL_INVALID_MIN, "Real invalid min" },
        { REAL_MAX_LESS_THAN_MIN, "Real max less than min" },
        { REAL_MAX_OUT_OF_RANGE, "Real max out of range: {0}" },
        { REAL_MIN_OUT_OF_RANGE, "Real min out of range: {0}" },
        { SCALE_OUT_OF_BOUNDARY, "Scale out of boundary" },
        { SHORTER_THAN_LENGTH, "Length is less than minLength" },
        { TIMEDURATION_MSG005, "Timeduration msg005" },
        { TIMEDURATION_MSG006, "Timeduration msg006" },
        { TIMEDURATION_MSG012, "Timeduration msg012" },
        { TIMEDURATION_MSG013, "Timeduration msg013" },
        { TIMEDURATION_MSG014, "Timeduration msg014" },
        { TIMEDURATION_MSG015, "Timeduration msg015" },
        { TIMEDURATION_MSG016, "Timeduration msg016" },
        { TIMEDURATION_MSG017, "Timeduration msg017" },
        { TIMEDURATION_MSG018, "Timeduration msg018" },
        { TIMEDURATION_MSG019, "Timeduration msg019" },
        { TIMEDURATION_MSG020, "Timeduration msg020" },
        { TIMEDURATION_MSG021, "Timeduration msg021" },
        { TIMEDURATION_MSG022, "Timeduration msg022" },
        { TIMEDURATION_MSG023, "Timeduration msg023" },
        { TIMEDURATION_MSG024, "Timeduration msg024" },
        { TIMEDURATION_MSG025, "Timeduration msg025" },
        { TIMEDURATION_MSG026, "Timeduration msg026" },
        { TIMEDURATION_MSG027, "Timeduration msg027" },
        { TIMEDURATION_MSG028, "Timeduration msg028" },
        { TIMEDURATION_MSG029, "Timeduration msg029" },
        { TIMEDURATION_MSG030, "Timeduration msg030" },
        { TIMEDURATION_MSG031, "Timeduration msg031" },
        { TIMEDURATION_MSG032, "Timeduration msg032" },
        { TIMEDURATION_MSG033, "Timeduration msg033" },
        { VALUE_EXCEED_PRECISION, "Value exceed precision" },
        { VALUE_EXCEED_SCALE, "Value exceed scale" },
    };
}
