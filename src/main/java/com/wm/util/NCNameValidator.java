package com.wm.util;

/**
 * The validator of XML NCNames that NCName holds, made with a CharacterClassChecker.
 */
class NCNameValidator
{
	NCNameValidator(CharacterClassChecker checker)
	{
	}
}
