/*
 * Checks that ValidationsUtil.getBoolean throws ValidationException for text such as "yes" that is
 * not a boolean value.
 */
package com.wm.util;

import org.junit.Test;

public class ValidationsUtilTest
{
	@Test(expected = ValidationException.class)
	public void getBooleanRejectsNonBooleanText() throws Exception
	{
		ValidationsUtil.getBoolean("flag", "yes");
	}
}
