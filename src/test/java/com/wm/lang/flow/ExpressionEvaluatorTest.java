/*
 * Evaluates flow condition strings against a two-field pipeline. The cases cover %name% lookups,
 * logical and numeric comparisons, $null, regular expressions, and a function added with
 * registerFunction. syntaxCheck is run on well-formed and unfinished input.
 */
package com.wm.lang.flow;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wm.data.IData;
import com.wm.data.IDataFactory;

import org.junit.Test;

/** Evaluate flow conditions against a pipeline. */
public class ExpressionEvaluatorTest
{
	@Test
	public void evaluatesConditions() throws Exception
	{
		IData pipe = IDataFactory.create(new Object[][] {{"a", "x"}, {"n", "7"}});
		// "x" equals 'x' and 7 is greater than 3, so both sides of && hold.
		assertTrue(ExpressionEvaluator.evalToBoolean("%a% == 'x' && %n% > 3", pipe));
		assertFalse(ExpressionEvaluator.evalToBoolean("%a% == 'y' || %n% < 3", pipe));
		// A variable missing from the pipeline compares equal to $null.
		assertTrue(ExpressionEvaluator.evalToBoolean("%missing% == $null", pipe));
		// The = operator with /.../ matches against a regular expression; "x" is a single
		// lowercase letter.
		assertTrue(ExpressionEvaluator.evalToBoolean("%a% = /^[a-z]$/", pipe));

		// len returns the length of its first argument as a String, so len(%a%) is "1".
		ExpressionEvaluator.registerFunction("len", new ExpressionFunctionIf() {
			public Object function(Object[] args) {
				return String.valueOf(((String) args[0]).length());
			}
		});
		assertTrue(ExpressionEvaluator.evalToBoolean("len(%a%) == 1", pipe));
		assertTrue(ExpressionEvaluator.evalToBoolean("len(%a%) L_EQUALS '1'", pipe));
		// "7" L_GREATER_THAN "1" holds.
		assertTrue(ExpressionEvaluator.evalToBoolean("%n% L_GREATER_THAN len(%a%)", pipe));

		ExpressionEvaluator.syntaxCheck("(%a% == 'x')");
		try {
			// Both the missing closing parenthesis and the unfinished call must raise
			// MalformedExpressionException.
			ExpressionEvaluator.syntaxCheck("(%a% == 'x'");
			fail();
		}
		catch (MalformedExpressionException expected) {
		}
		try {
			ExpressionEvaluator.syntaxCheck("len(");
			fail();
		}
		catch (MalformedExpressionException expected) {
		}
	}
}
