package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.xml.WMDocumentException;

/**
 * Converts a raw operand of a comparison into a TypedValue of the type that both sides of the
 * comparison share. getTypecaster picks the caster for one side from the primitive types of the
 * two sides (TypedValue.TYPE_BOOLEAN .. TYPE_LONG); both sides of a pair get casters with the
 * same result type, which selects the Relation.
 */
abstract class Typecaster
{
	abstract void setValue(TypedValue typedValue, Object value) throws WattEvaluationException, WMDocumentException;

	abstract int getResultType();

	/**
	 * Returns the caster for a value of fromType compared with a value of otherType, or null when
	 * the two types cannot be compared. Equal types compare as themselves; anything with a boolean
	 * as booleans (a text is true when it reads "true", a number when it is not 0); integers with
	 * floats, and strings with numbers, as floats; integers with longs as longs.
	 */
	static Typecaster getTypecaster(int fromType, int otherType)
	{
		// E.g. integer with float has common type float, so both sides get a float Cast.
		int common = getCommonType(fromType, otherType);
		if (common == TypedValue.TYPE_UNKNOWN)
			return null;
		return new Cast(common);
	}

	static int getCommonType(int a, int b)
	{
		// Equal types compare as themselves only inside the primitive range; any other pair of
		// equal types gets no caster.
		if (a == b)
			return (a >= TypedValue.TYPE_BOOLEAN && a < TypedValue.NUM_PRIMITIVES) ? a : TypedValue.TYPE_UNKNOWN;
		// Boolean wins over every other type, string included.
		if (a == TypedValue.TYPE_BOOLEAN || b == TypedValue.TYPE_BOOLEAN)
			return TypedValue.TYPE_BOOLEAN;
		// Long with integer stays long; long with float or string becomes float, which is exact
		// only up to 2^24 (16777216).
		if (a == TypedValue.TYPE_LONG || b == TypedValue.TYPE_LONG)
			return (a == TypedValue.TYPE_INTEGER || b == TypedValue.TYPE_INTEGER) ? TypedValue.TYPE_LONG : TypedValue.TYPE_FLOAT;
		// integer, float and string mixed: numbers
		return TypedValue.TYPE_FLOAT;
	}

	/** Converts a value of one primitive type into another. */
	static final class Cast extends Typecaster
	{
		int toType;

		Cast(int toType)
		{
			this.toType = toType;
		}

		void setValue(TypedValue typedValue, Object value) throws WattEvaluationException
		{
			switch (toType) {
				case TypedValue.TYPE_BOOLEAN:
					// A number is true when not 0; NaN != 0, so a NaN counts as true.
					if (value instanceof Boolean)
						typedValue.setBoolean(((Boolean) value).booleanValue());
					else if (value instanceof Number)
						typedValue.setBoolean(((Number) value).doubleValue() != 0);
					else
						typedValue.setBoolean(value != null && Boolean.valueOf(value.toString().trim()).booleanValue());
					break;
				case TypedValue.TYPE_INTEGER:
					// Java casts NaN to 0 and clamps out-of-range values, so unparsable text
					// compares as 0 here.
					typedValue.setInteger(value instanceof Number ? ((Number) value).intValue() : (int) parse(value));
					break;
				case TypedValue.TYPE_FLOAT:
					// (float) keeps NaN, so unparsable text fails every float relation except NE.
					typedValue.setFloat(value instanceof Number ? ((Number) value).floatValue() : (float) parse(value));
					break;
				case TypedValue.TYPE_LONG:
					// Same narrowing as for int: NaN becomes 0, huge values clamp to
					// Long.MAX_VALUE.
					typedValue.setLong(value instanceof Number ? ((Number) value).longValue() : (long) parse(value));
					break;
				case TypedValue.TYPE_STRING:
					// null stays null so the string relations can order it before any string.
					typedValue.setString(value == null ? null : value.toString());
					break;
			}
		}

		/** A missing or non-numeric text compares as NaN, so no numeric relation holds for it. */
		private static double parse(Object value)
		{
			if (value == null)
				return Double.NaN;
			try {
				// Parsed as double, so " 42 ", "1e3" and "-0.5" are all accepted.
				return Double.parseDouble(value.toString().trim());
			}
			catch (NumberFormatException e) {
				return Double.NaN;
			}
		}

		int getResultType()
		{
			return toType;
		}
	}
}
