package com.wm.util;

/**
 * Checks names against the XML NCName production with a CharacterClassChecker.
 */
class NCNameValidator
{
	private final CharacterClassChecker checker;

	NCNameValidator(CharacterClassChecker checker)
	{
		this.checker = checker;
	}

	/** True when the name is a non-empty NCName. */
	boolean isValid(String name)
	{
		if (name == null || name.length() == 0)
			return false;
		for (int i = 0; i < name.length(); ) {
			int c = name.codePointAt(i);
			if (i == 0 ? !checker.isNameStartChar(c) : !checker.isNameChar(c))
				return false;
			i += Character.charCount(c);
		}
		return true;
	}
}
